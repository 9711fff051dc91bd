package tv.accedo.astro.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.tribe.mytribe.R;

import tv.accedo.astro.service.config.CmsService;

public class MessageUtils {

    // Holder for having a single instance present, will be replace by a new instance if a new message comes before the old one is closed.
    private static FloatingSnackbar snackbar;

    /**
     * Show snackbar with given message
     *
     * @param message the message that needed to be shown on the snackbar
     */
    public static void showSnackbar(String message) {
        showSnackbarWithAction(message, null, null);
    }

    /**
     * Show a snackbar
     *
     * @param message
     *      Message body
     * @param listener
     *      onClickListener for the action button, set null to hide it.
     * @param actionDescription
     *      description for the actionButton
     */
    @SuppressLint("Range")
    public static void showSnackbarWithAction(String message, View.OnClickListener listener, String actionDescription) {
        // The application context from the Facebook SDK allows showing without an Activity.
        // Duration 0 is Snackbar.LENGTH_LONG. The previous snackbar is replaced here without being
        // dismissed.
        snackbar = FloatingSnackbar.create(FacebookSdk.getApplicationContext(), message, 0);

        if (listener!=null) {
            snackbar.setAction(actionDescription, listener);
        }

        snackbar.show();
    }

    public static void dismissSnackbar() {
        if(snackbar != null) {
            // Only the most recently shown snackbar can be dismissed through here.
            snackbar.dismiss();
            snackbar = null;
        }
    }

    /**
     * Shows a message without any actions
     *
     * @param message
     *          the message that will be shown in the snackbar
     */
    public static void showSnackbarNoAction(String message) {
        showSnackbarWithAction(message, null, null);
    }

    /**
     * Show toast message for error
     *
     * @param context Context of app
     */
    public static void showErrorToast(Context context) {
        // The resource string serves as a CMS key; the CMS value is what gets shown.
        Toast.makeText(context, CmsService.getInstance().getString(context.getString(R.string.titleError)), Toast.LENGTH_SHORT).show();
    }

    /**
     * Show snackbar message for playlist empty
     *
     * @param context Context of app
     */
    public static void showPlaylistEmpty(Context context) {
        // The resource string is a CMS key here too, resolved before display.
        showSnackbarNoAction(CmsService.getInstance().getString(context.getString(R.string.toastPlaylistEmpty)));
    }
}
