package tv.accedo.astro.player;

import android.content.Intent;

/**
 * Operations PlayerActivity calls on the player fragment it hosts. seekTo takes a position in
 * milliseconds.
 */
public interface IPlayerFragment{

    void seekTo(long positionMs);

    void handleIntent(Intent intent);

    void setSource(final String source, long position);

    void setActionListener(PlayerActionListener actionListener);

    void setErrorListener(PlayerErrorListener errorListener);

    void setControlsVisible(boolean visible);

    void setMuted(boolean muted);

    void setFullscreen(boolean fullscreen);

    boolean isPlaying();

    boolean isLoading();

    boolean isCasting();

    boolean isPaused();

    void release();

    long getPosition();


    void play();

    void pause();

    void stop();

}
