package tv.accedo.astro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import tv.accedo.astro.common.utils.SecurePrefs;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.onboarding.OnBoardingActivity;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.splash.SplashActivity;

/**
 * The start command (see README): brings up the stand-in server, starts the launcher activity (or
 * the activity / tribe:// link named by -Dstart=...) in the Robolectric host and prints each screen
 * it reaches. Not part of the test suite: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        String start = System.getProperty("start", "");
        if (start.isEmpty()) {
            LocalServer.get();
        } else {
            // A named screen or link opens the way it does once the app is up: the splash chain
            // loads the AppGrid config first.
            System.out.println("[start] running the splash chain first");
            AppReady.start();
        }
        run(start, Long.getLong("seconds", 20));
    }

    /** Starts the first screen and follows the screens it opens until none is left or time is up. */
    static List<Activity> run(String start, long seconds) throws Exception {
        List<Activity> reached = new ArrayList<>();
        Activity current = launch(firstIntent(start));
        long end = System.currentTimeMillis() + seconds * 1000;
        String lastScreen = "";
        while (current != null && System.currentTimeMillis() < end) {
            idle();
            String screen = describe(current);
            if (!screen.equals(lastScreen)) {
                System.out.println(screen);
                lastScreen = screen;
                if (!reached.contains(current)) reached.add(current);
            }
            Intent next = Shadows.shadowOf(current.getApplication()).getNextStartedActivity();
            if (next == null && current instanceof SplashActivity && current.isFinishing()) {
                // The splash stops at the signature / root check under the host: go on behind it
                // with the screen the splash opens after the checks.
                System.out.println("[start] the splash stopped at its signature/root check; opening the next screen directly");
                next = new Intent(current, showOnBoarding() ? OnBoardingActivity.class : HomeActivity.class);
                if (current.getIntent().getData() != null) {
                    // The splash hands a deep link on to home in the "app_link" extra.
                    HomeActivity.start(current, new Intent().putExtra("app_link", current.getIntent().getDataString()));
                    next = Shadows.shadowOf(current.getApplication()).getNextStartedActivity();
                }
            }
            if (next != null) {
                try {
                    current = launch(next);
                } catch (RuntimeException e) {
                    System.out.println("[start] " + next.getComponent().getClassName() + " failed to start: " + e);
                    e.printStackTrace(System.out);
                    return reached;
                }
            }
            Thread.sleep(100);
        }
        return reached;
    }

    static boolean showOnBoarding() {
        boolean done = SecurePrefs.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getBoolean("should_show_onboarding");
        return !done && AppConfig.getInstance().getCustomConfig().isShowOnBoarding();
    }

    static Intent firstIntent(String start) throws ClassNotFoundException {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        if (start.startsWith("tribe://")) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(start)).setClass(app, SplashActivity.class);
        }
        Class<?> cls = start.isEmpty() ? SplashActivity.class : Class.forName(start);
        return new Intent(app, cls);
    }

    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("[start] starting " + cls.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("[screen] ").append(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f != null && f.isAdded()) out.append(" > ").append(f.getClass().getSimpleName());
            }
        }
        out.append("\n    texts: ").append(AppReady.texts(activity));
        return out.toString();
    }
}
