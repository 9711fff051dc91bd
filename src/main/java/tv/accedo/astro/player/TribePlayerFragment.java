/*
 * Hosts one video playback session inside a fragment. It reads a PlayerInfo from its arguments and
 * resolves a content id, either directly, from the latest episode of a series or from a fetched
 * program. It then builds a SMIL request URL, downloads and parses the SMIL file over HTTP, builds
 * an ad cue-point schedule and configures the ITribePlayer with the manifest, subtitles and start
 * position. onResume drives this load through createOrBindPlayer and loadVideo, and onPause undoes
 * it through releasePlayer, which stores the watch position, releases the concurrency lock and
 * cancels every pending subscription. While content plays, a Timer renews the concurrency lock
 * kept in the shared smilFile, and player callbacks feed GTM, Facebook, CleverTap and Conviva
 * analytics plus an optional stats panel. When a Cast session is connected or already playing this
 * asset, the content goes to the receiver and a blocker overlay covers the local player instead.
 */
package tv.accedo.astro.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.conviva.api.Client;
import com.conviva.api.ContentMetadata;
import com.conviva.api.ConvivaException;
import com.conviva.api.SystemSettings;
import com.conviva.api.player.PlayerStateManager;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.tribe.mytribe.R;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import my.com.fendavel.videoplayer.model.VisualQuality;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

import tv.accedo.astro.analytics.clevertap.CleverTapEvents;
import tv.accedo.astro.analytics.facebook.FacebookEvents;
import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.analytics.gtm.GtmManager;
import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.chromecast.CastManager;
import tv.accedo.astro.chromecast.CastMediaItem;
import tv.accedo.astro.chromecast.ChromeCastBlockerOverlayFragment;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.error.ConcurrencyException;
import tv.accedo.astro.common.error.ErrorActivity;
import tv.accedo.astro.common.error.PlayerErrorActivity;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.common.model.Smil.SmilFile;
import tv.accedo.astro.common.model.Tribe.AuthenticationToken;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.adsConfiguration.AdsConfiguration;
import tv.accedo.astro.common.model.appgrid.CMS.ContentTierEntry;
import tv.accedo.astro.common.model.appgrid.CMS.CustomConfig;
import tv.accedo.astro.common.model.clevertap.MediaEvent;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.Episode;
import tv.accedo.astro.common.model.programs.Media;
import tv.accedo.astro.common.model.userlist.UserListItem;
import tv.accedo.astro.common.scheduler.SchedulerProvider;
import tv.accedo.astro.common.utils.AppUtils;
import tv.accedo.astro.common.utils.DeviceIdGenerator;
import tv.accedo.astro.common.utils.PlaybackUtils;
import tv.accedo.astro.common.utils.SecurePrefs;
import tv.accedo.astro.config.LanguageManager;
import tv.accedo.astro.network.HttpClientFactory;
import tv.accedo.astro.network.api.QueryService;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.network.request.LogData;
import tv.accedo.astro.player.scalablevideoview.PlayerException;
import tv.accedo.astro.player.utility.Util;
import tv.accedo.astro.repository.AppLinkRepository;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.BookmarkRepository;
import tv.accedo.astro.repository.ThePlatformRepository;
import tv.accedo.astro.repository.LogRepository2;
import tv.accedo.astro.service.AppEnvManager;
import tv.accedo.astro.service.Telkomsel.TelkomselManager;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;
import tv.accedo.astro.share.ShareContent;
import tv.accedo.astro.share.ShareUtils;

/**
 * Implements TribePlayerListener so that the player created in createOrBindPlayer reports play,
 * pause, progress, ad and quartile events back here; the listener is registered once, when the
 * player is first constructed.
 */
public class TribePlayerFragment extends BasePlayerFragment implements TribePlayerListener {

  /**
   * Root layout handed to the TribePlayer constructor; the Cast overlay container is also added to
   * and removed from this view.
   */
  @BindView(R.id.rl_ftp_main)
  RelativeLayout rlMain;
  /**
   * Debug statistics panel, shown only when the secure preference "videoPlayerStats" is true; the
   * text views below are its lines and are rewritten by the player callbacks.
   */
  @BindView(R.id.ll_ftp_video_player_stats)
  LinearLayout llVideoPlayerStats;
  @BindView(R.id.tv_ftp_paused)
  TextView tvPaused;
  @BindView(R.id.tv_ftp_content_name)
  TextView tvContentName;
  @BindView(R.id.tv_ftp_content_id)
  TextView tvContentId;
  @BindView(R.id.tv_ftp_manifest_url)
  TextView tvManifestUrl;
  @BindView(R.id.tv_ftp_elapsed_time)
  TextView tvElapsedTime;
  @BindView(R.id.tv_ftp_audio)
  TextView tvAudio;
  @BindView(R.id.tv_ftp_subtitle)
  TextView tvSubtitle;
  @BindView(R.id.tv_ftp_video_bitrate)
  TextView tvVideoBitrate;
  @BindView(R.id.tv_ftp_video_size)
  TextView tvVideoSize;
  @BindView(R.id.tv_ftp_player_state)
  TextView tvPlayerState;
  /**
   * Shown by onAdCountdown only while no ad break is playing and hidden again by
   * onAdCountdownEnded.
   */
  @BindView(R.id.tv_ftp_ad_countdown_timer)
  TextView tvAdCountdownTimer;

  private final int requestCodeFirst = 123456;
  private final int requestCodeSecond = 654321;
  /**
   * Used both as the view id of the overlay container and as the container id in the fragment
   * transaction, so the transaction can find the container that was just added to rlMain.
   */
  private final int overlayViewId = 123321;

  /**
   * Wall-clock milliseconds of the latest play or resume; AppUtils.secondsSince(playStartTime)
   * turns it into the watch duration sent with stop and complete events.
   */
  private long playStartTime = 0;
  /**
   * Zero until the first onAdEnded; once set, onPlay measures the buffer duration from the end of
   * the ad instead of from resumeTimestamp.
   */
  private long adCompletedTime = 0;
  /**
   * Start position in player milliseconds: loaded from the bookmark description, handed to the
   * player once per load and written back by releasePlayer before the player is destroyed.
   */
  private long resumePosition = 0L;
  private boolean startedPlayback = false;
  /**
   * Guards the completion analytics in onContentComplete so they are sent at most once for the
   * life of this fragment; nothing resets it.
   */
  private boolean firstPlay = true;
  /**
   * Set in onPause when the player was playing and consumed by onStop to send a single stop event;
   * onContentComplete clears it so finished content does not also log a stop.
   */
  private boolean wasPlayingOnPause;
  /**
   * Cache filled lazily by getPlayerInfo and replaced by applyProgram. Several callbacks read this
   * field directly, so they rely on getPlayerInfo having already run, which the setup steps in
   * initNetworkHelper ensure.
   */
  private PlayerInfo playerInfo = null;

  /**
   * Filled by injectDependencies; the Lazy providers below create their service on the first get()
   * call.
   */
  protected SchedulerProvider schedulerProvider;

  protected dagger.Lazy<QueryService> queryProvider;

  protected dagger.Lazy<UserListItemService> userListServiceProvider;

  protected dagger.Lazy<LogRepository2> logRepositoryProvider;

  /**
   * Each load-related subscription is kept so releasePlayer can cancel it and set it to null;
   * tokenSubscription is also cancelled in onPause.
   */
  private Subscription programSubscription;
  private Subscription userListSubscription;
  private Subscription episodeSubscription;
  private Subscription loadSubscription;
  private Subscription tokenSubscription;
  protected dagger.Lazy<LocalizedStringProvider> localizedStringProvider;

  /**
   * Null until createOrBindPlayer first runs, then reused across reloads; almost every method
   * checks it for null before use.
   */
  ITribePlayer player;

  /**
   * Captured once in initNetworkHelper; its token goes into the SMIL URL and into every
   * concurrency request, and loadVideo refuses to start for non-trailers while it is null.
   */
  private AuthorizationToken authorizationToken;
  /**
   * One of 0 to 3, as chosen by resolveStreamType.
   */
  private int streamType;
  /**
   * Set from the parsed SMIL video source in loadVideo's onNext, before startPlayerPreparation;
   * buildContentMetadata and setSource call toString on it, so they run only after that
   * assignment.
   */
  private Uri manifestUri;
  /**
   * Written by fetchSmil on the HTTP callback thread before the pipeline continues; the lock
   * timer, Cast code and error handling read it, and successful "update" lock responses overwrite
   * its lock id, lock and sequence token in place.
   */
  private SmilFile smilFile;
  /**
   * Ad cue points as pairs of ad tag URL and start offset in milliseconds, passed straight to
   * player.setCuePoints.
   */
  private List<Pair<String, Long>> adBreaks;
  private String adId = "";
  /**
   * Set by setSkipAds; loadVideo then uses an empty schedule, which also makes hasAds false.
   */
  private boolean adsSkipped = false;
  /**
   * Last path segment of the content id, for example "a/b/xyz" gives "xyz"; an id without a slash
   * leaves the previous value in place.
   */
  private String smilFileName = "";
  /**
   * Template copied into most GTM events; loadVideo replaces it with
   * GtmUtils.programUserActionBuilder once a program or episode has been fetched.
   */
  private GtmEvent.EventBuilder gtmEventData;
  private String gtmCampaign;
  /**
   * True when the ad schedule is non-empty. It makes attachConvivaListener skip attaching the
   * player at session start, so that onAdEnded attaches it after the first ad.
   */
  private boolean hasAds;

  /**
   * Used only for the SMIL download; concurrency requests go through a separate client with
   * 20-second timeouts.
   */
  private final OkHttpClient httpClient = HttpClientFactory.buildClient();
  /**
   * Created with the no-argument constructor, so it posts to the looper of the thread that
   * constructed the fragment; the lock timer task hands its work over through it.
   */
  private final Handler mainHandler = new Handler();

  private Timer lockTimer;
  private TimerTask lockTimerTask;
  /**
   * Built lazily on the first concurrency request; its dispatcher is cancelled before each new
   * request so only the latest lock call stays queued or running.
   */
  private OkHttpClient concurrencyHttpClient;

  /**
   * Bandwidth sampling runs around each concurrency request, and the listener, registered in
   * onResume and removed in onPause, copies the measured quality into the shared LogData and
   * Crashlytics.
   */
  private ConnectionClassManager connectionClassManager;
  private DeviceBandwidthSampler connectionClassMonitor;
  private ConnectionChangedListener connectionChangedListener;

  /**
   * Payload for the CleverTap "Media - Started" and "Media - Completed" events, filled in
   * setupAnalytics.
   */
  private MediaEvent mediaEvent;
  private boolean needsResumeEvent;
  /**
   * Id returned by convivaClient.createSession; endConvivaSession ends it unless it holds -2.
   */
  private int convivaSessionId;

  private Client convivaClient;
  TribePlayerConvivaListener convivaListener;
  /**
   * Obtained from the Conviva client in attachConvivaListener, attached to the session either at
   * once or after the first ad, and released in releaseConvivaListener.
   */
  private PlayerStateManager convivaPlayerStateManager;
  private ContentMetadata convivaContentMetadata;

  private CastContext castContext;
  private CastSession castSession;
  private SessionManagerListener<CastSession> sessionListener;
  private CastStateListener castStateListener;
  /**
   * Written by the Cast state listener: true whenever any Cast state other than
   * NO_DEVICES_AVAILABLE is reported.
   */
  private boolean castConnected = false;
  /**
   * True until the first local prepare. While true and a Cast device is connected,
   * startPlayerPreparation casts instead of playing locally; setFirstPrepare lets the host set it
   * again.
   */
  private boolean firstPrepare = true;

  /**
   * The overlay fragment and its container are created together by showChromeCastOverlay and
   * removed and nulled together by hideChromeCastOverlay, so both are null or both are set.
   */
  ChromeCastBlockerOverlayFragment castBlockerOverlay;
  FrameLayout castOverlayContainer;
  private boolean fullscreen;
  /**
   * Bookmark entry id found by fetchUserListItem and passed to saveProgress; it stays null when no
   * entry exists.
   */
  private String contentItemId;

  private long sessionStartTime;
  private long adStartedTime;

  /**
   * Wall-clock time of the last onResume, used to log the time until the first frame and as the
   * default start of the buffer measurement in onPlay.
   */
  private long resumeTimestamp = 0L;

  /**
   * Set by requestRestart; the next onResume then asks actionListener.onRetry to rebuild playback
   * instead of reloading here, and clears the flag.
   */
  private boolean needsPlayerRestart;
  /**
   * Set to getActivity() in initNetworkHelper; handleIntent, onClose and the error screens cast it
   * to Activity.
   */
  private Context context;
  private PlayerActionListener actionListener;
  private PlayerErrorListener errorListener;

  // Ads configuration
  private boolean showPreRoll;
  private boolean showPreRollLinear;
  private boolean showMidRoll;
  private boolean showPostRoll;
  /**
   * Stored in seconds: loadAdsConfig multiplies the configured minutes by 60, so a value of 10
   * becomes 600.
   */
  private long midRollFrequency;

  /**
   * Builds the PlayerInfo from launch extras, filling a missing baseProgram with null. The extra
   * "extraSeriesId" is stored through setAuthToken, and loadVideo later passes it to fetchEpisode
   * when the info has no content id; newInstance then sets resumable and authToken again from the
   * same bundle.
   */
  public static TribePlayerFragment newInstanceFromBundle(Bundle bundle) {
    PlayerInfo pi = null;

    BaseProgram baseProgram = null;
    if (bundle.getSerializable("baseProgram") != null) {
      baseProgram = (BaseProgram) bundle.getSerializable("baseProgram");
    }

    pi = new PlayerInfo(bundle.getString("uri"),
        bundle.getString("type"),
        bundle.getString("contentChannelId"),
        null,
        bundle.getString("assetType"),
        bundle.getString("assetName"),
        bundle.getString("extraProgramGuId"),
        bundle.getString("assetGenre"),
        bundle.getString("assetCategory"),
        bundle.getBoolean("isTrailer"),
        bundle.getStringArray("audioLanguages"),
        bundle.getString("coverImageUri"),
        bundle.getBoolean("needOnnetCheck"),
        bundle.getBoolean("isPortrait"),
        bundle.getBoolean("isForceFullScreen"),
        bundle.getString("extraProgramId"),
        bundle.getString("programDescription"),
        bundle.getLong("programDuration"),
        bundle.getString("programGenreTags"),
        baseProgram);

    final String seriesId = bundle.getString("extraSeriesId", "");
    boolean shouldAutoPlay = bundle.getBoolean("fromPlayButton", false);
    pi.setResumable(pi.isTrailer() ? false : shouldAutoPlay);
    pi.setAuthToken(seriesId);

    AuthRepository.getInstance().getMatchingSubscription();

    return newInstance(bundle, pi);
  }


  /**
   * Wraps the PlayerInfo under the "PlayerInfo" key that getPlayerInfo reads. Resumable is true
   * only when there is no channel type and the item is not a trailer: a trailer gives false, an
   * info with a channel type gives false, and a plain VOD with a null channel type gives true.
   */
  public static TribePlayerFragment newInstance(Bundle orig, PlayerInfo parsed) {

    final String smilUrl = orig.getString("extraSeriesId");
    boolean autoPlay = (parsed.getChannelType() == null);

    autoPlay = parsed.isTrailer() ? false : autoPlay;

    Bundle args = new Bundle();
    parsed.setResumable(autoPlay);
    parsed.setAuthToken(smilUrl);

    args.putParcelable("PlayerInfo", parsed);

    TribePlayerFragment f = new TribePlayerFragment();
    f.setArguments(args);
    return f;
  }

  private void setAdsConfig(boolean showPreRoll, boolean showPreRollLinear, boolean showMidRoll, boolean showPostRoll,
                            long midRollFrequency) {
    this.showPreRoll = showPreRoll;
    this.showPreRollLinear = showPreRollLinear;
    this.showMidRoll = showMidRoll;
    this.showPostRoll = showPostRoll;
    this.midRollFrequency = midRollFrequency;
  }

  /**
   * Offsets are in milliseconds, with durations in seconds. Live content, detected by a DRM key,
   * gets at most a linear preroll. VOD gets a preroll at 0, a midroll at each multiple of
   * midRollFrequency strictly below the duration, and a postroll two seconds before the end. For a
   * 1500 s program with frequency 600, the midrolls fall at 600000 and 1200000 and the postroll at
   * 1498000. A duration of 0 puts the postroll at 0. The midroll loop ends only when
   * midRollFrequency is positive.
   */
  private List<Pair<String, Long>> buildAdSchedule() {
    List<Pair<String, Long>> schedule = new ArrayList<>();

    if (getPlayerInfo().hasDrmKey()) {
      if (showPreRollLinear) {
        schedule.add(new Pair<>(buildAdUrl("preroll"), 0L));
      }
    } else {
      if (showPreRoll) {
        schedule.add(new Pair<>(buildAdUrl("preroll"), 0L));
      }

      if (showMidRoll) {
        long start = midRollFrequency;

        while (start < getPlayerInfo().getDuration()) {
          schedule.add(new Pair<>(buildAdUrl("midroll"), start * 1000));
          start += midRollFrequency;
        }
      }

      if (showPostRoll) {
        long adOverlay = 2; // overlaying ads with remaining two seconds
        long start = getPlayerInfo().getDuration();
        if (start > 0) {
          start -= adOverlay;
        }
        schedule.add(new Pair<>(buildAdUrl("postroll"), start * 1000));
      }
    }

    return schedule;
  }

  /**
   * Picks the high ads tier, then the mid tier when isOnVideoMax is true, then the low tier for
   * subscribed users, so a subscription wins over the other checks. When ads are disabled for this
   * context it returns early and every ad flag keeps its default false, which gives an empty
   * schedule.
   */
  private void loadAdsConfig() {
    if (context != null && !PlaybackUtils.shouldShowAd(context)) {
      return;
    }
    CustomConfig cmsConfig = AppConfig.getInstance().getCustomConfig();
    AdsConfiguration adsConfig = cmsConfig.getHighAdsConfiguration();
    if (TelkomselManager.getInstance().isOnVideoMax()) {
      adsConfig = cmsConfig.getMidAdsConfiguration();
    }
    if (AuthRepository.getInstance().getAuthorizationToken().isTribeUserSubscribed()) {
      adsConfig = cmsConfig.getLowAdsConfiguration();
    }
    setAdsConfig(adsConfig.isShowPreRoll(),
        adsConfig.isShowPreRollLinear(),
        adsConfig.isShowMidRoll(),
        adsConfig.isShowPostRoll(),
        adsConfig.getMidRollFrequency() * 60 /* to seconds */);
  }


  /**
   * Builds the shared GTM event template from PlayerInfo, using the device's ANDROID_ID as the
   * device id and the DRM key as the channel id, and prepares the CleverTap media event.
   */
  private void setupAnalytics() {
    final String androidId = Settings.Secure
        .getString(FacebookSdk.getApplicationContext().getContentResolver(),
            Settings.Secure.ANDROID_ID);

    // Setup GTM event data
    gtmEventData = new GtmEvent.EventBuilder()
        .userAction()
        .eventLabel(getPlayerInfo().getAssetName())
        .assetName(getPlayerInfo().getAssetName())
        .assetType(getPlayerInfo().getSource())
        .assetCategory(getPlayerInfo().getCategory())
        .assetGenre(getPlayerInfo().getGenre())
        .contentType("Video")
        .channelId(getPlayerInfo().getDrmKey())
        .assetGuid(getPlayerInfo().getProgramGuid())
        .assetId(getPlayerInfo().getProgramId())
        .appDeviceId(androidId)
        .assetLanguage(getPlayerInfo().getLanguage());

    // Screen name captured once here; stop and ad events reuse it as their screen name or
    // campaign.
    gtmCampaign = GtmManager.getInstance().getScreenName();

    // A pending play event is logged with time -1. logVideoEvent ignores -1 only for stop events.
    if (FacebookEvents.pendingVideoPlayed) {
      logVideoEvent("Video Played", -1);
      GtmEvent.builder().from(gtmEventData).eventCategory("Video Action").eventAction("Video Play").send();
    }

    // Created here so that onPlay and onContentComplete, which check it for null, can send
    // CleverTap events.
    mediaEvent = new MediaEvent();
    mediaEvent.setName(getPlayerInfo().getAssetName());
    mediaEvent.setProgramType(getPlayerInfo().getSource());
    mediaEvent.setGuid(getPlayerInfo().getProgramGuid());
    mediaEvent.setGenre(getPlayerInfo().getGenre());
    mediaEvent.setCategory(getPlayerInfo().getCategory());
    mediaEvent.setLanguage(getPlayerInfo().getLanguage());
  }

  /**
   * Fills the shared LogData singleton and mirrors it into Crashlytics keys. Network speed starts
   * as "UNKNOWN" until the bandwidth listener reports a class, and the manifest URL stays empty
   * until loadVideo fills it; onDestroy clears these video fields again.
   */
  private void setupCrashlyticsLogging() {
    final LogData logData = GtmManager.getInstance().getLogData();

    logData.setAssetId(getPlayerInfo().getProgramId());
    logData.setAssetName(getPlayerInfo().getAssetName());
    logData.setProgramId(getPlayerInfo().getProgramGuid());
    logData.setLive(getPlayerInfo().hasDrmKey());
    logData.setNetworkType(AppUtils.getNetworkType(context).toString());
    logData.setNetworkSpeed("UNKNOWN");
    logData.setManifestUrl("");

    Crashlytics.setString("Asset Id", logData.getAssetId());
    Crashlytics.setString("Asset Name", logData.getAssetName());
    Crashlytics.setString("Program Id", logData.getProgramId());
    Crashlytics.setString("Is Live", logData.isLive() ? "True" : "False");
    Crashlytics.setString("Network Type", logData.getNetworkType());
    Crashlytics.setString("Network Speed", logData.getNetworkSpeed());
  }

  /**
   * The state listener is removed before it is added so that a repeated call does not register it
   * twice. The second block grabs any existing session so that loadVideo can tell whether this
   * asset is already playing on a receiver. Any exception is swallowed, so Cast simply stays
   * inactive.
   */
  private void initCast(Bundle savedInstanceState) {
    logEvent("initCast");
    try {
      if (CastManager.isPlayServicesAvailable(context)) {
        castContext = CastContext.getSharedInstance(context);
        castStateListener = new CastStateListener() {
          @Override
          public void onCastStateChanged(int state) {
            logMessage("onCastStateChanged", CastState.toString(state));
            CastManager.getInstance().onCastStateChanged(state);
            if (player != null) {
              castConnected = state != CastState.NO_DEVICES_AVAILABLE;
              if (state == CastState.NO_DEVICES_AVAILABLE) {
                player.hideCastButton();
              } else {
                player.showCastButton();
              }
            }
          }
        };
        castContext.removeCastStateListener(castStateListener);
        castContext.addCastStateListener(castStateListener);
      }
      if (CastManager.isPlayServicesAvailable(context)) {
        setupCastListener();
        castContext = CastContext.getSharedInstance(context);
        if ((castContext != null) && (castContext.getSessionManager() != null)) {
          castSession = castContext.getSessionManager()
              .getCurrentCastSession();
        }

        refreshChromeCastButton();
        hideChromeCastOverlay();
      }
    } catch (Exception e) {
    }
  }

  /**
   * For live content the DRM key replaces the asset name as the displayed content name.
   */
  private void updateStatsPanel() {
    boolean showStats = SecurePrefs.getInstance(context).getBoolean("videoPlayerStats");
    llVideoPlayerStats.setVisibility(showStats ? View.VISIBLE : View.GONE);
    PlayerInfo playerInfo = getPlayerInfo();
    tvContentId.setText("Id: " + playerInfo.getProgramGuid());
    String contentName = playerInfo.getAssetName();
    if (playerInfo.hasDrmKey()) {
      contentName = playerInfo.getDrmKey();
    }
    tvContentName.setText("Content: " + contentName);
  }

  @Override
  protected void injectDependencies() {
    BaseApplication.getInstance().getAppComponent().inject(this);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_tribe_player;
  }

  /**
   * Runs the setup steps in dependency order: context first, because most later steps read it,
   * then the auth token, stats panel, analytics, Crashlytics keys, Cast, Conviva client and ad
   * tier. onPause and onResume dereference connectionClassManager, so this method must have run
   * before them.
   */
  @Override
  protected void initNetworkHelper(Bundle savedInstanceState) {
    super.initNetworkHelper(savedInstanceState);
    context = getActivity();
    authorizationToken = AuthRepository.getInstance().getAuthorizationToken();
    updateStatsPanel();
    setupAnalytics();
    setupCrashlyticsLogging();
    initCast(savedInstanceState);
    setupConvivaClient(context);
    loadAdsConfig();
    sessionStartTime = Calendar.getInstance().getTimeInMillis();
    connectionClassManager = ConnectionClassManager.getInstance();
    connectionClassMonitor = DeviceBandwidthSampler.getInstance();
    connectionChangedListener = new ConnectionChangedListener();
  }

  /**
   * Records whether the player was playing before releasePlayer destroys it, then releases
   * playback, which saves the position and unlocks, and detaches the Cast listeners that onResume
   * re-adds.
   */
  @Override
  public void onPause() {
    logEvent("onPause");
    connectionClassManager.remove(connectionChangedListener);

    if (player != null && player.isPlaying()) {
      wasPlayingOnPause = true;
    }

    if (tokenSubscription != null && !tokenSubscription.isUnsubscribed()) {
      tokenSubscription.unsubscribe();
    }

    if (player != null) {
      player.onPause();
    }
    releasePlayer();
    if (CastManager.isPlayServicesAvailable(context)) {
      if (castContext != null) {
        castContext.removeCastStateListener(castStateListener);
      }
      try {
        if ((castContext != null) && (castContext.getSessionManager() != null) && (sessionListener != null)) {
          castContext.getSessionManager()
              .removeSessionManagerListener(sessionListener, CastSession.class);
        }
      } catch (Exception e) {
      }
    }

    super.onPause();
  }

  /**
   * Either lets the host rebuild playback after requestRestart, or hides any stale Cast overlay,
   * creates or rebinds the player with the saved resumePosition and starts a fresh load; loadVideo
   * may show the overlay again when this asset is already on a receiver.
   */
  @Override
  public void onResume() {
    super.onResume();
    logEvent("onResume");

    resumeTimestamp = System.currentTimeMillis();

    // Only when no session start has been recorded: it records one, sends a "Video Resume" event
    // and marks a resume event as pending.
    if (sessionStartTime == 0) {
      sessionStartTime = Calendar.getInstance().getTimeInMillis();
      GtmEvent.builder().from(gtmEventData).eventCategory("Video Action").eventAction("Video Resume").send();
      needsResumeEvent = true;
    }

    if (CastManager.isPlayServicesAvailable(context)) {
      if (castContext != null) {
        castContext.addCastStateListener(castStateListener);
      }
      try {
        if ((castContext != null) && (castContext.getSessionManager() != null) && (sessionListener != null)) {
          castContext.getSessionManager()
              .addSessionManagerListener(sessionListener, CastSession.class);
        }
      } catch (Exception e) {
      }
    }

    if (needsPlayerRestart) {
      if (actionListener != null) {
        actionListener.onRetry();
      } else {
        handleError(new PlayerException("missing Activity"));
      }
      needsPlayerRestart = false;
    } else {
      hideChromeCastOverlay();
      createOrBindPlayer();
      loadVideo();
    }
    if (player != null) {
      player.onResume();
    }

    connectionClassManager.register(connectionChangedListener);
  }

  /**
   * Clears the video fields of the shared LogData so the next player starts from an empty record.
   */
  @Override
  public void onDestroy() {
    logEvent("onDestroy");
    if (player != null) {
      player.onDestroy();
    }

    GtmManager.getInstance()
        .getLogData()
        .clearVideoData();
    super.onDestroy();
  }

  /**
   * Sends one stop event only when onPause saw the player playing and isLoading is false. The
   * watch time is the seconds since playStartTime, and logVideoEvent then sets playStartTime to
   * -1.
   */
  @Override
  public void onStop() {
    super.onStop();

    if (player != null) {
      player.onStop();
    }

    if (!isLoading() && wasPlayingOnPause) {
      wasPlayingOnPause = false;
      GtmEvent.builder().from(gtmEventData)
          .screenName(gtmCampaign)
          .eventCategory("Video Action")
          .eventAction("Video Stop")
          .send();
      GtmUtils.trackVideoProgress(gtmEventData, AppUtils.secondsSince(playStartTime), "Video Stop");
      logVideoEvent("Video Stop", AppUtils.secondsSince(playStartTime));
    }
  }

  /**
   * Convenience retrieval method. This keeps the parcelable as the source of truth of the video player's data.
   */
  private PlayerInfo getPlayerInfo() {
    // Any exception while reading the arguments is swallowed, so callers can receive null.
    try {
      if (playerInfo != null) {
        return playerInfo;
      }
      Bundle arguments = getArguments();
      if (arguments != null) {
        // Cached on first read. applyProgram later replaces only the cache; the Parcelable in the
        // arguments keeps the launch values.
        playerInfo = arguments.getParcelable("PlayerInfo");
      }
    } catch (Exception ignore) {
    }

    return playerInfo;
  }

  /**
   * Returns a new PlayerInfo built from the cached one, with the fragment's current fullscreen and
   * paused state set on it.
   */
  public PlayerInfo copyPlayerInfo() {
    PlayerInfo output = new PlayerInfo(getPlayerInfo());
    output.setFullScreen(fullscreen);
    output.setPaused(isPaused());
    return output;
  }

  /**
   * Maps the path extension to a stream type: 0 for ".mpd", 1 for ".ism", 2 for ".m3u8", and 3 for
   * anything else or a missing segment. A non-empty overrideExtension wins over the URI, so "mpd"
   * becomes ".mpd" and gives 0, while "movie.mp4" gives 3.
   */
  private int resolveStreamType(Uri uri, String overrideExtension) {
    String lastPathSegment;
    if (TextUtils.isEmpty(overrideExtension)) {
      lastPathSegment = uri.getLastPathSegment();
    } else {
      lastPathSegment = "." + overrideExtension;
    }

    int type;
    if (lastPathSegment == null) {
      type = 3;
    } else if (lastPathSegment.endsWith(".mpd")) {
      type = 0;
    } else if (lastPathSegment.endsWith(".ism")) {
      type = 1;
    } else if (lastPathSegment.endsWith(".m3u8")) {
      type = 2;
    } else {
      type = 3;
    }
    return type;
  }

  /**
   * Trailers always start at 0. Otherwise the bookmark's description holds the position as a
   * decimal string. An empty description leaves the current resumePosition unchanged, a null one
   * resets it to 0, and a non-numeric one makes Long.valueOf throw inside doOnNext, which goes to
   * onError and resets to 0.
   */
  private void fetchUserListItem(final String programGuId) {
    if (getPlayerInfo().isTrailer()) {
      setResumePosition(0L);
      return;
    }
    userListSubscription = BookmarkRepository.getInstance()
        .findItemAsync(programGuId)
        .doOnNext(new Action1<UserListItem>() {
          @Override
          public void call(UserListItem userListItem) {
            if (userListItem != null && userListItem.getId() != null) {
              // Kept so that saveWatchPosition updates the same bookmark entry instead of having
              // none to refer to.
              contentItemId = userListItem.getId();
            }

            if (userListItem != null && userListItem.getDescription() != null) {
              if (userListItem.getDescription().length() > 0) {
                setResumePosition(Long.valueOf(userListItem.getDescription()));
              }
            } else {
              //on some cases there is a description is null
              setResumePosition(0L);
            }
          }
        })
        .subscribeOn(schedulerProvider.io())
        .observeOn(schedulerProvider.mainThread())
        .subscribe(new Subscriber<UserListItem>() {
          @Override
          public void onNext(UserListItem userListItem) {
            unsubscribeUserList();
          }

          @Override
          public void onCompleted() {
            unsubscribeUserList();
          }

          @Override
          public void onError(Throwable e) {
            setResumePosition(0L);
            unsubscribeUserList();
          }
        });
  }

  /**
   * Appends query parameters in a fixed order: auth, clientId, device type and id, optional
   * content tier, URL-encoded title, description and genres, the duration for VOD only, then
   * format=smil and an optional country switch. loadVideo passes the device id as clientId, so
   * both parameters carry the same value.
   */
  private String buildManifestUrl(final String smilUrl,
                                  final String authToken,
                                  final String clientId,
                                  final String countryCode) {
    String manifestUrl = smilUrl + "?auth=" + authToken
        + "&clientId=" + clientId
        + "&device_type=mobile&device_id=" + DeviceIdGenerator.getUniqueId(context);

    final ContentTierEntry contentTier = AuthRepository.getInstance().getMatchingContentTier();
    if (contentTier != null) {
      manifestUrl = manifestUrl + "&content_tier=" + contentTier.getKey();
    }

    try {
      if (getPlayerInfo().getAssetName() != null) {
        final String value = URLEncoder.encode(getPlayerInfo().getAssetName(), "UTF-8");
        // URLEncoder uses form encoding, which turns spaces into "+"; replacing "+" with "%20"
        // makes "My Show" come out as "My%20Show". A literal plus is already encoded as "%2B", so
        // it is not affected.
        manifestUrl = manifestUrl + "&asset_title=" + value.replace("+", "%20");
      }
      if (getPlayerInfo().getDescription() != null) {
        final String value = URLEncoder.encode(getPlayerInfo().getDescription(), "UTF-8");
        manifestUrl = manifestUrl + "&asset_description=" + value.replace("+", "%20");
      }
      if (getPlayerInfo().getGenreTags() != null) {
        final String value = URLEncoder.encode(getPlayerInfo().getGenreTags(), "UTF-8");
        manifestUrl = manifestUrl + "&asset_genres=" + value.replace("+", "%20");
      }
    } catch (Exception ignored) {
    }

    if (!getPlayerInfo().hasDrmKey()) {
      manifestUrl = manifestUrl + "&asset_duration=" + getPlayerInfo().getDuration();
    }
    manifestUrl = manifestUrl + "&format=smil";
    if (countryCode != null && !countryCode.equals("")) {
      manifestUrl = manifestUrl + "&switch=" + countryCode;
    }
    return manifestUrl;
  }

  /**
   * Returns the player's content position, or 0 before a player exists.
   */
  public long getCurrentPosition() {
    return player != null
        ? player.getContentPosition()
        : 0;
  }

  @Override
  public boolean isPlaying() {
    return player != null && player.isPlaying();
  }

  @Override
  public boolean isLoading() {
    return player != null && player.hasAdStateChanged();
  }

  public boolean isAdBreakActive() {
    return player != null && player.isPlayingAd();
  }

  /**
   * Returns the wall-clock time recorded by setPlayStartTime, or -1 after a stop event. It is not a
   * media position.
   */
  @Override
  public long getPlayStartTime() {
    return playStartTime;
  }

  @Override
  public boolean isCasting() {
    return !isLoading();
  }

  /**
   * Reads the flag from the last parsed SMIL file; it is false before any SMIL has loaded.
   */
  public boolean isConcurrencyLimitReached() {
    return smilFile != null && smilFile.isConcurrencyLimitReached();
  }

  public boolean isFullScreen() {
    return fullscreen;
  }

  public Boolean isTrailer() {
    return getPlayerInfo().isTrailer();
  }

  public boolean hasNoActionListener() {
    return actionListener == null;
  }

  /**
   * Assumes the fragment is hosted by an Activity, since context is the result of getActivity().
   */
  @Override
  public void handleIntent(Intent intent) {
    ((Activity) context).setIntent(intent);
  }

  /**
   * Rebuilds the cached PlayerInfo around a fetched program: the first media URL, the program
   * title and guid replace the launch values, and every other field is carried over. The program
   * must have at least one media entry.
   */
  private void applyProgram(BaseProgram program) {
    playerInfo = new PlayerInfo(((Media) program.getMedias().get(0)).getUrl(),
        getPlayerInfo().getType(),
        getPlayerInfo().getDrmKey(),
        null,
        getPlayerInfo().getSource(),
        program.getTitle(),
        program.getGuid(),
        getPlayerInfo().getGenre(),
        getPlayerInfo().getCategory(),
        getPlayerInfo().isTrailer(),
        getPlayerInfo().getUrls(),
        getPlayerInfo().getCoverImageUri(),
        getPlayerInfo().isAutoPlay(),
        getPlayerInfo().isOffline(),
        getPlayerInfo().isFullScreen(),
        getPlayerInfo().getProgramId(),
        getPlayerInfo().getDescription(),
        getPlayerInfo().getDuration(),
        getPlayerInfo().getGenreTags(),
        program);
  }

  private void setResumePosition(long pos) {
    resumePosition = pos;
  }

  @Override
  public void setFullscreen(boolean flag) {
    fullscreen = flag;
    if (player != null) {
      player.setFullscreen(fullscreen);
    }
  }

  /**
   * Only takes effect when set before loadVideo reaches its ad-schedule step.
   */
  public void setSkipAds() {
    adsSkipped = true;
  }

  public void setResumePending(boolean needsResumeEvent) {
    this.needsResumeEvent = needsResumeEvent;
  }

  @Override
  public void setPlayStartTime(long timeMs) {
    playStartTime = timeMs;
  }

  public void requestRestart() {
    needsPlayerRestart = true;
  }

  @Override
  public void setActionListener(PlayerActionListener listener) {
    actionListener = listener;
  }

  @Override
  public void setFirstPrepare(boolean flag) {
    firstPrepare = flag;
  }

  /**
   * Loads one stream: a quick check whether a receiver already plays this asset, then an Rx chain
   * that resolves the content id, builds the SMIL URL, downloads and parses the SMIL, logs the
   * source, builds the ad schedule and finally prepares the player on the main thread.
   */
  private void loadVideo() {

    // Compares the receiver's "assetID" custom data with this program id. A null anywhere along
    // the chain, for example with no Cast session, throws and is swallowed, so the local load
    // continues.
    try {
      if (castSession.getRemoteMediaClient()
          .getMediaInfo()
          .getCustomData()
          .get("assetID")
          .equals(getPlayerInfo().getProgramId())) {

        showChromeCastOverlay();
        return;
      }
    } catch (Exception e) {
    }

    // Shown on the existing player, if any, while the asynchronous chain below runs on the
    // computation scheduler.
    showPlayerBuffering();
    loadSubscription = Observable.create(new Observable.OnSubscribe<String>() {
      @Override
      public void call(final Subscriber<? super String> subscriber) {
        logMessage("loadVideo", "Start");
        // Configure the stream type first.
        streamType = resolveStreamType(manifestUri, getPlayerInfo().getType());

        if (getPlayerInfo().getProgramGuid() != null) {
          // Starts the bookmark lookup early so resumePosition is usually known by the time the
          // player is prepared.
          fetchUserListItem(getPlayerInfo().getProgramGuid());
        }

        if (!getPlayerInfo().isTrailer() && authorizationToken == null) {
          subscriber.onError(new Exception("Null authorizationToken."));
          return;
        }

        // Three ways to get the content id: with none stored, fetch the latest episode for the
        // series id kept in authToken; for live content or trailers, use the stored id; otherwise
        // fetch the program by guid and use its media URL.
        if (getPlayerInfo().getContentId() == null) {

          if (getPlayerInfo().getAuthToken() == null) {
            subscriber.onError(new Exception("Cannot get Smil data, smil Uri & series Id is null"));
            return;
          }
          // Any earlier fetch is cancelled first, so only one episode or program request can emit
          // into this chain.
          if (episodeSubscription != null) {
            episodeSubscription.unsubscribe();
          }
          episodeSubscription = fetchEpisode(getPlayerInfo().getAuthToken()).subscribe(new Action1<Episode>() {
            @Override
            public void call(Episode episode) {
              // Apply program to fields.
              applyProgram(episode);
              // The guid changes with the fetched episode, so the bookmark is looked up again for
              // the new guid.
              fetchUserListItem(getPlayerInfo().getProgramGuid());
              gtmEventData = GtmUtils.programUserActionBuilder(episode);
              subscriber.onNext(getPlayerInfo().getContentId());
            }
          }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
              subscriber.onError(e);
            }
          });
        } else if ((getPlayerInfo().hasDrmKey() || getPlayerInfo().isTrailer())) {
          subscriber.onNext(getPlayerInfo().getContentId());
        } else {
          if (programSubscription != null) {
            programSubscription.unsubscribe();
          }
          programSubscription = fetchProgram(getPlayerInfo().getProgramGuid()).subscribe(new Action1<BaseProgram>() {
            @Override
            public void call(BaseProgram program) {
              // Apply program to fields.
              applyProgram(program);
              fetchUserListItem(getPlayerInfo().getProgramGuid());
              gtmEventData = GtmUtils.programUserActionBuilder(program);
              subscriber.onNext(getPlayerInfo().getContentId());
            }
          }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
              subscriber.onError(e);
            }
          });
        }
      }
    })
        .flatMap(new Func1<String, Observable<String>>() {
          @Override
          public Observable<String> call(final String smilUrl) {
            logMessage("loadVideo", "Prepare Smil Url");
            if (smilUrl.contains("/")) {
              int index = smilUrl.lastIndexOf("/");
              smilFileName = smilUrl.substring(index + 1);
            }

            return Observable.just(
                buildManifestUrl(smilUrl, authorizationToken.getToken(), DeviceIdGenerator.getUniqueId(context), AppConfig.getInstance().getCountryCode())
            );
          }
        })
        .flatMap(new Func1<String, Observable<SmilFile>>() {
          @Override
          public Observable<SmilFile> call(final String smilUrl) {
            logMessage("loadVideo", "Get Smil Data");
            return fetchSmil(smilUrl);
          }
        })
        .flatMap(new Func1<SmilFile, Observable<SmilFile>>() {
          @Override
          public Observable<SmilFile> call(final SmilFile smilFile) {

            // Only VOD sources with a plain http URL are reported to the log repository; the call
            // is fire-and-forget and failures are just printed.
            final String videoSrc = smilFile.getVideoSrc();
            if (!getPlayerInfo().hasDrmKey() && URLUtil.isHttpUrl(videoSrc)) {
              logRepositoryProvider.get()
                  .logEvent(getPlayerInfo().getProgramGuid(), getPlayerInfo().getAssetName(), videoSrc)
                  .subscribeOn(schedulerProvider.io())
                  .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                      // ignored
                    }
                  }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                      e.printStackTrace();
                    }
                  });
            }

            // Makes the real manifest URL part of the shared log data sent with later crash
            // reports.
            GtmManager.getInstance().getLogData().setManifestUrl(videoSrc);

            return Observable.just(smilFile);
          }
        })
        .flatMap(new Func1<SmilFile, Observable<List<Pair<String, Long>>>>() {
          @Override
          public Observable<List<Pair<String, Long>>> call(final SmilFile smilFile) {

            if (adsSkipped) {
              adBreaks = new ArrayList<Pair<String, Long>>();
              return Observable.just(adBreaks);
            }

            logMessage("loadVideo", "Get Advertisement");
            // Every ad URL is built here with a fresh correlator and the advertising id; this
            // stage runs on the computation scheduler, which keeps the blocking advertising-id
            // lookup off the main thread.
            adBreaks = buildAdSchedule();

            return Observable.just(adBreaks);
          }
        })
        .subscribeOn(schedulerProvider.computation())
        .observeOn(schedulerProvider.mainThread())
        .subscribe(new Observer<List<Pair<String, Long>>>() {
          @Override
          public void onCompleted() {
            logMessage("loadVideo", "Completed");
          }

          // A ConcurrencyException comes from the 403 path of fetchSmil, which assigns smilFile
          // first. Expired content is reported as an error. When the limit is not reached, a fresh
          // authorization is fetched and loading is retried through the host, or here when there
          // is no host. When the limit is reached, this branch does nothing.
          @Override
          public void onError(Throwable e) {
            logMessage("loadVideo", e.getMessage());
            e.printStackTrace();
            if (e instanceof ConcurrencyException) {
              if (smilFile.isContentExpired()) {
                handleError(new ConcurrencyException(smilFile.getBody().getSeq().getRef().getException()));
              } else if (!smilFile.isConcurrencyLimitReached()) {
                AuthenticationToken authToken = AuthRepository.getInstance().getAccountInfo().getAuthenticationToken();
                Observable<AuthorizationToken> freshAuthToken = AuthRepository.getInstance().fetchAuthorization(authToken.getAccessToken());
                tokenSubscription = freshAuthToken.subscribe(new Action1<AuthorizationToken>() {
                  @Override
                  public void call(AuthorizationToken authorizationToken) {
                    // Skips the retry when the token request was cancelled in the meantime, for
                    // example by onPause or releasePlayer.
                    boolean unsubscribed = tokenSubscription != null && tokenSubscription.isUnsubscribed();
                    tokenSubscription = null;
                    if (unsubscribed)
                      return;

                    if (actionListener != null) {
                      actionListener.onRetry();
                    } else {
                      loadVideo();
                    }
                  }
                }, new Action1<Throwable>() {
                  @Override
                  public void call(Throwable throwable) {
                    handleError(new ConcurrencyException(smilFile.getBody().getSeq().getRef().getException()));
                  }
                });
              }
            } else {
              handleError((Exception) e);
            }
          }

          @Override
          public void onNext(List<Pair<String, Long>> adBreaks) {
            // The manifest comes from the SMIL video source, not from the content id; it must be
            // set before startPlayerPreparation, which reads it for Conviva and setSource.
            manifestUri = Uri.parse(smilFile.getVideoSrc());
            tvManifestUrl.setText("Manifest URL: " + String.valueOf(manifestUri));

            if (adBreaks != null && !adBreaks.isEmpty()) {
              hasAds = true;
            } else {
              hasAds = false;
            }

            startPlayerPreparation();

            if (actionListener != null) {
              // Tells the host the load finished, passing whether the SMIL reported the
              // concurrency limit as reached.
              actionListener.onFinishRequested(isConcurrencyLimitReached());
            }
          }
        });
  }


  /**
   * Fills the ad tag template from the app config: advertising id, program id, a millisecond
   * correlator, the roll position ("preroll", "midroll" or "postroll"), guid and content id. If
   * one of the caught lookups or encodings fails, the replacements from that point on are skipped
   * and the partly filled template is returned.
   */
  private String buildAdUrl(final String position) {
    String adUrl = AppConfig.getInstance().getCustomConfig().getAdUrl();
    try {
      final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

      adUrl = adUrl.replace(AppConstants.CUSTOM_ADVERTISING_ID, URLEncoder.encode(adInfo.getId(), "UTF-8"));
      adUrl = adUrl.replace(AppConstants.CUSTOM_PARAM_VIDEO_ID, URLEncoder.encode(getPlayerInfo().getProgramId(), "UTF-8"));
      adUrl = adUrl.replace(AppConstants.TAG_CORRELATOR_ID, Long.toString(System.currentTimeMillis()));
      adUrl = adUrl.replace(AppConstants.TAG_POSTROLL, position);
      adUrl = adUrl.replace(AppConstants.CUSTOM_PARAM_PAGE_URL, URLEncoder.encode(getPlayerInfo().getProgramGuid(), "UTF-8"));
      adUrl = adUrl.replace(AppConstants.TAG_DESC_URL, URLEncoder.encode(getPlayerInfo().getContentId(), "UTF-8"));
    } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
      e.printStackTrace();
    }
    return adUrl;
  }

  /**
   * Logs the error with the current position, reports it to Conviva as fatal, releases the player,
   * which saves the position, and stops the lock timer before recording it in Crashlytics. The
   * error screen then depends on the error type, the hosting Activity, whether a network is
   * active, and for tablets whether the content is VOD.
   */
  private void handleError(Throwable e) {
    logMessage("Video Position", Long.toString(getCurrentPosition()));
    logError("onError", e);

    String errorString;
    if (e != null && e.getMessage() != null) {
      errorString = e.getMessage();
    } else {
      errorString = "UNKNOWN ERROR";
    }

    if (convivaPlayerStateManager != null) {
      try {
        convivaPlayerStateManager.sendError(errorString, Client.ErrorSeverity.FATAL);
      } catch (Exception exc) {
        exc.printStackTrace();
      }
    }

    releasePlayer();
    stopLockTimer();
    Crashlytics.logException(e);

    boolean isNetworkAvailable = false;
    final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
    isNetworkAvailable = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

    // Concurrency errors open the player error screen and close when hosted by PlayerActivity; on
    // a tablet playing VOD elsewhere they are shown inline. In every other case nothing more
    // happens.
    if (e instanceof ConcurrencyException) {
      if (getActivity() != null && getActivity() instanceof PlayerActivity) {
        String message = "ConcurrencyException => " + errorString + " => TribePlayerFragment.onError";
        PlayerErrorActivity.start((Activity) context, message);
        notifyClosed();
      } else if (getActivity() != null && isTablet && !getPlayerInfo().hasDrmKey()) {
        String message = "ConcurrencyException Tablet => " + errorString + " => TribePlayerFragment.onError";
        showError(actionListener, message);
      }
    } else {
      String exception = e != null && e.getClass() != null
          ? e.getClass()
          .getSimpleName() : "";
      // PlayerActivity hosts get the player error screen and finish when a network is active, or
      // the network error screen otherwise. Other hosts are handled only when an errorListener is
      // set.
      if (getActivity() instanceof PlayerActivity) {
        if (isNetworkAvailable) {
          String message = exception + " => " + errorString;
          PlayerErrorActivity.start((Activity) context, message);
          finishActivity();
        } else {
          String message = "NoNetwork Player => " + errorString + " => TribePlayerFragment.onError";
          ErrorActivity.start((PlayerActivity) context, ErrorType.NETWORK, message);
        }
      } else {
        if (errorListener != null) {
          errorListener.onError(e);
          // On tablets playing VOD the error is shown inline, or as a network error screen when
          // offline; everywhere else the host is told the player closed.
          if (isTablet && !getPlayerInfo().hasDrmKey()) {
            if (isNetworkAvailable) {
              String message = exception + " Tablet => " + errorString;
              showError(actionListener, message);
            } else {

              String message = "NoNetwork Player Tablet => " + errorString + " => TribePlayerFragment.onError";
              ErrorActivity.start((Activity) context, ErrorType.NETWORK, message);
            }
          } else {
            if (actionListener != null) {
              actionListener.onPlayerClosed();
            }
          }
        }
      }
    }
  }

  private void showPlayerBuffering() {
    if (player != null) {
      player.showBuffering();
    }
  }

  private void hidePlayerBuffering() {
    if (player != null) {
      player.hideBuffering();
    }
  }

  private void unsubscribeUserList() {
    if (userListSubscription != null && !userListSubscription.isUnsubscribed()) {
      userListSubscription.unsubscribe();
    }
  }

  /**
   * Sends the position, in player milliseconds, for the current guid; contentItemId is null when
   * no bookmark entry was found.
   */
  private void saveWatchPosition(long position) {
    BookmarkRepository.getInstance()
        .saveProgress(userListServiceProvider.get(), getPlayerInfo().getProgramGuid(), position, contentItemId);
  }

  private void finishActivity() {
    if (getActivity() != null) {
      getActivity().finish();
    }
  }

  @Override
  public void showControls() {
    if (player == null) {
      return;
    }

    player.showControls();
  }

  @Override
  public void hideControls() {
    if (player == null) {
      return;
    }
    player.hideControls();
  }

  /**
   * Notifies the host first, then finishes the Activity when it is a PlayerActivity.
   */
  public void notifyClosed() {
    if (actionListener != null) {
      actionListener.onPlayerClosed();
    }
    onClose();
  }

  /**
   * The player is reused if it exists. Info and start position are set again before every
   * setup().
   */
  private void createOrBindPlayer() {
    if (player == null) {
      // The listener is added only when the player is constructed, so reusing the player never
      // registers this fragment twice.
      player = new TribePlayer(context, rlMain);
      player.addListener(this);
    }
    player.setPlayerInfo(getPlayerInfo());
    player.setStartPosition(resumePosition);
    player.setup();
  }

  /**
   * Conviva is initialised before routing. On the first prepare with a connected Cast device the
   * content is cast. When the receiver already has a media session, the overlay is shown and, for
   * live content, the lock is released. Otherwise the local player is configured and firstPrepare
   * becomes false, so later prepares play locally unless a session is active.
   */
  private void startPlayerPreparation() {
    logEvent("preparePlayer");
    initConviva();
    if (firstPrepare && isCastAvailable()) {
      prepareChromecast();
      return;
    } else if (isCastingToDevice()) {
      if (getPlayerInfo().hasDrmKey()) {
        updateConcurrencyLock(true);
      }
      return;
    }
    firstPrepare = false;

    if (player == null) {
      createOrBindPlayer();
    }

    // Started before setSource, so the first lock update, scheduled with no delay, is sent as
    // playback begins.
    startLockTimer();

    player.setPlayerInfo(getPlayerInfo());
    player.setTitle(getPlayerInfo().getAssetName(), getPlayerInfo().getGenre());
    player.setFullscreen(fullscreen);
    player.setCuePoints(adBreaks);
    // An empty language is passed when subtitles are disabled.
    player.setPreferredCaptionLanguage(PlaybackUtils.isSubtitleEnabled(context) ? AppConfig.getInstance().getDsl() : "");
    player.setSource(
        manifestUri.toString(),
        queryProvider.get(),
        smilFileName,
        smilFile.getSubtitles(),
        consumeInitialPosition()
    );
    updateCastButton();
  }

  /**
   * Ends Conviva, releases the lock, resets the one-shot seek flag, stores the watch position,
   * destroys the player and cancels every pending request subscription.
   */
  private void releasePlayer() {
    logEvent("releasePlayer");

    teardownConviva();
    stopLockTimer();
    startedPlayback = false;

    if (player != null) {
      // The position must be read from the player before player.destroy() below. Trailers and live
      // streams never store a watch position.
      if (!getPlayerInfo().isTrailer() && !getPlayerInfo().hasDrmKey()) {
        setResumePosition(player.getCurrentPosition());

        // Positions more than 20 s before the end are saved as they are, a position equal to the
        // duration is saved as 0, and anything else is saved as 1. With a 600000 ms duration,
        // 100000 is saved, 600000 gives 0 and 590000 gives 1. Content shorter than 20 s always
        // gives 1 unless the position equals the duration.
        if (resumePosition < (player.getContentDuration() - 20 * 1000) && resumePosition != 1) {
          saveWatchPosition(resumePosition);
        } else if (resumePosition == player.getContentDuration()) {
          saveWatchPosition(0);
        } else {
          saveWatchPosition(1);
        }
      }
      player.destroy();
    }

    // Each subscription is set to null after cancelling so that later null checks, including the
    // retry guard in loadVideo's error handler, see it as gone.
    if (programSubscription != null) {
      programSubscription.unsubscribe();
      programSubscription = null;
    }
    if (loadSubscription != null) {
      loadSubscription.unsubscribe();
      loadSubscription = null;
    }
    if (userListSubscription != null) {
      userListSubscription.unsubscribe();
      userListSubscription = null;
    }
    if (episodeSubscription != null) {
      episodeSubscription.unsubscribe();
      episodeSubscription = null;
    }
    if (tokenSubscription != null) {
      tokenSubscription.unsubscribe();
      tokenSubscription = null;
    }
  }

  @Override
  public void pause() {
    if (player == null) {
      return;
    }
    player.destroy();
  }

  @Override
  public void stop() {
    if (player == null) {
      return;
    }
    player.play();
  }

  /**
   * The argument is the series id that newInstance stored as authToken.
   */
  private Observable<Episode> fetchEpisode(final String smilId) {
    return ThePlatformRepository.getInstance().getLatestEpisode(smilId);
  }

  /**
   * The argument is the program guid from PlayerInfo.
   */
  private Observable<BaseProgram> fetchProgram(final String smilId) {
    return ThePlatformRepository.getInstance().observeProgram(smilId);
  }

  /**
   * Downloads the SMIL asynchronously with OkHttp and emits the parsed file once. Non-2xx
   * responses, network failures and parse errors go to onError, and a 403 response code inside the
   * SMIL body becomes a ConcurrencyException.
   */
  private Observable<SmilFile> fetchSmil(final String smilUrl) {
    return Observable.create(new Observable.OnSubscribe<SmilFile>() {
      @Override
      public void call(final Subscriber<? super SmilFile> subscriber) {
        final Request request = new Request.Builder().url(smilUrl).build();
        httpClient.newCall(request).enqueue(new Callback() {
          @Override
          public void onFailure(Call call, IOException e) {
            subscriber.onError(e);
          }

          @Override
          public void onResponse(Call call, Response resp) throws IOException {
            if (!resp.isSuccessful()) {
              resp.close();
              subscriber.onError(new Exception("Unexpected code " + resp.code()));
            } else {
              try {
                String rawString = resp.body().string();
                String finalString = rawString;
                if (rawString.contains("<par>") && rawString.contains("</par>")) {
                  // Removes every par wrapper before parsing, so "<seq><par><video/></par></seq>"
                  // is parsed as "<seq><video/></seq>".
                  finalString = rawString.replaceAll("<par>", "").replaceAll("</par>", "");
                }

                final Serializer serializer = new Persister();
                final StringReader reader = new StringReader(finalString);

                // Parsed in non-strict mode so elements the SmilFile model does not map are
                // ignored; the shared smilFile field is assigned here, on the HTTP callback
                // thread.
                smilFile = serializer.read(SmilFile.class, reader, false);

                // An empty response code counts as 0; a non-numeric one throws
                // NumberFormatException and is reported through onError by the catch below.
                int responseCode = Integer.valueOf(TextUtils.isEmpty(smilFile.getResponseCode()) ? "0" : smilFile.getResponseCode());
                if (responseCode == 403) {
                  subscriber.onError(new ConcurrencyException());
                } else {
                  subscriber.onNext(smilFile);
                }
              } catch (Exception e) {
                subscriber.onError(e);
              }
            }
          }
        });
      }
    });
  }

  /**
   * Runs on the first frame: records the start time, tells the host the player is ready, sends the
   * first-start event with its buffer time and the CleverTap start event, then applies the
   * bookmark seek once.
   */
  @Override
  public void onPlay() {
    logMessage("onPlayerFirstTimePlay", String.valueOf(System.currentTimeMillis() - resumeTimestamp));
    // setPlayStartTime only records a wall-clock start time in playStartTime. It never moves
    // the player. Real seeks go through player.seekTo below.
    setPlayStartTime(Calendar.getInstance().getTimeInMillis());

    if (actionListener != null) {
      actionListener.onPlayerReady();
    }
    final String progressLabel = playerInfo.isTrailer() ? "Trailer Progress" : "Video Progress";
    // Buffer duration is counted from the end of the last ad when one has played, otherwise from
    // the last onResume.
    GtmEvent.builder().from(gtmEventData).eventCategory(progressLabel).eventAction("Video First Start").markVideoViewed()
        .bufferDuration(AppUtils.secondsSince(adCompletedTime > 0 ? adCompletedTime : resumeTimestamp)).send();

    if (mediaEvent != null) {
      CleverTapEvents.trackMediaEvent("Media - Started", mediaEvent);
    }

    // The resume seek happens at most once per load. consumeInitialPosition and onPlaybackResumed
    // share the same startedPlayback flag, and releasePlayer resets it.
    if (!startedPlayback) {
      player.seekTo((int) resumePosition);
      startedPlayback = true;
    }
  }

  @Override
  public void onPlaybackResumed() {
    logEvent("onPlayerResume");
    // Update the play start time.
    setPlayStartTime(Calendar.getInstance().getTimeInMillis());
    playStartTime = Calendar.getInstance().getTimeInMillis();

    GtmEvent.builder()
        .from(gtmEventData)
        .eventCategory("Video Action")
        .eventAction("Video Resume")
        .send();

    // Sends the resume progress event, then applies the same one-shot bookmark seek as onPlay when
    // playback starts through a resume.
    GtmUtils.trackVideoResume(gtmEventData);
    if (!startedPlayback) {
      player.seekTo((int) resumePosition);
      startedPlayback = true;
    }

    tvPaused.setText("Paused: False");
    tvPlayerState.setText("State: PLAY");
  }

  /**
   * Reports a stop with the seconds watched since the last start; logVideoEvent then sets
   * playStartTime to -1 until the next play or resume.
   */
  @Override
  public void onPlaybackPaused() {
    logEvent("onPlayerPause");

    GtmEvent.builder()
        .from(gtmEventData)
        .eventCategory("Video Action")
        .eventAction("Video Stop")
        .send();

    final long delta = AppUtils.secondsSince(playStartTime);
    GtmUtils.trackVideoProgress(gtmEventData, delta, "Video Stop");
    logVideoEvent("Video Stop", delta);

    tvPaused.setText("Paused: True");
    tvPlayerState.setText("State: PAUSE");
  }

  @Override
  public void onBuffering() {
    tvPlayerState.setText("State: BUFFER");
  }

  @Override
  public void onIdle() {
    tvPlayerState.setText("State: IDLE");
  }

  /**
   * Player errors follow the same release and routing path as load errors.
   */
  @Override
  public void onError(Throwable e) {
    logEvent("onPlayerError");

    handleError(e);
  }

  @Override
  public void onProgress(long progress, long duration) {
    tvElapsedTime.setText("Elapsed Time: " + Util.formatTime(progress, false));
  }

  /**
   * Returns at once when the fragment is detached. Completion analytics are sent only on the first
   * completion; the player is closed on every completion.
   */
  @Override
  public void onContentComplete() {
    logEvent("onPlayerCompletion");

    if (getActivity() == null) {
      return;
    }
    if (firstPlay) {
      firstPlay = false;
      // Cleared so that onStop after completion does not also send a stop event.
      wasPlayingOnPause = false;

      GtmEvent.builder()
          .from(gtmEventData)
          .eventCategory(getPlayerInfo().isTrailer() ? "Trailer Progress" : "Video Progress")
          .eventAction(getPlayerInfo().isTrailer() ? "Trailer Complete" : "Video Complete")
          .videoWatchDuration(AppUtils.secondsSince(playStartTime))
          .send();

      if (mediaEvent != null) {
        CleverTapEvents.trackMediaEvent("Media - Completed", mediaEvent);
      }
      logVideoEvent("Video Complete", AppUtils.secondsSince(playStartTime));
    }
    notifyClosed();
  }

  @Override
  public void onFullscreenToggled(boolean fullscreen) {
    logMessage("onPlayerToggleFullscreen", "" + fullscreen);
    if (actionListener != null) {
      actionListener.onFullscreenToggled(fullscreen);
    }
  }

  @Override
  public void onClose() {
    logEvent("onPlayerClose");
    if (context instanceof PlayerActivity) {
      ((Activity) context).finish();
    }
  }

  /**
   * Shows a blocking progress dialog while the share link is converted, then shares the converted
   * link, or the original link when conversion fails; both paths dismiss the dialog first.
   */
  @Override
  public void onShare() {

    ProgressDialog progressDialog = new ProgressDialog(getContext(), 5);
    progressDialog.setMessage("Loading...");
    progressDialog.setCancelable(false);
    progressDialog.show();

    ShareContent shareContent = ShareUtils.createShareItem("channels", getPlayerInfo().getProgramId(),
        getPlayerInfo().getDrmKey(), getPlayerInfo().getDescription(), getPlayerInfo().getCoverImageUri());

    AppLinkRepository.getInstance().convertUrl(shareContent.getTitle(), shareContent.getLink(),
        shareContent.getDescription(), ShareUtils.extractLastPathSegment(shareContent.getLink()),
        shareContent.getImageUrl()).subscribe(o -> {
      progressDialog.dismiss();
      ShareUtils.shareText(getContext(), o);
    }, e -> {
      progressDialog.dismiss();
      ShareUtils.shareText(getContext(), shareContent.getLink());
    });
  }

  @Override
  public void onCaptionsChanged(String message) {
    logEvent("onPlayerCaptionsChanged");
    GtmEvent.builder().from(gtmEventData).eventCategory("Video Action").eventAction("Settings").eventLabel("Settings").send();
    tvSubtitle.setText("Subtitle: " + message);
  }

  @Override
  public void onAudioChanged(String message) {
    tvAudio.setText("Audio: " + message);
  }

  /**
   * Views are null-checked because quality changes can be reported outside the period in which the
   * views are bound.
   */
  @Override
  public void onQualityChanged(VisualQuality vq) {
    logEvent("onPlayerQualityChanged");
    if (tvVideoSize != null) {
      tvVideoSize.setText("Video Size: " + vq.getRendition()
          .getWidth() + "x" + vq.getRendition()
          .getHeight());
    }

    if (tvVideoBitrate != null) {
      tvVideoBitrate.setText("Video Bitrate: " + vq.getRendition()
          .getBitrate());
    }
  }

  /**
   * Records the ad start time, reports the ad start to Conviva when a client exists, logging
   * failures to Crashlytics, and sends the GTM ad-start events.
   */
  @Override
  public void onAdStarted(String message) {
    logEvent("onPlayerAdStarted");

    adStartedTime = Calendar.getInstance().getTimeInMillis();
    try {
      if (convivaClient != null) {
        convivaClient.a(convivaSessionId);
        convivaClient.adStart(convivaSessionId, Client.AdStream.SEPARATE, Client.AdPlayer.CONTENT, Client.AdPosition.PREROLL);
      }
    } catch (ConvivaException e) {
      e.printStackTrace();
      Crashlytics.logException(e);
    }

    GtmEvent.builder()
        .screenName(gtmCampaign)
        .userAction()
        .eventCategory("Ads Video Actions")
        .contentType("Video Ads")
        .eventAction("Video Ads Start")
        .eventLabel("")
        .send();

    GtmUtils.logAdEvent("Video Ads Start", gtmCampaign, adId);
  }

  @Override
  public void onAdClicked() {
    logEvent("onPlayerAdClicked");
  }

  /**
   * The countdown is shown only before an ad break, not while an ad is already playing.
   */
  @Override
  public void onAdCountdown(int secondsLeft) {
    if (!isAdBreakActive()) {
      setAdCountdownVisibility(View.VISIBLE);
      tvAdCountdownTimer.setText("Your ad will start in " + Integer.toString(secondsLeft));
    }
  }

  @Override
  public void onAdCountdownEnded() {
    setAdCountdownVisibility(View.GONE);
  }

  /**
   * Records the ad end for onPlay's buffer measurement. When ads are scheduled, this is where the
   * Conviva player state manager is attached, because attachConvivaListener skipped the attach in
   * that case.
   */
  @Override
  public void onAdEnded() {
    logEvent("onPlayerAdCompleted");
    adCompletedTime = Calendar.getInstance().getTimeInMillis();

    try {
      if (hasAds && convivaClient != null) {
        logEvent("onConvivaAdEndAndAttachPlayer");
        convivaClient.b(convivaSessionId);
        convivaClient.attachPlayer(convivaSessionId, convivaPlayerStateManager);
      }
    } catch (ConvivaException exc) {
      exc.printStackTrace();
      Crashlytics.logException(exc);
    }

    GtmUtils.logAdEvent("Video Ads Complete", gtmCampaign, adId);
  }

  @Override
  public void onAdFirstQuartile() {
    logEvent("onPlayerAdFirstQuartile");
    GtmUtils.logAdEvent("Video Ads Progress 25%", gtmCampaign, adId);
  }

  @Override
  public void onAdMidpoint() {
    logEvent("onPlayerAdSecondQuartile");
    GtmUtils.logAdEvent("Video Ads Progress 50%", gtmCampaign, adId);
  }

  @Override
  public void onAdThirdQuartile() {
    logEvent("onPlayerAdThirdQuartile");
    GtmUtils.logAdEvent("Video Ads Progress 75%", gtmCampaign, adId);
  }

  /**
   * Content quartile events are tracked only for trailers; other content reports only its first
   * start and completion.
   */
  @Override
  public void onContentFirstQuartile() {
    if (playerInfo.isTrailer()) {
      logMessage("Player Event", "First trailer quartile");
      GtmEvent.
          builder().
          from(gtmEventData).
          eventCategory("Trailer Progress").
          eventAction("Trailer Progress 25%").
          send();
    }
  }

  @Override
  public void onContentMidpoint() {
    if (playerInfo.isTrailer()) {
      logMessage("Player Event", "First trailer quartile");
      GtmEvent.
          builder().
          from(gtmEventData).
          eventCategory("Trailer Progress").
          eventAction("Trailer Progress 50%").
          send();
    }
  }

  @Override
  public void onContentThirdQuartile() {
    if (playerInfo.isTrailer()) {
      logMessage("Player Event", "First trailer quartile");
      GtmEvent.
          builder().
          from(gtmEventData).
          eventCategory("Trailer Progress").
          eventAction("Trailer Progress 75%").
          send();
    }
  }

  @Override
  public void logVideoEvent(String eventName, long playerTime) {
    // A stop with time -1 is dropped, while other events with -1 are still logged. After a stop,
    // playStartTime is -1 until the next setPlayStartTime.
    if ("Video Stop".equals(eventName) && playerTime == -1) {
      return;
    }
    if (playerInfo != null) {
      FacebookEvents.logVideoEvent(eventName, playerInfo, playerTime);
      if ("Video Stop".equals(eventName)) {
        playStartTime = -1;
      }
    }
  }

  /**
   * Labelled with adId and the screen name captured in setupAnalytics.
   */
  @Override
  public void trackAdResumeOrPause(boolean resumed) {
    GtmEvent.builder().screenName(gtmCampaign).userAction().eventCategory("Ads Video Actions").contentType("Video Ads")
        .eventAction(resumed ? "Video Ads Resume" : "Video Ads Pause").eventLabel(adId).send();
  }

  /**
   * The session must exist before the listener is attached, because the attach uses
   * convivaSessionId.
   */
  private void startConviva() {
    createConvivaSession();
    attachConvivaListener();
  }

  private void setupConvivaClient(final Context context) {
    // convivaClient stays null unless this check passes. createConvivaSession and
    // endConvivaSession check for null.
    com.conviva.api.a.j argDevMetadata = com.conviva.api.a_2.a(context);
    if (argDevMetadata.a()) {
      final SystemSettings argSystemSettings = new SystemSettings();
      argSystemSettings.a = SystemSettings.LogLevel.DEBUG;
      argSystemSettings.b = false;
      final com.conviva.api.c argSysInf = new com.conviva.api.c(argDevMetadata, argSystemSettings);
      final com.conviva.api.b argCustomerSettings = new com.conviva.api.b(AppEnvManager.getConvivaKey());
      argCustomerSettings.c = AppEnvManager.getConvivaURL();
      convivaClient = new Client(argCustomerSettings, argSysInf);
    }
  }

  /**
   * Skipped unless Conviva is enabled in the custom config. The content metadata must be built
   * before the session is created, and it reads manifestUri, so this runs only after loadVideo's
   * onNext.
   */
  private void initConviva() {
    if (!AppConfig.getInstance().getCustomConfig().isConvivaSetup()) {
      return;
    }
    buildContentMetadata();
    startConviva();
  }

  /**
   * Same config gate as initConviva; the listener and state manager are released before the
   * session ends.
   */
  private void teardownConviva() {
    if (!AppConfig.getInstance().getCustomConfig().isConvivaSetup()) {
      return;
    }
    releaseConvivaListener();
    endConvivaSession();
  }

  private void buildContentMetadata() {
    // Conviva content metadata describing the content being played.
    convivaContentMetadata = new ContentMetadata();
    // Fills the metadata fields from PlayerInfo and the user id; DRM content is tagged LIVE and
    // everything else VOD, and the duration is cast to int.
    convivaContentMetadata.a = getPlayerInfo().getAssetName();
    convivaContentMetadata.d = "INHOUSE";
    convivaContentMetadata.e = AuthRepository.getInstance()
        .getUserId();
    convivaContentMetadata.f = "Tribe Android SDK Player";
    convivaContentMetadata.g = manifestUri.toString();
    convivaContentMetadata.i = (int) getPlayerInfo().getDuration();
    convivaContentMetadata.h = getPlayerInfo().hasDrmKey()
        ? ContentMetadata.StreamType.LIVE
        : ContentMetadata.StreamType.VOD;
    convivaContentMetadata.b = new HashMap<String, String>();

    // A VOD without a program (a trailer launched without one) is described as a movie.
    if (playerInfo.hasDrmKey()) {
      final String channelName = getPlayerInfo().getDrmKey();
      // Live content is tagged only with its channel, which is the DRM key.
      convivaContentMetadata.b.put("channel", channelName);
    } else {
      getPlayerInfo().getProgram();
      if (getPlayerInfo().getProgram() != null && getPlayerInfo().getProgram()
          .getProgramType() == AppConstants.ProgramType.EPISODE) {
        convivaContentMetadata.b.put("episodeName", getPlayerInfo().getAssetName());
        convivaContentMetadata.b.put("episodeNumber", String.valueOf(getPlayerInfo().getProgram()
            .getTvSeasonEpisodeNumber()));
        convivaContentMetadata.b.put("season", getPlayerInfo().getProgram()
            .getTvSeasonId());
      } else {
        convivaContentMetadata.b.put("movieName", getPlayerInfo().getAssetName());
      }

      // An empty pubDate is sent when no program is attached.
      convivaContentMetadata.b.put("pubDate", getPlayerInfo().getProgram() != null ? getPlayerInfo().getProgram()
          .getPubDate() : "");
      convivaContentMetadata.b.put("category", getPlayerInfo().getCategory());
      convivaContentMetadata.b.put("contentType", getPlayerInfo().getSource());
      convivaContentMetadata.b.put("genre", getPlayerInfo().getGenre());
      convivaContentMetadata.b.put("show", getPlayerInfo().getAssetName());
    }

    try {
      // Network type is best effort; if reading it throws, the tag is simply omitted.
      convivaContentMetadata.b.put("connectionType", AppUtils.getNetworkType(context)
          .toString());
    } catch (Exception ignore) {
    }
    convivaContentMetadata.b.put("playerVendor", "ExoPlayer");
    convivaContentMetadata.b.put("playerVersion", "3.7.10 - 2.8.1");
    convivaContentMetadata.b.put("productID", "TRIBE");
  }

  /**
   * Does nothing without a client; if creation throws, convivaSessionId keeps its previous value.
   */
  private void createConvivaSession() {
    if (convivaClient == null) {
      return;
    }
    // Open a new Conviva session
    try {
      convivaSessionId = convivaClient.createSession(convivaContentMetadata);
    } catch (ConvivaException ignore) {
    }
  }

  public void endConvivaSession() {
    if (convivaClient == null) {
      return;
    }
    try {
      if (convivaSessionId != -2) {
        convivaClient.c(convivaSessionId);
      }
    } catch (ConvivaException ignore) {
    }
  }

  /**
   * If convivaClient is null the first call throws and the catch leaves the state manager and
   * listener unchanged. With ads scheduled, attaching is deferred to onAdEnded.
   */
  private void attachConvivaListener() {
    try {
      // Create the Player State Manager and attach the player
      convivaPlayerStateManager = convivaClient.getPlayerStateManager();
      convivaListener = new TribePlayerConvivaListener(convivaPlayerStateManager, player);
      if (!hasAds) {
        logEvent("onConvivaInitAndAttachPlayer");
        convivaClient.attachPlayer(convivaSessionId, convivaPlayerStateManager);
      }
    } catch (Exception ignore) {
    }
  }

  /**
   * Does nothing unless a listener was created; the listener is set to null before the state
   * manager is released, so a second call returns early.
   */
  public void releaseConvivaListener() {
    if (convivaListener == null) {
      return;
    }
    try {
      convivaListener.release();
      convivaListener = null;
      // Release the Player from the PlayerStateManager.
      convivaClient.releasePlayerStateManager(convivaPlayerStateManager);
    } catch (Exception ignore) {
    }
  }

  /**
   * Creates the overlay container and fragment on first use, then sets the "Casting to" text. A
   * known device name hides the spinner and shows the name; with no device yet, the spinner is
   * shown instead. Local controls and buffering are hidden underneath.
   */
  private void showChromeCastOverlay() {

    logEvent("showChromeCastOverlay");

    if ((castOverlayContainer == null) || (castBlockerOverlay == null)) {
      castOverlayContainer = new FrameLayout(context);
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.MATCH_PARENT);
      castOverlayContainer.setId(overlayViewId);
      rlMain.addView(castOverlayContainer, layoutParams);

      castBlockerOverlay = new ChromeCastBlockerOverlayFragment();
      getFragmentManager().beginTransaction().add(overlayViewId, castBlockerOverlay).commit();
    }

    String castingToText = "Casting to";
    if (localizedStringProvider.get() != null) {
      // The localized title replaces the default text only when a string provider is available.
      castingToText = localizedStringProvider.get().translate(getResources().getString(R.string.txtChromeCastOverlayTitle));
    }

    if (context instanceof Activity) {
      CastSession castSession = CastManager.getCastSession(context);
      if ((BaseNavigationActivity.connectedCastDevice != null) && (BaseNavigationActivity.connectedCastDevice.getFriendlyName() != null)) {
        castingToText = castingToText + " " + BaseNavigationActivity.connectedCastDevice.getFriendlyName();
        castBlockerOverlay.hideProgress();
        castBlockerOverlay.showDeviceName();
      } else if ((castSession != null) && (castSession.getCastDevice() != null)) {
        castingToText = castingToText + ((castSession.getCastDevice()
            .getFriendlyName() == null ? "DEVICE" : " " + castSession.getCastDevice()
            .getFriendlyName()));
        castBlockerOverlay.hideProgress();
        castBlockerOverlay.showDeviceName();
      } else {
        castBlockerOverlay.showProgress();
        castBlockerOverlay.hideDeviceName();
      }
      castBlockerOverlay.setDeviceName(castingToText);
      hideControls();
      hidePlayerBuffering();
    }
  }

  private void setAdCountdownVisibility(int visibility) {
    tvAdCountdownTimer.setVisibility(visibility);
  }

  /**
   * Removes the container view and the overlay fragment and sets both fields to null, so isPaused
   * and the next showChromeCastOverlay see no overlay.
   */
  private void hideChromeCastOverlay() {
    logEvent("hideChromeCastOverlay");
    if (castOverlayContainer != null) {
      rlMain.removeView(castOverlayContainer);
      castOverlayContainer = null;
    }

    if (castBlockerOverlay != null) {
      getFragmentManager().beginTransaction().remove(castBlockerOverlay).commit();
      castBlockerOverlay = null;
    }
  }

  /**
   * Keeps the shared log data and Crashlytics "Network Speed" key in step with the sampled
   * connection quality.
   */
  private class ConnectionChangedListener implements ConnectionClassManager.ConnectionClassStateChangeListener {
    @Override
    public void onBandwidthStateChange(ConnectionQuality connectionQuality) {
      LogData logData = GtmManager.getInstance().getLogData();
      logData.setNetworkSpeed(connectionQuality.name());
      Crashlytics.setString("Network Speed", logData.getNetworkSpeed());
      logMessage("onBandwidth", connectionQuality.name());
    }
  }

  /**
   * Cancels any previous timer, because a cancelled Timer cannot be reused, then schedules lock
   * updates with no initial delay. The period is the SMIL lock interval in seconds times 1000, so
   * "30" gives 30000 ms. Trailers and SMIL files without head meta data get no timer.
   */
  private void startLockTimer() {
    // Periodically renews the concurrency lock described by the smil file.
    if (lockTimerTask != null) {
      lockTimerTask.cancel();
    }
    if (lockTimer != null) {
      lockTimer.cancel();
    }

    if (smilFile != null && smilFile.getHead() != null && smilFile.getHead()
        .getMetas() != null && !getPlayerInfo().isTrailer()) {
      lockTimer = new Timer();
      createLockTask();
      lockTimer.schedule(lockTimerTask, 0, (Integer.valueOf(smilFile.getUpdateLockIntervale()) * 1000));
    }
  }

  /**
   * Sends the unlock request before cancelling the timer; the request itself is skipped when there
   * is no lock data or the item is a trailer.
   */
  private void stopLockTimer() {
    updateConcurrencyLock(true);

    if (lockTimerTask != null) {
      lockTimerTask.cancel();
    }

    if (lockTimer != null) {
      lockTimer.cancel();
    }
  }

  private void createLockTask() {
    // Create and prepare the TimerTask for post the lock update
    lockTimerTask = new TimerTask() {
      @Override
      public void run() {
        // The timer fires on its own thread; posting moves the update onto the handler's thread
        // and skips it when the player has been released.
        mainHandler.post(() -> { // to run on UI Thread
          if (player != null) {
            updateConcurrencyLock(false);
          }
        });
      }
    };
  }

  private void updateConcurrencyLock(final boolean release) {
    sendConcurrencyAction(release ? "unlock" : "update");
  }

  private void sendConcurrencyAction(final String action) {
    if (smilFile != null && smilFile.getHead() != null && smilFile.getHead()
        .getMetas() != null && !getPlayerInfo().isTrailer()) {
      postConcurrencyRequest(smilFile, action, authorizationToken.getToken(), DeviceIdGenerator.getUniqueId(context));
    }
  }

  /**
   * Builds and sends one lock request on a new thread. Any queued or running call on the
   * concurrency client is cancelled first. A successful "update" response stores the new lock id,
   * lock and sequence token in smilFile for the next request. A 403 rechecks the authorization and
   * resends the same action, or fails with a ConcurrencyException.
   */
  private void postConcurrencyRequest(final SmilFile smilFileRef, final String action, final String authToken, String clientId) {
    if (concurrencyHttpClient != null) {
      concurrencyHttpClient.dispatcher()
          .cancelAll();
    }
    new Thread(new Runnable() {
      @Override
      public void run() {

        // Bandwidth sampling covers this request and is stopped in both the failure and response
        // callbacks.
        if (!connectionClassMonitor.isSampling()) {
          connectionClassMonitor.startSampling();
        }

        // The client id is sent as the literal "ASTROTRIBE" followed by the device id, for example
        // "ASTROTRIBE" plus "abc" gives "ASTROTRIBEabc".
        String url = smilFileRef.getConcurrencyServiceUrl()
            + "/web/Concurrency/"
            + action
            + "?auth="
            + authToken
            + "&_clientId=ASTROTRIBE"
            + clientId
            + "&form=json&schema=1.0";

        try {
          // The lock fields come from the SMIL or from the last update response; if encoding
          // fails, the remaining fields are left off the URL.
          url = url + "&_id=" + URLEncoder.encode(smilFileRef.getLockId(), "UTF-8");
          url = url + "&_sequenceToken=" + URLEncoder.encode(smilFileRef.getLockSequenceToken(), "UTF-8");
          url = url + "&_encryptedLock=" + URLEncoder.encode(smilFileRef.getLock(), "UTF-8");
        } catch (
            UnsupportedEncodingException e) {
          e.printStackTrace();
        }

        logMessage("Concurrency", "Send Lock Request (" + action + "): "
            + smilFileRef.getConcurrencyServiceUrl() + "/web/Concurrency/" + action);

        if (concurrencyHttpClient == null) {
          concurrencyHttpClient = HttpClientFactory.buildClientFrom(HttpClientFactory.createDefaultBuilder()
              .connectTimeout(20, TimeUnit.SECONDS)
              .readTimeout(20, TimeUnit.SECONDS));
        }

        final Request request = new Request.Builder().url(url).build();
        concurrencyHttpClient.newCall(request).enqueue(new Callback() {
          @Override
          public void onFailure(final Call call, final IOException e) {
            connectionClassMonitor.stopSampling();
            // Cancelled calls are expected when a newer request replaces this one, so they are not
            // logged.
            if (call.isCanceled()) {
              return;
            }
            logError("Concurrency", e);
          }

          @Override
          public void onResponse(final Call call, final Response resp) throws IOException {
            logMessage("Concurrency", "Response: " + resp.code());
            if (connectionClassMonitor.isSampling())
              connectionClassMonitor.stopSampling();
            if (resp.isSuccessful() && action != null && action.length() > 0 && action.equals("update")) {
              try {
                String rawData = resp.body().string();
                JSONObject json = new JSONObject(rawData).getJSONObject("updateResponse");
                smilFile.setLockId(json.getString("id"));
                smilFile.setLock(json.getString("encryptedLock"));
                smilFile.setLockSequenceToken(json.getString("sequenceToken"));
              } catch (Exception jse) {
                logError("Concurrency", jse);
              }
            } else if (resp.code() == 403) {
              Observable<Boolean> tasks = AuthRepository.getInstance().isAuthorizationValid();
              tokenSubscription = tasks.subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                  sendConcurrencyAction(action);
                }
              }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                  logError("Concurrency", (Exception) throwable);
                  handleError(new ConcurrencyException(throwable.getMessage()));
                }
              });
            }
            // Closes the response on every path; the update branch has already read the body.
            resp.close();
          }
        });
      }
    }

    ).

        start();
  }

  /**
   * Every session callback casts to CastSession and delegates. Starting a session pauses local
   * playback and shows the blocker screen; starting or resuming it stores the session and casts
   * the current content; failures and endings remove the overlay and go through pause, while
   * suspension only hides the blocker; failure codes are recorded in Crashlytics.
   */
  private void setupCastListener() {
    logEvent("setupCastListener");

    sessionListener = new SessionManagerListener() {
      @Override
      public void onSessionEnded(Session session, int error) {
        handleSessionEnded((CastSession) session, error);
      }

      @Override
      public void onSessionEnding(Session session) {
        handleSessionEnding((CastSession) session);
      }

      @Override
      public void onSessionResumeFailed(Session session, int error) {
        handleSessionResumeFailed((CastSession) session, error);
      }

      @Override
      public void onSessionResumed(Session session, boolean wasSuspended) {
        handleSessionResumed((CastSession) session, wasSuspended);
      }

      @Override
      public void onSessionResuming(Session session, String s) {
        handleSessionResuming((CastSession) session, s);
      }

      @Override
      public void onSessionStartFailed(Session session, int error) {
        handleSessionStartFailed((CastSession) session, error);
      }

      @Override
      public void onSessionStarted(Session session, String s) {
        handleSessionStarted((CastSession) session, s);
      }

      @Override
      public void onSessionStarting(Session session) {
        handleSessionStarting((CastSession) session);
      }

      @Override
      public void onSessionSuspended(Session session, int i) {
        handleSessionSuspended((CastSession) session, i);
      }

      public void handleSessionEnded(CastSession session, int error) {
        cleanUpSession();
        Crashlytics.logException(new ClassCastException(CommonStatusCodes.getStatusCodeString(error)));
      }

      public void handleSessionResumed(CastSession session, boolean wasSuspended) {
        attachSession(session);
      }

      public void handleSessionResumeFailed(CastSession session, int error) {
        cleanUpSession();
        Crashlytics.logException(new ClassCastException(CommonStatusCodes.getStatusCodeString(error)));
      }

      public void handleSessionResuming(CastSession session, String s) {
      }

      public void handleSessionStarted(CastSession session, String s) {
        attachSession(session);
      }

      public void handleSessionStartFailed(CastSession session, int error) {
        cleanUpSession();
        Crashlytics.logException(new ClassCastException(CommonStatusCodes.getStatusCodeString(error)));
      }

      public void handleSessionStarting(CastSession session) {
        stop();
        CastManager.showBlockerScreen(context);
      }

      public void handleSessionEnding(CastSession session) {
        CastManager.hideBlockerScreen(context);
      }

      public void handleSessionSuspended(CastSession session, int i) {
        CastManager.hideBlockerScreen(context);
        Crashlytics.logException(new ClassCastException(CommonStatusCodes.getStatusCodeString(i)));
      }

      // Keeps the new session so later checks in loadVideo use it, sends the device id, then casts
      // live or VOD content.
      private void attachSession(CastSession session) {
        castSession = session;
        CastManager.sendDeviceId(context);
        prepareChromecast();
        CastManager.release();
      }

      private void cleanUpSession() {
        CastManager.hideBlockerScreen(context);
        hideChromeCastOverlay();
        CastManager.getInstance().onResume();
        pause();
      }
    };
  }

  /**
   * Content with a DRM key is cast as live, everything else as VOD.
   */
  private void prepareChromecast() {
    logEvent("prepareChromecast");
    if (getPlayerInfo().hasDrmKey()) {
      castLiveContent();
    } else {
      castVodContent();
    }
  }

  private void refreshChromeCastButton() {
    logEvent("refreshChromeCastBtn");
    if (player != null) {
      // Shows the cast button only in fullscreen with a loaded smil file.
      if (fullscreen && (!fullscreen || smilFile != null)) {
        if (fullscreen && smilFile != null) {
          player.showCastButton();
        }
      } else {
        player.hideCastButton();
      }
    }
  }

  /**
   * Runs only with a host listener. It builds the MediaInfo from the program id and manifest,
   * releases the concurrency lock, and passes the media and current position to the host. Any
   * exception is swallowed and the overlay stays up.
   */
  private void castLiveContent() {
    showChromeCastOverlay();
    if (actionListener != null) {
      try {
        stop();
        MediaInfo mediaInfo = CastManager.buildMediaInfo(getPlayerInfo().getCoverImageUri() != null ? getPlayerInfo().getCoverImageUri() : "",
            getPlayerInfo().getAssetName() != null ? getPlayerInfo().getAssetName() : "", getPlayerInfo().getProgramId(),
            CastManager.getMpxToken(), manifestUri != null ? manifestUri.toString() : "", "0", 0, "",
            new LanguageManager(context).getLanguageOption().getCode(), getPlayerInfo().getGenre(),
            getPlayerInfo().getSource(), getPlayerInfo().getProgramId(), CastManager.getDeviceId2(context));
        // Releases the local concurrency lock once the content is being prepared for the receiver.
        updateConcurrencyLock(true);

        hidePlayerBuffering();

        GtmUtils.trackChromecastAction("Chromecast Button", "Chromecast | On", mediaInfo);
        actionListener.onCastStarted(mediaInfo, getCurrentPosition());
      } catch (Exception e) {
      }
    }
  }

  /**
   * Needs both a host listener and a parsed SMIL. It builds the MediaInfo from the guid, with a
   * different numeric argument for trailers, stores a CastMediaItem with the current position on
   * the shared cast manager when the host is a BaseActivity, and hands the media to the host. Any
   * failure removes the overlay again.
   */
  private void castVodContent() {
    showChromeCastOverlay();
    if (actionListener != null && smilFile != null) {
      try {
        stop();
        MediaInfo mediaInfo = CastManager.buildMediaInfo(getPlayerInfo().getCoverImageUri() != null ? getPlayerInfo().getCoverImageUri() : "",
            getPlayerInfo().getAssetName() != null ? getPlayerInfo().getAssetName() : "", getPlayerInfo().getProgramGuid(),
            CastManager.getMpxToken(), manifestUri != null ? manifestUri.toString() : "", "0",
            getPlayerInfo().isTrailer() ? 2 : 1, "", new LanguageManager(context).getLanguageOption().getCode(),
            getPlayerInfo().getGenre(), getPlayerInfo().getSource(), getPlayerInfo().getProgramId(),
            CastManager.getDeviceId2(context));

        hidePlayerBuffering();

        if (context instanceof BaseActivity) {
          BaseActivity.castManager.setCastItem(new CastMediaItem(mediaInfo, getCurrentPosition(), true,
              getPlayerInfo().isTrailer(), getPlayerInfo().getProgramGuid(), getPlayerInfo().getSource()));
        }
        GtmUtils.trackChromecastAction("Chromecast Button", "Chromecast | On", mediaInfo);
        actionListener.onCastStarted(mediaInfo, getCurrentPosition());
      } catch (Exception e) {
        hideChromeCastOverlay();
      }
    }
  }

  /**
   * Shows the cast button whenever any Cast state other than NO_DEVICES_AVAILABLE is known.
   */
  private void updateCastButton() {
    if (player == null) {
      return;
    }
    if (CastManager.getInstance().getCastState2() != CastState.NO_DEVICES_AVAILABLE) {
      player.showCastButton();
    } else {
      player.hideCastButton();
    }
  }

  private boolean isCastAvailable() {
    return CastManager.isConnected(context);
  }

  /**
   * Shows the blocker overlay as a side effect whenever the receiver already holds a media
   * session.
   */
  private boolean isCastingToDevice() {
    if (CastManager.hasMediaSession2(context)) {
      showChromeCastOverlay();
      return true;
    }
    return false;
  }

  /**
   * Reports paused while the Cast overlay exists and its container is visible; it does not reflect
   * the local player's pause state.
   */
  @Override
  public boolean isPaused() {
    return castBlockerOverlay != null && castOverlayContainer.getVisibility() == View.VISIBLE;
  }

  /**
   * Hands out resumePosition once. Later calls return 0, so a re-prepared player does not jump
   * back to the bookmark. Setting startedPlayback here also stops onPlay and onPlaybackResumed from
   * seeking again.
   */
  private long consumeInitialPosition() {
    if (!startedPlayback) {
      startedPlayback = true;
      return resumePosition;
    }
    return 0;
  }

  private void logEvent(String message) {
    logMessage(message, " ");
  }

  /**
   * A null message is passed on and logMessage turns it into a blank, while an empty message falls
   * back to toString, so "" from an IOException is logged as "java.io.IOException".
   */
  private void logError(String methodName, Throwable e) {
    String descriptionString = "";
    try {
      descriptionString = e.getMessage();
    } catch (Exception ignore) {
    }
    if (Objects.equals(descriptionString, "")) {
      try {
        descriptionString = e.toString();
      } catch (Exception ignore) {
      }
    }
    logMessage(methodName, descriptionString);
  }

  /**
   * Writes to both the Crashlytics log and logcat, using a tag such as
   * "TL/TRIBEPLAYERFRAGMENT/ONPAUSE" for this class; null descriptions become a single space, and
   * any logging failure is ignored.
   */
  private void logMessage(String methodName, String description) {
    try {
      Crashlytics.log(0,
          methodName,
          description != null ? description : " ");
      Log.v("TL/" + this.getClass().getSimpleName()
              .toUpperCase() + "/" + methodName.toUpperCase(),
          description == null ? " " : description);
    } catch (Exception ignore) {
    }
  }

  @Override
  public void setErrorListener(PlayerErrorListener errorListener) {
    this.errorListener = errorListener;
  }

  @Override
  public void onBufferedPercentageChanged(int percentage) {

  }

  @Override
  public void onBitrateChanged(int bitrate) {

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

  }
}
