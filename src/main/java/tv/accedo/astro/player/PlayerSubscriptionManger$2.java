/*
 * Handles an error from a subscription check. The manager's action hears onSubscriptionError
 * first, and then the throwable's type picks the reaction. Each reaction is skipped when the
 * manager's offnet error flag is off, except that the server-error dialog is still shown. The
 * manager field must be set before call runs.
 */
package tv.accedo.astro.player;

import android.view.View;

import com.tribe.mytribe.R;

import rx.functions.Action1;

import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.auth.AuthException;
import tv.accedo.astro.common.error.ErrorActivity;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.common.error.type.SSOErrorType;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.sso.SSOException;
import tv.accedo.astro.sso.ServerException;

class PlayerSubscriptionManger$2 implements Action1 {
    PlayerSubscriptionManger manager;

    @Override
    public void call(Object throwable) {
        handleError((Throwable) throwable);
    }

    public void handleError(Throwable throwable){
        if (manager.subscriptionAction != null) {
            manager.subscriptionAction.onSubscriptionError();
        }
        if (throwable instanceof ServerException) {
            // Server errors are shown with the SSO error texts for code "997"; manager.activity
            // must be a non-null BaseActivity here because the title, message and button texts are
            // looked up through it.
            SSOErrorType ssoErrorType = AuthUtils.toSsoErrorType("997");
            DialogHelper.showMessageDialogWithAction(((BaseActivity) manager.activity).getTranslatedString(ssoErrorType.getErrorTitleResId())
                    , ((BaseActivity) manager.activity).getTranslatedString(ssoErrorType.getErrorDescResId())
                    , ((BaseActivity) manager.activity).getTranslatedString(R.string.txt_Ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (manager.offnetErrorEnabled) {
                                DialogHelper.showError();
                                if (manager.activity != null) {
                                    manager.activity.finish();
                                }
                            }
                        }
                    });
        } else if (throwable instanceof SSOException && throwable.getMessage().equals("404")) {
            if (manager.offnetErrorEnabled) {
                manager.redirectToLogin();
            }
        } else if (throwable instanceof AuthException) {
            if (manager.offnetErrorEnabled) {
                String msg = "AuthException => " + throwable.getMessage() + " => PlayerSubscriptionManager.checkNetwork.onError";
                if (manager.activity != null) {
                    ErrorActivity.start(manager.activity, ErrorType.AUTH_TOKEN_FAILED, msg);
                    manager.activity.finish();
                }
            }
        } else if (throwable != null) {
            if (manager.offnetErrorEnabled) {
                DialogHelper.showError();
                if (manager.activity != null) {
                    manager.activity.finish();
                }
            }
        }
    }
}
