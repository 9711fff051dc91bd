/*
 * Fills an episode detail header from a program and the hosting episode activity, and reacts to
 * player and cast callbacks as a PlayerActionListener. configure must run first. It stores the
 * program, episode and data source in inherited fields that setVideoProgress, onPlayRequested and
 * onRetry read later. It also wires the trailer, playlist, read-more and previous/next controls,
 * and sizes the header image from the screen size. A play request goes to inline playback through
 * the activity on tablets or while casting, and otherwise to a separate player activity. The
 * ready, close and retry callbacks act only on tablets, where the player sits inside the header.
 */
package tv.accedo.astro.common.view.header;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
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
import tv.accedo.astro.chromecast.CastManager;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.Episode;
import tv.accedo.astro.common.model.programs.Trailer;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.StringUtils;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.view.BtnReadMore;
import tv.accedo.astro.detailpage.program.ProgramDetailsActivity;
import tv.accedo.astro.network.api.FeedQueryService;
import tv.accedo.astro.player.PlayerActionListener;
import tv.accedo.astro.player.PlayerActivity;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public class EpisodeHeader extends AbstractHeaderView implements PlayerActionListener {

    public EpisodeHeader(Context context) {
        super(context);
    }

    public EpisodeHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpisodeHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turns progress into a fraction of the program duration scaled by 10. For example, progress
     * 600 with duration 120 gives 600 / 1200 = 0.5. Nothing happens until configure has set the
     * program.
     */
    @Override
    public void setVideoProgress(int progress) {
        if (program != null) {
            playButton.setProgress(progress / (program.getDuration() * 10f));
        }
    }

    /**
     * Delegates only when both a program and the episode activity exist, and passes this header as
     * the listener for the trailer playback.
     */
    @Override
    public void launchTrailer(Trailer trailer, String assetID, String productID, BaseProgram program) {
        if (program != null && getEpisodeActivity() != null) {
            getEpisodeActivity().playTrailer(this, trailer, program, assetID, productID);
        }
    }

    @Override
    public void configure(Activity activity, final BaseProgram program, LocalizedStringProvider lsProvider, Episode currentEpisode,
            Episode followingEpisode,
            String programId, FeedQueryService feed, boolean expandDescription) {
        // The listeners below and the inherited header code read these fields after configure
        // returns, so they are assigned before any wiring happens.
        this.activity = activity;
        this.program = program;
        this.resourceProvider = lsProvider;
        this.episode = currentEpisode;
        this.relatedEpisode = followingEpisode;
        this.programKey = programId;
        this.dataSource = feed;

        // The trailer button is shown only when the program reports a preview, but its click
        // listener is attached in both cases.
        if (watchTrailer != null) {
            if (!this.program.getAstro$hasPreview()) {
                watchTrailer.setVisibility(GONE);
            } else {
                watchTrailer.setVisibility(VISIBLE);
            }
            watchTrailer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // On tablets without a connected cast session, the button is hidden while the
                    // trailer loads in place. The loading bar is shown in every case.
                    if (ViewUtils.isTablet(getResources()) && !CastManager.isConnected(getEpisodeActivity())) {
                        watchTrailer.setVisibility(INVISIBLE);
                    }
                    EpisodeHeader.this.mTrailerLoadingBar.setVisibility(VISIBLE);
                    // The expandDescription flag from configure is passed on to loadTrailer, and
                    // the section label is fixed to TV Shows.
                    loadTrailer(EpisodeHeader.this.program, "TV Shows", expandDescription);
                    GtmUtils.trackWatchTrailer(EpisodeHeader.this.program);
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

        // Binds the read-more control to the description text and the info view. Only expansion is
        // tracked for analytics; collapsing does nothing.
        this.btnReadMore.attachTo(this.content, infoView);
        this.btnReadMore.setOnShowMoreListener(new BtnReadMore.ShowMoreListener() {
            @Override
            public void onExpanded() {
                GtmUtils.trackSynopsis(EpisodeHeader.this.program);
            }

            @Override
            public void onCollapsed() {

            }
        });
        // When the header opens already expanded, the read-more toggle icon is hidden as well.
        if (expandDescription) {
            this.btnReadMore.expand();
            this.btnReadMore.hideIcon();
        }

        // The duration is truncated to int before formatting.
        String duration = StringUtils.formatDuration((int) program.getDuration());
        this.durationText.setText(duration);
        this.genre.setText(this.program.getGenreTags());
        // An empty actors string hides the whole starring row instead of showing a blank label.
        if (program.getAstro$actors().equals("")) {
            this.starringLayout.setVisibility(View.GONE);
        } else {
            this.starringLayout.setVisibility(View.VISIBLE);
            this.starring.setText(this.program.getAstro$actors());
        }

        // An expiration of zero clears the label. Any other value is shown as day, short month and
        // four-digit year in the device locale, with a leading space.
        long EpochDate = program.getExpirationDate();
        if (EpochDate != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(EpochDate));
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale
                    .getDefault());
            String date = sdf.format(calendar.getTime());
            this.available.setText(" " + date);
        } else {
            this.available.setText("");
        }

        // The program title is held here and set on the title view further down, while the series
        // title view shows the programId argument.
        String headerSubtitle = program.getTitle();
        this.seriesTitle.setText(programId);
        mHeaderImage.setImageURI(program.getDefaultThumnailUri());

        // The screen size in pixels drives the header and image heights below.
        WindowManager wm = (WindowManager) getEpisodeActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;
        float width = (float) screenWidth;
        float vidHeight = (float) screenHeight;

        // Image sizing is skipped while an inline player is showing, and on tablets also while the
        // activity's player is full screen.
        boolean visibility = !isPlayerVisible();
        if (ViewUtils.isTablet(getEpisodeActivity().getResources()) && visibility && getEpisodeActivity() != null) {
            visibility = !getEpisodeActivity().isPlayerFullScreen();
        }
        if (visibility) {
            float thumbnailVidRatio;
            // On tablets, height = screen width / ratio, using the program's thumbnail ratio when
            // it is positive and 1.64 otherwise. For example, width 1600 gives 1600 / 1.64 = 975
            // px for the header layout, the sharing overlay and the header view. A failed layout
            // lookup is swallowed so configure carries on.
            if (ViewUtils.isTablet(getEpisodeActivity().getResources())) {
                if (program.getDefaultThumbnailRatio() > 0) {
                    thumbnailVidRatio = program.getDefaultThumbnailRatio();
                } else {
                    thumbnailVidRatio = 1.64f;
                }
                try {
                    View headerLayout = findViewById(R.id.detail_header_layout);
                    if (headerLayout != null) {
                        headerLayout.getLayoutParams().height = (int) (width / thumbnailVidRatio);
                        headerLayout.findViewById(R.id.social_sharing_overlay).getLayoutParams().height = (int) (width / thumbnailVidRatio);
                    }
                    if (findViewById(R.id.detail_header) != null) {
                        findViewById(R.id.detail_header).getLayoutParams().height = (int) (width / thumbnailVidRatio);
                    }

                } catch (Exception ignored) {
                }
            } else {
                // On phones the ratio starts as screen height / width, for example 1920 / 1080 ≈
                // 1.78. The program's ratio replaces it when positive.
                thumbnailVidRatio = vidHeight / width;
                if (program.getDefaultThumbnailRatio() > 0) {
                    thumbnailVidRatio = program.getDefaultThumbnailRatio();
                }
            }
            mHeaderImage.setAspectRatio(thumbnailVidRatio);
        }

        // Previous is wired and shown only when getPreviousEpisodeGuid() is non-null. The click
        // checks again because the listener can fire long after configure returns.
        if (getEpisodeActivity().getPreviousEpisodeGuid() != null) {
            previousEpisode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getEpisodeActivity().getPreviousEpisodeGuid() != null) {
                        getEpisodeActivity().refreshEpisode(getEpisodeActivity().getPreviousEpisodeGuid());
                        if (getPlayerFragment() != null) {
                            onPlayerClosed();
                        }
                        hideSharingOverlay();
                    }
                }
            });
            previousEpisode.setVisibility(VISIBLE);
        } else {
            previousEpisode.setVisibility(GONE);
        }
        // Next follows the same rule, keyed on getNextEpisodeGuid().
        if (getEpisodeActivity().getNextEpisodeGuid() != null) {
            nextEpisode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getEpisodeActivity().getNextEpisodeGuid() != null) {
                        if (getPlayerFragment() != null) {
                            onPlayerClosed();
                        }
                        getEpisodeActivity().refreshEpisode(getEpisodeActivity().getNextEpisodeGuid());
                        hideSharingOverlay();
                    }
                }
            });
            nextEpisode.setVisibility(VISIBLE);
        } else {
            nextEpisode.setVisibility(GONE);
        }

        this.content.setText(program.getDescription());
        this.title.setText(headerSubtitle);

        ViewUtils.bindTierBadge(program.getDisplayTier(), contentTierLabel, true);


        // On tablets with a visible header, the activity's full-screen state is brought in line
        // with the player fragment's.
        if (ViewUtils.isTablet(getEpisodeActivity().getResources()) && getEpisodeActivity() != null && getPlayerFragment() != null && getEpisodeActivity() != null && visibility) {

            if (getPlayerFragment().isFullScreen()) {
                getEpisodeActivity().enterFullScreen();
            } else {
                getEpisodeActivity().exitFullScreen();
            }
        }

        // After the player was stopped, playback restarts by clicking play one second later on the
        // UI thread, which also hides the full-screen loading dialog. The flag is cleared at once,
        // so a second configure does not schedule another click.
        if (getEpisodeActivity().playerStopped) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getEpisodeActivity().runOnUiThread(new Runnable() {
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
            getEpisodeActivity().playerStopped = false;
        }

    }

    /**
     * Only programs the activity reports as playable start. Tablets always play inline. Phones
     * play inline only while a cast session is connected and otherwise launch the separate player
     * activity. Both phone paths are tracked.
     */
    @Override
    protected void onPlayRequested() {
        if (getEpisodeActivity() != null && getEpisodeActivity().hasPlayableMedia(this.program)) {
            if (ViewUtils.isTablet(getEpisodeActivity().getResources())) {
                if (getEpisodeActivity() != null) {
                    getEpisodeActivity().playProgram(this, this.program, "TV Shows", false);
                    GtmUtils.trackWatch(this.program);
                }
            } else {
                if (CastManager.isConnected(getEpisodeActivity())) {
                    getEpisodeActivity().playProgram(this, this.program, "TV Shows", false);
                } else {
                    PlayerActivity.startProgramPlayer(getEpisodeActivity(), this.program, true);
                }
                GtmUtils.trackWatch(this.program);
            }
        }
    }

    /**
     * Looks the overlay up on each call and does nothing if the layout has none.
     */
    private void hideSharingOverlay() {
        if (findViewById(R.id.social_sharing_overlay) != null) {
            findViewById(R.id.social_sharing_overlay).setVisibility(GONE);
        }
    }

    /**
     * Only when the concurrency dialog was shown does this remove the player fragment and then
     * show the activity's concurrency dialog.
     */
    @Override
    public void onFinishRequested(boolean isConcurrencyDialogShown) {
        if (isConcurrencyDialogShown && getEpisodeActivity() != null) {
            getEpisodeActivity().removePlayerFragment();
            getEpisodeActivity().showConcurrencyDialog();
        }
    }

    /**
     * On tablets, retry plays the stored episode rather than the program inline. It passes no
     * section label and true as the last flag, where onPlayRequested passes false.
     */
    @Override
    public void onRetry() {
        if (ViewUtils.isTablet(getEpisodeActivity().getResources()) && getEpisodeActivity() != null) {
            getEpisodeActivity().playProgram(this, this.episode, null, true);
        }
    }

    /**
     * Tablet only: once a player fragment exists, the activity refreshes its playback controls.
     */
    @Override
    public void onPlayerReady() {
        if (ViewUtils.isTablet(getEpisodeActivity().getResources()) && getPlayerFragment() != null) {
            getEpisodeActivity().refreshPlaybackControls();
        }
    }

    /**
     * The previous and next handlers also call this. On tablets it restores the play controls and
     * swaps the inline player back for the description.
     */
    @Override
    public void onPlayerClosed() {
        if (ViewUtils.isTablet(getEpisodeActivity().getResources())) {
            showPlayControls();
            if (getEpisodeActivity() != null) {
                getEpisodeActivity().showDescriptionAndRemovePlayer();
            }
        }
    }

    @Override
    public void onFullscreenToggled(boolean isFullscreen) {
        // The toggle changes full screen only when the host is a ProgramDetailsActivity.
        if (this.activity != null && this.activity instanceof ProgramDetailsActivity) {
            ((ProgramDetailsActivity) activity).setFullScreen(isFullscreen);
        }
    }

    /**
     * Casts from the given position, truncated to int. On a status update, tablets return to the
     * description view; the other listener callbacks are empty.
     */
    @Override
    public void onCastStarted(MediaInfo mediaInfo, long position) {
        RemoteMediaClient.Listener listener = new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                if (ViewUtils.isTablet(getEpisodeActivity().getResources()) && getEpisodeActivity() != null) {
                    getEpisodeActivity().showDescriptionAndRemovePlayer();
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

        CastManager.getInstance().castVideo(getEpisodeActivity(), (int) position, mediaInfo, true, listener);
    }

    /**
     * Tablet only: shows the play controls again and resumes the fragment held in the
     * sharing-overlay container, if there is one.
     */
    public void resumeCastOverlay() {
        if (getEpisodeActivity() != null && ViewUtils.isTablet(getEpisodeActivity().getResources())) {
            showPlayControls();
            if (getEpisodeActivity().getSupportFragmentManager().findFragmentById(R.id.social_sharing_overlay) != null) {
                getEpisodeActivity().getSupportFragmentManager().findFragmentById(R.id.social_sharing_overlay).onResume();
            }
        }
    }
}
