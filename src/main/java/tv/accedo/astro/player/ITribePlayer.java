package tv.accedo.astro.player;

import android.support.v4.util.Pair;

import java.util.List;

import tv.accedo.astro.common.model.Smil.SmilTextStream;
import tv.accedo.astro.network.api.QueryService;

/**
 * Playback, track, control and cast operations for a single player. setSource gets the media
 * uri, a QueryService, a release PID, SMIL subtitle streams and a start position in one call.
 */
public interface ITribePlayer {
    void onStop();

    void onDestroy();

    void setStartPosition(long position);

    void setSource(String uri, QueryService queryService, String releasePid, List<SmilTextStream> subtitles, long position);

    void setPlayerInfo(PlayerInfo info);

    void addListener(TribePlayerListener listener);

    void seekTo(int position);

    void setTitle(String title, String subtitle);

    void setFullscreen(boolean fullscreen);

    void setCuePoints(List<Pair<String, Long>> cuePoints);

    void setPreferredCaptionLanguage(String language);

    long getContentPosition();

    long getContentDuration();

    long getCurrentPosition();

    int getBufferedPosition();

    boolean isPlaying();

    boolean hasAdStateChanged();

    boolean isPlayingAd();

    void setup();

    void destroy();

    void play();

    void pause();

    void showControls();

    void hideControls();

    void showCastButton();

    void hideCastButton();

    void showBuffering();

    void hideBuffering();

    void onResume();

    void onPause();
}
