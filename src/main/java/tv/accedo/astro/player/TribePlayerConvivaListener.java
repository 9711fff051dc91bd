package tv.accedo.astro.player;

import com.conviva.api.ConvivaException;
import com.conviva.api.player.PlayerStateManager;
import com.conviva.api.player.a_2;

import my.com.fendavel.videoplayer.model.VisualQuality;

/**
 * Bridges player events to the Conviva state manager. Only play, resume, pause, buffering, quality
 * and bitrate events are forwarded, and the remaining callbacks do nothing.
 */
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
    public void onResume2() {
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
    public void onPause2() {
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
            // Integer division drops the remainder, so a rendition bitrate of 2500500 gives 2500.
            // onBitrateChanged passes its value on unscaled.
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
            stateManager.a(bitrate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdStarted() {

    }

    @Override
    public void onAdEnded() {

    }

    @Override
    public void onAdProgress(int percentageSeconds) {

    }

    @Override
    public void onProgress(long buffer, long position) {

    }

    @Override
    public void onError2(Throwable error) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onAdMessage(String adMessage) {

    }

    @Override
    public void onVolumeChanged(int percentage) {

    }

    @Override
    public void onAudioChanged(String message) {

    }

    @Override
    public void onSubtitleChanged(String message) {

    }

    @Override
    public void onFullscreenChanged() {

    }

    @Override
    public void onPlaybackComplete() {

    }

    @Override
    public void onNextItem() {

    }

    @Override
    public void onPreviousItem() {

    }

    @Override
    public void onSeekStarted() {

    }

    @Override
    public void onSeekEnded() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onSkipIntro() {

    }

    @Override
    public void onReplay() {

    }

    @Override
    public void onPlayerReady() {

    }

    @Override
    public void onPlayerDestroyed() {

    }

    /**
     * After release, a() and b() return -1 and every callback returns early. A second call throws
     * inside the try and is only logged.
     */
    public void release() {
        try {
            stateManager.a(PlayerStateManager.PlayerState.STOPPED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        player = null;
        stateManager = null;
    }
}
