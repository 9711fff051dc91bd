package tv.accedo.astro.player;

import android.content.Intent;

/**
 * Operations PlayerActivity calls on the player fragment it hosts. setPlayStartTime takes a
 * wall-clock time in milliseconds.
 */
public interface IPlayerFragment{

    void setPlayStartTime(long timeMs);

    void handleIntent(Intent intent);

    void logVideoEvent(final String eventName, long playerTime);

    void setActionListener(PlayerActionListener actionListener);

    void setErrorListener(PlayerErrorListener errorListener);

    void setFullscreen(boolean fullscreen);

    void setFirstPrepare(boolean firstPrepare);

    void trackAdResumeOrPause(boolean resumed);

    boolean isPlaying();

    boolean isLoading();

    boolean isCasting();

    boolean isPaused();

    void hideControls();

    long getPlayStartTime();


    void showControls();

    void pause();

    void stop();

}
