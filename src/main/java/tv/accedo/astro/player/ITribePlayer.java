package tv.accedo.astro.player;

import android.support.v4.util.Pair;

import java.util.List;

import tv.accedo.astro.common.model.Smil.SmilTextStream;
import tv.accedo.astro.network.api.QueryService;

/**
 * Playback, track, volume, control and cast operations for a single player. setSource gets the media
 * uri, a QueryService, an auth token, SMIL subtitle streams and a start position in one call.
 */
public interface ITribePlayer {
    void onStart();

    void onStop();

    void setStartPosition(long position);

    void setSource(String uri, QueryService queryService, String token, List<SmilTextStream> subtitles, long position);

    void setPlayerInfo(PlayerInfo info);

    void setListener2(TribePlayerListener listener);

    void setVolume(int volume);

    void setTitle(String key, String value);

    void setLooping(boolean looping);

    void setTracks(List<Pair<String, Long>> tracks);

    void selectTrack(String trackLanguage);

    long getDuration();

    long getBufferedPosition();

    long getCurrentPosition();

    int getState();

    boolean isPlaying();

    boolean isPlayingNow();

    boolean isEnded();

    void setup();

    void pause();

    void stop();

    void prepare();

    void reset();

    void mute();

    void unmute();

    void retry();

    void onPlaybackError();

    void showControls();

    void hideControls();

    void startCasting();
}
