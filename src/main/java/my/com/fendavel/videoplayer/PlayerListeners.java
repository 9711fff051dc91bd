/*
 * Declares the callback interfaces a player implementation fires, with one nested interface per
 * event group. BasePlayer keeps one field per interface, and the player calls the method when the
 * event occurs. Payloads are plain numbers and strings or the model types Rendition, CaptionTrack,
 * AudioTrack and VisualQuality.
 */
package my.com.fendavel.videoplayer;

import java.util.List;

import my.com.fendavel.videoplayer.model.AudioTrack;
import my.com.fendavel.videoplayer.model.CaptionTrack;
import my.com.fendavel.videoplayer.model.Rendition;
import my.com.fendavel.videoplayer.model.VisualQuality;

public class PlayerListeners {
    /**
     * Ad lifecycle callbacks grouped in one interface, so an implementer must provide all seven
     * methods even if it only needs a few.
     */
    public interface PlaybackListener {
        void onAdPlay();

        void onAdProgress(long position, long duration);

        void onAdLoadStarted(String message);

        void onAdError(String source, String message);

        void onAdPaused();

        void onAdClicked();

        void onAdCompleted();
    }

    public interface IndexListener {
        void onAudioTrackChanged(int index);
    }

    public interface AudioTracksListener {
        void onAudioTracksChanged(List<AudioTrack> audioTracks);
    }

    public interface TimeListener {
        /**
         * Reports buffering both as a percentage and as a position, so receivers can use whichever
         * scale they display.
         */
        void onBufferProgress(int bufferedPercentage, long bufferedPosition);
    }

    public interface InfoListener {
        void onStateChanged(String state);
    }

    public interface CaptionSelectionListener {
        /**
         * Passes the selected index together with the whole caption list, so the receiver can look
         * up the chosen CaptionTrack itself.
         */
        void onCaptionTrackSelected(int index, List<CaptionTrack> captionTracks);
    }

    public interface CaptionTracksListener {
        void onCaptionTracksChanged(List<CaptionTrack> captionTracks);
    }

    public interface CompleteListener {
        void onComplete();
    }

    public interface RateListener {
        void onFormatChanged(float frameRate, int bitrate);
    }

    public interface ErrorListener {
        void onError(Throwable e);

        /**
         * Carries the subtitle URL alongside the cause, which onError has no parameter for.
         */
        void onSubtitleLoadError(Throwable throwable, String subtitleUrl);
    }

    public interface SeekCompleteListener {
        void onPrepared();
    }

    public interface MarkerListener {
    }

    public interface CueListener {
        void onIdle(String state);
    }

    public interface TrackSelectionListener {
        void onTrackSelected(Rendition rendition, boolean automatic);
    }

    public interface TracksListener {
        void onTracksChanged(List<Rendition> tracks);
    }

    public interface BufferingListener {
        void onLoadingChanged(boolean loading);
    }

    public interface TitleListener {
        void onPaused(String state);
    }

    public interface SubtitleTextListener {
        void onPlaying(String state);
    }

    public interface StopListener {
        void onSeekProcessed();
    }

    public interface ReadyListener {
    }

    public interface ProgressListener {
        void onProgress(long progress, long duration);
    }

    public interface VisualQualityListener {
        void onVisualQualityChanged(VisualQuality visualQuality);
    }

    public interface VideoSizeListener {
        void onVideoSizeChanged(int width, int height);
    }
}
