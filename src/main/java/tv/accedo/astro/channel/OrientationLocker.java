/*
 * Polls the activity every 500 ms on a Timer thread and reposts each tick to a Handler, so
 * orientation is read and requested on the thread that built the locker. Each tick closes the
 * navigation drawer when the computed orientation differs from the last one seen. Every seventh
 * tick applies a policy: with auto-rotate off it forces the orientation named by the shared static
 * mode, and with auto-rotate on it acts only while pendingRestore is set. startPolling and
 * stopPolling bracket the timer, and the activity is held weakly.
 */
package tv.accedo.astro.channel;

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

public class OrientationLocker {
    /**
     * Shared by every instance. updateOrientation reads minimize, enlarge and NA without regard to
     * case, treats any other value like NA when auto-rotate is off, and resets the mode to NA
     * after each restore.
     */
    static String mode = "NA";
    private final Handler handler = new Handler();
    private Timer pollTimer;
    TimerTask pollTask;
    private WeakReference<Activity> activityRef = null;
    private boolean lockDisabled = false;
    private boolean pendingRestore = false;
    private int lastRotation = -1;
    /**
     * Counts the ticks left before the next updateOrientation call (see the countdown in
     * startPolling).
     */
    private int pollCountdown = 6;

    OrientationLocker(Activity activity, boolean lockDisabled){
        activityRef = new WeakReference<>(activity);
        this.lockDisabled = lockDisabled;
    }

    private void applyOrientation(int screenOrientation){
        // Compares against Configuration.ORIENTATION_PORTRAIT, whose value equals
        // ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so both kinds of portrait input land here. A
        // value that matches no branch, such as SENSOR_LANDSCAPE or UNSPECIFIED from
        // computeOrientation, leaves the request unchanged.
        if(screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        else if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        else if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        else if(screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT){
            activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
    }

    void startPolling(){
        if (lockDisabled) {
            return;
        }

        // Seeding lastRotation here stops the first tick from closing the drawer merely because
        // polling started.
        if(activityRef.get() != null){
            lastRotation = computeOrientation(activityRef.get());
        }

        // The task is created only when none exists, so calling this again while it runs adds no
        // second timer.
        if (pollTask == null) {
            pollTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread. Once the activity is collected or destroyed, the
                    // timer and task stop themselves, though both fields keep their values until
                    // stopPolling.
                    if (activityRef == null || activityRef.get() == null || activityRef.get().isDestroyed()) {
                        if(pollTimer != null) pollTimer.cancel();
                        cancel();
                        return;
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the handler thread because the activity may be
                            // collected between posting and running.
                            if (activityRef.get() == null) {
                                return;
                            }
                            onRotationChanged();
                            // The post-decrement means that, starting at 6, the test sees 6, 5, 4,
                            // 3, 2, 1 and fires on 0. So the first update runs at 3000 ms (the
                            // seventh tick, counting the one at 0 ms) and then every 3500 ms.
                            if (pollCountdown-- <= 0) {
                                pollCountdown = 6;
                                updateOrientation();
                            }

                        }
                    });
                }
            };

            pollTimer = new Timer();
            pollTimer.schedule(pollTask, 0, 500);
        }
    }

    private void onRotationChanged(){
        int currentOrientation = computeOrientation(activityRef.get());
        // The cast requires the activity to be a BaseNavigationActivity.
        if(lastRotation != currentOrientation){
            ((BaseNavigationActivity) activityRef.get()).closeDrawer();
        }
        lastRotation = currentOrientation;
    }

    private void updateOrientation() {
        int currentOrientation = computeOrientation(activityRef.get());

        // With auto-rotate off, every update forces an orientation; for example, mode enlarge
        // requests sensor landscape.
        if (!isAutoRotateEnabled()) {
            if(mode.equalsIgnoreCase("minimize")){
                applyOrientation(Configuration.ORIENTATION_PORTRAIT);
            }
            else if(mode.equalsIgnoreCase("enlarge")){
                applyOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            else {
                applyOrientation(currentOrientation);
            }

        } else if (pendingRestore) {
            if(mode.equalsIgnoreCase("enlarge")){
                activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

            if(mode.equalsIgnoreCase("minimize")){
                activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            if(mode.equalsIgnoreCase("NA")){
                activityRef.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            mode = "NA";
        }
    }

    static int computeOrientation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int orientation = activity.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Display rotation refines portrait: 0 or 270 counts as portrait, and 90 or 180 as
            // reverse portrait. Landscape is reported as sensor landscape whatever the rotation.
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    boolean isAutoRotateEnabled() {
        if(activityRef.get() == null){
            return false;
        }
        // A missing setting defaults to 0 and counts as disabled; only the value 1 means enabled.
        return Settings.System.getInt(activityRef.get().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    void stopPolling(){
        // Nulling both fields lets the next startPolling build a new Timer, since a cancelled
        // Timer cannot be scheduled again.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
            if(pollTask != null) {
                pollTask.cancel();
                pollTask = null;
            }
        }
    }

    void setPendingRestore(boolean cond){
        pendingRestore = cond;
    }

}
