package tv.accedo.astro.common.utils;

import android.view.View;

import com.tribe.mytribe.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;

import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.common.error.type.SSOErrorType;
import tv.accedo.astro.sso.SSOException;

public class ErrorHandler {
    /**
     * Detection uses only the message text, case-sensitively. A null exception or message gives
     * false.
     */
    public static boolean isTimeoutException(Exception e) {
        if (e == null) {
            return false;
        }
        if (e.getMessage() != null && e.getMessage().contains("TimeoutException")) {
            return true;
        }
        return false;
    }

    public static boolean isNetworkException(Exception e) {

        // A subclass of IOException, or a wrapper around one, counts as a network error. Any
        // other exception counts only when its message contains one of these substrings.
        if (!(e instanceof IOException || e instanceof UnknownHostException || e.getCause() instanceof IOException)) {
            if (e.getMessage() != null) {
                return e.getMessage().contains("Network") || e.getMessage().contains("CONNECTION_FAILURE") || (e.getMessage().contains("Unable to resolve")) || isTimeoutException(e);
            }
            return false;
        }
        return true;
    }

    public static void showError(Throwable throwable, BaseNavigationActivity baseNavigationActivity) {
        showErrorWithListener(throwable, baseNavigationActivity, null);
    }

    public static void showErrorWithListener(Throwable throwable, BaseNavigationActivity baseNavigationActivity, View.OnClickListener listener) {
        // get() is called while the caller still holds the activity, so the referent is present
        // here.
        WeakReference<BaseNavigationActivity> baseNavigationActivityWeakReference = new WeakReference<>(baseNavigationActivity);

        // Error type "199" is shown unless an SSOException supplies its own code as its message.
        SSOErrorType ssoErrorType = AuthUtils.toSsoErrorType("199");

        // The wrapper's message is throwable.toString(), so it carries the class name, e.g.
        // "java.net.UnknownHostException: Unable to resolve host". The wrapper is never an
        // IOException; isNetworkException checks its cause for that type. The throwable must be
        // non-null, since its message is read below.
        Exception e = new Exception(throwable);
        final boolean isNetworkException = isNetworkException(e);
        if (isNetworkException) {
            // network errors get their own dialog
            showNetworkError(baseNavigationActivityWeakReference.get());
            return;
        } else if (throwable instanceof SSOException) {
            if (throwable != null) {
                ssoErrorType = AuthUtils.toSsoErrorType(throwable.getMessage());
            }
        } else if (ErrorType.PLAYLIST_FULL.name().equals(throwable.getMessage())) {
            DialogHelper.showMessageDialogWithAction(baseNavigationActivityWeakReference.get().getTranslatedString(ErrorType.PLAYLIST_FULL.getErrorTitleResId()), baseNavigationActivityWeakReference.get().getTranslatedString(ErrorType.PLAYLIST_FULL.getErrorDescResId()), baseNavigationActivityWeakReference.get().getTranslatedString(R.string.txt_Ok), listener);
            return;
        }

        DialogHelper.showMessageDialogWithAction(baseNavigationActivityWeakReference.get().getTranslatedString(ssoErrorType.getErrorTitleResId()), baseNavigationActivityWeakReference.get().getTranslatedString(ssoErrorType.getErrorDescResId()), baseNavigationActivityWeakReference.get().getTranslatedString(R.string.txt_Ok), listener);

    }

    public static void showNetworkError(BaseNavigationActivity baseNavigationActivity) {
        // Every network failure shows the "999" error type. The activity must be non-null.
        SSOErrorType ssoErrorType = AuthUtils.toSsoErrorType("999");
        DialogHelper.showMessageDialogForActivity(baseNavigationActivity, baseNavigationActivity.getTranslatedString(ssoErrorType.getErrorTitleResId()), baseNavigationActivity.getTranslatedString(ssoErrorType.getErrorDescResId()), baseNavigationActivity.getTranslatedString(R.string.txt_Ok));
    }
}
