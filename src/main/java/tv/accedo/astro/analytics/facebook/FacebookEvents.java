/*
 * Logs registration and video playback events to Facebook App Events. Each call creates a logger
 * from the application context and flushes it right after logging. Video events share one
 * parameter bundle with user fields plus channel-specific or program-specific fields. The public
 * pendingVideoPlayed flag gates "Video Played", so it is logged once each time something sets the
 * flag.
 */
package tv.accedo.astro.analytics.facebook;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.player.PlayerInfo;
import tv.accedo.astro.repository.AuthRepository;

public class FacebookEvents {

    // Lets the next "Video Played" event be logged once
    public static boolean pendingVideoPlayed;

    private static AppEventsLogger newLogger() {
        return AppEventsLogger.newLogger(BaseApplication.getContext());
    }

    private static Bundle buildVideoParams(PlayerInfo playerInfo, long watchDuration) {
        Profile profile = AuthRepository.getInstance().getCurrentProfile();

        Bundle params = new Bundle();
        // Without a current profile, user ID and name are sent as empty strings.
        params.putString("User ID", profile != null ? String.valueOf(profile.getId()) : "");
        params.putString("Name", profile != null ? profile.getName() : "");

        // Content with a DRM key is reported under station and channel keys. All other content
        // uses program keys and adds the genre.
        if (playerInfo.hasDrmKey()) {
            // Channel
            params.putString("Station ID", playerInfo.getContentId());
            params.putString("Channel Title", playerInfo.getAssetName());
        } else {
            // VOD
            params.putString("Program ID", playerInfo.getContentId());
            params.putString("Program Title", playerInfo.getAssetName());
            params.putString("Program Genre", playerInfo.getGenre());
        }

        // A duration of -1 means none, and the watch duration parameter is left out.
        if (watchDuration != -1) {
            params.putString("Video Watch Duration", String.valueOf(watchDuration));
        }

        return params;
    }

    /**
     * Successful customer registration
     */
    public static void logRegistrationSuccess() {
        Profile profile = AuthRepository.getInstance().getCurrentProfile();
        if (profile == null) {
            return;
        }

        AppEventsLogger logger = newLogger();

        Bundle params = new Bundle();
        params.putString("Status", "Yes");
        params.putString("User ID", String.valueOf(profile.getId()));
        params.putString("Name", profile.getName());
        logger.logEvent("Registration", params);

        // Flushing after each event sends it at once instead of waiting for batched delivery.
        logger.flush();
    }

    /**
     * Unsuccessful customer registration
     */
    public static void logRegistrationFailure() {
        AppEventsLogger logger = newLogger();

        Bundle params = new Bundle();
        params.putString("Status", "No");
        params.putString("User ID", "");
        params.putString("Name", "");
        logger.logEvent("Registration", params);

        logger.flush();
    }

    /**
     * Video events
     *
     * @param event           "Video Played", "Watch Video More Than 3 Minutes"
     * @param watchDuration   in seconds
     */
    public static void logVideoEvent(String event, PlayerInfo playerInfo, long watchDuration) {
        // "Video Played" is dropped unless the flag is set. Clearing the flag below means repeated
        // calls log it only once per setting.
        if ("Video Played".equals(event) && !pendingVideoPlayed) {
            return;
        }
        if ("Video Played".equals(event)) {
            pendingVideoPlayed = false;
        }

        AppEventsLogger logger = newLogger();
        Bundle params = buildVideoParams(playerInfo, watchDuration);
        logger.logEvent(event, params);

        logger.flush();

        // Zeroing the duration stops the recursion, so the 3-minute event never triggers itself
        // again.
        if ("Watch Video More Than 3 Minutes".equals(event)) {
            watchDuration = 0;
        }

        // For example, "Video Played" with 200 seconds logs that event, then recurses with the
        // 3-minute event and 200. That call logs it and resets the duration to 0, so it stops
        // there. The threshold is 180 seconds or more.
        if (watchDuration >= 180) {
            // Video watched for more than 3 minutes
            logVideoEvent("Watch Video More Than 3 Minutes", playerInfo, watchDuration);
        }
    }
}
