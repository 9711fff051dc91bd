/*
 * Shows a series detail header with title, genre, cast, expiry date, description, image, a trailer
 * button and a latest-episode entry, and answers player callbacks for the detail activity from
 * getShowDetailActivity. configure must run first, because it stores the activity, program,
 * episodes, section key and feed client that the click handlers and player callbacks read later.
 * The latest episode (episode) drives the title link and whether the play button shows. The first
 * episode (relatedEpisode) supplies the duration, progress and media that onPlayRequested plays.
 * On tablets the header sizes itself and the inline player from the screen.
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
import tv.accedo.astro.detailpage.program.EpisodeDetailsActivity;
import tv.accedo.astro.detailpage.program.ProgramDetailsActivity;
import tv.accedo.astro.network.api.FeedQueryService;
import tv.accedo.astro.player.PlayerActionListener;
import tv.accedo.astro.player.PlayerActivity;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public class SeriesHeader extends AbstractHeaderView implements PlayerActionListener {

    public SeriesHeader(Context context) {
        super(context);
    }

    public SeriesHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeriesHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The play button gets a fraction based on the first episode's duration. For a duration of 120
     * and progress 600, the value is 600 / (120 × 10) = 0.5. Nothing happens until configure has
     * stored a first episode.
     */
    @Override
    public void setVideoProgress(int progress) {
        if (relatedEpisode != null) {
            playButton.setProgress(progress / (relatedEpisode.getDuration() * 10.0F));
        }
    }

    /**
     * Trailer playback is left to the detail activity, with this header passed as the listener.
     * Nothing happens without a program or a host activity.
     */
    @Override
    public void launchTrailer(Trailer trailer, String section, String position, BaseProgram baseProgram) {
        if (baseProgram != null && getShowDetailActivity() != null) {
            getShowDetailActivity().playTrailer(this, trailer, baseProgram, section, position);
        }
    }

    /**
     * Returns the episode that configure stored from its latestEpisode argument.
     */
    public Episode getLatestEpisode() {
        return episode;
    }

    /**
     * Returns relatedEpisode, which configure fills from its firstEpisode argument.
     */
    public Episode getFirstEpisode() {
        return relatedEpisode;
    }

    /**
     * Binds every field the rest of the class reads, then fills the views and lays out the header.
     * It must run before any click handler or player callback, since those read program, episode,
     * relatedEpisode and activity.
     */
    @Override
    public void configure(final Activity activity, final BaseProgram program, LocalizedStringProvider localization, Episode latestEpisode, Episode firstEpisode, final String section, FeedQueryService apiClient, boolean expanded) {

        this.activity = activity;
        this.program = program;

        this.resourceProvider = localization;
        this.episode = latestEpisode;
        this.relatedEpisode = firstEpisode;
        this.programKey = section;
        this.dataSource = apiClient;

        // The trailer row shows only when the program reports a preview. Layouts without a
        // watchTrailer button skip this step.
        if (watchTrailer != null) {
            if (!program.getAstro$hasPreview()) {
                watchTrailerLayout.setVisibility(View.GONE);
            } else
            {
                watchTrailerLayout.setVisibility(View.VISIBLE);
            }
        }

        if (watchTrailer != null) watchTrailer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //hide "watch trailer" button only if trailer is going to be played on tablet
                // and not on the cast device:
                if (ViewUtils.isTablet(getResources()) &&
                        !CastManager.isConnected(getShowDetailActivity()))
                {
                    watchTrailer.setVisibility(View.INVISIBLE);
                }
                // The loading bar appears on every click, even when the button itself stays
                // visible on a phone or while casting. The trailer is then played with the "TV
                // Shows" label and a tablet flag.
                mTrailerLoadingBar.setVisibility(View.VISIBLE);
                playFallbackTrailer(SeriesHeader.this.program, "TV Shows", ViewUtils.isTablet(getShowDetailActivity().getResources()));
                GtmUtils.trackWatchTrailer(SeriesHeader.this.program);
            }
        });

        if (addPlaylist != null){
            addPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionsMenu(v);
                }
            });
        }
        // Links the read-more control to the description text and the info view.
        btnReadMore.attachTo(content, infoView);
        genre.setText(program.getGenreTags());

        // An empty actor string hides the cast row; any other value fills it.
        if (program.getAstro$actors().equals(""))
            starringLayout.setVisibility(View.GONE);
        else
        {
            starringLayout.setVisibility(View.VISIBLE);
            starring.setText(this.program.getAstro$actors());
        }
        // The expiration date is read as epoch milliseconds and shown in the default locale with
        // the pattern "dd MMM yyyy": a two-digit day, a short month name and a four-digit year.
        long milliseconds = program.getExpirationDate();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(milliseconds));
        SimpleDateFormat format1 = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        String formatted = format1.format(calendar.getTime());

        available.setText(formatted);

        seriesTitle.setText(program.getTitle());
        seriesTitle.setVisibility(View.VISIBLE);

        if (watchTrailer != null) {
            watchTrailer.setText(this.resourceProvider.translate(context.getResources().getString(R.string.btn_watch_trailer)));
            watchTrailer.setCompoundDrawables(null, null, null, null);
        }

        mHeaderImage.setImageURI(program.getDefaultThumnailUri());

        // The display size is read from the host activity's window manager. Its width-to-height
        // ratio is the starting aspect ratio for the header.
        WindowManager wm = (WindowManager) getShowDetailActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        float screenWidth = size.x;
        float screenHeight = size.y;
        float screenRatio = screenWidth / screenHeight;
        // The header is resized only when the player is not visible. On tablets, the activity must
        // also not be in full-screen player mode.
        boolean fullApplyRatio = !isPlayerVisible();

        if(ViewUtils.isTablet(getShowDetailActivity().getResources())){
            if(fullApplyRatio && (getShowDetailActivity() != null)){
                fullApplyRatio = !getShowDetailActivity().isPlayerFullScreen();
            }
        }

        if (fullApplyRatio) {
            if(ViewUtils.isTablet(getShowDetailActivity().getResources())) {
                // On tablets, the space left beside a 320 dp column sets the sizes. For a
                // 2560×1600 screen at density 2, screenRatio is 1.6, smde = 640 / 1.6 = 400, h =
                // 1200 and w = 1920. The ratio then becomes the thumbnail ratio, or 1.64 when that
                // is not positive, and w1 = 1200 × 1.64 = 1968 sets the height of the header and
                // of the sharing overlay.
                try {
                    float densitySRD = getResources().getDisplayMetrics().density;
                    float smde = (320 * densitySRD) / screenRatio;

                    densitySRD = getResources().getDisplayMetrics().density;
                    int h = (int) (screenHeight - smde); // height for imageview

                    int w = (int) ((screenWidth - (320 * densitySRD))); // width for imageview

                    screenRatio = (float) (w / (float) h);
                    screenRatio = (program.getDefaultThumbnailRatio() > 0) ? program.getDefaultThumbnailRatio() : 1.64f;

                    int w1 = (int) (h * screenRatio); // height for the header layout

                    View view = getShowDetailActivity().findViewById(R.id.detail_header_layout);

                    View playerContainerView = getShowDetailActivity().findViewById(R.id.player_container);

                    if(view != null){
                        view.getLayoutParams().height = w1;
                        view.findViewById(R.id.social_sharing_overlay).getLayoutParams().height = w1;
                    }

                    // The player container is found in the activity, but its height h and GONE
                    // state are applied to the container looked up inside this header.
                    if(playerContainerView != null){
                        findViewById(R.id.player_container).getLayoutParams().height = h;
                        findViewById(R.id.player_container).setVisibility(GONE);
                    }
                } catch (Exception e) {
                    // Any failure here is printed, and the layout keeps its earlier sizes. The
                    // aspect ratio below is still set.
                    e.printStackTrace();
                }
            }
            else {
                // On phones, the fallback is the screen's height-to-width ratio, for example 1920
                // / 1080 ≈ 1.78 for a 1080×1920 screen. It is used unless the thumbnail carries a
                // positive ratio.
                screenRatio = screenHeight / screenWidth;
                screenRatio = (program.getDefaultThumbnailRatio() > 0) ? program.getDefaultThumbnailRatio() : screenRatio;
            }
            mHeaderImage.setAspectRatio(screenRatio);
        }
        content.setText(program.getDescription());

        if (program.getAstro$actors().length() > 0)
            starring.setText(program.getAstro$actors());
        else
            starringLayout.setVisibility(View.GONE);

        // The duration shown is the first episode's, cut to an int before formatting.
        if (relatedEpisode != null) {
            String duration = StringUtils.formatDuration((int) relatedEpisode.getDuration());
            durationText.setText(duration);
        }

        // The latest episode fills the label and title and makes the title row open that episode's
        // detail page. Without it, the play button is hidden.
        if (episode != null) {
            final String programTitle = episode.getTitle();
            final String episodeId = episode.getId();
            final String guid = episode.getGuid();


            latestEpisodeLabel.setText(this.resourceProvider.translate(context.getResources().getString(R.string.txt_latest_episode)));
            if(programTitle != null){
                latestEpisodeTitle.setText(programTitle);
            }
            titleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click opens the episode details only when the episode has a guid. It
                    // then records a "Latest Episode" event labelled with the series title.
                    if(guid != null){
                        EpisodeDetailsActivity.start(getShowDetailActivity(), episodeId, SeriesHeader.this.program.getId(), guid, SeriesHeader.this.program.getTitle(), false);
                        GtmUtils.programEventBuilder(SeriesHeader.this.program).userAction().eventAction("Latest Episode").eventLabel(SeriesHeader.this.program.getTitle()).send();
                    }
                }
            });

            latestEpisodeLabel.setText(this.resourceProvider.translate(context.getResources().getString(R.string.txt_latest_episode)));
            if(programTitle != null){
                latestEpisodeTitle.setText(programTitle);
            }

            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }

        // On tablets with a player fragment, the activity's full-screen state is set to match the
        // fragment's, but only when the header was resized above.
        if(ViewUtils.isTablet(getShowDetailActivity().getResources())
                && (getPlayerFragment() != null)
                && (getShowDetailActivity() != null)) {
            if(fullApplyRatio) {
                if (getPlayerFragment().isFullScreen()) {
                    getShowDetailActivity().enterFullScreen();
                } else {
                    getShowDetailActivity().exitFullScreen();
                }
            }
        }

       // When the activity flags that its player was stopped, a tap on the play button is
       // simulated on the UI thread after 1000 ms and the full-screen loading dialog is hidden.
       // The flag is cleared at once, so a later configure will not schedule this again.
       if (getShowDetailActivity() != null && getShowDetailActivity().playerStopped){

           new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {

                   getShowDetailActivity().runOnUiThread(new Runnable() {
                       @Override
                       public void run() {

                           if(playButton != null){
                               playButton.performClick();
                           }

                           DialogHelper.hideFullScreenLoading();
                       }
                   });


               }
           }, 1000);
           getShowDetailActivity().playerStopped = false;
       }
    }

    /**
     * Plays the first episode, not the latest, and only when the activity reports it playable.
     * Tablets always play through the activity. Phones do so only while a cast session is
     * connected, and otherwise open PlayerActivity. Each path records a watch event.
     */
    @Override
    protected void onPlayRequested() {
        if(getShowDetailActivity() != null ) {

            if(getShowDetailActivity().hasPlayableMedia(relatedEpisode)){

                if (ViewUtils.isTablet(getShowDetailActivity().getResources())) {
                    if (getShowDetailActivity() != null)
                    {
                        getShowDetailActivity().playProgram(this, relatedEpisode, "TV Shows",false);
                        GtmUtils.trackWatch(relatedEpisode);
                    }
                } else {
                    if (CastManager.isConnected(getShowDetailActivity())) {

                        getShowDetailActivity().playProgram(this, relatedEpisode, "TV Shows",false);
                    } else {
                        PlayerActivity.startProgramPlayer(getShowDetailActivity(), relatedEpisode, true);
                    }
                    GtmUtils.trackWatch(relatedEpisode);
                }

            }
        }

    }

    /**
     * Only a failed finish is handled: the player fragment is removed and the concurrency dialog
     * shown. A normal finish does nothing here.
     */
    @Override
    public void onFinishRequested(boolean playerFailed) {
        if(playerFailed){
            if(getShowDetailActivity() != null) {
                getShowDetailActivity().removePlayerFragment();
                getShowDetailActivity().showConcurrencyDialog();
            }
        }
    }

    /**
     * On tablets, a retry asks the activity to play again with no episode or section and the last
     * flag set to true.
     */
    @Override
    public void onRetry() {
        if(ViewUtils.isTablet(getShowDetailActivity().getResources())){
            if(getShowDetailActivity() != null){
                getShowDetailActivity().playProgram(this, null, null,true);
            }
        }
    }

    /**
     * Refreshes the activity's playback controls once the tablet player fragment exists and is
     * ready.
     */
    @Override
    public void onPlayerReady() {
        if(ViewUtils.isTablet(getShowDetailActivity().getResources())
                && (getPlayerFragment() != null)){
            getShowDetailActivity().refreshPlaybackControls();
        }
    }

    /**
     * On tablets, closing the player brings back this header's play controls and lets the activity
     * show the description in place of the player.
     */
    @Override
    public void onPlayerClosed() {
        if(ViewUtils.isTablet(getShowDetailActivity().getResources()))
        {
            showPlayControls();
            if(getShowDetailActivity() != null) {
                getShowDetailActivity().showDescriptionAndRemovePlayer();
            }
        }
    }

    @Override
    public void onFullscreenToggled(boolean isFullscreen) {
        // The toggle changes full screen only when the host is a ProgramDetailsActivity.
        if (activity != null) {
            if(activity instanceof ProgramDetailsActivity) {
                ((ProgramDetailsActivity) activity).setFullScreen(isFullscreen);
            }
        }
    }

    /**
     * Starts casting the given media from the position, cut to an int. Only the listener's status
     * updates act: on tablets they make the activity show the description and remove the player.
     * Its other callbacks are left empty.
     */
    @Override
    public void onCastStarted(final MediaInfo mediaInfo, long position) {

        RemoteMediaClient.Listener listener = new RemoteMediaClient.Listener() {

            @Override
            public void onStatusUpdated() {
                if(ViewUtils.isTablet(getShowDetailActivity().getResources())){
                    if(getShowDetailActivity() != null) {
                        getShowDetailActivity().showDescriptionAndRemovePlayer();
                    }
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

        CastManager castManager = CastManager.getInstance();
        castManager.castVideo(getShowDetailActivity(), (int)position, mediaInfo, true, listener);
    }

    /**
     * Hides the social sharing overlay, as the episode header does when it leaves an episode.
     */
    public void hideOverlays() {
        if (findViewById(R.id.social_sharing_overlay) != null) {
            findViewById(R.id.social_sharing_overlay).setVisibility(GONE);
        }
    }

    /**
     * On tablets, restores the play controls and resumes the fragment held in the social sharing
     * overlay container, if there is one.
     */
    public void resumePlayer() {
        if(ViewUtils.isTablet(getShowDetailActivity().getResources()))
        {
            showPlayControls();
            if (getShowDetailActivity().getSupportFragmentManager().findFragmentById(R.id.social_sharing_overlay) != null) {
                getShowDetailActivity().getSupportFragmentManager().findFragmentById(R.id.social_sharing_overlay).onResume();
            }
        }
    }
}
