/*
 * Shows the app's custom AlertDialogs (messages, confirmations, text input, an image) and a
 * full-screen loading DialogFragment through static calls made for one registered Activity.
 * Activities register through setActivity or through the methods that take one, and
 * releaseActivity drops the registration. Each dialog is inflated from the activity held in
 * activityRef, so most show methods need a live registration first. Only the single-button message
 * dialog is remembered in currentDialog, which dismissDialog and releaseActivity close. The
 * loading overlay is tracked separately by fullScreenDialog and the fullScreenShowing flag, so
 * showFullScreenLoadingOption shows at most one until the flag is cleared.
 */
package tv.accedo.astro.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tribe.mytribe.R;

import java.lang.ref.WeakReference;

import hu.accedo.commons.callback.ResponseHandler;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.config.CmsService;

public class DialogHelper {
    /**
     * Held weakly so this static field does not keep a destroyed Activity in memory; every dialog
     * is inflated from this activity.
     */
    private static WeakReference<Activity> activityRef;

    /**
     * The loading fragment most recently shown; hideFullScreenLoading dismisses this instance.
     */
    private static LoadingDialogFragment fullScreenDialog;
    /**
     * True from a successful show in showFullScreenLoadingOption until hideFullScreenLoading or
     * setFullScreenShowing resets it; while it is true, further show requests are ignored.
     */
    private static boolean fullScreenShowing;

    /**
     * Closes only the dialog held in currentDialog, and only while the registered activity is
     * alive and not destroyed. The reference is cleared either way, so a skipped dismiss also
     * forgets the dialog. dismiss can throw IllegalArgumentException when the window is no longer
     * attached; that is caught and logged.
     */
    public static void dismissDialog() {
        if (currentDialog != null && currentDialog.isShowing() && activityRef != null && activityRef.get() != null && !activityRef.get().isDestroyed()) {
            try {
                currentDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        currentDialog = null;
    }

    /**
     * Replaces any earlier registration; call it from each activity that will show dialogs.
     */
    public static void setActivity(Activity activityRef) {
        DialogHelper.activityRef = new WeakReference<>(activityRef);
    }

    /**
     * Acts only when the given activity is the registered one, so a late release from an older
     * screen cannot clear a newer registration: with A registered and then B, releaseActivity(A)
     * changes nothing.
     */
    public static void releaseActivity(Activity activityRef) {
        if (DialogHelper.activityRef != null && DialogHelper.activityRef.get() == activityRef) {
            // Runs from onDestroy, where isDestroyed() is already true and dismissDialog() would
            // skip the dismiss; the dialog's window is still attached here.
            if (currentDialog != null && currentDialog.isShowing()) {
                try {
                    currentDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            currentDialog = null;
            DialogHelper.activityRef = null;
        }
    }

    /**
     * Does nothing when no activity is registered or it has been collected; otherwise shows the
     * generic error with an OK button that only closes it.
     */
    public static void showError() {
        if (activityRef != null && activityRef.get() != null)
            showErrorDialog(activityRef.get(), null);
    }

    public static void showErrorDialog(Context context, View.OnClickListener listener) {
        // Closes a message dialog already on screen so that errors do not stack.
        dismissDialog();
        // With no live registration, this adopts the context if it is an Activity, and it stays
        // registered afterwards. Any other context fails the cast, the exception is ignored, and
        // the dialog is then skipped without a message.
        if (activityRef == null || activityRef.get() == null) {
            try {
                activityRef = new WeakReference<>((Activity) context);
            }catch (Exception ignored) {

            }
        }

        // Built-in English texts, used as they are when AppConfig has no metadata loaded.
        String titleError = "Error";
        String textError = "There was an error during your request";
        String txtOK = "OK";
        if (AppConfig.getInstance().getMetadata() != null) {

            // The resource strings serve as keys into the CMS, which supplies the displayed text.
            titleError = CmsService.getInstance().getString(context.getResources().getString(R.string.titleError));
            textError = CmsService.getInstance().getString(context.getResources().getString(R.string.txtError));
            txtOK = CmsService.getInstance().getString(context.getResources().getString(R.string.txtOk));
            // A CMS title equal to the literal text titleError makes all three strings fall back
            // to built-in English, with a different message than the no-metadata case.
            if(titleError.equals("titleError")){
                titleError = "Error";
                textError = "Sorry, something went wrong";
                txtOK = "OK";
            }
        }
        // Without a listener the OK button only closes the dialog; with one, the listener runs
        // after the dialog is dismissed.
        if (listener == null) {
            showMessageDialog(titleError, textError, txtOK);
        } else {
            showMessageDialogWithAction(titleError, textError, txtOK, listener);
        }
    }

    public static void showConfirmDialog(String title, String message, String buttonText, String button2Text, View.OnClickListener listener, View.OnClickListener dismissListener) {
        showConfirmDialogDefault(title, message, buttonText, button2Text, listener, dismissListener);
    }

    /**
     * The registration stays in place afterwards, so later show calls also target this activity.
     */
    public static void showMessageDialogForActivity(Activity activity, String title, String message, String buttonText) {
        activityRef = new WeakReference<Activity>(activity);
        showMessageDialog(title, message, buttonText);
    }

    public static void showMessageDialog(String title, String message, String buttonText) {
        showMessageDialogWithAction(title, message, buttonText, null);
    }

    /**
     * Returns without showing anything when there is no live registration. Builds a single-button
     * dialog from dialog_custom and stores it in currentDialog so that dismissDialog and
     * releaseActivity can close it. The reference is stored even when the activity is finishing
     * and the dialog is never shown.
     */
    public static void showMessageDialogWithAction(String title, String message, String buttonText, View.OnClickListener listener) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
        LayoutInflater inflater = activityRef.get().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_custom, null);
        builder.setView(dialogView);

        CustomTextView txtTitle = (CustomTextView) dialogView.findViewById(R.id.title);
        txtTitle.setText(title);
        CustomTextView txtMessage = (CustomTextView) dialogView.findViewById(R.id.message);
        txtMessage.setText(message);
        CustomTextView txtRetry = (CustomTextView) dialogView.findViewById(R.id.btn_OK);
        txtRetry.setText(buttonText);
        final AlertDialog dialog = builder.create();
        currentDialog = dialog;
        dialogView.findViewById(R.id.btn_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first lets the listener open another dialog without this one still on
                // screen.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
        // Back presses and outside touches do not close it; only the button does.
        dialog.setCancelable(false);
        if (activityRef != null && !activityRef.get().isFinishing()) {
            dialog.show();
            prepareDialog(dialog);
        }

    }

    /**
     * Passes a non-null no-op cancel listener so the two-button layout is used; the cancel button
     * then only closes the dialog.
     */
    public static void showActionDialog(String title,String message, String retryLabel, String cancelLabel, View.OnClickListener retryClickListener) {
        showConfirmDialogStyled(title, message,  retryLabel, cancelLabel, retryClickListener, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }, false);
    }

    /**
     * Same as showConfirmDialogStyled without the styled backgrounds.
     */
    public static void showConfirmDialogDefault(String title, String message, String okText, String cancelText
            , View.OnClickListener okListener, View.OnClickListener cancelListener) {

        showConfirmDialogStyled(title, message, okText, cancelText, okListener, cancelListener, false);
    }

    /**
     * Requires a live registered activity, because it builds straight from activityRef. A non-null
     * cancel listener selects the two-button row (btnOK and btnCancelResend inside cusotm_1) and
     * hides the single btn_OK. A null one keeps btn_OK alone, and cancelText is then not shown.
     * The dialog is not stored in currentDialog, so dismissDialog does not close it.
     */
    public static void showConfirmDialogStyled(String title, String message, String okText, String cancelText
            , View.OnClickListener okListener, View.OnClickListener cancelClickListener, boolean styled) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
        LayoutInflater inflater = activityRef.get().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_custom, null);
        builder.setView(dialogView);

        CustomTextView txtTitle = (CustomTextView) dialogView.findViewById(R.id.title);
        CustomTextView txtMessage = (CustomTextView) dialogView.findViewById(R.id.message);
        CustomTextView txtRetry = null;
        CustomTextView txtCancel = null;
        if (cancelClickListener != null) {
            txtRetry = (CustomTextView) dialogView.findViewById(R.id.btnOK);
            txtCancel = (CustomTextView) dialogView.findViewById(R.id.btnCancelResend);
            dialogView.findViewById(R.id.cusotm_1).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.btn_OK).setVisibility(View.GONE);
            txtCancel.setText(cancelText);
        } else {
            txtRetry = (CustomTextView) dialogView.findViewById(R.id.btn_OK);
            txtRetry.setVisibility(View.VISIBLE);
        }
        txtTitle.setText(title);
        txtMessage.setText(message);
        txtRetry.setText(okText);
        final AlertDialog dialog = builder.create();
        txtRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (okListener != null) {
                    okListener.onClick(view);
                }
            }
        });
        if (txtCancel != null) {
            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (cancelClickListener != null) {
                        cancelClickListener.onClick(view);
                    }
                }
            });
        }
        // The styled backgrounds go on both buttons, so styled needs a non-null cancel listener
        // and the two-button layout it selects.
        if(styled){
            txtRetry.setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.error_action_button_bg));
            txtCancel.setBackground(ContextCompat.getDrawable(activityRef.get(), R.drawable.support_button_bg));
        }
        dialog.setCancelable(false);
        dialog.show();
        prepareDialog(dialog);
    }

    /**
     * Prompt for a playlist name, with every text taken from a CMS key. Despite the variable
     * names, the message comes from txtAddPlayListMessage and the field hint from
     * txtAddPlayListHint. It uses the same one- or two-button choice as showConfirmDialogStyled
     * and needs a live registered activity.
     */
    public static void showAddPlaylistDialog(View.OnClickListener okListener, View.OnClickListener cancelClickListener) {
        String titleError = CmsService.getInstance().getString("txtAddPlayListTitle");
        String txtOK = CmsService.getInstance().getString("txtAddPlayListMessage");
        String textError = CmsService.getInstance().getString("txtAddPlayListHint");
        String txtRetryResend = CmsService.getInstance().getString("btnCreate");
        String txtCancelText = CmsService.getInstance().getString("btnCancel");

        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
        LayoutInflater inflater = activityRef.get().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_custom_with_text_data, null);
        builder.setView(dialogView);

        CustomTextView txtTitle = (CustomTextView) dialogView.findViewById(R.id.title);
        CustomTextView txtMessage = (CustomTextView) dialogView.findViewById(R.id.message);
        CustomTextView txtRetry = null;
        CustomTextView txtCancel = null;
        if (cancelClickListener != null) {
            txtRetry = (CustomTextView) dialogView.findViewById(R.id.btnOK);
            txtCancel = (CustomTextView) dialogView.findViewById(R.id.btnCancelResend);
            dialogView.findViewById(R.id.cusotm_1).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.btn_OK).setVisibility(View.GONE);
            txtCancel.setText(txtCancelText);
        } else {
            txtRetry = (CustomTextView) dialogView.findViewById(R.id.btn_OK);
            txtRetry.setVisibility(View.VISIBLE);
        }
        txtTitle.setText(titleError);
        txtMessage.setText(txtOK);
        txtRetry.setText(txtRetryResend);
        final AlertDialog dialog = builder.create();
        // txtRetry is assigned twice, so the anonymous TextWatcher below needs this final copy.
        final CustomTextView finalTxtRetry = txtRetry;
        txtRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before dismiss, while the field is still attached and has a
                // window token.
                hideKeyboard(((EditText) dialogView.findViewById(R.id.text_data)));
                dialog.dismiss();
                // The trimmed name reaches okListener as the clicked view's tag, e.g. "  Road trip
                // " becomes "Road trip"; an empty field leaves the tag untouched, so the listener
                // has to handle that case.
                if(((EditText) dialogView.findViewById(R.id.text_data)).getText() !=null && ((EditText) dialogView.findViewById(R.id.text_data)).getText().length() > 0){
                    view.setTag(((EditText) dialogView.findViewById(R.id.text_data)).getText().toString().trim());
                }
                if (okListener != null) {
                    okListener.onClick(view);
                }
            }
        });
        if (txtCancel != null) {
            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard(((EditText) dialogView.findViewById(R.id.text_data)));
                    dialog.dismiss();
                    if (cancelClickListener != null) {
                        cancelClickListener.onClick(view);
                    }
                }
            });
        }
        // The hint, the text watcher and the length limit are set up only when the CMS returns a
        // hint.
        if (textError != null) {
            ((EditText) dialogView.findViewById(R.id.text_data)).setHint(textError);
            ((EditText) dialogView.findViewById(R.id.text_data)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Whitespace-only text counts as empty: "   " disables the button and greys it
                    // out, while " a" enables it.
                    if (s.length() > 0 && !s.toString().trim().equals("")) {
                        finalTxtRetry.setEnabled(true);
                        finalTxtRetry.setTextColor(dialogView.getResources().getColor(R.color.white));
                        dialogView.findViewById(R.id.textline).setBackground(activityRef.get().getResources().getDrawable(R.color.create_playlist_dialog_text_tint_txtchanged_color));
                    }
                    else{
                        finalTxtRetry.setEnabled(false);
                        finalTxtRetry.setTextColor(dialogView.getResources().getColor(R.color.grey_400));
                        dialogView.findViewById(R.id.textline).setBackground(activityRef.get().getResources().getDrawable(R.color.create_playlist_dialog_text_tint_color));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // LengthFilter truncates typed or pasted input at 20 characters.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(20);
            ((EditText) dialogView.findViewById(R.id.text_data)).setFilters(filterArray);
            // Starts the underline in its idle colour before any typing.
            dialogView.findViewById(R.id.textline).setBackground(activityRef.get().getResources().getDrawable(R.color.create_playlist_dialog_text_tint_color));
        }
        dialog.setCancelable(false);
        dialog.show();
        prepareDialog(dialog);

    }

    /**
     * Assigned only by showMessageDialogWithAction, so dismissDialog and releaseActivity close
     * only dialogs shown through it and the methods that call it.
     */
    private static AlertDialog currentDialog;

    /**
     * Shows a message dialog on the registered activity; the listener runs after the button closes
     * it.
     */
    public static void showMessageDialogForContext(Context context, String title, String message, String buttonText, View.OnClickListener listener) {
        showMessageDialogWithAction(title, message, buttonText, listener);
    }

    /**
     * Shows the loading overlay with a transparent background.
     */
    public static void showFullScreenLoading(AppCompatActivity context) {
        showFullScreenLoadingOption(context, false);
    }

    /**
     * Ignored while a loading overlay is flagged as showing, or when context is null. The flag is
     * set only after show returns, so a failed show leaves it false, for example an
     * IllegalStateException after the activity saved its state. That exception is swallowed.
     */
    public static void showFullScreenLoadingOption(AppCompatActivity context, boolean black) {
        if (!fullScreenShowing && context != null) {

            try {
                FragmentManager ft = context.getSupportFragmentManager();
                fullScreenDialog = LoadingDialogFragment.newInstance(black);
                fullScreenDialog.show(ft, "fullScreenDialogFragment");
                fullScreenShowing = true;
            } catch (Exception e) {

            }
        }
    }

    /**
     * Identical to showFullScreenLoading.
     */
    public static void showFullScreenLoadingDefault(AppCompatActivity context) {
        showFullScreenLoadingOption(context, false);
    }

    /**
     * Dismisses the tracked fragment first. It then dismisses whatever fragment carries the same
     * tag in this activity's manager, which can be a different instance from fullScreenDialog, for
     * example one the framework restored after recreation. Any exception is swallowed.
     */
    public static void hideFullScreenLoadingForActivity(AppCompatActivity context) {
        try {
            hideFullScreenLoading();
            FragmentManager ft = context.getSupportFragmentManager();
            if (ft != null) {
                Fragment fragment = ft.findFragmentByTag("fullScreenDialogFragment");
                if (fragment != null && fragment instanceof LoadingDialogFragment) {
                    ((LoadingDialogFragment) ft.findFragmentByTag("fullScreenDialogFragment")).dismissAllowingStateLoss();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * dismissAllowingStateLoss works even after the activity has saved its state. The flag resets
     * only when a fragment has been tracked, and fullScreenDialog keeps pointing at the dismissed
     * instance.
     */
    public static void hideFullScreenLoading() {
        try {
            if (fullScreenDialog != null) {
                fullScreenDialog.dismissAllowingStateLoss();
                fullScreenShowing = false;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sets the flag without touching any fragment, which lets callers bring it back in line with
     * what is on screen.
     */
    public static void setFullScreenShowing(boolean fullScreenShowing) {
        DialogHelper.fullScreenShowing = fullScreenShowing;
    }

    /**
     * Nothing happens for a null context. All three texts come from the CMS, with no built-in
     * fallback as in showErrorDialog, and the dialog appears only with a live registered activity.
     */
    public static void showGeoBlockError(Context context, View.OnClickListener listener) {
        if (context != null) {
            showMessageDialogWithAction(
                    CmsService.getInstance().getString(context.getResources().getString(R.string.errContentGeoBlockErrorTitle)),
                    CmsService.getInstance().getString(context.getResources().getString(R.string.errContentGeoBlockErrorMessage)),
                    CmsService.getInstance().getString(context.getResources().getString(R.string.txtOk)),
                    listener);
        }
    }

    /**
     * Each caller runs this after show. It fixes the dialog width to alert_dialog_width and lets
     * the height wrap the content; it needs a live registered activity for its resources.
     */
    private static void prepareDialog(AlertDialog dialog) {
        TypedValue outValue = new TypedValue();
        activityRef.get().getResources().getValue(R.dimen.general_band_item_img_aspectratio, outValue, true);
        float aspectRatio = outValue.getFloat();

        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout((int) activityRef.get().getResources().getDimension(R.dimen.alert_dialog_width), LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // For dialogs with a text field, bring up the keyboard once the dialog is shown
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread 300 ms later; dialogs whose layout has no text_data
                // field find null here and skip the keyboard.
                if (dialog.findViewById(R.id.text_data) != null) {
                    InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(dialog.findViewById(R.id.text_data), InputMethodManager.SHOW_IMPLICIT);
                    dialog.findViewById(R.id.text_data).requestFocus();

                }
            }
        }, 300);
    }

    /**
     * Uses the field's window token and the registered activity's input service, so it needs a
     * live registration.
     */
    private static void hideKeyboard(EditText mEtPassword) {
        InputMethodManager inputMethodManager = (InputMethodManager) activityRef.get().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mEtPassword.getWindowToken(), 0);
    }

    /**
     * Builds from the registered activity, which must be live. The action button starts disabled
     * and grey and is enabled only while the field holds non-blank text. On click, listener
     * receives the trimmed text, e.g. " PIN " gives "PIN".
     */
    public static void showInputDialog(Activity activity, String title, String message, String hint, String action, ResponseHandler<String> listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
        LayoutInflater inflater = activityRef.get().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_custom_with_text_data, null);
        builder.setView(dialogView);

        CustomTextView txtTitle = (CustomTextView) dialogView.findViewById(R.id.title);
        CustomTextView txtMessage = (CustomTextView) dialogView.findViewById(R.id.message);
        CustomTextView txtRetry;
        TextView txtError = (TextView) dialogView.findViewById(R.id.error);

        txtRetry = (CustomTextView) dialogView.findViewById(R.id.btn_OK);
        txtRetry.setVisibility(View.VISIBLE);

        txtTitle.setText(title);
        txtMessage.setText(message);
        txtRetry.setText(action);
        txtRetry.setEnabled(false);
        txtRetry.setTextColor(dialogView.getResources().getColor(R.color.grey_400));
        dialogView.findViewById(R.id.textline).setBackground(activityRef.get().getResources().getDrawable(R.color.create_playlist_dialog_text_tint_color));

        final AlertDialog dialog = builder.create();

        txtRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                hideKeyboard(((EditText) dialogView.findViewById(R.id.text_data)));
                dialog.dismiss();
                listener.execute(((EditText) dialogView.findViewById(R.id.text_data)).getText().toString().trim());

            }
        });

        ((EditText) dialogView.findViewById(R.id.text_data)).setHint(hint);
        ((EditText) dialogView.findViewById(R.id.text_data)).addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Any message in the error view is cleared before every edit.
                txtError.setText("");

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same blank check as the playlist dialog: whitespace alone keeps the button
                // disabled.
                if (s.length() > 0 && !s.toString().trim().equals("")) {
                    txtRetry.setEnabled(true);
                    txtRetry.setTextColor(dialogView.getResources().getColor(R.color.white));
                    dialogView.findViewById(R.id.textline).setBackground(activityRef.get().getResources().getDrawable(R.color.create_playlist_dialog_text_tint_txtchanged_color));
                } else {
                    txtRetry.setEnabled(false);
                    txtRetry.setTextColor(dialogView.getResources().getColor(R.color.grey_400));
                    dialogView.findViewById(R.id.textline).setBackground(activityRef.get().getResources().getDrawable(R.color.create_playlist_dialog_text_tint_color));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(20);
        ((EditText) dialogView.findViewById(R.id.text_data)).setFilters(filterArray);
        dialogView.findViewById(R.id.textline).setBackground(activityRef.get().getResources().getDrawable(R.color.create_playlist_dialog_text_tint_color));

        // Back presses and outside touches do not close it; only the action button does, so every
        // close calls the listener.
        dialog.setCancelable(false);
        dialog.show();
        prepareDialog(dialog);
    }

    /**
     * Returns without showing anything when there is no live registration. The whole dialog is an
     * image loaded from the source URI. Tapping it closes the dialog and then calls listener, and
     * the dialog is shown only while the activity is not finishing.
     */
    public static void showImageDialog(String source, View.OnClickListener listener) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
        LayoutInflater inflater = activityRef.get().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_custom_telkomsel, null);
        builder.setView(dialogView);
        // Uri.parse accepts any string without validating it.
        Uri uri = Uri.parse(source);
        SimpleDraweeView imageView = (SimpleDraweeView) dialogView.findViewById(R.id.img_background);
        imageView.setImageURI(uri);
        final AlertDialog dialog = builder.create();
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
        dialog.setCancelable(false);
        if (activityRef != null && !activityRef.get().isFinishing()) {
            dialog.show();
            prepareDialog(dialog);
        }

    }
    /**
     * Fixed-text input dialog that hands the trimmed entry to listener. It has the same
     * disabled-until-non-blank button and 20-character limit as showInputDialog. Unlike the other
     * dialogs it stays cancelable, so it can close without the listener being called. It needs a
     * live registered activity.
     */
    public static void showBackdoorDialog(Activity activity, ResponseHandler<String> listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get()).setCancelable(true);
        LayoutInflater inflater = activityRef.get().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_custom_with_text_data, null);
        builder.setView(dialogView);

        CustomTextView txtTitle = (CustomTextView) dialogView.findViewById(R.id.title);
        CustomTextView txtMessage = (CustomTextView) dialogView.findViewById(R.id.message);
        CustomTextView txtRetry;
        TextView txtError = (TextView) dialogView.findViewById(R.id.error);

        txtRetry = (CustomTextView) dialogView.findViewById(R.id.btn_OK);
        txtRetry.setVisibility(View.VISIBLE);

        txtTitle.setText("Video Playback Backdoor");
        txtMessage.setText("Please input PACK ID");
        txtRetry.setText("Start");
        txtRetry.setEnabled(false);
        txtRetry.setTextColor(dialogView.getResources().getColor(R.color.grey_400));
        dialogView.findViewById(R.id.textline).setBackground(activityRef.get().getResources().getDrawable(R.color.create_playlist_dialog_text_tint_color));

        final AlertDialog dialog = builder.create();

        txtRetry.setOnClickListener(view -> {
            hideKeyboard(((EditText) dialogView.findViewById(R.id.text_data)));
            dialog.dismiss();
            listener.execute(((EditText) dialogView.findViewById(R.id.text_data)).getText().toString().trim());
        });

        ((EditText) dialogView.findViewById(R.id.text_data)).setHint("PACK0000000000XXXXXX");
        ((EditText) dialogView.findViewById(R.id.text_data)).addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                txtError.setText("");

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0 && !s.toString().trim().equals("")) {
                    txtRetry.setEnabled(true);
                    txtRetry.setTextColor(dialogView.getResources().getColor(R.color.white));
                    dialogView.findViewById(R.id.textline).setBackground(activityRef.get().getResources().getDrawable(R.color.create_playlist_dialog_text_tint_txtchanged_color));
                } else {
                    txtRetry.setEnabled(false);
                    txtRetry.setTextColor(dialogView.getResources().getColor(R.color.grey_400));
                    dialogView.findViewById(R.id.textline).setBackground(activityRef.get().getResources().getDrawable(R.color.create_playlist_dialog_text_tint_color));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(20);
        ((EditText) dialogView.findViewById(R.id.text_data)).setFilters(filterArray);
        dialogView.findViewById(R.id.textline).setBackground(activityRef.get().getResources().getDrawable(R.color.create_playlist_dialog_text_tint_color));
        // There is no setCancelable(false) here, so the builder's cancelable setting stays in
        // effect.
        dialog.show();
        prepareDialog(dialog);

    }
}
