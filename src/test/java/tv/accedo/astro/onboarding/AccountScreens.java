package tv.accedo.astro.onboarding;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.tribe.mytribe.R;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import tv.accedo.astro.LocalServer;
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
        waitFor(splash::isFinishing, 10000);
        return splash;
    }

    /** Opens the screen the way AccountActivity.start(caller) does. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        if (intent == null) intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(10);
        return activity;
    }

    /**
     * Logs in by email through the account dialog as a user does (AccountActivity, toggled to
     * login) and waits for home to be asked for.
     */
    public static void logIn(String email, String password) {
        AccountActivity activity = open(AccountActivity.class, null);
        AccountFragment fragment = fragment(activity, AccountFragment.class);
        TextView toggle = (TextView) view(fragment, R.id.toggle_text);
        ((Spanned) toggle.getText()).getSpans(0, toggle.getText().length(), ClickableSpan.class)[0].onClick(toggle);
        ((EditText) view(fragment, R.id.email)).setText(email);
        ((EditText) view(fragment, R.id.password)).setText(password);
        view(fragment, R.id.login_or_signup_button).performClick();
        Intent[] next = new Intent[1];
        if (!waitFor(() -> (next[0] = nextStarted()) != null, 15000)) {
            throw new AssertionError("login of " + email + " did not reach home: " + latestDialogTexts());
        }
    }

    /** Idles the main looper (and lets the server's answers come in) until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    public static void idle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The shown dialog fragment of the given class, or null. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isAdded() && !f.isRemoving()) return (F) f;
        }
        return null;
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
        View button = dialog == null ? null : findByText(dialog.getWindow().getDecorView(), text);
        if (button == null) throw new AssertionError("no button " + text + " in " + latestDialogTexts());
        button.performClick();
        idle(3);
    }

    private static View findByText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
