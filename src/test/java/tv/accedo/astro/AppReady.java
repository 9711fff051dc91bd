package tv.accedo.astro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.StubServer;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.repository.ThePlatformRepository;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.splash.SplashActivity;

/**
 * For tests of the screens behind the splash: runs the splash chain against the stand-in server
 * (config, strings, tiers, guest login, stations) until it stops at its signature check, as the
 * app does before it opens any other screen; then opens screens the way their callers do.
 */
public final class AppReady {

    private AppReady() {
    }

    /** The server, with the splash chain run in this test's application. */
    public static StubServer start() throws InterruptedException {
        StubServer server = LocalServer.get();
        if (!com.facebook.FacebookSdk.isInitialized()) {
            // The manifest's FacebookInitProvider does this at process start on a device.
            com.facebook.FacebookSdk.sdkInitialize(org.robolectric.RuntimeEnvironment.getApplication());
        }
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idleUntil(20000, () -> splash.get().isFinishing());
        if (AppConfig.getInstance().getMetadata() == null) {
            throw new IllegalStateException("the splash chain did not load the AppGrid config");
        }
        return server;
    }

    /** A program of the catalogue, loaded through the app's repository (as a band item would be). */
    public static BaseProgram program(String guid) throws InterruptedException {
        final BaseProgram[] program = new BaseProgram[1];
        ThePlatformRepository.getInstance().observeProgram(guid).subscribe(p -> program[0] = p, Throwable::printStackTrace);
        if (!idleUntil(10000, () -> program[0] != null)) throw new AssertionError("program " + guid + " did not load");
        return program[0];
    }

    /** The intent the given caller code starts from a plain host activity. */
    public static Intent startedBy(Consumer<Activity> caller) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        caller.accept(host);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        if (intent == null) throw new AssertionError("nothing was started");
        return intent;
    }

    /** Starts the activity the way the app's own start(...) builds its intent. */
    public static <T extends Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Creates, starts, resumes and shows the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean idleUntil(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(30);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** Runs the main looper for a while (lets pending loads land). */
    public static void idle(long millis) throws InterruptedException {
        idleUntil(millis, () -> false);
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The first visible text view under the view whose text is the given one, or null. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view holding the text, as a tap on it would. */
    public static void tapText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no visible \"" + text + "\" in " + texts(activity));
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) throw new AssertionError("\"" + text + "\" is not clickable");
        view.performClick();
    }

    /** The requests the server answered after the given count of earlier ones. */
    public static List<String> requestsSince(StubServer server, int before) {
        List<String> all = server.requests();
        return all.subList(Math.min(before, all.size()), all.size());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
