/*
 * Full-screen activity that hosts a player fragment and gates playback behind login and
 * entitlement. Static start methods pack a program's data into intent extras; initialize reads
 * them, shows the loading bar and either plays a trailer at once or runs checkEntitlementAndPlay.
 * That check starts playback, opens the off-net error screen or sends the user through
 * AccountActivity. startPlayback picks a YouTube or Tribe player fragment from the asset category
 * and registers this activity as its PlayerActionListener, so the fragment's finish, retry and
 * cast callbacks come back here. onResume retries after the account flow and registers a server
 * status broadcast receiver, which onPause unregisters.
 */
package tv.accedo.astro.player;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.tribe.mytribe.R;

import dagger.Lazy;

import tv.accedo.astro.analytics.facebook.FacebookEvents;
import tv.accedo.astro.analytics.gtm.GtmManager;
import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.chromecast.CastManager;
import tv.accedo.astro.chromecast.CastMediaItem;
import tv.accedo.astro.chromecast.ExpandedControlsActivity;
import tv.accedo.astro.common.error.ErrorActivityXL;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.common.listeners.Refreshable;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.CommonProgram;
import tv.accedo.astro.common.model.programs.Media;
import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.SecurePrefs;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.network.api.FeedQueryService;
import tv.accedo.astro.onboarding.AccountActivity;
import tv.accedo.astro.repository.AuthRepository;

public class PlayerActivity extends BaseActivity implements Refreshable, PlayerActionListener {

    /**
     * Set in initialize and cleared in finish, so between those calls it points at the running
     * player activity; a newer activity overwrites it.
     */
    public static PlayerActivity instance;
    /**
     * Assigned by PlayerActivity_MembersInjector.injectNetworkApi.
     */
    protected Lazy<FeedQueryService> networkApi;
    /**
     * Visible from initialize until startPlayback hides it; being protected, it is also reachable
     * from PlayerActivity$2, which hides it on a token error.
     */
    protected ProgressBar loadingBar;
    private BasePlayerFragment playerFragment;
    /**
     * Chooses the result code in finish: -10 when the fragment asked to finish, otherwise
     * RESULT_CANCELED.
     */
    private boolean finishRequested;
    /**
     * Set by onRefresh; onResume consumes it, finishing if the user is now subscribed and
     * rerunning the entitlement check otherwise.
     */
    private boolean accountSetupDone = false;
    private boolean isTrailer;
    public String programGuId;
    public String assetType;
    public String assetCategory;
    /**
     * Becomes true at the first onResume and is never reset; startPlayback copies it into the
     * needOnnetCheck extra. A trailer started from initialize, before any resume, passes false,
     * while a retry triggered from onResume passes true.
     */
    private boolean resumed = false;

    /**
     * Only type, series id, program and a fixed "TV Shows" asset type are passed, and the
     * assetType argument goes into extraSeriesId. With no isTrailer extra, such a start counts as
     * non-trailer and goes through the entitlement check.
     */
    public static void startSeries(Activity activity, String type, String assetType, CommonProgram commonProgram) {
        Intent intent = new Intent(activity, PlayerActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("assetType", "TV Shows");
        intent.putExtra("extraSeriesId", assetType);
        intent.putExtra("commonProgram", commonProgram);
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * Trailers play from the trailer URL with type ".m3u8"; other programs play the first media's
     * URL with type ".mpd", so a non-trailer program needs at least one media. The program is
     * stored under both commonProgram and baseProgram, and getCommonProgram reads the first.
     */
    public static void startProgramPlayer(Activity activity, BaseProgram baseProgram, boolean fromPlayButton) {
        // The cover image falls back to an empty string when the program has no default thumbnail.
        String defUri = "";
        if (baseProgram.getDefaultThumnailUri() != null) {
            defUri = baseProgram.getDefaultThumnailUri().toString();
        }

        String uri = baseProgram.isTrailer() ? baseProgram.getTrailerUrl() : ((Media) baseProgram.getMedias().get(0)).getUrl();

        Intent intent = new Intent(activity, PlayerActivity.class);
        intent.putExtra("type", baseProgram.isTrailer() ? ".m3u8" : ".mpd");
        intent.putExtra("uri", uri);
        intent.putExtra("assetType", GtmUtils.programTypeName(baseProgram));
        intent.putExtra("assetName", baseProgram.getTitle());
        intent.putExtra("assetGenre", baseProgram.getFirstGenreTag());
        intent.putExtra("assetCategory", "vod");
        intent.putExtra("extraProgramGuId", baseProgram.getGuid());
        intent.putExtra("isTrailer", baseProgram.isTrailer());
        intent.putExtra("audioLanguages", baseProgram.getAstro$featureAudioLanguages());
        intent.putExtra("fromPlayButton", fromPlayButton);
        intent.putExtra("coverImageUri", defUri);
        intent.putExtra("extraProgramId", baseProgram.getId());
        intent.putExtra("programDescription", baseProgram.getDescription());
        intent.putExtra("programDuration", (long) baseProgram.getDuration());
        intent.putExtra("programGenreTags", baseProgram.getGenreTagsWithPipeSign());
        intent.putExtra("commonProgram", baseProgram);
        intent.putExtra("isProgramEntitled", baseProgram.isProgramEntitled());
        intent.putExtra("baseProgram", baseProgram);
        activity.startActivityForResult(intent, 1000);
    }

    /**
     * Same extras as startProgramPlayer, except that the uri is the item id, the name gets a "YTR"
     * prefix, the genre is the parent title and fromPlayButton is always true. Its assetCategory
     * "youtube" makes startPlayback choose YoutubePlayerFragment.
     */
    public static void startYoutubePlayer(Activity activity, YouTubeItem item) {
        BaseProgram baseProgram = item.getBaseProgram();
        String defUri = item.getImg();
        String uri = item.getId();

        Intent intent = new Intent(activity, PlayerActivity.class);
        intent.putExtra("type", baseProgram.isTrailer() ? ".m3u8" : ".mpd");
        intent.putExtra("uri", uri);
        intent.putExtra("assetType", GtmUtils.programTypeName(baseProgram));
        intent.putExtra("assetName", "YTR" + baseProgram.getTitle());
        intent.putExtra("assetGenre", item.getParentTitle());
        intent.putExtra("assetCategory", "youtube");
        intent.putExtra("extraProgramGuId", baseProgram.getGuid());
        intent.putExtra("isTrailer", baseProgram.isTrailer());
        intent.putExtra("audioLanguages", baseProgram.getAstro$featureAudioLanguages());
        intent.putExtra("fromPlayButton", true);
        intent.putExtra("coverImageUri", defUri);
        intent.putExtra("extraProgramId", baseProgram.getId());
        intent.putExtra("programDescription", baseProgram.getDescription());
        intent.putExtra("programDuration", (long) baseProgram.getDuration());
        intent.putExtra("programGenreTags", baseProgram.getGenreTagsWithPipeSign());
        intent.putExtra("commonProgram", baseProgram);
        intent.putExtra("isProgramEntitled", baseProgram.isProgramEntitled());
        intent.putExtra("baseProgram", baseProgram);
        activity.startActivityForResult(intent, 1000);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_container;
    }

    @Override
    protected void injectDependencies() {
        super.injectDependencies();
        BaseApplication.getInstance().getAppComponent().inject(this);
    }

    /**
     * The launching intent must carry extras, since they are read here without a null check.
     */
    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        AuthRepository.getInstance().setPaused(false);
        loadingBar = (ProgressBar) findViewById(R.id.movie_loading_bar);
        loadingBar.setVisibility(View.VISIBLE);
        loadingBar.bringToFront();
        programGuId = getIntent().getExtras().getString("extraProgramGuId");
        assetType = getIntent().getExtras().getString("assetType");
        assetCategory = getIntent().getExtras().getString("assetCategory");
        instance = this;
        FacebookEvents.pendingVideoPlayed = true;
        // Full-screen flags plus hidden system UI let the player use the whole screen, including
        // the area under the system bars.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        ViewUtils.hideSystemUi(getWindow());
        // Without an isTrailer extra, as with startSeries, the flag stays false.
        if (getIntent().getExtras().containsKey("isTrailer")) {
            isTrailer = getIntent().getExtras().getBoolean("isTrailer");
        }
        // Trailers are played without any entitlement check
        if(isTrailer){
            startPlayback();
        }
        else {
            checkEntitlementAndPlay();
        }
    }

    /**
     * The activity does not reread its own extras here; the current player fragment handles the
     * new intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        playerFragment.handleIntent(intent);
    }

    /**
     * A Tribe player fragment gets notifyClosed and handles the close itself; with any other
     * fragment, or none yet, back finishes directly.
     */
    @Override
    public void onBackPressed() {
        if (playerFragment != null && playerFragment instanceof TribePlayerFragment) {
            ((TribePlayerFragment) playerFragment).notifyClosed();
        } else {
            finish();
        }
    }

    /**
     * Regular or SSO login with an entitled program plays. Regular login without entitlement
     * closes any existing error screen and opens the off-net one. SSO-only login without
     * entitlement, or no login at all, starts the account flow. A missing commonProgram extra
     * counts as not entitled. For example, an SSO-only user opening an unentitled program goes to
     * AccountActivity, and the follow-up in onResume reruns this check.
     */
    public void checkEntitlementAndPlay() {
        // Clears the stored MSISDN before every check, retries included.
        SecurePrefs.getInstance(this).putString("MSISDN", null);
        BaseProgram program= (BaseProgram) getCommonProgram();
        if (AuthRepository.getInstance().isLoggedIn() || AuthRepository.getInstance().isSsoLoggedIn()) {
            if (program != null && program.isProgramEntitled()) {
                startPlayback();
            } else {
                if(AuthRepository.getInstance().isLoggedIn()) {
                    closeErrorScreen();
                    ErrorActivityXL.start(this, ErrorType.ERROR_OFFNET_PLAYBACK, true, program);
                }else{
                    startAccountFlow();
                }

            }
        } else {
            startAccountFlow();
        }
    }

    /**
     * Package-visible so PlayerActivity$2 can also close an existing ErrorActivityXL.
     */
    final void closeErrorScreen() {
        ErrorActivityXL.closeExisting(this);
    }

    /**
     * Only records that the account setup finished; the follow-up runs in the next onResume.
     */
    @Override
    public void onRefresh() {
        accountSetupDone = true;
    }

    /**
     * Unregisters the server status receiver and removes the handler's pending serverStatusCheck,
     * nulling both; onResume registers a new receiver when the field is null.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (serverDownReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(serverDownReceiver);
            serverDownReceiver = null;
        }
        if (handler != null) {
            handler.removeCallbacks(serverStatusCheck);
            handler = null;
        }
    }

    /**
     * After the account flow, a subscribed user finishes the player, and any other user gets a
     * rerun of the entitlement check. For example, accountSetupDone true with isSubscribed2 false
     * clears the flag and calls onRetry.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (accountSetupDone) {
            if (AuthRepository.getInstance().isSubscribed2()) {
                accountSetupDone = false;
                finish();
            }
        }

        if (accountSetupDone) {
            accountSetupDone = false;
            onRetry();
        } else if (AuthRepository.getInstance().getAuthorizationToken() != null || isTrailer) {
            if(isTrailer){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }else {
                BaseProgram program = (BaseProgram) getCommonProgram();
                if (program != null && program.isProgramEntitled()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }
        }
        // An expired session reopens the account flow, even when a retry was just started above.
        if(AuthRepository.getInstance().isSessionExpired()){
            AccountActivity.setListener(this);
            AccountActivity.start(this);
        }
        // The null check keeps the receiver from being registered twice across resumes.
        if (serverDownReceiver == null) {
            serverDownReceiver = new ServerDownReceiver();
            IntentFilter filters = new IntentFilter("tv.accedo.astro.SERVER_DOWN");
            filters.addAction("tv.accedo.astro.SERVER_ACTIVE");
            LocalBroadcastManager.getInstance(this).registerReceiver(serverDownReceiver, filters);
        }
        startServerStatusCheck();
    }

    /**
     * The result code is chosen from finishRequested, which onFinishRequested sets.
     */
    @Override
    public void finish() {
        instance = null;
        if (finishRequested) {
            setResult(-10);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        super.finish();
    }

    private void startAccountFlow() {
        AuthRepository.getInstance().startWatchFlow();
        AccountActivity.setListener(this);
        AccountActivity.start(this);
    }

    /**
     * Orientation and loader change first. Any exception while building or showing the fragment is
     * logged to Crashlytics with the current screen name, leaving the activity without a fragment.
     */
    final void startPlayback() {
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            loadingBar.setVisibility(View.GONE);
            // Written into the intent extras, so the bundle handed to the fragment factory carries
            // it.
            getIntent().putExtra("needOnnetCheck", resumed);
            if("youtube".equals(assetCategory)){
                playerFragment = YoutubePlayerFragment.createFromBundle(getIntent().getExtras());
            }else {
                playerFragment = TribePlayerFragment.newInstanceFromBundle(getIntent().getExtras());
            }
            // Registering this activity routes the fragment's onFinishRequested, onRetry and
            // onCastStarted calls here.
            playerFragment.setActionListener(this);
            playerFragment.setFullscreen(true);
            showFragment(playerFragment);
        } catch (Exception e) {
            Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
            Crashlytics.logException(e);
        }
    }

    /**
     * A true flag makes finish report -10; false only records the flag and keeps the activity
     * open.
     */
    @Override
    public void onFinishRequested(boolean finishRequested) {
        this.finishRequested = finishRequested;
        if (this.finishRequested) {
            finish();
        }
    }

    @Override
    public void onRetry() {
        checkEntitlementAndPlay();
    }

    @Override
    public void onFullscreenToggled(boolean isFullscreen) {

    }

    @Override
    public void onPlayerReady() {

    }

    @Override
    public void onPlayerClosed() {

    }
    /**
     * Hands the cast item to castManager, then starts casting from the given position narrowed
     * from long to int.
     */
    @Override
    public void onCastStarted(MediaInfo mediaItem,long currentPosition){
        castManager.setCastItem(new CastMediaItem(mediaItem, currentPosition, true , isTrailer, programGuId, assetType));
        // Once the cast session reports its status, playback moves to the expanded cast controls
        RemoteMediaClient.Listener castRemoteMediaClientListener = new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {

                Intent intent = new Intent(PlayerActivity.this, ExpandedControlsActivity.class);
                intent.putExtra("isChromecastForPlayer", true);
                startActivity(intent);
                if(castManager!=null) {
                    castManager.getCastState2();
                }
                finish();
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
        CastManager.getInstance().castVideo(this, (int) currentPosition, mediaItem, true, castRemoteMediaClientListener);

    }

    /**
     * Geo-block path from PlayerActivity$4: tracks the asset fields from the extras when present,
     * then shows the geo-block dialog unless the activity is already finishing; the dialog's
     * button finishes the player.
     */
    final void showSupportError() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String assetType = bundle.getString("assetType");
            String assetName = bundle.getString("assetName");
            String extraProgramId = bundle.getString("extraProgramId");
            String assetGenre = bundle.getString("assetGenre");
            String assetCategory = bundle.getString("assetCategory");
            GtmUtils.trackGeoBlock(assetType, assetName, extraProgramId, assetGenre, assetCategory);
        }

        if (!isFinishing()) {
            DialogHelper.showGeoBlockError(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    /**
     * Reached from PlayerActivity$5 on any failure of the allowed-list check; the dialog's button
     * finishes the player.
     */
    final void showNetworkError() {
        if (this != null) {
            DialogHelper.showErrorDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PlayerActivity.this != null) {
                        PlayerActivity.this.finish();
                    }
                }
            });
        }
    }

    /**
     * Returns null when the commonProgram extra is absent, which the entitlement checks treat as
     * not entitled.
     */
    final CommonProgram getCommonProgram(){
        CommonProgram commonProgram=null;
        if(getIntent().getExtras().getSerializable("commonProgram")!=null){
            commonProgram= (CommonProgram) getIntent().getExtras().getSerializable("commonProgram");
        }
        return commonProgram;
    }
}
