/*
 * Keeps the requested orientation of a phone player screen in step with the device and the system
 * auto-rotate setting. start schedules a Timer that every 500 ms posts work to the Handler's
 * thread. There, any change in rotation closes the navigation drawer, and on every seventh poll
 * updateOrientation applies the shared static orientationMode. YouTubeVideosPagesHolder writes
 * orientationMode, gates the auto-rotate branch through setActive, and calls start and stop from
 * its resume and pause callbacks.
 */
package tv.accedo.astro.channel.youtubevideo;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.provider.Settings;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import tv.accedo.astro.application.BaseNavigationActivity;

/**
 * Polls the device orientation and applies the requested player orientation mode.
 */
public class OrientationController {

    /**
     * Static, so every instance shares one mode: the page holder sets "enlarge" or "minimize", and
     * the auto-rotate branch of updateOrientation resets it to "NA" once applied.
     */
    static String orientationMode = "NA";
    TimerTask pollTask;
    private Timer pollTimer;
    private WeakReference<Activity> activityRef = null;
    /**
     * Created on the constructing thread, so timer ticks are handed back to that thread's looper
     * before any view or orientation call is made.
     */
    private final Handler handler = new Handler();
    private boolean ignoreSensor = false;
    private boolean active = false;
    private int lastRotation = -1;
    /**
     * Counts polls down to the next updateOrientation; it is not reset by start or stop, so the
     * cycle carries over across pause and resume.
     */
    private int countdown = 6;

    /**
     * With ignoreSensor true, as the page holder passes on tablets, start returns at once and no
     * polling ever runs.
     */
    OrientationController(Activity activity, boolean ignoreSensor) {
        this.activityRef = new WeakReference<>(activity);
        this.ignoreSensor = ignoreSensor;
    }

    /**
     * Takes a value from getOrientationMode or an ActivityInfo constant: 1 requests portrait, 0
     * and 8 request sensor landscape, 9 reverse portrait. Any other value, such as 6 or -1, leaves
     * the current request unchanged.
     */
    private void applyOrientation(int rotation) {
        if (rotation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (rotation == 0) {
            activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
    }

    /**
     * Records the current rotation first, so the first poll does not treat an unchanged
     * orientation as a rotation and close the drawer. The pollTask null check stops a second start
     * from scheduling a second timer.
     */
    void start() {
        if (ignoreSensor) {
            return;
        }
        if (activityRef.get() != null) {
            lastRotation = getOrientationMode(activityRef.get());
        }
        if (pollTask == null) {
            pollTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread; once the activity is gone or destroyed, it cancels
                    // both the timer and this task so polling ends on its own.
                    if (activityRef == null || activityRef.get() == null || activityRef.get().isDestroyed()) {
                        if (pollTimer != null) {
                            pollTimer.cancel();
                        }
                        cancel();
                        return;
                    }
                    // Checked again on the handler thread because the activity can be collected
                    // between the timer tick and this post running.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (activityRef.get() == null) {
                                return;
                            }
                            checkRotation();
                            // Re-apply the orientation mode every few polls
                            if (countdown-- <= 0) {
                                // The mode is re-applied when countdown reaches 0 before
                                // decrement: six skipped polls, then an update, so once every 7
                                // polls (about 3.5 s at 500 ms).
                                countdown = 6;
                                updateOrientation();
                            }
                        }
                    });
                }
            };
            pollTimer = new Timer();
            // Delay 0 and period 500 ms: the first poll runs at once, then every half second.
            pollTimer.schedule(pollTask, 0, 500);
        }
    }

    /**
     * Casts the activity to BaseNavigationActivity, so it must be one; only an actual change since
     * the last poll closes the drawer.
     */
    private void checkRotation() {
        int rotation = getOrientationMode(activityRef.get());
        if (lastRotation != rotation) {
            ((BaseNavigationActivity) activityRef.get()).closeDrawer();
        }
        lastRotation = rotation;
    }

    /**
     * With auto-rotate off, the mode is forced and never reset, so it is applied again on each
     * cycle. With auto-rotate on, the mode is applied only while active and is then reset to "NA",
     * so the next cycle hands control back to the sensor.
     */
    private void updateOrientation() {
        int rotation = getOrientationMode(activityRef.get());
        // Example with auto-rotate off and mode "NA" in landscape: getOrientationMode gives 6,
        // which applyOrientation ignores, so the current request stays.
        if (!isAutoRotateOn()) {
            if (orientationMode.equalsIgnoreCase("minimize")) {
                rotation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if (orientationMode.equalsIgnoreCase("enlarge")) {
                rotation = 0;
            }
            applyOrientation(rotation);
        } else if (active) {
            if (orientationMode.equalsIgnoreCase("enlarge")) {
                activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            if (orientationMode.equalsIgnoreCase("minimize")) {
                activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (orientationMode.equalsIgnoreCase("NA")) {
                activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            orientationMode = "NA";
        }
    }

    /**
     * Maps the display rotation and configuration to one of 1 (portrait), 9 (reverse portrait), 6
     * (landscape) or -1 for any other configuration. The first test compares against
     * SCREEN_ORIENTATION_PORTRAIT, whose value 1 equals Configuration.ORIENTATION_PORTRAIT.
     */
    static int getOrientationMode(Activity activity) {
        final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        final int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        return -1;
    }

    /**
     * Reads the system accelerometer-rotation setting: 1 means on, and a missing setting is read
     * as 0 (off). Returns false once the activity is gone.
     */
    boolean isAutoRotateOn() {
        if (activityRef.get() == null) {
            return false;
        }
        return Settings.System.getInt(activityRef.get().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * Nulls both fields so a later start builds and schedules a fresh task and timer.
     */
    void stop() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
            if (pollTask != null) {
                pollTask.cancel();
                pollTask = null;
            }
        }
    }

    /**
     * Only controls whether the auto-rotate branch of updateOrientation runs.
     */
    void setActive(boolean active) {
        this.active = active;
    }
}
