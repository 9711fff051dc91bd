/*
 * Hosts a YouTube video inside a fragment. The PlayerInfo parcelled into its arguments is unpacked
 * into fields when the network helper initialises. Each resume may show a Telkomsel disclaimer
 * dialog, then creates a single YoutubePlayer inside the root layout. The player reports start,
 * stop, resume and completion through a YouTubePlayerListener, which sends GTM events copied from
 * one shared base event and forwards start and completion to an optional PlayerActionListener.
 * Most control and state methods inherited from BasePlayerFragment are left empty or return
 * constants.
 */
package tv.accedo.astro.player;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.analytics.gtm.GtmManager;
import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.common.model.Smil.SmilTextStream;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.utils.AppUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.SecurePrefs;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.Telkomsel.TelkomselManager;
import tv.accedo.astro.service.config.CmsService;

public class YoutubePlayerFragment extends BasePlayerFragment {
    private String videoUrl;
    private AuthorizationToken authorizationToken;

    /**
     * Base event holding asset and device fields; each analytics call copies it with from() and
     * then adds its own category and action.
     */
    private GtmEvent.EventBuilder gtmEvent;
    /**
     * Reset on every start and resume. Stop and completion report the seconds elapsed since it, so
     * a play started at 0 s and stopped at 30 s reports 30.
     */
    private long startTime;
    /**
     * Set just before the player is built; the first-start event reports the seconds since then as
     * buffer duration.
     */
    private long loadStartTime;

    private PlayerActionListener playerActionListener;

    private String contentId;
    private String programId;
    private String programDescription;
    private String extraProgramId;
    private String assetName;
    private String assetCategory;
    private String programGenre;
    private String coverImageUri;
    private String programGenreTags;
    private long programDuration;
    private String programType;
    private boolean needOnnetCheck;
    private Boolean isTrailer;
    private boolean hasContentId;
    private boolean isEmptyContent;

    /**
     * Cached by getPlayerInfo once it has been read from the arguments.
     */
    private PlayerInfo playerInfo = null;
    private boolean hasTrackedStart = false;
    private boolean hasTrackedStop = false;
    private boolean hasTrackedComplete = false;
    private String[] audioLanguages;
    private List<SmilTextStream> textStreams = new ArrayList<>();

    private boolean isPortrait;
    private boolean isForceFullScreen;
    private boolean isFirstLoad = true;


    /**
     * Null until createPlayer succeeds, and only assigned there behind a null check, so each
     * fragment instance builds at most one player.
     */
    private YoutubePlayer youtubePlayer;

    @BindView(R.id.youtube_root)
    FrameLayout root;

    /**
     * Passes the bundle extras to PlayerInfo in the constructor's positional order, so reordering
     * the keys changes which PlayerInfo getter returns each value. A missing baseProgram stays
     * null.
     */
    public static YoutubePlayerFragment createFromBundle(Bundle bundle) {
        BaseProgram baseProgram = null;
        if(bundle.getSerializable("baseProgram") != null)
            baseProgram = (BaseProgram) bundle.getSerializable("baseProgram");
        PlayerInfo tmpPlayerInfo = new PlayerInfo(bundle.getString("uri"), bundle.getString("type"),
                bundle.getString("contentChannelId"), null, bundle.getString("assetType"),
                bundle.getString("assetName"), bundle.getString("extraProgramGuId"), bundle.getString("assetGenre"),
                bundle.getString("assetCategory"), bundle.getBoolean("isTrailer"), bundle.getStringArray("audioLanguages"),
                bundle.getString("coverImageUri"), bundle.getBoolean("needOnnetCheck"), bundle.getBoolean("isPortrait"),
                bundle.getBoolean("isForceFullScreen"), bundle.getString("extraProgramId"), bundle.getString("programDescription"),
                bundle.getLong("programDuration"), bundle.getString("programGenreTags"), baseProgram);

        String seriesId = bundle.getString("extraSeriesId", "");
        boolean isResumable = bundle.getBoolean("fromPlayButton", false);
        // Trailers are never resumable, whatever fromPlayButton says.
        isResumable = tmpPlayerInfo.isTrailer() ? false : isResumable;
        tmpPlayerInfo.setResumable(isResumable);
        tmpPlayerInfo.setAuthToken(seriesId);

        return newInstance(bundle, tmpPlayerInfo);
    }

    /**
     * Wraps the PlayerInfo as the only argument, under the key PlayerInfo. Resumable is true only
     * when the info has no channel type and is not a trailer. The auth token slot carries
     * extraSeriesId, which is null when that extra is absent.
     */
    public static YoutubePlayerFragment newInstance(Bundle bundle, PlayerInfo info) {
        String seriesId = bundle.getString("extraSeriesId");
        boolean isPortrait = info.getChannelType() == null;
        boolean isResumable = isPortrait;
        isResumable = info.isTrailer() ? false : isResumable;

        Bundle bundle1 = new Bundle();

        info.setResumable(isResumable);
        info.setAuthToken(seriesId);

        bundle1.putParcelable("PlayerInfo", info);
        YoutubePlayerFragment playerFragment = new YoutubePlayerFragment();
        playerFragment.setArguments(bundle1);
        return playerFragment;
    }
    @Override
    protected void injectDependencies() {
        BaseApplication.getInstance().getAppComponent().inject(this);
    }

    @Override
    protected void initNetworkHelper(Bundle savedInstanceState) {
        super.initNetworkHelper(savedInstanceState);

        // The order matters because initGtmEvent and loadPlayerInfo both read playerInfo. Without
        // a PlayerInfo both are skipped, which leaves gtmEvent and videoUrl null.
        context = getActivity();
        playerInfo = getPlayerInfo();
        authorizationToken = AuthRepository.getInstance().getAuthorizationToken();

        if (playerInfo!=null) {
            initGtmEvent();
            loadPlayerInfo();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_youtube_player;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but createPlayerIfNeeded means only the first successful creation
        // builds a player.
        checkDisclaimer();


    }

    private void checkDisclaimer() {
        // The disclaimer appears only on Telkomsel with VideoMax while the preference flag is
        // still enabled. Pressing OK clears the flag, so later resumes start playback directly.
        // Every other path starts playback at once.
        if (TelkomselManager.getInstance().isOnTelkomsel() && TelkomselManager.getInstance().isOnVideoMax()) {
            if (SecurePrefs.getInstance(getContext()).isEnabled()) {
                DialogHelper.showMessageDialogWithAction(CmsService.getInstance().getString(context.getString(R.string.youtubeDisclaimerTitle)),
                        CmsService.getInstance().getString(context.getString(R.string.youtubeDisclaimerDescription)),
                        CmsService.getInstance().getString(context.getString(R.string.txtOk)), view -> {

                            SecurePrefs.getInstance(getContext()).setEnabled(false);
                            startPlayback();
                        });
            } else {
                startPlayback();
            }
        } else {
            startPlayback();
        }
    }


    private void startPlayback() {
          createPlayerIfNeeded();
    }

    private void createPlayerIfNeeded() {
        if (youtubePlayer == null) {
            createPlayer();
        }
    }

    private void createPlayer() {
        // getChildFragmentManager needs an attached fragment, and the dialog callback can run
        // later. When detached, this returns early, youtubePlayer stays null, and a later resume
        // tries again.
        if (!isAdded()) {
            return;
        }

        loadStartTime = Calendar.getInstance().getTimeInMillis();
        youtubePlayer = new YoutubePlayer(context, getChildFragmentManager(), root, videoUrl);
        youtubePlayer.setPlayerListener(createPlayerListener());
    }

    @Override
    public String getDomain() {
        return "";
    }

    /**
     * Returns the cached info or reads it from the arguments. Any exception while unparcelling is
     * swallowed, and the cached value, possibly null, is returned.
     */
    private PlayerInfo getPlayerInfo() {
        try {
            if (playerInfo != null) {
                return playerInfo;
            }

            Bundle bundle = getArguments();
            if (bundle != null) {
                playerInfo = bundle.getParcelable("PlayerInfo");
            }
        } catch (Exception ignored) {
        }
        return playerInfo;
    }

    /**
     * Copies PlayerInfo getters into fields whose names do not match them: videoUrl, the id handed
     * to YoutubePlayer, comes from getContentId, and contentId comes from getDrmKey. Requires a
     * non-null playerInfo.
     */
    private void loadPlayerInfo() {
        videoUrl = playerInfo.getContentId();
        contentId = playerInfo.getDrmKey();
        programId = playerInfo.getSource();
        programDescription = playerInfo.getAssetName();
        extraProgramId = playerInfo.getProgramGuid();
        assetName = playerInfo.getProgramId();
        assetCategory = playerInfo.getGenre();
        programGenre = playerInfo.getCategory();
        isTrailer = playerInfo.isTrailer();
        hasContentId = contentId!= null && contentId.length() > 0;
        audioLanguages = playerInfo.getUrls();
        isPortrait = playerInfo.isResumable();
        isForceFullScreen = playerInfo.isOffline();
        coverImageUri = playerInfo.getCoverImageUri();
        programGenreTags = playerInfo.getDescription();
        programDuration = playerInfo.getDuration();
        programType = playerInfo.getGenreTags();
        needOnnetCheck = playerInfo.isAutoPlay();

        // Example: an empty drm key with isOffline false gives isEmptyContent true; isOffline true
        // forces it false whatever the key holds.
        isEmptyContent = contentId == null || contentId.length() == 0;

        if(isForceFullScreen){
            isEmptyContent = false;
        }
        needOnnetCheck = playerInfo.isAutoPlay();
    }

    public void setPlayerActionListener(PlayerActionListener playerActionListener) {
        this.playerActionListener = playerActionListener;
    }


    private void initGtmEvent() {
        String android_id = Settings.Secure.getString(com.facebook.FacebookSdk.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Field mapping differs from the names: channelId takes getDrmKey and assetId takes
        // getProgramId. The device id set here travels with every event copied from this builder.
        gtmEvent = new GtmEvent.EventBuilder()
                .userAction()
                .screenName(GtmManager.getInstance().getScreenName())
                .eventLabel(getPlayerInfo().getAssetName())
                .assetName(getPlayerInfo().getAssetName())
                .assetType(getPlayerInfo().getSource())
                .assetCategory(getPlayerInfo().getCategory())
                .assetGenre(getPlayerInfo().getGenre())
                .contentType("Video")
                .channelId(getPlayerInfo().getDrmKey())
                .assetId(getPlayerInfo().getProgramId())
                .appDeviceId(android_id);
    }

    /*Youtube player listener*/
    private YouTubePlayerListener createPlayerListener() {
        // The action listener hears about start through onPlayerReady and about completion through
        // onPlayerClosed. Stop and resume go to analytics only.
        return new YouTubePlayerListener() {
            // Analytics are sent before the action listener is told, within the same callback.
            @Override
            public void onVideoStarted() {
                onPlayStarted();
                if (playerActionListener != null) {
                    playerActionListener.onPlayerReady();
                }
            }

            @Override
            public void onVideoStopped() {
                onPlayStopped();
            }

            @Override
            public void onVideoResumed() {
                onPlayResumed();
            }

            @Override
            public void onVideoCompleted() {
                onPlayCompleted();
                if (playerActionListener != null) {
                    playerActionListener.onPlayerClosed();
                }
            }

        };
    }

    public interface YouTubePlayerListener {
        /*Start playing video*/
        void onVideoStarted();
        /*Video stop*/
        void onVideoStopped();
        /*Resume video*/
        void onVideoResumed();
        /*Video playback finish*/
        void onVideoCompleted();
    }

    /**
     * Sends two events per start: a Video Play action, then a Video First Start marked as viewed,
     * carrying the seconds since loadStartTime as buffer duration.
     */
    private void onPlayStarted(){
        startTime = Calendar.getInstance().getTimeInMillis();
        GtmEvent.builder().from(gtmEvent).eventCategory("Video Action").eventAction("Video Play").send();
        GtmEvent.builder().from(gtmEvent).eventAction("Video First Start").markVideoViewed().bufferDuration(AppUtils.secondsSince(loadStartTime)).send();
    }

    /**
     * Progress covers only the span since the last start or resume, because both of those reset
     * startTime.
     */
    private void onPlayStopped(){
        GtmEvent.builder().from(gtmEvent).eventCategory("Video Action").eventAction("Video Stop").send();
        GtmUtils.trackVideoProgress(gtmEvent ,AppUtils.secondsSince(startTime), "Video Stop");
    }

    /**
     * Resetting startTime here keeps the next stop or completion from counting time spent paused.
     */
    private void onPlayResumed(){
        startTime = Calendar.getInstance().getTimeInMillis();
        GtmEvent.builder().from(gtmEvent).eventCategory("Video Action").eventAction("Video Resume").send();
                    GtmUtils.trackVideoResume(gtmEvent);
    }

    private void onPlayCompleted(){
        GtmEvent.builder().from(gtmEvent).eventCategory("Video Action").eventAction("Video Complete").send();
        GtmUtils.trackVideoProgress(gtmEvent ,AppUtils.secondsSince(startTime), "Video Complete");
    }

    private static class PlayerException extends RuntimeException {
        private static final long serialVersionUID = 5452521294787442147L;

        public PlayerException() {
            super();
        }
    }


    /**
     * The control methods inherited from BasePlayerFragment do nothing here, so pause, stop or
     * fullscreen requests sent to this fragment have no effect on playback.
     */
    @Override
    public void showControls() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void setPlayStartTime(long timeMs) {

    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void logVideoEvent(String eventName, long playerTime) {

    }

    /**
     * Ignores its argument; playback callbacks notify only the listener stored by
     * setPlayerActionListener.
     */
    @Override
    public void setActionListener(PlayerActionListener actionListener) {

    }

    @Override
    public void setErrorListener(PlayerErrorListener errorListener) {

    }

    @Override
    public void hideControls() {

    }

    /**
     * Always false, whatever the YouTube player is doing.
     */
    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public boolean isCasting() {
        return false;
    }

    @Override
    public void setFirstPrepare(boolean firstPrepare) {

    }

    @Override
    public void trackAdResumeOrPause(boolean resumed) {

    }

    @Override
    public void setFullscreen(boolean fullscreen) {

    }

    /**
     * Always zero; the startTime field used for analytics is not returned here.
     */
    @Override
    public long getPlayStartTime() {
        return 0;
    }


}
