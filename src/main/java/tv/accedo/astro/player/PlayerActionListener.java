/*
 * Callbacks a player fragment sends to its host; PlayerActivity implements them for fullscreen,
 * readiness, casting, finishing, closing and retry.
 */
package tv.accedo.astro.player;

import com.google.android.gms.cast.MediaInfo;

public interface PlayerActionListener {

    void onFullscreenToggled(boolean fullscreen);

    void onPlayerReady();

    void  onCastStarted(MediaInfo mediaInfo, long position);

    void onFinishRequested(boolean b);

    void onPlayerClosed();

    void onRetry();
}
