/*
 * Passes player events on to a PlayerStateManager. It registers itself with the player on
 * construction, turns the play, resume, pause and buffering callbacks into state changes, reports
 * quality and bitrate changes, and answers the a_2 queries a() and b() with the player's content
 * duration and buffered position. release reports a final state and then drops both references;
 * after that every forwarding callback returns early, and a() and b() return -1.
 */
package tv.accedo.astro.player;

import com.conviva.api.ConvivaException;
import com.conviva.api.player.PlayerStateManager;
import com.conviva.api.player.a_2;

import my.com.fendavel.videoplayer.model.VisualQuality;

public class TribePlayerConvivaListener implements a_2, TribePlayerListener {

    private PlayerStateManager stateManager;
    private ITribePlayer player;

    /**
     * Registers itself on the player through addListener, so player must not be null here.
     */
    TribePlayerConvivaListener(PlayerStateManager stateManager, ITribePlayer player) {
        this.stateManager = stateManager;
        this.player = player;
        this.player.addListener(this);
    }

    @Override
    public long a() {
        // Returns -1 once release has cleared player.
        if (player == null)
            return -1;
        return player.getContentDuration();
    }

    @Override
    public int b() {
        if (player == null)
            return -1;
        return player.getBufferedPosition();

    }

    @Override
    public void onPlay() {
        // Only ConvivaException is caught here, in onPlaybackResumed and in onBuffering; pause,
        // quality, bitrate and release catch any Exception.
        try {
            if (stateManager == null)
                return;
            stateManager.a(PlayerStateManager.PlayerState.PLAYING);
        } catch (ConvivaException e) {
            e.printStackTrace();
        }
    }

    /**
     * To inform conviva that playing has resumed
     */
    @Override
    public void onPlaybackResumed() {
        try {
            if (stateManager == null)
                return;
            stateManager.a(PlayerStateManager.PlayerState.PLAYING);
        } catch (ConvivaException e) {
            e.printStackTrace();
        }
    }

    /**
     * To inform conviva that playback has paused
     */
    @Override
    public void onPlaybackPaused() {
        try {
            if (stateManager == null)
                return;
            stateManager.a(PlayerStateManager.PlayerState.PAUSED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * To inform conviva player is buffering.
     */
    @Override
    public void onBuffering() {
        try {
            if (stateManager == null)
                return;
            stateManager.a(PlayerStateManager.PlayerState.BUFFERING);
        } catch (ConvivaException e) {
            e.printStackTrace();
        }
    }

    /**
     * To inform conviva that quality is changed
     */
    @Override
    public void onQualityChanged(VisualQuality q) {
        try {
            if (stateManager == null)
                return;
            // Integer division: a rendition bitrate of 2500000 is reported as 2500. Any exception,
            // such as a null rendition, is caught and printed.
            stateManager.b(q.getRendition().getBitrate() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * To inform conviva that the bitrate is another one
     */
    @Override
    public void onBitrateChanged(int bitrate) {
        try {
            if (stateManager == null)
                return;
            // The raw bitrate is passed through unchanged, unlike onQualityChanged, which divides
            // by 1000 first.
            stateManager.a(bitrate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdCountdownEnded() {

    }

    @Override
    public void onAdEnded() {

    }

    @Override
    public void onAdCountdown(int percentageSeconds) {

    }

    @Override
    public void onProgress(long position, long duration) {

    }

    @Override
    public void onError(Throwable error) {
    }

    @Override
    public void onFullscreenToggled(boolean isLoading) {

    }

    @Override
    public void onCaptionsChanged(String adMessage) {

    }

    @Override
    public void onBufferedPercentageChanged(int percentage) {

    }

    @Override
    public void onAudioChanged(String message) {

    }

    @Override
    public void onAdStarted(String message) {

    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onAdFirstQuartile() {

    }

    @Override
    public void onAdMidpoint() {

    }

    @Override
    public void onAdThirdQuartile() {

    }

    @Override
    public void onContentFirstQuartile() {

    }

    @Override
    public void onContentMidpoint() {

    }

    @Override
    public void onContentThirdQuartile() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onShare() {

    }

    @Override
    public void onContentComplete() {

    }

    @Override
    public void onAdClicked() {

    }

    public void release() {
        try {
            // STOPPED must be reported before the references are cleared below. A second release
            // call finds stateManager null, and the resulting NullPointerException is caught and
            // printed, so release can be repeated.
            stateManager.a(PlayerStateManager.PlayerState.STOPPED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        player = null;
        stateManager = null;
    }
}
