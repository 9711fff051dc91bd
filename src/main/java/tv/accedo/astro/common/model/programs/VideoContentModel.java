/*
 * Read-only view of a video item: its current title and genre, logo, asset id, start time and
 * duration, display time, linear, VOD or live flags, first audio track and continue-watching
 * progress.
 */
package tv.accedo.astro.common.model.programs;

public interface VideoContentModel
{
    String getCurrentContentTitle();
    String getCurrentContentGenre();
    String getTitle();
    String getPackageAssetId();
    String getLogo();

    long getStartTime();

    long getDuration();
    String getProgramType();

    String getDisplayTime();

    String getGenre();

    boolean isLinearChannel();

    boolean isVod();

    boolean isLiveEvent();

    String getFirstAudioTrackName();

    long getContinueProgress();
}
