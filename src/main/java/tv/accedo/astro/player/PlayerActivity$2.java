/*
 * Subscriber to an authorization token request that decides whether PlayerActivity may start
 * playback. onNext hands the token to onTokenReceived, which starts playback only for a subscribed
 * user and otherwise opens the off-net playback error screen. onError hides the loading bar and
 * maps each failure kind to a dialog, the account flow, an error screen or a generic error. The
 * activity finishes in every branch except the SSO one, and in the server error branch only after
 * its dialog is dismissed.
 */
package tv.accedo.astro.player;

import android.view.View;

import com.tribe.mytribe.R;

import rx.Subscriber;

import tv.accedo.astro.auth.AuthException;
import tv.accedo.astro.common.error.ErrorActivity;
import tv.accedo.astro.common.error.ErrorActivityXL;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.common.error.type.SSOErrorType;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.onboarding.AccountActivity;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.sso.SSOException;
import tv.accedo.astro.sso.ServerException;

class PlayerActivity$2 extends Subscriber<AuthorizationToken> {
    PlayerActivity activity;

    PlayerActivity$2(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    public void onTokenReceived(final AuthorizationToken authorizationToken) {
        // A null token is treated like an unsubscribed one.
        if (authorizationToken == null || !authorizationToken.isTribeUserSubscribed()) {
            ErrorActivityXL.start(this.activity, ErrorType.ERROR_OFFNET_PLAYBACK, true, this.activity.getCommonProgram());
            this.activity.closeErrorScreen();
            return;
        }
        this.activity.startPlayback();
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable throwable) {
        this.activity.loadingBar.setVisibility(View.GONE);
        if (throwable instanceof ServerException) {
            // The dialog texts come from the SSO error type mapped from code "997"; pressing OK
            // also shows the generic error and finishes the activity.
            final SSOErrorType errorType = AuthUtils.toSsoErrorType("997");
            DialogHelper.showMessageDialogWithAction(this.activity.getTranslatedString(errorType.getErrorTitleResId()), this.activity.getTranslatedString(errorType.getErrorDescResId()), this.activity.getTranslatedString(R.string.txt_Ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogHelper.showError();
                    PlayerActivity$2.this.activity.finish();
                }
            });
        } else if (throwable instanceof SSOException && (throwable.getMessage().equals("404") || throwable.getMessage().equals("401"))) {
            AuthRepository.getInstance().startWatchFlow();
            AccountActivity.setListener(this.activity);
            AccountActivity.start(this.activity);
        } else if ((throwable instanceof AuthException)) {
            ErrorActivity.start(this.activity, ErrorType.AUTH_TOKEN_FAILED, "AuthException => " + throwable.getMessage() + " => PlayerActivity.checkNetwork.onError");
            this.activity.finish();
        } else if (throwable != null) {
            DialogHelper.showError();
            this.activity.finish();
        }
    }

    @Override
    public void onNext(AuthorizationToken authorizationToken) {
        onTokenReceived(authorizationToken);
    }
}
