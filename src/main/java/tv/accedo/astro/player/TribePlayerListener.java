package tv.accedo.astro.player;

import my.com.fendavel.videoplayer.model.VisualQuality;

/**
 * Player event callbacks. TribePlayerConvivaListener attaches through addListener and acts only
 * on play, resume, pause, buffering, quality and bitrate.
 */
public interface TribePlayerListener {

    void onAdStarted();

    void onAdEnded();

    void onAdProgress(int percentageSeconds);

    void onProgress(long currentPosition, long bufferPosition);

    void onError2(Throwable throwable);

    void onQualityChanged(VisualQuality quality);

    void onLoadingChanged(boolean isLoading);

    void onAdMessage(String adMessage);

    void onVolumeChanged(int volumeLevel);

    void onAudioChanged(String selectedAudioIndex);

    void onSubtitleChanged(String selectedSubtitleIndex);

    void onBitrateChanged(int bitrate);

    void onBuffering();

    void onFullscreenChanged();

    void onPlaybackComplete();

    void onNextItem();

    void onPreviousItem();

    void onSeekStarted();

    void onSeekEnded();

    void onRetry();

    void onSkipIntro();

    void onReplay();

    void onPlay();

    void onResume2();

    void onPause2();

    void onPlayerReady();

    void onPlayerDestroyed();
}
