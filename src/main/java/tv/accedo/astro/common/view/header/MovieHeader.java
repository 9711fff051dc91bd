/*
 * Fills a movie detail header from a program and reacts to player and cast callbacks. It follows
 * the episode header, but has no previous/next navigation and adds a release year and a localized
 * trailer label. configure returns at once for a null program; otherwise it stores the program and
 * related data in inherited fields that the play, retry and progress methods read later. The
 * passed activity drives device checks and the window size, while the movie activity accessor
 * handles playback, full screen and concurrency. Tablets play inline; phones play inline only
 * while casting and otherwise open a separate player activity.
 */
package tv.accedo.astro.common.view.header;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.tribe.mytribe.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.chromecast.CastManager;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.Episode;
import tv.accedo.astro.common.model.programs.Trailer;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.StringUtils;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.detailpage.program.ProgramDetailsActivity;
import tv.accedo.astro.network.api.FeedQueryService;
import tv.accedo.astro.player.PlayerActionListener;
import tv.accedo.astro.player.PlayerActivity;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public class MovieHeader extends AbstractHeaderView implements PlayerActionListener {

    public MovieHeader(Context context) {
        super(context);
    }

    public MovieHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovieHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fraction = progress / (duration × 10). For example, progress 300 with duration 60 gives 0.5.
     * This reads program directly, so configure must already have run with a program.
     */
    @Override
    public void setVideoProgress(int progress) {
        playButton.setProgress(progress / (program.getDuration() * 10f));
    }

    /**
     * Delegates only when a program and the movie activity both exist, and passes this header as
     * the listener.
     */
    @Override
    public void launchTrailer(Trailer trailer, String assetID, String productID, BaseProgram program) {
        if (program != null && getMovieActivity() != null) {
            getMovieActivity().playTrailer(this, trailer, program, assetID, productID);
        }
    }

    @Override
    public void configure(Activity activity, final BaseProgram program, LocalizedStringProvider lsProvider, Episode episode, Episode relatedEpisode, String programId, FeedQueryService feed, boolean expandDescription) {
        // A null program leaves every field and listener as it was.
        if (program == null) {
            return;
        }
        this.activity = activity;
        this.program = program;
        this.resourceProvider = lsProvider;
        this.episode = episode;
        this.relatedEpisode = relatedEpisode;
        this.programKey = programId;
        this.dataSource = feed;

        if (watchTrailer != null) {
            if (!this.program.getAstro$hasPreview()) {
                watchTrailer.setVisibility(GONE);
            } else {
                watchTrailer.setVisibility(VISIBLE);
            }
            watchTrailer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Tablets without a cast session hide the trailer button while the trailer
                    // loads, and the loading bar is shown in every case. The third loadTrailer
                    // argument here is whether the device is a tablet, not expandDescription.
                    if (ViewUtils.isTablet(getResources()) && !CastManager.isConnected(MovieHeader.this.activity)) {
                        watchTrailer.setVisibility(INVISIBLE);
                    }
                    mTrailerLoadingBar.setVisibility(VISIBLE);
                    loadTrailer(MovieHeader.this.program, "Movies", ViewUtils.isTablet(MovieHeader.this.activity.getResources()));
                    GtmUtils.trackWatchTrailer(MovieHeader.this.program);
                }
            });
        }

        // Replaces the playlist button's click handling with the options menu
        if (addPlaylist != null) {
            addPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOptionsMenu(view);
                }
            });
        }


        // Attaches read-more to the description with no listener. The expandDescription argument
        // is not applied in this method.
        this.btnReadMore.attachTo(this.content, infoView);

        String duration = StringUtils.formatDuration((int) this.program.getDuration());
        this.durationText.setText(duration);
        this.genre.setText(this.program.getGenreTags());
        // An empty actors string hides the starring row.
        if (program.getAstro$actors().equals("")) {
            this.starringLayout.setVisibility(GONE);
        } else {
            this.starringLayout.setVisibility(View.VISIBLE);
            this.starring.setText(this.program.getAstro$actors());
        }

        // The expiration is formatted as day, short month and four-digit year in the device
        // locale. There is no zero check and no leading space here.
        long EpochDate = this.program.getExpirationDate();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(EpochDate));
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale
                .getDefault());
        String date = sdf.format(calendar.getTime());

        this.available.setText(date);
        this.title.setText(this.program.getTitle());
        // The label is the localized provider's translation of the resource string, and any
        // compound drawables are removed.
        if (watchTrailer != null) {
            watchTrailer.setText(this.resourceProvider.translate(context.getResources().getString(R.string.btn_watch_trailer)));
            watchTrailer.setCompoundDrawables(null, null, null, null);
        }
        this.content.setText(this.program.getDescription());
        this.pubYear.setText(this.program.getYear());

        ViewUtils.bindTierBadge(program.getDisplayTier(), contentTierLabel, true);

        this.mHeaderImage.setImageURI(this.program.getDefaultThumnailUri());

        WindowManager wm = (WindowManager) this.activity
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;
        float width = (float) screenWidth;
        float vidHeight = (float) screenHeight;
        // The ratio starts as width / height, for example 2560 / 1600 = 1.6 in landscape. The
        // tablet branch uses this value before it is replaced.
        float thumbnailVidRatio = width / vidHeight;
        boolean visibility = !isPlayerVisible();

        if (ViewUtils.isTablet(this.activity.getResources()) && visibility && getMovieActivity() != null) {
            visibility = !getMovieActivity().isPlayerFullScreen();
        }

        // Sizing is skipped while an inline player is visible or, on tablets, while the player is
        // full screen.
        if (visibility) {
            if (ViewUtils.isTablet(this.activity.getResources())) {
                //thumbnail = 320
                DisplayMetrics metrics = this.getResources().getDisplayMetrics();
                // With density 2 and ratio 1.6, thumbnailHeight = 320 × 2 / 1.6 = 400 and height =
                // 1600 − 400 = 1200. With the fallback ratio of 1.64, the overlay and player
                // wrapper become 1200 × 1.64 = 1968 px, and both the wrapper and the container are
                // hidden. Lookup failures are swallowed.
                float thumbnailHeight = 320 * metrics.density / thumbnailVidRatio;
                float height = (int) (vidHeight - thumbnailHeight);

                if (this.program.getDefaultThumbnailRatio() > 0) {
                    thumbnailVidRatio = this.program.getDefaultThumbnailRatio();
                } else {
                    thumbnailVidRatio = 1.64f;
                }

                try {
                    if (findViewById(R.id.social_sharing_overlay) != null) {
                        findViewById(R.id.social_sharing_overlay).getLayoutParams().height = (int) (height * thumbnailVidRatio);
                        findViewById(R.id.player_wrapper).getLayoutParams().height = (int) (height * thumbnailVidRatio);
                        findViewById(R.id.player_wrapper).setVisibility(View.GONE);
                        findViewById(R.id.player_container).setVisibility(View.GONE);
                    }

                } catch (Exception ignored) {
                }
            } else {
                // On phones the ratio is height / width, replaced by the program's ratio when
                // positive.
                thumbnailVidRatio = vidHeight / width;
                if (this.program.getDefaultThumbnailRatio() > 0) {
                    thumbnailVidRatio = this.program.getDefaultThumbnailRatio();
                }
            }
            mHeaderImage.setAspectRatio(thumbnailVidRatio);
        }

        // On tablets with a visible header, the activity's full-screen state follows the player
        // fragment.
        if (ViewUtils.isTablet(this.activity.getResources()) && getPlayerFragment() != null && getMovieActivity() != null && visibility) {

            if (getPlayerFragment().isFullScreen()) {
                getMovieActivity().enterFullScreen();
            } else {
                getMovieActivity().exitFullScreen();
            }
        }

        // After the player was stopped, play is clicked one second later on the UI thread and the
        // loading dialog is hidden. The flag is cleared at once, so only one click is scheduled
        // per stop.
        if (getMovieActivity() != null && getMovieActivity().playerStopped) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getMovieActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (playButton != null) {
                                playButton.performClick();
                            }
                            DialogHelper.hideFullScreenLoading();
                        }
                    });
                }
            }, 1000);
            getMovieActivity().playerStopped = false;
        }

    }

    /**
     * Requires playable media. Tablets play inline. Phones play inline only while casting, and
     * otherwise start the player activity from the passed activity. Both phone paths are tracked.
     */
    @Override
    protected void onPlayRequested() {
        if (getMovieActivity() != null && getMovieActivity().hasPlayableMedia(this.program)) {
            if (ViewUtils.isTablet(activity.getResources())) {
                if (getMovieActivity() != null) {
                    getMovieActivity().playProgram(this, this.program, "Movies", false);
                    GtmUtils.trackWatch(this.program);
                }
            } else {
                if (CastManager.isConnected(activity)) {
                    if (getMovieActivity() != null) {
                        getMovieActivity().playProgram(this, this.program, "Movies", false);
                    }
                } else {
                    PlayerActivity.startProgramPlayer(activity, this.program, true);
                }
                GtmUtils.trackWatch(this.program);
            }
        }
    }

    /**
     * On tablets, retry passes a null program and a null label, with true as the last flag.
     */
    @Override
    public void onRetry() {
        if (ViewUtils.isTablet(activity.getResources()) && getMovieActivity() != null) {
            getMovieActivity().playProgram(this, null, null, true);
        }
    }

    /**
     * Tablet only: once a player fragment exists, the movie activity refreshes its playback
     * controls.
     */
    @Override
    public void onPlayerReady() {
        if (ViewUtils.isTablet(activity.getResources()) && getPlayerFragment() != null) {
            getMovieActivity().refreshPlaybackControls();
        }
    }

    /**
     * On tablets, restores the play controls and swaps the inline player for the description.
     */
    @Override
    public void onPlayerClosed() {
        if (ViewUtils.isTablet(activity.getResources())) {
            showPlayControls();
            if (getMovieActivity() != null) {
                getMovieActivity().showDescriptionAndRemovePlayer();
            }
        }
    }

    /**
     * Full-screen changes are forwarded only when the host activity is a ProgramDetailsActivity.
     */
    @Override
    public void onFullscreenToggled(boolean isFullscreen) {
        if (this.activity != null && this.activity instanceof ProgramDetailsActivity) {
            ((ProgramDetailsActivity) activity).setFullScreen(isFullscreen);
        }

    }

    /**
     * Casts from the position truncated to int. On a status update, tablets return to the
     * description view.
     */
    @Override
    public void onCastStarted(MediaInfo mediaInfo, long position) {
        RemoteMediaClient.Listener listener = new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                if (ViewUtils.isTablet(activity.getResources()) && getMovieActivity() != null) {
                    getMovieActivity().showDescriptionAndRemovePlayer();
                }
                try {
                    finalize();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onMetadataUpdated() {

            }

            @Override
            public void onQueueStatusUpdated() {

            }

            @Override
            public void onPreloadStatusUpdated() {

            }

            @Override
            public void onSendingRemoteMediaRequest() {

            }

            @Override
            public void onAdBreakStatusUpdated() {

            }
        };

        CastManager.getInstance().castVideo(getMovieActivity(), (int) position, mediaInfo, true, listener);
    }

    /**
     * Only when the concurrency dialog was shown: removes the player fragment, then shows the
     * activity's concurrency dialog.
     */
    @Override
    public void onFinishRequested(boolean isConcurrencyDialogShown) {
        if (isConcurrencyDialogShown && getMovieActivity() != null && getMovieActivity() != null) {
            getMovieActivity().removePlayerFragment();
            getMovieActivity().showConcurrencyDialog();
        }
    }

    /**
     * Tablet only: shows the play controls and resumes any fragment in the sharing-overlay
     * container. The activity is cast to BaseActivity to reach its fragment manager.
     */
    public void resumeCastOverlay() {
        if (ViewUtils.isTablet(activity.getResources())) {
            showPlayControls();
            if (((BaseActivity) activity).getSupportFragmentManager().findFragmentById(R.id.social_sharing_overlay) != null) {
                ((BaseActivity) activity).getSupportFragmentManager().findFragmentById(R.id.social_sharing_overlay).onResume();
            }
        }
    }
}
