/*
 * Defines the event callbacks a player delivers to its observers: ad progress and quartiles,
 * content quartiles and completion, playback state, quality, bitrate, caption and audio changes,
 * and user actions such as close, share and fullscreen. The interface has no default methods, so
 * each implementer must define all 27, even as empty bodies.
 */
package tv.accedo.astro.player;

import my.com.fendavel.videoplayer.model.VisualQuality;

/**
 * Player event callbacks. TribePlayerConvivaListener attaches through addListener and acts only
 * on play, resume, pause, buffering, quality and bitrate.
 */
public interface TribePlayerListener {

    void onAdCountdownEnded();

    void onAdEnded();

    void onAdCountdown(int secondsLeft);

    void onProgress(long currentPosition, long bufferPosition);

    void onError(Throwable throwable);

    void onQualityChanged(VisualQuality quality);

    void onFullscreenToggled(boolean fullscreen);

    void onCaptionsChanged(String language);

    void onBufferedPercentageChanged(int percentage);

    void onAudioChanged(String language);

    void onAdStarted(String adLabel);

    void onBitrateChanged(int bitrate);

    void onBuffering();

    void onIdle();

    void onAdFirstQuartile();

    void onAdMidpoint();

    void onAdThirdQuartile();

    void onContentFirstQuartile();

    void onContentMidpoint();

    void onContentThirdQuartile();

    void onClose();

    void onShare();

    void onPlay();

    void onPlaybackResumed();

    void onPlaybackPaused();

    void onContentComplete();

    void onAdClicked();
}
