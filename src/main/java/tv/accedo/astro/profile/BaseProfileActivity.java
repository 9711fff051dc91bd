/*
 * Gives profile screens a shared base that routes a chosen profile and turns failures into
 * translated message dialogs. onProfileChosen opens MyProfileActivity for the signed-in user's own
 * profile and UserProfileActivity for anyone else's. handleError checks for a network failure
 * first. Otherwise it maps an SSOException's message, or the fixed code "199" for any other error,
 * to an SSOErrorType whose title and description resource ids are translated. The protected
 * profile field is filled by subclasses.
 */
package tv.accedo.astro.profile;

import android.os.Bundle;
import android.view.View;

import com.tribe.mytribe.R;

import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.common.error.type.SSOErrorType;
import tv.accedo.astro.common.listeners.ProfileSelectionListener;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.ErrorHandler;
import tv.accedo.astro.sso.SSOException;

/**
 * Base activity for profile screens.
 * <p>
 */
public abstract class BaseProfileActivity extends BaseNavigationActivity implements ProfileSelectionListener {
    /**
     * Subclasses assign the profile the screen shows; UserProfileActivity sets it in onCreate.
     */
    protected Profile profile;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onProfileChosen(Profile mProfile) {
        // isMe alone picks the screen, and both start methods receive this activity as the
        // launching context.
        if(mProfile.isMe()){
            MyProfileActivity.start(this,mProfile);
        }else{
            UserProfileActivity.start(this,mProfile);
        }
    }

    protected void handleError(Throwable e) {
        // The throwable is wrapped in a new Exception before the check, so ErrorHandler always
        // gets an Exception even when e is an Error.
        if (ErrorHandler.isNetworkException(new Exception(e))) {
            showNetworkErrorDialog();
        } else {
            if (e instanceof SSOException) {
                if (e != null) {
                    // The exception's message is used as the code to look up.
                    SSOErrorType errorType = AuthUtils.toSsoErrorType(e.getMessage());
                    DialogHelper.showMessageDialog(getTranslatedString(errorType.getErrorTitleResId()),
                            getTranslatedString(errorType.getErrorDescResId()),
                            getTranslatedString(R.string.txt_Ok));
                }
            } else {
                // Any failure that is neither a network nor an SSO error falls back to the fixed
                // code "199".
                SSOErrorType errorType = AuthUtils.toSsoErrorType(
                        "199");
                DialogHelper.showMessageDialog(getTranslatedString(errorType.getErrorTitleResId()),
                        getTranslatedString(errorType.getErrorDescResId()),
                        getTranslatedString(R.string.txt_Ok));
            }
        }
    }

    /**
     * Shows the dialog for SSO error code 999.
     */
    public void showNetworkErrorDialog() {
        SSOErrorType errorType = AuthUtils.toSsoErrorType("999");
        // Unlike the dialogs in handleError, this one is shown through the variant that takes this
        // activity.
        DialogHelper.showMessageDialogForActivity(this, getTranslatedString(errorType.getErrorTitleResId()),
                getTranslatedString(errorType.getErrorDescResId()), getTranslatedString(R.string.txt_Ok));
    }

    public void showErrorDialogAndFinish() {
        // On click the full-screen loading is hidden and the activity finished; any exception from
        // either call is swallowed.
        DialogHelper.showErrorDialog(this, new View.OnClickListener() {
            @Override public void onClick(View view) {
                try{
                    DialogHelper.hideFullScreenLoadingForActivity(BaseProfileActivity.this);
                    finish();
                }catch (Exception e){

                }
            }
        });
    }
}
