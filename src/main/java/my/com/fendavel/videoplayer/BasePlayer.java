/*
 * Gives concrete players one shared store for the callbacks and settings declared by Player2, so a
 * subclass only has to read a field and call it when an event happens. Each set method overwrites
 * its single field, and each clear method nulls that field without checking the argument. As a
 * result the last registration wins and one clear removes it. Rate listeners are the exception:
 * they live in a list, so several can coexist and each is removed on its own. Visibility is
 * forwarded to whatever view the subclass returns.
 */
package my.com.fendavel.videoplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import my.com.fendavel.videoplayer.model.AudioTrack;

/**
 * Abstract because play, seekTo, loadSource, getView and the other playback methods of Player2
 * have no body here.
 */
public abstract class BasePlayer implements Player2 {

    /**
     * Kept as a list, unlike every other listener. setRateListener appends, so registering the
     * same listener twice stores two entries, and clearRateListener removes only the first entry
     * equal to the argument. The list is created at construction, so add and remove never see a
     * null list.
     */
    protected List<PlayerListeners.RateListener> rateListeners = new ArrayList<>();
    /**
     * From here down, each field holds at most one listener and is null until its setter runs or
     * after its clear method runs, so code that fires these callbacks has to check for null first.
     */
    protected PlayerListeners.ErrorListener errorListener;
    protected PlayerListeners.SeekCompleteListener seekListener;
    protected PlayerListeners.StopListener stopListener;
    protected PlayerListeners.CompleteListener completeListener;
    protected PlayerListeners.CueListener cueListener;
    protected PlayerListeners.InfoListener infoListener;
    protected PlayerListeners.BufferingListener bufferingListener;
    protected PlayerListeners.ProgressListener progressListener;
    protected PlayerListeners.MarkerListener markerListener;
    protected PlayerListeners.IndexListener indexListener;
    protected PlayerListeners.AudioTracksListener audioTracksListener;
    protected PlayerListeners.VisualQualityListener visualQualityListener;
    protected PlayerListeners.CaptionTracksListener captionTracksListener;
    protected PlayerListeners.VideoSizeListener videoSizeListener;
    protected PlayerListeners.ReadyListener readyListener;
    protected PlayerListeners.SubtitleTextListener subtitleTextListener;
    protected PlayerListeners.TitleListener titleListener;
    protected PlayerListeners.CaptionSelectionListener captionSelectionListener;
    protected PlayerListeners.TracksListener tracksListener;
    protected PlayerListeners.TrackSelectionListener trackSelectionListener;
    protected PlayerListeners.TimeListener timeListener;
    protected PlayerListeners.PlaybackListener playbackListener;

    /**
     * Only stored by setScalingMode; nothing in this class reads it, so applying it to the
     * rendered video is up to subclasses.
     */
    protected int scalingMode;

    @Override
    public void setErrorListener(PlayerListeners.ErrorListener listener) {
        // Overwrites any earlier error listener without notice; passing null leaves the slot
        // empty, the same as clearing it.
        this.errorListener = listener;
    }

    @Override
    public void clearErrorListener(PlayerListeners.ErrorListener listener) {
        // The argument is not compared with the stored listener, so this empties the slot even
        // when a different listener was registered; every single-slot clear method below behaves
        // the same way.
        this.errorListener = null;
    }

    @Override
    public void setSeekCompleteListener(PlayerListeners.SeekCompleteListener listener) {
        this.seekListener = listener;
    }

    @Override
    public void clearSeekCompleteListener(PlayerListeners.SeekCompleteListener listener) {
        this.seekListener = null;
    }

    @Override
    public void setStopListener(PlayerListeners.StopListener listener) {
        this.stopListener = listener;
    }

    @Override
    public void clearStopListener(PlayerListeners.StopListener listener) {
        this.stopListener = null;
    }

    @Override
    public void setCompleteListener(PlayerListeners.CompleteListener listener) {
        this.completeListener = listener;
    }

    @Override
    public void clearCompleteListener(PlayerListeners.CompleteListener listener) {
        this.completeListener = null;
    }

    @Override
    public void setProgressListener(PlayerListeners.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void clearProgressListener(PlayerListeners.ProgressListener progressListener) {
        this.progressListener = null;
    }

    @Override
    public void setInfoListener(PlayerListeners.InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    @Override
    public void clearInfoListener(PlayerListeners.InfoListener infoListener) {
        this.infoListener = null;
    }

    @Override
    public void setCueListener(PlayerListeners.CueListener cueListener) {
        this.cueListener = cueListener;
    }

    @Override
    public void clearCueListener(PlayerListeners.CueListener cueListener) {
        this.cueListener = null;
    }

    @Override
    public void setBufferingListener(PlayerListeners.BufferingListener bufferingListener) {
        this.bufferingListener = bufferingListener;
    }

    @Override
    public void clearBufferingListener(PlayerListeners.BufferingListener bufferingListener) {
        this.bufferingListener = null;
    }

    @Override
    public void setMarkerListener(PlayerListeners.MarkerListener markerListener) {
        this.markerListener = markerListener;
    }

    @Override
    public void clearMarkerListener(PlayerListeners.MarkerListener markerListener) {
        this.markerListener = null;
    }

    @Override
    public void setIndexListener(PlayerListeners.IndexListener indexListener) {
        this.indexListener = indexListener;
    }

    @Override
    public void clearIndexListener(PlayerListeners.IndexListener indexListener) {
        this.indexListener = null;
    }

    @Override
    public void setAudioTracksListener(PlayerListeners.AudioTracksListener listener) {
        this.audioTracksListener = listener;
    }

    @Override
    public void clearAudioTracksListener(PlayerListeners.AudioTracksListener currentPlayer) {
        this.audioTracksListener = null;
    }

    @Override
    public void setCaptionTracksListener(PlayerListeners.CaptionTracksListener listener) {
        this.captionTracksListener = listener;
    }

    @Override
    public void clearCaptionTracksListener(PlayerListeners.CaptionTracksListener listener) {
        this.captionTracksListener = null;
    }

    @Override
    public void setVisualQualityListener(PlayerListeners.VisualQualityListener listener) {
        this.visualQualityListener = listener;
    }

    @Override
    public void clearVisualQualityListener(PlayerListeners.VisualQualityListener visualQualityListener) {
        this.visualQualityListener = null;
    }

    @Override
    public void setReadyListener(PlayerListeners.ReadyListener listener) {
        this.readyListener = listener;
    }

    @Override
    public void clearReadyListener(PlayerListeners.ReadyListener listener) {
        this.readyListener = null;
    }

    @Override
    public void setRateListener(PlayerListeners.RateListener listener) {
        // ArrayList.add accepts any argument, so no check is made for a listener that is already
        // present.
        this.rateListeners.add(listener);
    }

    @Override
    public void clearRateListener(PlayerListeners.RateListener listener) {
        // Removes by equals, so a listener that was never added leaves the list unchanged, and a
        // listener added twice needs two calls.
        this.rateListeners.remove(listener);
    }

    @Override
    public void setSubtitleTextListener(PlayerListeners.SubtitleTextListener listener) {
        this.subtitleTextListener = listener;
    }

    @Override
    public void clearSubtitleTextListener(PlayerListeners.SubtitleTextListener listener) {
        this.subtitleTextListener = null;
    }

    @Override
    public void setTitleListener(PlayerListeners.TitleListener listener) {
        this.titleListener = listener;
    }

    @Override
    public void clearTitleListener(PlayerListeners.TitleListener listener) {
        this.titleListener = null;
    }

    @Override
    public void setCaptionSelectionListener(PlayerListeners.CaptionSelectionListener listener) {
        this.captionSelectionListener = listener;
    }

    @Override
    public void clearCaptionSelectionListener(PlayerListeners.CaptionSelectionListener listener) {
        this.captionSelectionListener = null;
    }

    @Override
    public void setTracksListener(PlayerListeners.TracksListener listener) {
        this.tracksListener = listener;
    }

    @Override
    public void clearTracksListener(PlayerListeners.TracksListener listener) {
        this.tracksListener = null;
    }

    @Override
    public void setTrackSelectionListener(PlayerListeners.TrackSelectionListener listener) {
        this.trackSelectionListener = listener;
    }

    @Override
    public void clearTrackSelectionListener(PlayerListeners.TrackSelectionListener listener) {
        this.trackSelectionListener = null;
    }

    @Override
    public void setTimeListener(PlayerListeners.TimeListener listener) {
        this.timeListener = listener;
    }

    @Override
    public void clearTimeListener(PlayerListeners.TimeListener listener) {
        this.timeListener = null;
    }

    @Override
    public void setPlaybackListener(PlayerListeners.PlaybackListener listener) {
        this.playbackListener = listener;
    }

    @Override
    public void clearPlaybackListener(PlayerListeners.PlaybackListener listener) {
        this.playbackListener = null;
    }


    /**
     * Returns the shared immutable empty list from Collections, so callers must not add to it; a
     * subclass has to override this to report real tracks. Player2 does not declare this method,
     * so callers need a BasePlayer reference to reach it.
     */
    public List<AudioTrack> getAudioTracks() {
        return Collections.emptyList();
    }

    @Override
    public void setScalingMode(int mode) {
        this.scalingMode = mode;
    }

    /**
     * Default does nothing; it exists so subclasses need not implement pauseOnStop.
     */
    @Override
    public void pauseOnStop() {

    }

    @Override
    public void setVisibility(int visibility) {
        // getView comes from the subclass. When it returns null, the requested visibility is
        // dropped, not remembered, so a view returned later keeps whatever visibility it already
        // had.
        if (getView() != null) {
            getView().setVisibility(visibility);
        }
    }


}
