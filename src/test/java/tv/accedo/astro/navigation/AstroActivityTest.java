/*
 * Checks the page host's five-finger long press: on the settings page it flips the
 * videoPlayerStats preference each time. A short press that lifts a finger early, or the same
 * press on a web page, leaves it unchanged. Gestures are built as MotionEvents and delivered
 * through dispatchTouchEvent, and the main looper's clock is advanced to stand for the hold time.
 * A FacebookInitProvider is set up by hand before the app starts.
 */
package tv.accedo.astro.navigation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

import tv.accedo.astro.AppReady;
import tv.accedo.astro.common.utils.SecurePrefs;

/**
 * Runs on Robolectric so the looper clock can be advanced without waiting.
 */
@RunWith(RobolectricTestRunner.class)
public class AstroActivityTest {

    @Before
    public void setUp() throws Exception {
        // The platform creates the manifest's providers before the app starts; the host does not.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.tribe.mytribe.FacebookInitProvider");
        // The provider must be set up before AppReady.start, as the platform would do before the
        // app.
        AppReady.start();
    }

    @Test
    public void fiveFingerLongPressOnSettingsTogglesThePlayerStats() throws Exception {
        AstroActivity settings = open("tribe://settings");
        SecurePrefs prefs = SecurePrefs.getInstance(settings);
        // The starting value is read first, so the test holds whichever way the preference was
        // stored.
        boolean before = prefs.getBoolean("videoPlayerStats");

        // A 1600 ms hold passes the long-press time, so the value flips; a second hold flips it
        // back.
        fiveFingers(settings, 1600, false);
        assertTrue(prefs.getBoolean("videoPlayerStats") != before);

        fiveFingers(settings, 1600, false);
        assertTrue(prefs.getBoolean("videoPlayerStats") == before);
    }

    @Test
    public void aShortPressOrAnotherPageLeavesThePlayerStatsAlone() throws Exception {
        AstroActivity settings = open("tribe://settings");
        SecurePrefs prefs = SecurePrefs.getInstance(settings);
        boolean before = prefs.getBoolean("videoPlayerStats");

        // Lifting a finger before the long press time cancels it.
        fiveFingers(settings, 500, true);
        // Idling 2000 ms after the lift lets any long press still pending fire, so an unchanged
        // value shows it was cancelled.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(prefs.getBoolean("videoPlayerStats") == before);

        // The same gesture on the FAQ web page must not change the preference.
        AstroActivity browser = open("tribe://webpage?url=faq");
        fiveFingers(browser, 1600, false);
        assertFalse(prefs.getBoolean("videoPlayerStats") != before);
    }

    private static AstroActivity open(String path) throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AstroActivity.start(host, path, null);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        AstroActivity screen = AppReady.launch(AstroActivity.class, intent).get();
        AppReady.idleUntil(300, () -> false);
        return screen;
    }

    /** Five fingers go down, rest for holdMillis, and one lifts when lift is set. */
    private static void fiveFingers(Activity screen, long holdMillis, boolean lift) {
        // All events of one gesture share this down time.
        long down = SystemClock.uptimeMillis();
        for (int count = 1; count <= 5; count++) {
            // The first finger sends ACTION_DOWN; each later one sends ACTION_POINTER_DOWN with
            // its index in the index bits, e.g. the third gives 5 | (2 << 8).
            int action = count == 1 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_POINTER_DOWN | ((count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            screen.dispatchTouchEvent(event(down, action, count));
        }
        // Advances the main looper's clock by the hold time and runs what falls due, such as a
        // delayed long-press callback.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        if (lift) {
            // The fifth pointer (index 4) goes up. The event still lists all five, as an
            // ACTION_POINTER_UP does.
            screen.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (4 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 5));
        }
        // The cancel ends the gesture with the fingers still down: four after a lift, five
        // otherwise.
        screen.dispatchTouchEvent(event(down, MotionEvent.ACTION_CANCEL, lift ? 4 : 5));
    }

    /**
     * Builds an event with pointers 0 to pointers-1 as fingers on one row 40 px apart, e.g.
     * pointer 4 at x=260, y=300.
     */
    private static MotionEvent event(long down, int action, int pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + 40 * i;
            coords[i].y = 300;
        }
        // The event time is now, the down time is the gesture's, and meta state, buttons, device,
        // edges, source and flags are zero with precision 1.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, pointers, properties, coords,
                0, 0, 1f, 1f, 0, 0, 0, 0);
    }
}
