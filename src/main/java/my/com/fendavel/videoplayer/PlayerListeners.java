package my.com.fendavel.videoplayer;

import java.util.List;

import my.com.fendavel.videoplayer.model.AudioTrack;
import my.com.fendavel.videoplayer.model.CaptionTrack;
import my.com.fendavel.videoplayer.model.Rendition;
import my.com.fendavel.videoplayer.model.VisualQuality;

/**
 * Holder for the callback interfaces that Player2 registers. Each interface is declared
 * separately, so a caller implements only the ones it needs.
 */
public class PlayerListeners {
    public interface PlaybackListener {
        void onPlay();

        /**
         * Reports the position together with the duration, so a listener can work out progress
         * without asking the player.
         */
        void onPositionChanged(long position, long duration);

        void onMessage(String code);

        void onMessageDetail(String code, String language);

        void onPause();

        void onSeek();

        void onEnd();
    }

    public interface IndexListener {
        void onIndexChanged(int index);
    }

    public interface AudioTracksListener {
        void onAudioTracksChanged(List<AudioTrack> audioTracks);
    }

    public interface TimeListener {
        void onTimeChanged(int index, long time);
    }

    public interface InfoListener {
        void onInfo(String info);
    }

    public interface CaptionSelectionListener {
        void onCaptionTrackSelected(int index, List<CaptionTrack> captionTracks);
    }

    public interface CaptionTracksListener {
        void onCaptionTracksChanged(List<CaptionTrack> captionTracks);
    }

    public interface CompleteListener {
        void onComplete();
    }

    public interface RateListener {
        void onRateChanged(float rate, int reason);
    }

    /**
     * Two error callbacks: one with the throwable alone, one with an added message.
     */
    public interface ErrorListener {
        void onError(Throwable e);

        void onErrorMessage(Throwable throwable, String message);
    }

    public interface SeekCompleteListener {
        void onSeekComplete();
    }

    /**
     * Declares no methods, so an implementation receives no callbacks through this type.
     */
    public interface MarkerListener {
    }

    public interface CueListener {
        void onCue(String cue);
    }

    public interface TrackSelectionListener {
        void onTrackSelected(Rendition format, boolean manual);
    }

    public interface TracksListener {
        void onTracksChanged(List<Rendition> tracks);
    }

    public interface BufferingListener {
        void onBufferingChanged(boolean buffering);
    }

    public interface TitleListener {
        void onTitle(String title);
    }

    public interface SubtitleTextListener {
        void onSubtitleText(String text);
    }

    public interface StopListener {
        void onStop2();
    }

    /**
     * Declares no methods, so an implementation receives no callbacks through this type.
     */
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
