/*
 * Embeds a YouTube player into a given container and plays one video in it. The constructor places
 * a YouTubePlayerSupportFragment in the container and starts its initialization with the app's API
 * key. Once the library reports success, the video is loaded and its playback and state events go
 * to the optional YouTubePlayerListener. When the video ends it is loaded again, and any
 * fullscreen change closes a PlayerActivity that is showing YouTube content.
 */
package tv.accedo.astro.player;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import tv.accedo.astro.service.AppEnvManager;

public class YoutubePlayer implements YouTubePlayer.OnFullscreenListener, YouTubePlayer.OnInitializedListener {
    private Context context;
    private String videoId;
    private YoutubePlayerFragment.YouTubePlayerListener playerListener;
    private static final String TAG = YoutubePlayer.class.getSimpleName();

    public YoutubePlayer(Context context, FragmentManager fragmentManager, ViewGroup youtubePlayerParent, String videoKey) {
        this.context = context;
        this.videoId = videoKey;
        YouTubePlayerSupportFragment youTubePlayerFragment = new YouTubePlayerSupportFragment();
        // Initialization finishes later through onInitializationSuccess or onInitializationFailure
        // on this object.
        youTubePlayerFragment.initialize(AppEnvManager.getYouTubeAPIKey(), this);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The container must have a view id, because the fragment is placed by that id.
        transaction.replace(youtubePlayerParent.getId(), youTubePlayerFragment);
        transaction.commit();
        // commit only schedules the transaction, so this hook runs before the fragment is attached
        // and before initialization finishes.
        onFragmentCommitted();
    }

    // Hook called once the player fragment transaction has been committed
    public void onFragmentCommitted(){

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {
        // loadVideo runs even for a restored player; only the listener setup below is skipped in
        // that case.
        player.loadVideo(videoId);
        player.setOnFullscreenListener(this);
        // For a restored player no playback or state listeners are attached here, so
        // playerListener receives no events through this call.
        if (!wasRestored) {
            player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                @Override
                public void onPlaying() {
                    if (playerListener != null) {
                        // Playing maps to onVideoResumed, and paused maps to onVideoStopped.
                        playerListener.onVideoResumed();
                    }
                    Log.d(TAG, "onVideoPlaying");
                }

                @Override
                public void onPaused() {
                    if (playerListener != null) {
                        playerListener.onVideoStopped();
                    }
                    Log.d(TAG, "onVideoPaused");
                }

                @Override
                public void onStopped() {
                    Log.d(TAG, "onVideoStopped");
                }

                @Override
                public void onBuffering(boolean b) {

                }

                @Override
                public void onSeekTo(int i) {

                }
            });

            player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {
                    Log.d(TAG, "onLoading");
                }

                @Override
                public void onLoaded(String s) {
                    Log.d(TAG, "onLoaded");
                }

                @Override
                public void onAdStarted() {
                    Log.d(TAG, "onAdStarted");
                }

                @Override
                public void onVideoStarted() {
                    if (playerListener != null) {
                        playerListener.onVideoStarted();
                    }
                    Log.d(TAG, "onVideoStarted");
                }

                @Override
                public void onVideoEnded() {
                    // The video restarts only when there is a non-empty id and a listener. If
                    // setPlayerListener was never called, the end is logged but the video is not
                    // reloaded.
                    if (videoId != null && !videoId.isEmpty() && playerListener != null) {
                        playerListener.onVideoCompleted();
                        player.loadVideo(videoId);
                    }
                    Log.d(TAG, "onVideoEnded");
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {
                    Log.d(TAG, "onError");
                }
            });
        }
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        // Fires both when entering and when leaving fullscreen. The context must be the
        // PlayerActivity itself, and its assetCategory must be exactly "youtube", the same literal
        // that PlayerInfo uses as the YouTube category.
        if (context instanceof PlayerActivity
                && "youtube".equals(((PlayerActivity) context).assetCategory)) {
            ((PlayerActivity) context).finish();
        }
    }

    /**
     * Failure is ignored: nothing is loaded and playerListener hears nothing.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {

    }

    /**
     * Can be set after construction, because every callback reads the field when it fires and
     * checks it for null.
     */
    public void setPlayerListener(YoutubePlayerFragment.YouTubePlayerListener playerListener) {
        this.playerListener = playerListener;
    }
}
