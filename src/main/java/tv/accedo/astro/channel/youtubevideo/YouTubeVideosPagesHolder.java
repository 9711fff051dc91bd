/*
 * Drives the YouTube playback page: a vertical list of videos taken from the launching intent, a
 * player fragment above it, and a details panel for the current video. List taps pass through a
 * 200 ms debounced subject to selectVideo, which updates the YouTubeVideoSelection, shows a new
 * YoutubePlayerFragment and rebinds the details. On phones, fullscreen follows the device
 * orientation, with OrientationController polling and reading the static orientationMode that this
 * class writes. On tablets, fullscreen is applied to the window directly. Player callbacks drive
 * auto-advance and fullscreen toggles, and GTM events record video stop and resume.
 */
package tv.accedo.astro.channel.youtubevideo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.cast.MediaInfo;
import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.common.decoration.SpacingItemDecoration;
import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;
import tv.accedo.astro.common.pageholder.FeedbackPageHolder;
import tv.accedo.astro.common.utils.AppUtils;
import tv.accedo.astro.common.utils.MessageUtils;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.FeedbackLayout;
import tv.accedo.astro.player.IPlayerFragment;
import tv.accedo.astro.player.PlayerActionListener;
import tv.accedo.astro.player.PlayerErrorListener;
import tv.accedo.astro.player.PlayerInfo;
import tv.accedo.astro.player.YoutubePlayerFragment;

public class YouTubeVideosPagesHolder extends FeedbackPageHolder<AppCompatActivity> implements PlayerActionListener {

    @BindView(R.id.channellist)
    RecyclerView mYouTubeListView;
    @BindView(R.id.player_wrapper_container)
    View mPlayerWrapperView;
    @BindView(R.id.player_container)
    ViewGroup mHeaderView;
    @BindView(R.id.feedback_layout)
    FeedbackLayout mFeedbackView;
    private YouTubeVideosActivity2 activity;
    private YouTubeVideosAdapter listAdapter = new YouTubeVideosAdapter();
    private YouTubeVideosDetailsHolder detailsHolder;
    private YouTubeVideoSelection playlist = new YouTubeVideoSelection();
    private IPlayerFragment playerFragment;
    /**
     * Carries list indices to selectVideo; the debounce means only the last of several quick taps
     * starts playback.
     */
    private PublishSubject<Integer> selectionSubject = PublishSubject.create();
    private OrientationController orientationController;
    /**
     * paused is true after onPause and is passed to the next PlayerInfo, then cleared in
     * playVideo.
     */
    private boolean fullscreen = false, paused = false;
    private GtmEvent.EventBuilder gtmEvent;
    // Keeps the player wrapper at a 16:9 ratio of its width
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
            final ViewGroup.LayoutParams layoutParams = mPlayerWrapperView.getLayoutParams();
            // Example: a wrapper 1080 px wide gets height 1080 * 9 / 16 = 607 after integer
            // division.
            layoutParams.height = (i2 - i) * 9 / 16;
            mPlayerWrapperView.setLayoutParams(layoutParams);
        }
    };

    /**
     * The bound views must exist once super returns, because mPlayerWrapperView is used right
     * after. The tablet flag is passed as ignoreSensor, so the controller never polls on tablets.
     */
    YouTubeVideosPagesHolder(AppCompatActivity view) {
        super(view);
        this.activity = (YouTubeVideosActivity2) view;
        playerFragment = findPlayerFragment();
        orientationController = new OrientationController(getActivity(), isTablet());
        mPlayerWrapperView.addOnLayoutChangeListener(layoutChangeListener);

        final YouTubeItem intentItem = (YouTubeItem) getActivity().getIntent().getSerializableExtra("selected_youtube_item");
        final List<YouTubeItem> intentRails = (ArrayList<YouTubeItem>) getActivity().getIntent().getSerializableExtra("selected_youtube_rails");
        int selectedItem = 0;
        // With no item extra, the first video (index 0) is selected; with an item whose id is not
        // in the rails, selectedItem stays -1. A selected item requires the rails extra to be
        // present.
        if (intentItem != null) {
            selectedItem = -1;
            // Ids match case-insensitively; for example, rails with ids a, b, c and an item with
            // id B select index 1.
            for (int index = 0; index < intentRails.size(); index++) {
                final YouTubeItem item = intentRails.get(index);
                if (item.getId().equalsIgnoreCase(intentItem.getId())) {
                    selectedItem = index;
                    break;
                }
            }
        }
        // The playlist is loaded before setupPlaylist so the adapter's initial selection and the
        // playlist agree. The details holder is created last, which selectVideo tolerates through
        // its null check.
        setupList(activity);
        loadPlaylist(intentRails, selectedItem);
        setupPlaylist(intentRails, selectedItem);
        detailsHolder = new YouTubeVideosDetailsHolder((Activity) view);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while paused; onResume restarts it through the controller's own start.
        paused = true;
        if (orientationController != null) {
            orientationController.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (orientationController != null) {
            orientationController.start();
        }
    }

    @Override
    public void onDestroy() {
        if (orientationController != null) {
            orientationController.stop();
            // Nulling the controller makes the null checks elsewhere skip all orientation work
            // after destroy.
            orientationController = null;
        }
        super.onDestroy();
        mPlayerWrapperView.removeOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * @return handled?
     */
    @Override
    public boolean onBackPressed() {
        // Returns true when it consumed the press by leaving fullscreen. If the parent
        // handled it, this returns true.
        if (super.onBackPressed()) return true;
        // On phones minimizePlayer only sets the "minimize" mode; the rotation itself happens on
        // the controller's next update, and the resulting configuration change exits fullscreen.
        if (fullscreen) {
            minimizePlayer();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tablets keep their layout on rotation; on phones landscape always means fullscreen.
        // Leaving landscape marks the player as not fullscreen and notifies the player through
        // trackAdResumeOrPause(false) before the window is restored.
        if (!isTablet()) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                enterFullscreen();
            } else {
                if (playerFragment != null) {
                    playerFragment.trackAdResumeOrPause(false);
                    fullscreen = false;
                }
                exitFullscreen();
            }
        }
        // Runs on both paths, so the control visibility follows the actual orientation afterwards.
        updatePlayerState();
    }

    private IPlayerFragment findPlayerFragment() {
        // Uses the same tag that showPlayerFragment commits under, so it finds the fragment
        // currently shown.
        return (IPlayerFragment) getActivity().getSupportFragmentManager().findFragmentByTag("PLAYER_TAG");
    }

    private BaseNavigationActivity getNavigationActivity() {
        if (getActivity() instanceof BaseNavigationActivity) {
            return (BaseNavigationActivity) getActivity();
        } else {
            return null;
        }
    }

    /**
     * Each selection builds a new player fragment from the activity's intent extras and the paused
     * flag. The active flag stays false until onPlayerReady, and phones are put back to portrait.
     */
    private void playVideo(YouTubeItem item) {
        if (item != null && getActivity() != null) {
            PlayerInfo playerInfo = new PlayerInfo(item, paused);
            YoutubePlayerFragment fragment =
                    YoutubePlayerFragment.newInstance(getActivity().getIntent().getExtras(), playerInfo);
            fragment.setPlayerActionListener(this);
            fragment.setErrorListener(new PlayerErrorListener() {
                @Override
                public void onError(Throwable error) {
                    final String message = getService().translate(getStringRes(R.string.err_video_error));
                    // The error callback may arrive off the main thread, so the snackbar is posted
                    // to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageUtils.showSnackbar(message);
                        }
                    });
                }
            });
            paused = false;
            if (!isTablet() && orientationController != null) {
                orientationController.setActive(false);
            }
            showPlayerFragment(fragment, "PLAYER_TAG");
            playerFragment = fragment;
            if (!isTablet()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // The event built here is the base that later stop and resume events are copied from.
            updateGtmEvent(item);
        }
    }

    /**
     * Tablets go fullscreen right away. Phones request landscape and store "enlarge", so the
     * controller re-applies it, and the window change happens in onConfigurationChanged. If the
     * player is not playing, pauseOrResume shows its controls and records a resume.
     */
    void toggleFullscreen() {
        if (isTablet()) {
            enterFullscreen();
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            OrientationController.orientationMode = "enlarge";
        }
        IPlayerFragment localPlayer = findPlayerFragment();
        if (localPlayer != null) {
            fullscreen = true;
            if (!localPlayer.isPlaying()) {
                pauseOrResume();
            }
        }
    }

    private void setupList(Context view) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(view, LinearLayoutManager.VERTICAL, false);
        mYouTubeListView.setLayoutManager(layoutManager);
        mYouTubeListView.addItemDecoration(SpacingItemDecoration.create(layoutManager, getResources2().getDimensionPixelOffset(R.dimen.my_list_divider), false));
        mYouTubeListView.setAdapter(listAdapter);
    }

    private void setupPlaylist(List<YouTubeItem> intentRails, int selectedVideo) {
        listAdapter.setItems(intentRails);
        // When a player exists, a stop event and the seconds watched are reported for the current
        // video before the new index is queued.
        listAdapter.setSelectListener((adapter, index, content) -> {
            if (playerFragment != null) {
                GtmEvent.builder().from(gtmEvent).eventCategory("Video Action").eventAction("Video Stop").send();
                final long secondsWatched = AppUtils.secondsSince(playerFragment.getPlayStartTime());
                GtmUtils.trackVideoProgress(gtmEvent, secondsWatched, "Video Stop");
            }
            selectionSubject.onNext(index);
        });
        // Selections reach selectVideo on the main thread 200 ms after the last tap; errors in the
        // stream are ignored.
        addSubscription(selectionSubject.debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> selectVideo(integer), throwable -> {
                }));
        listAdapter.selectItem(selectedVideo);
    }

    private void loadPlaylist(List<YouTubeItem> intentRails, int selectedVideo) {
        playlist.setVideos(intentRails);
        playlist.selectVideo(selectedVideo);
    }

    private void updateGtmEvent(YouTubeItem video) {
        gtmEvent = new GtmEvent.EventBuilder()
                .userAction()
                .eventLabel("YT" + video.getTitle())
                .assetName("YT" + video.getTitle())
                .assetType("YouTube")
                .assetCategory("youtube")
                .assetGenre(video.getParentTitle())
                .contentType("Video")
                .assetId(video.getId());
    }

    /**
     * Keeps the playlist, the player and the details panel on the same video.
     */
    private void selectVideo(int index) {
        playlist.selectVideo(index);
        YouTubeItem episode = playlist.getSelectedVideo();
        playVideo(episode);
        if (detailsHolder != null) {
            detailsHolder.bindItem(episode);
        }
    }

    /**
     * A playing video is stopped, and reported with its seconds watched, only while casting; a
     * non-casting playing video is left alone. A non-playing video gets its controls shown and a
     * resume event.
     */
    private void pauseOrResume() {
        if (playerFragment != null) {
            if (playerFragment.isPlaying()) {
                if (playerFragment.isCasting()) {
                    playerFragment.stop();
                    new GtmEvent.EventBuilder().from(gtmEvent).eventCategory("Video Action").eventAction("Video Stop").send();
                    final long secondsWatched = AppUtils.secondsSince(playerFragment.getPlayStartTime());
                    GtmUtils.trackVideoProgress(gtmEvent, secondsWatched, "Video Stop");
                }
            } else {
                playerFragment.showControls();
                new GtmEvent.EventBuilder().from(gtmEvent).eventCategory("Video Action").eventAction("Video Resume").send();
                GtmUtils.trackVideoResume(gtmEvent);
            }
        }
    }

    private void removePlayerFragment() {
        if (playerFragment != null) {
            // Only reached from showPlayerFragment when the tag is not "PLAYER_TAG".
            getActivity().getSupportFragmentManager().beginTransaction().remove((Fragment) playerFragment).commit();
        }
    }

    private void minimizePlayer() {
        if (playerFragment != null) {
            playerFragment.trackAdResumeOrPause(false);
            fullscreen = false;
        }
        if (isTablet()) {
            exitFullscreen();
        } else {
            OrientationController.orientationMode = "minimize";
        }
    }

    /**
     * On phones the flag is recomputed from the real orientation: any result other than portrait
     * (1), such as landscape (6) or -1, counts as fullscreen.
     */
    private void updatePlayerState() {
        if (!isTablet() && orientationController != null) {
            fullscreen = OrientationController.getOrientationMode(getActivity()) != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        if (fullscreen) {
            if (playerFragment != null) {
                findPlayerFragment().showControls();
            }
        } else {
            if (playerFragment != null) {
                findPlayerFragment().hideControls();
            }
        }
    }

    private void enterFullscreen() {
        if (playerFragment != null) {
            playerFragment.trackAdResumeOrPause(true);
        }
        // The 16:9 listener is removed first; otherwise the next layout pass would replace the
        // MATCH_PARENT height with width * 9 / 16.
        mPlayerWrapperView.removeOnLayoutChangeListener(layoutChangeListener);
        feedbackLayout.setPadding(0, 0, 0, 0);
        final View actionBar = getActivity().findViewById(R.id.toolbar);
        final Window window = getActivity().getWindow();
        fullscreen = true;
        mYouTubeListView.setVisibility(View.GONE);
        actionBar.setVisibility(View.GONE);
        final ViewGroup.LayoutParams layoutParams = mPlayerWrapperView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Locks the navigation drawer so it cannot be opened over the fullscreen player.
        if (getNavigationActivity() != null) {
            getNavigationActivity().setDrawerLocked(true);
        }
        ViewUtils.hideSystemUi(window);
        updatePlayerState();
    }

    private void exitFullscreen() {
        feedbackLayout.setPadding(0, 0, 0, 0);
        // Re-added so later layout passes keep the wrapper at 16:9.
        mPlayerWrapperView.addOnLayoutChangeListener(layoutChangeListener);
        final View actionBar = getActivity().findViewById(R.id.toolbar);
        final Window window = getActivity().getWindow();
        fullscreen = false;
        mYouTubeListView.setVisibility(View.VISIBLE);
        int leftPos = mPlayerWrapperView.getLeft();
        int rightPos = mPlayerWrapperView.getRight();
        final ViewGroup.LayoutParams layoutParams = mPlayerWrapperView.getLayoutParams();
        // Example: a wrapper from 0 to 1920 beside a 640 px list gets (1920 - 640) * 9 / 16 = 720.
        layoutParams.height = (rightPos - leftPos - mYouTubeListView.getWidth()) * 9 / 16;
        actionBar.setVisibility(View.VISIBLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getNavigationActivity() != null) {
            getNavigationActivity().setDrawerLocked(false);
        }
        ViewUtils.setStableLayout(window, true);
        updatePlayerState();
    }

    private void showPlayerFragment(Fragment fragment, String tag) {
        // With the player tag, replace alone swaps out the old fragment in mHeaderView.
        if (!"PLAYER_TAG".equalsIgnoreCase(tag)) {
            removePlayerFragment();
        }
        final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(mHeaderView.getId(), fragment, tag);
        // Allows the commit after the activity's state is saved, as can happen with a debounced
        // selection, at the cost of losing this transaction on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onPlayerReady() {
        // On phones with auto-rotate on, the sensor is allowed to rotate the screen, and the
        // controller is made active so its auto-rotate branch runs again.
        if (!isTablet() && orientationController != null) {
            if (orientationController.isAutoRotateOn()) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            orientationController.setActive(true);
        }
    }

    @Override
    public void onPlayerClosed() {
        // Waits 1 s, then advances on the main thread, wrapping at the end. Example: with 5
        // videos, index 2 moves to 3 and index 4 to 0. If the current video is not found, indexOf
        // gives -1, so index 0 is chosen.
        addSubscription(Observable.timer(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    int nextVid = 0;
                    List<YouTubeItem> videos = playlist.getVideos();
                    int currVid = videos.indexOf(playlist.getSelectedVideo());
                    if (currVid < videos.size() - 1) {
                        playlist.selectVideo(currVid + 1);
                        nextVid = currVid + 1;
                    } else {
                        playlist.selectVideo(0);
                    }
                    // Highlights the next video in the list.
                    listAdapter.selectItem(nextVid);
                }, throwable ->
                        showFeedbackMessage("Something's happened to the player delay.")));
    }

    @Override
    public void onFullscreenToggled(final boolean isFullscreen) {
        // True means fullscreen, false means minimized.
        fullscreen = isFullscreen;
        // Records the player's state first, then applies the matching fullscreen or minimize path.
        if (isFullscreen) {
            toggleFullscreen();
        } else {
            minimizePlayer();
        }
    }

    /**
     * Casting start, finish requests and retries are accepted without any action on this page.
     */
    @Override
    public void onCastStarted(MediaInfo mediaInfo, long position) {

    }

    @Override
    public void onFinishRequested(boolean pageFinish) {

    }

    @Override
    public void onRetry() {

    }

    /**
     * Binds against the whole activity, so the title, view-count and optional description views
     * are looked up anywhere in its layout.
     */
    static class YouTubeVideosDetailsHolder {
        @BindView(R.id.tv_content_title)
        TextView tvTitle;
        @BindView(R.id.tv_content_views)
        TextView tvViews;
        @Nullable
        @BindView(R.id.desc_text)
        TextView descText;

        public YouTubeVideosDetailsHolder(Activity view) {
            ButterKnife.bind(this, view);
        }

        public void bindItem(YouTubeItem item) {
            tvTitle.setText(item.getTitle());
            if (descText != null) {
                descText.setText(item.getDesc());
            }
            // A view count such as "1200" shows as "1200 views"; a null or empty count hides the
            // view and clears its text.
            final boolean hasViews = !TextUtils.isEmpty(item.getViewCount());
            tvViews.setVisibility(hasViews ? View.VISIBLE : View.GONE);
            tvViews.setText(hasViews ? item.getViewCount() + " views" : "");
        }
    }
}
