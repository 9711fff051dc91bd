package my.com.fendavel.videoplayer;

import android.view.View;

import java.util.List;

import my.com.fendavel.videoplayer.crypto.Decryptor;
import my.com.fendavel.videoplayer.exception.UnsupportedDrmException;
import my.com.fendavel.videoplayer.model.Rendition;
import my.com.fendavel.videoplayer.model.TrackInfo;

/**
 * Playback surface shared by player implementations. BasePlayer supplies the listener slots,
 * scaling mode, visibility and a do-nothing pauseOnStop; the rest comes from subclasses.
 */
public interface Player2 {

    void play();

    /**
     * Takes a plain position in the audio track list; selectCaptionTrack(TrackInfo) further down
     * takes a caption track object instead.
     */
    void selectAudioTrack(int position);

    void seekTo(long position);

    /**
     * Caption choices arrive as TrackInfo entries. TrackInfo.createOff gives the "Off" entry, with
     * index -1.
     */
    void loadSource(String streamUrl, List<TrackInfo> tracks, String adsTagUrl, long start);

    /**
     * Checked exception: callers must catch or declare UnsupportedDrmException.
     */
    void setDecryptor(Decryptor decryptor) throws UnsupportedDrmException;

    /**
     * Registers Playback listener to the player
     *
     * @param listener Listener to add
     */
    void setPlaybackListener(PlayerListeners.PlaybackListener listener);

    /**
     * Registers Index listener to the player
     *
     * @param listener Listener to add
     */
    void setIndexListener(PlayerListeners.IndexListener listener);

    /**
     * Registers Audio Tracks listener to the player
     *
     * @param listener Listener to add
     */
    void setAudioTracksListener(PlayerListeners.AudioTracksListener listener);

    /**
     * Registers Time listener to the player
     *
     * @param listener Listener to add
     */
    void setTimeListener(PlayerListeners.TimeListener listener);

    /**
     * Registers Info listener to the player
     *
     * @param listener Listener to add
     */
    void setInfoListener(PlayerListeners.InfoListener listener);

    /**
     * Registers Caption Selection listener to the player
     *
     * @param listener Listener to add
     */
    void setCaptionSelectionListener(PlayerListeners.CaptionSelectionListener listener);

    /**
     * Registers Caption Tracks listener to the player
     *
     * @param listener Listener to add
     */
    void setCaptionTracksListener(PlayerListeners.CaptionTracksListener listener);

    /**
     * Registers Complete listener to the player
     *
     * @param listener Listener to add
     */
    void setCompleteListener(PlayerListeners.CompleteListener listener);

    /**
     * Registers Rate listener to the player
     *
     * @param listener Listener to add
     */
    void setRateListener(PlayerListeners.RateListener listener);

    /**
     * Registers Error listener to the player
     *
     * @param listener Listener to add
     */
    void setErrorListener(PlayerListeners.ErrorListener listener);

    /**
     * Registers Seek Complete listener to the player
     *
     * @param listener Listener to add
     */
    void setSeekCompleteListener(PlayerListeners.SeekCompleteListener listener);

    /**
     * Registers Marker listener to the player
     *
     * @param listener Listener to add
     */
    void setMarkerListener(PlayerListeners.MarkerListener listener);

    /**
     * Registers Cue listener to the player
     *
     * @param listener Listener to add
     */
    void setCueListener(PlayerListeners.CueListener listener);

    /**
     * Registers Track Selection listener to the player
     *
     * @param listener Listener to add
     */
    void setTrackSelectionListener(PlayerListeners.TrackSelectionListener listener);

    /**
     * Registers Tracks listener to the player
     *
     * @param listener Listener to add
     */
    void setTracksListener(PlayerListeners.TracksListener listener);

    /**
     * Registers Buffering listener to the player
     *
     * @param listener Listener to add
     */
    void setBufferingListener(PlayerListeners.BufferingListener listener);

    /**
     * Registers Title listener to the player
     *
     * @param listener Listener to add
     */
    void setTitleListener(PlayerListeners.TitleListener listener);

    /**
     * Registers Subtitle Text listener to the player
     *
     * @param listener Listener to add
     */
    void setSubtitleTextListener(PlayerListeners.SubtitleTextListener listener);

    /**
     * Registers Stop listener to the player
     *
     * @param listener Listener to add
     */
    void setStopListener(PlayerListeners.StopListener listener);

    /**
     * Registers Ready listener to the player
     *
     * @param listener Listener to add
     */
    void setReadyListener(PlayerListeners.ReadyListener listener);

    /**
     * Registers Progress listener to the player
     *
     * @param listener Listener to add
     */
    void setProgressListener(PlayerListeners.ProgressListener listener);

    /**
     * Registers Visual Quality listener to the player
     *
     * @param listener Listener to add
     */
    void setVisualQualityListener(PlayerListeners.VisualQualityListener listener);

    /**
     * A TrackInfo made by createOff matches isOff(), so callers can tell the "Off" choice apart
     * from a real track.
     */
    void selectCaptionTrack(TrackInfo trackInfo);

    /**
     * A Rendition with index -1 or 0 counts as auto inside Rendition.
     */
    void setVideoQuality(Rendition rendition, boolean updatePrefs);

    void setAudioDisabled(boolean disabled);

    /**
     * Pause playback, keeping the player instance
     */
    void pause();


    // Clear sections for player

    void clearPlaybackListener(PlayerListeners.PlaybackListener listener);

    /**
     * In BasePlayer every clear method except clearRateListener ignores its argument. It empties
     * the slot even when a different listener is registered.
     */
    void clearIndexListener(PlayerListeners.IndexListener listener);

    void clearAudioTracksListener(PlayerListeners.AudioTracksListener listener);

    void clearTimeListener(PlayerListeners.TimeListener listener);

    void clearInfoListener(PlayerListeners.InfoListener listener);

    void clearCaptionSelectionListener(PlayerListeners.CaptionSelectionListener listener);

    void clearCaptionTracksListener(PlayerListeners.CaptionTracksListener listener);

    void clearCompleteListener(PlayerListeners.CompleteListener listener);

    /**
     * Rate listeners are kept in a list, so this clear removes only the instance passed in.
     */
    void clearRateListener(PlayerListeners.RateListener listener);

    /**
     * BasePlayer only stores the mode in scalingMode. Applying it to the output is left to
     * subclasses.
     */
    void setScalingMode(int videoScalingModeScaleToFit);

    void clearErrorListener(PlayerListeners.ErrorListener errorListener);

    void clearSeekCompleteListener(PlayerListeners.SeekCompleteListener seekCompleteListener);

    void clearMarkerListener(PlayerListeners.MarkerListener markerListener);

    void clearCueListener(PlayerListeners.CueListener cueListener);

    void clearTrackSelectionListener(PlayerListeners.TrackSelectionListener trackSelectionListener);

    void clearTracksListener(PlayerListeners.TracksListener tracksListener);

    void clearBufferingListener(PlayerListeners.BufferingListener bufferingListener);

    void clearTitleListener(PlayerListeners.TitleListener titleListener);

    void clearSubtitleTextListener(PlayerListeners.SubtitleTextListener subtitleTextListener);

    void clearStopListener(PlayerListeners.StopListener stopListener);

    void clearReadyListener(PlayerListeners.ReadyListener readyListener);

    void clearProgressListener(PlayerListeners.ProgressListener progressListener);

    void clearVisualQualityListener(PlayerListeners.VisualQualityListener visualQualityListener);

    long getCurrentPosition();

    /**
     * Takes an android.view.View visibility constant. BasePlayer does nothing when getView()
     * returns null.
     */
    void setVisibility(int videoVisibility);

    long getContentPosition();

    long getContentDuration();

    long getDuration();

    /**
     * May return null; BasePlayer checks for that before changing visibility.
     */
    View getView();

    void resume();

    void suspend();

    /**
     * BasePlayer's version does nothing, so subclasses that need a pause on stop must override it.
     */
    void pauseOnStop();

    void release();

    boolean isPlaying();

    boolean isPlayingAd();

    void stopAd();


}
