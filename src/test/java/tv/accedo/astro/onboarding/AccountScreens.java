package tv.accedo.astro.onboarding;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.tribe.mytribe.R;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import tv.accedo.astro.AppReady;
import tv.accedo.astro.LocalServer;
import tv.accedo.astro.profile.SocialScreens;
import tv.accedo.astro.splash.SplashActivity;

/**
 * Test support for the account and purchase screens: runs the splash chain the way the app starts
 * (AppGrid config, strings, guest session), then opens a screen as its callers open it, and waits
 * on the main looper for what the user would see.
 */
public final class AccountScreens {

    private AccountScreens() {
    }

    /** Runs the launcher until its checks end it, leaving the app configured with a guest session. */
    public static SplashActivity runSplash() {
        LocalServer.get();
        // On a device the manifest's FacebookInitProvider starts the Facebook SDK with the process;
        // the host does not create content providers by itself.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.tribe.mytribe.FacebookInitProvider");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SocialScreens.waitFor(splash::isFinishing, 10000);
        return splash;
    }

    /**
     * Logs in by email through the account dialog as a user does (AccountActivity, toggled to
     * login) and waits for home to be asked for.
     */
    public static void logIn(String email, String password) {
        submit(email, password, true);
    }

    /** Registers a new email account through the account dialog as a user does, and waits for home. */
    public static void register(String email, String password) {
        submit(email, password, false);
    }

    private static void submit(String email, String password, boolean login) {
        AccountActivity activity = SocialScreens.open(AccountActivity.class, null);
        AccountFragment fragment = SocialScreens.fragment(activity, AccountFragment.class);
        if (login) {
            TextView toggle = (TextView) view(fragment, R.id.toggle_text);
            ((Spanned) toggle.getText()).getSpans(0, toggle.getText().length(), ClickableSpan.class)[0].onClick(toggle);
        }
        ((EditText) view(fragment, R.id.email)).setText(email);
        ((EditText) view(fragment, R.id.password)).setText(password);
        view(fragment, R.id.login_or_signup_button).performClick();
        Intent[] next = new Intent[1];
        if (!SocialScreens.waitFor(() -> (next[0] = SocialScreens.nextStarted()) != null, 15000)) {
            throw new AssertionError((login ? "login of " : "registration of ") + email + " did not reach home: " + latestDialogTexts());
        }
    }

    public static View view(DialogFragment fragment, int id) {
        View root = fragment.getView();
        return root == null ? null : root.findViewById(id);
    }

    /** Texts of the newest plain dialog (DialogHelper's message and confirm dialogs). */
    public static List<String> latestDialogTexts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** Taps the button of the newest dialog that shows the text. */
    public static void clickDialogButton(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog == null ? null : AppReady.findText(dialog.getWindow().getDecorView(), text);
        if (button == null) throw new AssertionError("no button " + text + " in " + latestDialogTexts());
        button.performClick();
        SocialScreens.idle(3);
    }

    public static void collectTexts(View view, List<String> texts) {
        texts.addAll(AppReady.texts(view));
    }
}
