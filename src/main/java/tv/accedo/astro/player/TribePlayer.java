/*
 * Wraps a Player2 video engine (created as ExoVideoPlayer) in an overlay UI of inflated progress,
 * control, top bar and ad views, and turns the engine's callbacks into TribePlayerListener events.
 * The host calls setup() to build the views, sets playerInfo, then calls setSource. setSource runs
 * preparePlayer, reloadPlayer and initPlayer, and checks the caption URLs before loadSource. The
 * first onPrepared or onPlaying outside an ad then runs onReadyToPlay, which enables the controls
 * and applies any pending seek. Shared fields carry the state: prepared, buffering, adMode (which
 * blocks the controls and swipes), playingAd, adStateChanged, and cueIndex into the cue list that
 * onProgress uses to count down to and load ad breaks. Touches on a transparent overlay go to a
 * swipe listener for seeking and a gesture detector for taps, the seek bar seeks by drag, and
 * errors reload the engine until a retry limit is passed.
 */
package tv.accedo.astro.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.c.i;
import com.github.ybq.android.spinkit.c.k;
import com.github.ybq.android.spinkit.c.l;
import com.github.ybq.android.spinkit.c.m;
import com.github.ybq.android.spinkit.c.n;
import com.github.ybq.android.spinkit.c.o;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.tribe.mytribe.R;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import my.com.fendavel.videoplayer.ExoVideoPlayer;
import my.com.fendavel.videoplayer.Player2;
import my.com.fendavel.videoplayer.PlayerListeners;
import my.com.fendavel.videoplayer.exception.UnsupportedDrmException;
import my.com.fendavel.videoplayer.model.AudioTrack;
import my.com.fendavel.videoplayer.model.CaptionTrack;
import my.com.fendavel.videoplayer.model.Rendition;
import my.com.fendavel.videoplayer.model.TrackInfo;
import my.com.fendavel.videoplayer.model.VisualQuality;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import tv.accedo.astro.chromecast.CastDialogFactory;
import tv.accedo.astro.common.model.Smil.SmilTextStream;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.network.HttpClientFactory;
import tv.accedo.astro.network.api.QueryService;
import tv.accedo.astro.player.drm.TribeWidevineMediaDrmCallback;
import tv.accedo.astro.player.utility.OnSwipeTouchListener;
import tv.accedo.astro.player.utility.Util;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.config.AppConfig;

/**
 * Implements every PlayerListeners callback that initPlayer registers, plus the button, seek bar
 * and ITribePlayer entry points. All of them write to the same view and state fields, and they
 * touch views directly, so Android requires them on the thread that created those views.
 */
public class TribePlayer implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        PlayerListeners.PlaybackListener, PlayerListeners.IndexListener, PlayerListeners.AudioTracksListener,
        PlayerListeners.TimeListener, PlayerListeners.InfoListener, PlayerListeners.CaptionSelectionListener,
        PlayerListeners.CaptionTracksListener, PlayerListeners.CompleteListener, PlayerListeners.RateListener,
        PlayerListeners.ErrorListener, PlayerListeners.SeekCompleteListener, PlayerListeners.MarkerListener,
        PlayerListeners.CueListener, PlayerListeners.TrackSelectionListener, PlayerListeners.TracksListener,
        PlayerListeners.BufferingListener, PlayerListeners.TitleListener, PlayerListeners.SubtitleTextListener,
        PlayerListeners.StopListener, PlayerListeners.ReadyListener, PlayerListeners.ProgressListener,
        PlayerListeners.VisualQualityListener,
        ITribePlayer {
    /**
     * Child index where initPlayer inserts the engine view, so it lies below every overlay that
     * setup() adds; also the value selectedLevel is reset to.
     */
    private static final int PLAYER_CONTAINER = 0;
    /**
     * Delay before the controls auto-hide after the play button is pressed.
     */
    private static final int CONTROL_BUTTON_ACTION_DELAY_MS = 500;
    /**
     * Default for maxRetries; onError explains how many reloads it allows.
     */
    private static final int DEFAULT_MAX_RETRY_SANITY_LIMIT_IN_CASE_OF_ERROR = 3;
    /**
     * A double tap flips crop-to-fill and reapplies the scaling mode; a confirmed single tap
     * toggles the controls. It only receives events through swipeListener.onTouch, which passes
     * every touch to it before the swipe handling.
     */
    private final GestureDetector gestureDetector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            cropToFill = !cropToFill;
            applyScalingMode();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleControls();
            return super.onSingleTapConfirmed(e);
        }
    });
    private final View.OnSystemUiVisibilityChangeListener systemUiListener = visibility -> {
    };
    /**
     * Ad breaks as pairs of (source string, time in ms). findCueIndex binary-searches by time, so
     * the list must be sorted ascending by the second value; the first value goes to loadSource as
     * the ad source.
     */
    private List<Pair<String, Long>> cuePoints;
    private final Drawable minimizeIcon;
    private final Drawable maximizeIcon;
    private final Drawable closeIcon;
    private final Drawable captionIcon;
    private final Drawable castIcon;
    private final Drawable qualityIcon;
    private final Drawable shareIcon;
    private final Drawable audioIcon;
    private Context context;
    private final Window window;
    /**
     * Notified in insertion order; addListener skips a listener that is already present.
     */
    private final List<TribePlayerListener> listeners = new ArrayList<>();
    /**
     * Renditions chosen by updateQualityLevels. A position here is both the quality menu item id
     * and the index passed to qualityName.
     */
    private final List<Rendition> videoLevels = new ArrayList<>();
    private List<AudioTrack> audioTracks = new ArrayList<>();
    /**
     * Used only for the caption URL availability checks in syncCaptionTracks.
     */
    private final OkHttpClient httpClient = HttpClientFactory.createBuilder(HttpLoggingInterceptor.Level.BASIC).build();
    private final Drawable playIcon;
    private final Drawable liveIcon;
    private View controlsView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton closeButton;
    private ImageButton fullscreenButton;
    private TextView positionText;
    private TextView durationText;
    private ViewGroup container;
    private TextView seekOverlayText;
    private Player2 player;
    /**
     * Set only by onReadyToPlay and cleared by destroy(); while it is true, a further setup() call
     * does nothing.
     */
    private boolean playerReady;
    /**
     * True from a BUFFERING state (or from reloadPlayer) until PLAYING; swipe seeks are ignored
     * while it holds.
     */
    private boolean buffering = false;
    private boolean autoHideControls = true;
    private boolean showElapsedTime = true;
    private Toolbar toolbar;
    private Button adMoreButton;
    private Button adSkipButton;
    private View topBarView;
    private View adView;
    private ImageButton qualityButton;
    private ImageButton captionButton;
    private ImageButton audioButton;
    private ImageButton shareButton;
    private PopupMenu trackMenu;
    private TextView adPositionText;
    private View progressOverlay;
    private View touchOverlay;
    private SpinKitView loadingView;
    /**
     * Drives the bottom progress bar and its cross-fade against the controls in showControls and
     * hideControls.
     */
    private boolean loadingVisible = false;
    private boolean titleSet = false;
    private MediaRouteButton castButton;
    private boolean seekEnabled = true;
    private boolean controlsAllowed = true;
    /**
     * Whether playback was running when a swipe or seek bar drag began, so that it can be resumed
     * afterwards.
     */
    private boolean resumeAfterSeek;
    /**
     * Set by disableSwipe and cleared by enableSwipe. While it is true, the controls cannot be
     * shown, hidden or toggled, and isControlsVisible reports false.
     */
    private boolean adMode = false;
    private @LoadingStyle
    int loadingStyle = 6;
    /**
     * Position that onReadyToPlay seeks to; a value of 0 or below means none. onProgress keeps it
     * at the last positive position.
     */
    private int pendingSeekMs = -1;
    /**
     * Auto-hide delay in ms after a touch, swipe or menu dismissal; a negative value turns the
     * timer off in toggleControls.
     */
    private int hideDelayMs = 5000;
    private boolean fullscreen = false;
    /**
     * False from preparePlayer until onReadyToPlay runs; onPlaying uses it to tell the first
     * PLAYING after a load from later ones.
     */
    private boolean prepared = false;
    /**
     * Container size captured in onReadyToPlay and used as the divisor in the swipe math.
     */
    private int viewWidth;
    private int viewHeight;
    private int unusedCounter = 0;
    /**
     * Caption choices, with an Off entry first. setSource creates it as a CopyOnWriteArrayList so
     * that the OkHttp callbacks can remove entries while other code iterates.
     */
    private List<TrackInfo> captionTracks;
    /**
     * Tracks that syncCaptionTracks sets aside, chiefly duplicates by language that can replace a
     * track whose URL check fails.
     */
    private List<TrackInfo> pendingCaptionTracks;
    /**
     * Last buffered position in ms from onBufferProgress.
     */
    private int bufferedMs = 0;
    private PlayerInfo playerInfo;
    private String releasePid;
    private ProgressBar bottomProgressBar;
    private int maxRetries = DEFAULT_MAX_RETRY_SANITY_LIMIT_IN_CASE_OF_ERROR;
    /**
     * Counts the reloads that onError starts; it is compared with maxRetries before each one.
     */
    private int retryCount = 0;
    private int savedQualityIndex = 0;
    /**
     * Position in videoLevels of the chosen quality; 0 is the Auto entry.
     */
    private int selectedLevel = 0;
    private int selectedAudio = 0;
    /**
     * True from the first onAdPlay of an ad until the ad completes, fails, is skipped or is
     * clicked.
     */
    private boolean playingAd = false;
    private String lastErrorText = null;
    private String adLabel = "";
    /**
     * Position in cuePoints of the next ad break that onProgress watches for.
     */
    private int cueIndex = 0;
    /**
     * Set by every ad start and end. onProgress uses it to tell an ad break that has already run
     * (advance cueIndex) from one that has not (load it).
     */
    private boolean adStateChanged = false;
    private String streamUrl;
    private String title = "";
    private String selectedLanguage;
    private String subtitle = "";
    /**
     * One-shot flags, so each ad quartile event fires at most once; the content flags below do the
     * same for the main stream.
     */
    private boolean firstQuartileReached = false;
    private boolean midpointReached = false;
    private boolean thirdQuartileReached = false;
    private boolean contentFirstQuartileReached = false;
    private boolean contentMidpointReached = false;
    private boolean contentThirdQuartileReached = false;
    /**
     * Group ids match those used in showTrackMenu: 0 for captions, 1 for quality, 2 for audio. The
     * item id is the track index, the videoLevels position or the audioTracks position
     * respectively.
     */
    private final PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getGroupId()) {
                case 0:
                    // The caption item id came from TrackInfo.getIndex, so it is matched against
                    // that value, not a list position; the loop selects every track with that
                    // index.
                    int groupId = item.getItemId();
                    for (TrackInfo track : captionTracks) {
                        if (track.getIndex() == groupId) {
                            player.selectCaptionTrack(track);
                        }
                    }
                    break;
                case 1:
                    if (player != null) {
                        // Item 0 is the lowest rendition that updateQualityLevels places first;
                        // passing true for it ties it to the Auto entry named by qualityName.
                        selectedLevel = item.getItemId();
                        player.setVideoQuality(videoLevels.get(selectedLevel), selectedLevel == 0);
                    }
                    break;
                case 2:
                    if (player != null) {
                        selectedAudio = item.getItemId();
                        player.selectAudioTrack(selectedAudio);
                    }
                    break;
            }
            return false;
        }
    };
    private Handler handler;
    /**
     * Touch, swipe and menu paths remove it before posting it again, so each interaction restarts
     * the countdown.
     */
    private final Runnable hideControlsTask = () -> hideControls();
    /**
     * Starts as crop-to-fill; a double tap flips it, and applyScalingMode hands it to the engine.
     */
    private boolean cropToFill = true;
    /**
     * Attached to touchOverlay by enableSwipe. Horizontal swipes preview a seek in seekOverlayText
     * and commit it on release; vertical swipes only read the window brightness and never seek.
     */
    private OnSwipeTouchListener swipeListener = new OnSwipeTouchListener() {

        // Carry the preview from onSwipe to onSwipeEnd; a targetPosition of -1 means no seek.
        float seekDelta = -1.0f;
        float targetPosition = -1.0f;
        int startValue, range, brightness, maxBrightness;

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            // Every event goes to the gesture detector first, so taps still work alongside swipes.
            gestureDetector.onTouchEvent(ev);
            return super.onTouch(v, ev);
        }

        @Override
        public void onSwipe(Direction direction, float offset) {
            // Ignored for streams whose playerInfo has a DRM key and while buffering; playerInfo
            // must already be set.
            if (!seekEnabled || playerInfo.hasDrmKey() || buffering) {
                return;
            }
            if (direction == Direction.LEFT || direction == Direction.RIGHT) {
                // Scales the swipe distance to the duration reported by getDuration.
                // Example: 600000 ms over a 1080 px wide view with a 540 px swipe is a 300000 ms
                // jump. viewWidth is only set in onReadyToPlay.
                float fraction = ((float) player.getDuration() * offset / (float) viewWidth);
                seekDelta = direction == Direction.LEFT ? -fraction : fraction;
                targetPosition = getCurrentPosition() + seekDelta;
                // The target is clamped to the range 0 to duration, then seekDelta is recomputed
                // so the overlay shows the real jump. Example: at 100000 ms, a left swipe worth
                // 300000 ms gives a target of 0 and a delta of -100000.
                if (targetPosition < 0.0f) {
                    targetPosition = 0.0f;
                } else if (targetPosition > player.getDuration()) {
                    targetPosition = player.getDuration();
                }
                seekDelta = targetPosition - getCurrentPosition();
                // The overlay shows the target time followed by the signed jump in brackets.
                String text = Util.formatTime((long) targetPosition, false) + " [" + (direction == Direction.LEFT ? "-" : "+") + Util.formatTime((long) Math.abs(seekDelta), false) + "]";
                seekOverlayText.setText(text);
            } else {
                // Cleared so that onSwipeEnd does not seek after a vertical swipe.
                targetPosition = -1.0f;
                if (brightness >= viewWidth / 2 || window == null) {
                    float percentage = ((float) range * offset / ((float) viewHeight / 2.0f));
                    float value = direction == Direction.DOWN ? -percentage : percentage;
                    int newValue = startValue + (int) value;
                }
            }
        }

        @Override
        public void onSwipeEnd() {
            if (buffering || player == null) {
                return;
            }
            // Restarts the auto-hide countdown that onSwipeStart cancelled.
            handler.removeCallbacks(hideControlsTask);
            handler.postDelayed(hideControlsTask, hideDelayMs);
            // The seek goes through seekTo, which does nothing while an ad is playing.
            if ((targetPosition >= 0.0f) && seekEnabled) {
                seekTo((int) targetPosition);
                // Resumes only if playback was running when the swipe began.
                if (resumeAfterSeek) {
                    player.play();
                }
            }
            seekOverlayText.setVisibility(View.GONE);
        }

        @Override
        public void onSwipeStart(Direction direction) {
            if (!seekEnabled || playerInfo.hasDrmKey() || buffering) {
                return;
            }
            // Cancels auto-hide so the controls stay up during the gesture.
            handler.removeCallbacks(hideControlsTask);
            if (direction == Direction.LEFT || direction == Direction.RIGHT) {
                // The play state is remembered before pause() so the same state is restored by
                // play() in onSwipeEnd.
                resumeAfterSeek = isPlaying();
                player.pause();
                seekOverlayText.setVisibility(View.VISIBLE);
            } else {
                maxBrightness = 100;
                if (window != null) {
                    // screenBrightness is a fraction from 0 to 1, scaled here to 0 to 100; the
                    // platform default of -1 (no override) becomes -100.
                    brightness = (int) (100f * window.getAttributes().screenBrightness);
                }
                seekOverlayText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSwipeCancel() {
        }
    };

    /**
     * The context must be an Activity, because its Window is taken here for the system UI and
     * brightness. Only the drawables are loaded now; the views are built in setup().
     */
    public TribePlayer(Context context, ViewGroup layout) {
        this.context = context;
        this.container = layout;
        window = ((Activity) context).getWindow();
        // The system UI listener is attached only on devices that have a navigation bar.
        if (ViewUtils.hasNavigationBar(this.context)) {
            window.getDecorView().setOnSystemUiVisibilityChangeListener(systemUiListener);
        }

        logStep("initiate");
        playIcon = ContextCompat.getDrawable(context, R.drawable.tp_action_play);
        liveIcon = ContextCompat.getDrawable(context, R.drawable.tp_action_live);
        maximizeIcon = ContextCompat.getDrawable(context, R.drawable.tp_action_maximize);
        minimizeIcon = ContextCompat.getDrawable(context, R.drawable.tp_action_minimize);
        closeIcon = ContextCompat.getDrawable(context, R.drawable.tp_action_close);
        captionIcon = ContextCompat.getDrawable(context, R.drawable.tp_action_caption);
        castIcon = ContextCompat.getDrawable(context, R.drawable.tp_action_cast);
        qualityIcon = ContextCompat.getDrawable(context, R.drawable.tp_action_quality);
        shareIcon = ContextCompat.getDrawable(context, R.drawable.tp_action_share);
        audioIcon = ContextCompat.getDrawable(context, R.drawable.tp_action_audio);
    }

    /**
     * Creates the engine only when none exists and adds its view at index 0, so every overlay from
     * setup() stays on top. It then installs the DRM license callback and registers this object
     * for each engine callback; releasePlayer undoes the same registrations.
     */
    private void initPlayer() {
        logStep("Init Player");
        selectedLevel = PLAYER_CONTAINER;
        if (player == null) {
            player = new ExoVideoPlayer(context);
        }
        player.setVisibility(View.VISIBLE);
        View playerView = player.getView();
        container.addView(playerView, PLAYER_CONTAINER);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        playerView.setLayoutParams(layoutParams);
        // License request inputs: the server URL and account from the app config, releasePid as
        // the content id, and the current auth token.
        String licenseServerUrl = AppConfig.getInstance().getWidevineValue("url");
        String contentId = releasePid;
        String authToken = AuthRepository.getInstance().getAuthorizationToken().getToken();
        String provider = AppConfig.getInstance().getWidevineValue("account");
        TribeWidevineMediaDrmCallback widevineMediaDrmCallback = new TribeWidevineMediaDrmCallback(licenseServerUrl, contentId, provider, authToken);
        try {
            // An UnsupportedDrmException goes through onError, so it counts as a retry like any
            // playback error.
            player.setDecryptor(widevineMediaDrmCallback);
        } catch (UnsupportedDrmException e) {
            onError(e);
        }
        player.setIndexListener(this);
        player.setAudioTracksListener(this);
        player.setInfoListener(this);
        player.setCaptionTracksListener(this);
        player.setCaptionSelectionListener(this);
        player.setCompleteListener(this);
        player.setMarkerListener(this);
        player.setSeekCompleteListener(this);
        player.setCueListener(this);
        player.setBufferingListener(this);
        player.setErrorListener(this);
        player.setReadyListener(this);
        player.setStopListener(this);
        player.setInfoListener(this);
        player.setProgressListener(this);
        player.setVisualQualityListener(this);
        player.setSubtitleTextListener(this);
        player.setTitleListener(this);
        player.setTracksListener(this);
        player.setTrackSelectionListener(this);
        player.setRateListener(this);
        player.setTimeListener(this);
        player.setPlaybackListener(this);

        // Applies the current crop mode to the new engine.
        applyScalingMode();
    }


    /**
     * Hides the engine view, unregisters every callback, then removes the view and releases the
     * engine. Any Throwable from those last two steps is swallowed so that the teardown carries
     * on.
     */
    private void releasePlayer() {
        if (player == null) {
            return;
        }
        player.setVisibility(View.GONE);
        player.clearIndexListener(this);
        player.clearAudioTracksListener(this);
        player.clearInfoListener(this);
        player.clearCaptionTracksListener(this);
        player.clearCaptionSelectionListener(this);
        player.clearCompleteListener(this);
        player.clearMarkerListener(this);
        player.clearSeekCompleteListener(this);
        player.clearCueListener(this);
        player.clearBufferingListener(this);
        player.clearErrorListener(this);
        player.clearReadyListener(this);
        player.clearStopListener(this);
        player.clearInfoListener(this);
        player.clearProgressListener(this);
        player.clearVisualQualityListener(this);
        player.clearSubtitleTextListener(this);
        player.clearTitleListener(this);
        player.clearTracksListener(this);
        player.clearTrackSelectionListener(this);
        player.clearRateListener(this);
        player.clearTimeListener(this);
        player.clearPlaybackListener(this);
        try {
            container.removeView(player.getView());
            player.release();
        } catch (Throwable throwable) {
            // Do nothing
        }
    }

    /**
     * showBuffering marks the player as buffering and shows the spinner. This blocks swipe seeks
     * until the player reports PLAYING.
     */
    private void reloadPlayer(long targetMs) {
        logStep("Reload Player");
        showBuffering();
        initPlayer();
        // syncCaptionTracks waits for each caption URL check, so loadSource below only sees
        // captions whose URLs answered successfully.
        syncCaptionTracks();
        boolean hasRemainingCue = false;
        boolean newCueLoaded;
        String dai = "";
        // When cues exist and no ad state change is pending, the current cue is loaded only if its
        // time is at or before targetMs. Example: a cue at 60000 ms loads with targetMs 120000,
        // and none loads with targetMs 30000.
        if (cuePoints != null && !cuePoints.isEmpty() && !adStateChanged) {
            if (cueIndex >= cuePoints.size() || cuePoints.get(cueIndex).second > targetMs) {
                hasRemainingCue = false;
            } else {
                hasRemainingCue = true;
            }
            newCueLoaded = hasRemainingCue;
        } else {
            // Otherwise a cue source is passed only while an ad is playing and cueIndex still
            // points into the list.
            newCueLoaded = playingAd && cuePoints != null && cueIndex < cuePoints.size();
        }
        if (newCueLoaded) {
            dai = cuePoints.get(cueIndex).first;
        }
        // dai stays empty when no cue applies.
        player.loadSource(streamUrl, captionTracks, dai, targetMs);
    }

    /**
     * Rebuilds captionTracks as the Off entry followed by one track per language, where the first
     * occurrence wins and languages are compared ignoring case. The tracks are renumbered 0, 1, …
     * in order, and any whose URL request fails or returns a non-2xx status are dropped. Example:
     * en(a), en(b), ms(c) gives en(a)=0 and ms(c)=1, with en(b) pending. If a returns 404, the
     * rerun gives en(b)=0 and ms(c)=1.
     */
    private void syncCaptionTracks() {
        // Remove duplicate caption track from list so is can be processed at any given time
        for (TrackInfo track : captionTracks) {
            // Step one moves every real track to pending, which leaves only the Off entry.
            if (!track.isOff()) {
                pendingCaptionTracks.add(track);
            }
        }
        for (TrackInfo track : pendingCaptionTracks) {
            captionTracks.remove(track);
        }
        // Step two adds back the first track for each language.
        for (TrackInfo track : pendingCaptionTracks) {
            boolean isNewTrack = true;
            for (TrackInfo currentTrack : captionTracks) {
                if (currentTrack.isOff()) {
                    continue;
                }
                if (currentTrack.getLanguage().equalsIgnoreCase(track.getLanguage())) {
                    isNewTrack = false;
                    break;
                }
            }
            if (isNewTrack) {
                captionTracks.add(track);
            }
        }
        // Update caption indexSelectedTrack as lists composition was changed
        int trackIndex = 0;
        // Off entries keep their index; only real tracks are renumbered, and each renumbered track
        // leaves pending.
        for (TrackInfo track : captionTracks) {
            if (track.isOff()) {
                continue;
            }
            track.setIndex(trackIndex);
            pendingCaptionTracks.remove(track);
            trackIndex++;
        }
        // Size before the URL checks, compared afterwards to see whether any track was dropped.
        final int numberOfTracks = captionTracks.size();
        // The CopyOnWriteArrayList iterator works on a snapshot, so removals made by the callbacks
        // do not disturb it.
        for (Iterator<TrackInfo> iterator = captionTracks.iterator(); iterator.hasNext(); ) {
            final TrackInfo track = iterator.next();
            final String captionTrackPath = track.getUrlPath();

            // Tracks without a URL path are kept without a check.
            if ((captionTrackPath == null || captionTrackPath.isEmpty())) {
                continue;
            }
            // The flag is cleared on OkHttp's dispatcher thread; AtomicBoolean makes that write
            // visible to the waiting loop below.
            final AtomicBoolean waitForCallback = new AtomicBoolean(true);

            final Request request = new Request.Builder().url(captionTrackPath).build();
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    captionTracks.remove(track);
                    waitForCallback.set(false);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (!response.isSuccessful()) {
                        captionTracks.remove(track);
                    }
                    // Closing the response releases its connection; the body is never read.
                    response.close();
                    waitForCallback.set(false);
                }
            });
            // Block until the availability check of this caption track has finished
            while (waitForCallback.get()) {
            }
        }
        // Reruns only when a track was dropped and a pending duplicate could take its place. Each
        // rerun follows the permanent removal of a track, so the number of reruns is bounded by
        // the track count.
        if (numberOfTracks != captionTracks.size() && !pendingCaptionTracks.isEmpty()) {
            syncCaptionTracks();
        }
        // More than one entry means Off plus at least one real track.
        if (captionTracks.size() > 1) {
            captionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears prepared, so the next PLAYING or prepared callback runs onReadyToPlay. With no engine
     * and no URL it only creates the engine; in every other case it reloads at targetMs.
     */
    private void preparePlayer(long targetMs) {
        logStep("Prepare Player");
        prepared = false;
        if (player == null) {
            hideControls();
            if (!TextUtils.isEmpty(streamUrl)) {
                reloadPlayer(targetMs);
            } else {
                initPlayer();
            }
        } else {
            reloadPlayer(targetMs);
        }
    }

    /**
     * Runs again from onPrepared or onPlaying while an ad is still playing, so it waits for the
     * call outside the ad. The view size captured here feeds the swipe math.
     */
    private void onReadyToPlay() {
        logStep("readyToPlay");
        if (player.isPlayingAd()) {
            return;
        }
        prepared = true;
        playerReady = true;
        viewWidth = container.getWidth();
        viewHeight = container.getHeight();
        // The spinner is hidden and the controls are shown before listeners hear onPlay.
        loadingView.setVisibility(View.INVISIBLE);
        showControls();
        for (TribePlayerListener listener : listeners) {
            listener.onPlay();
        }
        // Streams with a DRM key show "Live"; other streams reset the position text and size the
        // seek bar to the duration in ms.
        if (playerInfo.hasDrmKey()) {
            positionText.setText("Live");
        } else {
            positionText.setText(Util.formatTime(0, false));
            durationText.setText(Util.formatTime(getDurationMs(), false));
            seekBar.setProgress(0);
            seekBar.setMax((int) getDurationMs());
        }
        setControlsEnabled(true);
        if (!adMode && autoHideControls) {
            handler.postDelayed(hideControlsTask, 500);
        }
        // A stored start position is applied once and then reset to -1; streams with a DRM key
        // never seek here.
        if (!playerInfo.hasDrmKey()) {
            if (pendingSeekMs > 0) {
                seekTo(pendingSeekMs);
                pendingSeekMs = -1;
            }
        }
    }

    /**
     * Cancels any running fade and restarts from full opacity, so an interrupted show animation
     * cannot leave a partial alpha; the view becomes GONE only when the fade ends.
     */
    private void hideTopBar() {
        if (topBarView.getVisibility() != View.VISIBLE) {
            return;
        }
        topBarView.animate().cancel();
        topBarView.setAlpha(1.0f);
        topBarView.setVisibility(View.VISIBLE);
        topBarView.animate()
                .alpha(0f)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (topBarView != null) {
                            topBarView.setVisibility(View.GONE);
                        }
                    }
                })
                .start();
    }

    private void showSystemUi() {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Hides the status bar only in fullscreen mode; showSystemUi brings it back.
     */
    private void hideSystemUi() {
        if (!isFullscreen()) {
            return;
        }
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Called from setup(), and acts only when playerInfo has a DRM key. It hides seeking, shows
     * "Live", turns the play button into a red, non-clickable, blinking badge, and shows the share
     * button.
     */
    private void setupLiveUi() {
        if (!playerInfo.hasDrmKey()) {
            return;
        }
        fullscreenButton.setImageDrawable(maximizeIcon);
        seekBar.setVisibility(View.GONE);
        durationText.setVisibility(View.GONE);
        positionText.setText("Live");
        // 36 px on displays wider than 320 px, otherwise 18; used both as the button width and as
        // its vertical padding.
        int padding = ViewUtils.getRealDisplaySize(context).x > 320 ? 36 : 18;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playButton.getLayoutParams();
        params.width = padding;
        params.setMarginStart(12);
        playButton.setLayoutParams(params);
        playButton.setPadding(0, padding, 0, padding);
        playButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        playButton.setAdjustViewBounds(true);
        playButton.setColorFilter(Color.RED);
        playButton.setImageDrawable(liveIcon);
        playButton.setClickable(false);
        playButton.setOnClickListener(null);
        pauseButton.setVisibility(View.GONE);
        // Alpha pulses between 1 and 0.5 every 750 ms, reversing forever.
        final Animation animation = new AlphaAnimation(1.0f, 0.5f);
        animation.setDuration(750);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        shareButton.setVisibility(View.VISIBLE);
        playButton.startAnimation(animation);
    }

    /**
     * Builds a fresh popup on each tap, for whichever of the three buttons was tapped, anchored at
     * the right of the top bar. All three lists must exist and the quality and audio lists must be
     * non-empty, so no menu opens before both renditions and audio tracks have arrived.
     */
    private void showTrackMenu(View anchorView) {
        if (player == null || captionTracks == null || videoLevels == null || videoLevels.isEmpty() || audioTracks == null || audioTracks.isEmpty() || context == null) {
            return;
        }
        trackMenu = new PopupMenu(context, topBarView, Gravity.RIGHT);
        trackMenu.setOnMenuItemClickListener(menuItemClickListener);
        if (anchorView.getId() == R.id.btnCaption) {
            for (TrackInfo trackInfo : captionTracks) {
                trackMenu.getMenu().add(0, trackInfo.getIndex(), 0, captionLanguageName(trackInfo.getLanguage()));
            }
        } else if (anchorView.getId() == R.id.btnQuality) {
            for (Rendition level : videoLevels) {
                trackMenu.getMenu().add(1, videoLevels.indexOf(level), 0, qualityName(videoLevels.indexOf(level)));
            }
        } else if (anchorView.getId() == R.id.btnAudio) {
            for (AudioTrack audioTrack : audioTracks) {
                // Audio tags are turned into three-letter ISO 639-2 codes, which is why
                // audioLanguageName matches codes such as "eng".
                trackMenu.getMenu().add(2, audioTracks.indexOf(audioTrack), 0, audioLanguageName(audioTrack.getLanguage() == null ? null : Locale.forLanguageTag(audioTrack.getLanguage()).getISO3Language()));
            }
        }
        // Auto-hide is paused while the menu is open and restarted with the full delay when the
        // menu closes.
        if (handler != null) {
            handler.removeCallbacks(hideControlsTask);
        }
        trackMenu.setOnDismissListener(pm -> {
            if (handler != null) {
                handler.removeCallbacks(hideControlsTask);
                handler.postDelayed(hideControlsTask, hideDelayMs);
            }
        });
        trackMenu.show();
    }

    /**
     * Used when an ad starts: hides the progress overlay and locks the controls and swipes, which
     * also sets adMode.
     */
    private void hideProgressOverlay() {
        progressOverlay.setVisibility(View.GONE);
        setControlsEnabled(false);
        disableSwipe();
    }

    /**
     * The reverse of hideProgressOverlay, used when content plays or an ad ends.
     */
    private void showProgressOverlay() {
        progressOverlay.setVisibility(View.VISIBLE);
        setControlsEnabled(true);
        enableSwipe();
    }

    /**
     * fullscreen is reset before listeners are told, so isFullscreen already reads false for them.
     */
    private void onCloseClicked() {
        fullscreen = false;
        for (TribePlayerListener listener : listeners) {
            listener.onClose();
        }
    }

    /**
     * The fullscreen button icon changes only when the host calls setFullscreen.
     */
    private void toggleFullscreen() {
        fullscreen = !fullscreen;
        hideControls();
        for (TribePlayerListener listener : listeners) {
            listener.onFullscreenToggled(fullscreen);
        }
    }

    /**
     * Restores the content UI and notifies listeners before stopping the ad, with the same state
     * change as onAdCompleted.
     */
    private void onAdSkipClicked() {
        showProgressOverlay();
        for (TribePlayerListener listener : listeners) {
            listener.onAdEnded();
        }
        playingAd = false;
        adStateChanged = true;
        player.stopAd();
    }

    /**
     * Acts only on devices that have a navigation bar. Outside fullscreen all padding is cleared.
     * In fullscreen, tablets pad the controls at the bottom, and phones pad the controls and
     * toolbar on both sides by the bar thickness.
     */
    private void updatePadding() {
        if (!ViewUtils.hasNavigationBar(context)) {
            return;
        }
        if (!isFullscreen()) {
            controlsView.setPadding(0, 0, 0, 0);
            topBarView.setPadding(0, 0, 0, 0);
            toolbar.setPadding(0, 0, 0, 0);
        } else {
            if (ViewUtils.isTablet(context)) {
                int navigationBarHeight = Util.getNavigationBarThickness(
                        ViewUtils.getNavigationBarSize(context).x,
                        ViewUtils.getNavigationBarSize(context).y
                );
                controlsView.setPadding(0, 0, 0, navigationBarHeight);
            } else {
                int navigationBarHeight = Util.getNavigationBarThickness(
                        ViewUtils.getNavigationBarSize(context).x,
                        ViewUtils.getNavigationBarSize(context).y
                );
                controlsView.setPadding(navigationBarHeight, 0, navigationBarHeight, 0);
                toolbar.setPadding(navigationBarHeight, 0, navigationBarHeight, 0);
            }
        }
    }

    /**
     * Maps two-letter codes to display names; unknown codes come back unchanged, and null becomes
     * an empty string.
     */
    private String captionLanguageName(String language) {
        if (language == null) {
            return "";
        }
        switch (language) {
            case "id":
                return "Bahasa";
            case "en":
                return "English";
            case "th":
                return "Thai";
            case "ms":
                return "Malay";
        }
        return language;
    }

    /**
     * The same for three-letter codes; both "msa" and "may" give Malay.
     */
    private String audioLanguageName(String language) {
        if (language == null) {
            return "";
        }
        switch (language) {
            case "ind":
                return "Bahasa";
            case "eng":
                return "English";
            case "tha":
                return "Thai";
            case "msa":
            case "may":
                return "Malay";
            case "jpn":
                return "Japanese";
            case "kor":
                return "Korean";
        }
        return language;
    }

    /**
     * Returns the insertion point of the time among the cue times, which is how many cues lie
     * strictly before it. Cues at 60000, 300000 and 900000 with a time of 400000 give -(-3)-1 = 2.
     * An exact match makes binarySearch return k ≥ 0, which becomes -k-1 < 0 and so returns 0; an
     * empty list also returns 0.
     */
    private int findCueIndex(Long cuePoint) {
        if (cuePoints == null || cuePoints.isEmpty()) {
            return 0;
        }
        int index = -Collections.binarySearch(cuePoints, new Pair<>("", cuePoint), (o1, o2) -> {
            return o1.second.compareTo(o2.second);
        }) - 1;

        // An index equal to the size means the time is past every cue; onProgress then stops
        // checking cues.
        if (index < 0 || index > cuePoints.size()) {
            return 0;
        }
        return index;
    }

    /**
     * Returns the first caption track whose language matches ignoring case, or null.
     */
    private TrackInfo findCaptionTrack(String targetLanguage) {
        if (targetLanguage == null) {
            return null;
        }
        for (TrackInfo trackInfo : captionTracks) {
            if (targetLanguage.equalsIgnoreCase(trackInfo.getLanguage())) {
                return trackInfo;
            }
        }
        return null;
    }

    /**
     * Stores the flag read by showControls and hideControls and shows or hides the bottom bar at
     * once.
     */
    private void setLoading(boolean showLoading) {
        loadingVisible = showLoading;
        if (showLoading) {
            bottomProgressBar.setVisibility(View.VISIBLE);
        } else {
            bottomProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Before setup() the views are null, so only the log entry is written.
     */
    private void setControlsEnabled(boolean enabled) {
        logEvent("Controls Enabled", String.valueOf(enabled));
        if (seekBar == null) {
            return;
        }
        seekBar.setEnabled(enabled);
        playButton.setEnabled(enabled);
        pauseButton.setEnabled(enabled);
        // Disabled buttons are dimmed to 40% opacity.
        playButton.setAlpha(enabled ? 1.0f : 0.4f);
        pauseButton.setAlpha(enabled ? 1.0f : 0.4f);
        touchOverlay.setEnabled(enabled);
    }

    /**
     * Maps style numbers 0 to 10 to spinner drawables; any other value gets the same drawable as
     * 6, which is the default loadingStyle.
     */
    private void setLoadingStyle(@LoadingStyle int loadingStyle) {
        com.github.ybq.android.spinkit.b.f drawable;
        switch (loadingStyle) {
            case 0:
                drawable = new com.github.ybq.android.spinkit.c.d();
                break;
            case 1:
                drawable = new l();
                break;
            case 2:
                drawable = new o();
                break;
            case 3:
                drawable = new n();
                break;
            case 4:
                drawable = new i();
                break;
            case 5:
                drawable = new com.github.ybq.android.spinkit.c.a_2();
                break;
            case 6:
                drawable = new m();
                break;
            case 7:
                drawable = new com.github.ybq.android.spinkit.c.b();
                break;
            case 8:
                drawable = new com.github.ybq.android.spinkit.c.c();
                break;
            case 9:
                drawable = new com.github.ybq.android.spinkit.c.e();
                break;
            case 10:
                drawable = new k();
                break;
            default:
                drawable = new m();
                break;
        }
        loadingView.setIndeterminateDrawable((Drawable) drawable);
    }

    /**
     * Picks at most four renditions from a list of two or more. The lowest always comes first as
     * the Auto entry; a low, a middle and the tallest are then taken from those no taller than the
     * display width. Example: heights 240, 360, 480, 720, 1080 and 1440 on a display 1080 px wide.
     * 1440 is dropped, leaving five. The slots become 240 and 360, then position 2+(3/2+3%2)=4
     * gives index 3, which is 720, and finally 1080.
     */
    private void updateQualityLevels(List<Rendition> levels) {
        if (levels != null && levels.size() >= 2) {
            videoLevels.clear();
            ArrayList<Rendition> strategyLevels = new ArrayList<>(levels);
            Collections.sort(strategyLevels, (o1, o2) -> {
                return Integer.compare(o1.getHeight(), o2.getHeight());
            });

            videoLevels.add(strategyLevels.get(0));
            for (Rendition level : (ArrayList<Rendition>) strategyLevels.clone()) {
                logEvent("High Res", "Level: " + level.getId() + ", Screen: " + ViewUtils.getRealDisplaySize(context).x + "x" + ViewUtils.getRealDisplaySize(context).y);
                // The rendition height is compared with the real display width in pixels.
                if (level.getHeight() > ViewUtils.getRealDisplaySize(context).x) {
                    strategyLevels.remove(level);
                }
            }
            if (strategyLevels.size() > 2) {
                videoLevels.add(strategyLevels.get(1));
            }
            // With three or four left, index 2 is added and index 0 removed, so the shorter list
            // fails the check below. Example: 240, 480, 720 and 1080 on a wide display give 240,
            // 480 and 720, and 1080 is not added.
            if (strategyLevels.size() == 3 || strategyLevels.size() == 4) {
                videoLevels.add(strategyLevels.get(2));
                strategyLevels.remove(0);
            } else if (strategyLevels.size() > 3) {
                int remaining = strategyLevels.size() - videoLevels.size();
                int position = videoLevels.size() + (remaining / 2 + remaining % 2);
                videoLevels.add(strategyLevels.get(position - 1));
            }
            if (strategyLevels.size() > 3) {
                videoLevels.add(strategyLevels.get(strategyLevels.size() - 1));
            }

            if (videoLevels.size() > 1) {
                qualityButton.setVisibility(View.VISIBLE);
                if (levels.size() > 4 && videoLevels.size() > 2) {
                    selectedLevel = levels.indexOf(videoLevels.get(2));
                }
            }
            // indexOf returns -1 when nothing matches, so the result is clamped to 0.
            if (selectedLevel < 0) {
                selectedLevel = 0;
            }
        } else {
            // With fewer than two renditions, videoLevels is left as it was and slot 0 is
            // selected.
            selectedLevel = 0;
        }
    }

    @Override
    public void setPlayerInfo(PlayerInfo playerInfo) {
        this.playerInfo = playerInfo;
    }

    @Override
    public void setTitle(String title, String subTitle) {
        this.title = title;
        this.subtitle = subTitle;
        toolbar.setTitle(this.title);
        toolbar.setSubtitle(this.subtitle);
        titleSet = true;
    }

    @Override
    public void setSource(String streamUrl, QueryService queryService, String releasePid, List<SmilTextStream> captionTracks, long targetPositionMs) {
        logEvent("Set source", streamUrl + " | " + releasePid);
        this.streamUrl = streamUrl;
        this.releasePid = releasePid;
        this.captionTracks = new CopyOnWriteArrayList<>();
        this.captionTracks.add(TrackInfo.createOff(context));
        this.pendingCaptionTracks = new CopyOnWriteArrayList<>();
        if (captionTracks != null) {
            List<CaptionTrack> qosCaptionTracks = new ArrayList<>();
            int trackIndex = 0;
            for (SmilTextStream track : captionTracks) {
                CaptionTrack captionTrack = new CaptionTrack(track.getSrc());
                captionTrack.setLabel(track.getLang());
                qosCaptionTracks.add(captionTrack);

                TrackInfo trackInfo = new TrackInfo(captionTrack, trackIndex);
                this.captionTracks.add(trackInfo);
                trackIndex++;
            }
            if (trackIndex > 0) {
                this.captionButton.setVisibility(View.VISIBLE);
            }
        }
        preparePlayer(targetPositionMs);
    }

    @Override
    public void setCuePoints(List<Pair<String, Long>> cuePoints) {
        this.cuePoints = cuePoints;
    }

    @Override
    public void setFullscreen(boolean isFullscreen) {
        fullscreen = isFullscreen;
        fullscreenButton.setImageDrawable(isFullscreen ? minimizeIcon : maximizeIcon);
    }

    @Override
    public void setPreferredCaptionLanguage(String language) {
        this.selectedLanguage = language;
    }

    @Override
    public void addListener(TribePlayerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void setStartPosition(long pendingSeekMs) {
        this.pendingSeekMs = (int) pendingSeekMs;
    }

    public long getDurationMs() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public long getContentDuration() {
        return player != null ? player.getContentDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getContentPosition() {
        return player != null ? player.getContentPosition() : 0;
    }

    /**
     * The last value reported by onBufferProgress, or 0 before the first report.
     */
    @Override
    public int getBufferedPosition() {
        return bufferedMs;
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Returns the field kept by the ad callbacks, not the engine's own isPlayingAd that seekTo and
     * onReadyToPlay use.
     */
    @Override
    public boolean isPlayingAd() {
        return playingAd;
    }

    @Override
    public boolean hasAdStateChanged() {
        return adStateChanged;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Visibility is judged by alpha, so a fade in progress counts as shown once past half opacity.
     * hideControls() and showControls() use this as their guard.
     */
    public boolean isControlsVisible() {
        return !adMode && controlsView != null && controlsView.getAlpha() > 0.5f;
    }

    /**
     * Guarded by playerReady, which only onReadyToPlay sets and destroy() clears. new Handler()
     * binds to the calling thread's Looper, so this must run on the main thread.
     */
    @Override
    public void setup() {
        // A repeat call while ready returns at once; after destroy() this method builds the views
        // again.
        if (playerReady) {
            return;
        }
        logStep("setup");
        container.setKeepScreenOn(true);
        handler = new Handler();
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        progressOverlay = layoutInflater.inflate(R.layout.tp_include_progress, container, false);
        loadingView = progressOverlay.findViewById(R.id.spin_kit);
        bottomProgressBar = progressOverlay.findViewById(R.id.progressBarBottom);
        setLoadingStyle(loadingStyle);
        seekOverlayText = progressOverlay.findViewById(R.id.position_textview);
        seekOverlayText.setShadowLayer(3, 3, 3, Color.BLACK);
        // Children are added in this order: progress overlay, touch overlay, controls, top bar, ad
        // view. Later children draw on top, and the engine view from initPlayer sits at index 0
        // below all of them.
        container.addView(progressOverlay);
        // A plain FrameLayout over the whole container receives the touches for swipes and taps.
        touchOverlay = new FrameLayout(context);
        // setForeground on a plain View exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            touchOverlay.setForeground(Util.getDrawableFromAttribute(context, R.attr.selectableItemBackground));
        }
        container.addView(touchOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        controlsView = layoutInflater.inflate(R.layout.tp_include_controls, container, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(controlsView, layoutParams);
        positionText = controlsView.findViewById(R.id.position);
        positionText.setText(Util.formatTime(0, false));
        durationText = controlsView.findViewById(R.id.duration);
        durationText.setText(Util.formatTime(0, true));
        durationText.setOnClickListener(this);
        seekBar = controlsView.findViewById(R.id.seeker);
        seekBar.setOnSeekBarChangeListener(this);
        topBarView = layoutInflater.inflate(R.layout.tp_include_topbar, container, false);
        toolbar = topBarView.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setSubtitle(subtitle);
        // The top bar stays hidden until a title has been set.
        topBarView.setVisibility(titleSet ? View.VISIBLE : View.GONE);
        container.addView(topBarView);
        captionButton = topBarView.findViewById(R.id.btnCaption);
        captionButton.setOnClickListener(this);
        captionButton.setVisibility(View.GONE);
        captionButton.setImageDrawable(captionIcon);
        audioButton = topBarView.findViewById(R.id.btnAudio);
        audioButton.setOnClickListener(this);
        audioButton.setVisibility(View.GONE);
        audioButton.setImageDrawable(audioIcon);
        qualityButton = topBarView.findViewById(R.id.btnQuality);
        qualityButton.setOnClickListener(this);
        qualityButton.setVisibility(View.GONE);
        qualityButton.setImageDrawable(qualityIcon);
        shareButton = topBarView.findViewById(R.id.btnShare);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.GONE);
        shareButton.setImageDrawable(shareIcon);
        castButton = topBarView.findViewById(R.id.btnCast);
        castButton.setOnClickListener(this);
        castButton.setVisibility(View.GONE);
        playButton = controlsView.findViewById(R.id.btnPlay);
        playButton.setOnClickListener(this);
        playButton.setImageDrawable(playIcon);
        pauseButton = controlsView.findViewById(R.id.btnPause);
        pauseButton.setOnClickListener(this);
        closeButton = controlsView.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);
        closeButton.setImageDrawable(closeIcon);
        fullscreenButton = controlsView.findViewById(R.id.btnFullscreen);
        fullscreenButton.setOnClickListener(this);
        fullscreenButton.setImageDrawable(maximizeIcon);
        adView = layoutInflater.inflate(R.layout.tp_include_ad, container, false);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        adView.setVisibility(View.GONE);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(adView, layoutParams1);
        adPositionText = adView.findViewById(R.id.adPosition);
        adMoreButton = adView.findViewById(R.id.btnAdMore);
        adMoreButton.setOnClickListener(this);
        adSkipButton = adView.findViewById(R.id.btnAdSkip);
        adSkipButton.setOnClickListener(this);
        adSkipButton.setVisibility(View.GONE);
        // Applies the current adMode to the new overlay.
        if (adMode) {
            disableSwipe();
        } else {
            enableSwipe();
        }
        setLoading(loadingVisible);
        // Freshly inflated controls have alpha 1, so isControlsVisible is true and this runs the
        // hide animation. The controls then stay hidden and disabled until onReadyToPlay.
        hideControls();
        setControlsEnabled(false);
        setupLiveUi();
        setupCast();
        updatePadding();
        // Inside PlayerActivity the close button takes the place of the fullscreen button, and the
        // duration text is anchored to the left of whichever one is shown.
        if (context instanceof PlayerActivity) {
            fullscreenButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams durationParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            durationParams.addRule(RelativeLayout.LEFT_OF, closeButton.getId());
            durationParams.addRule(RelativeLayout.ALIGN_TOP, closeButton.getId());
            durationParams.addRule(RelativeLayout.ALIGN_BOTTOM, closeButton.getId());
            durationText.setLayoutParams(durationParams);
        } else {
            fullscreenButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams durationParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            durationParams.addRule(RelativeLayout.LEFT_OF, fullscreenButton.getId());
            durationParams.addRule(RelativeLayout.ALIGN_TOP, fullscreenButton.getId());
            durationParams.addRule(RelativeLayout.ALIGN_BOTTOM, fullscreenButton.getId());
            durationText.setLayoutParams(durationParams);
        }
    }

    /**
     * Sets the cast dialog factory and the media route setup; any exception leaves the button
     * unchanged.
     */
    public void setupCast() {
        if (castButton == null) {
            return;
        }
        try {
            castButton.setDialogFactory(new CastDialogFactory());
            CastButtonFactory.setUpMediaRouteButton(context.getApplicationContext(), castButton);
        } catch (Exception e) {
            // Do nothing, casting has not been set up
        }
    }

    @Override
    public void destroy() {
        logStep("destroy");
        playerReady = false;
        releasePlayer();
        try {
            container.removeView(progressOverlay);
            container.removeView(touchOverlay);
            container.removeView(controlsView);
            container.removeView(topBarView);
            container.removeView(adView);
        } catch (Exception e) {
            // Do nothing, controls have not been set up yet
        }
        if (handler != null) {
            handler.removeCallbacks(hideControlsTask);
            handler = null;
        }
    }

    @Override
    public void play() {
        if (player == null) {
            return;
        }
        player.play();
        // Audio is re-enabled on every play.
        player.setAudioDisabled(false);
    }

    @Override
    public void pause() {
        if (player == null) {
            return;
        }
        player.pause();
        if (handler == null) {
            return;
        }
        // Stops auto-hide so the controls stay visible while paused.
        handler.removeCallbacks(hideControlsTask);
    }

    @Override
    public void seekTo(int targetPosition) {
        // Ignored while the engine reports an ad, which also covers seeks from swipes and the seek
        // bar.
        if (player == null || player.isPlayingAd()) {
            return;
        }
        player.seekTo(targetPosition);
    }

    @Override
    public void showControls() {
        // Does nothing in ad mode, when the controls are already visible, or before setup().
        if (adMode || isControlsVisible() || seekBar == null) {
            return;
        }
        controlsView.animate().cancel();
        // Starts from alpha 0, and the animation returns translationY to 0 to undo hideControls.
        controlsView.setAlpha(0.0f);
        controlsView.setVisibility(View.VISIBLE);
        controlsView.animate()
                .alpha(1.0f)
                .translationY(0)
                .setListener(null)
                .setInterpolator(new DecelerateInterpolator()).start();
        // The bottom progress bar fades out while the controls, which carry their own seek bar,
        // are shown.
        if (loadingVisible) {
            bottomProgressBar.animate().cancel();
            bottomProgressBar.setAlpha(1.0f);
            bottomProgressBar.animate()
                    .alpha(0f)
                    .start();
        }
        // The top bar fades in only once a title has been set.
        if (titleSet) {
            topBarView.animate().cancel();
            topBarView.setAlpha(0.0f);
            topBarView.setVisibility(View.VISIBLE);
            topBarView.animate()
                    .alpha(1.0f)
                    .setListener(null)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }
        showSystemUi();
        updatePadding();
    }

    /**
     * The reverse of showControls(): slides the controls down by their height and fades them out,
     * fades the bottom progress bar in, closes any open track menu, and hides the top bar and the
     * system UI.
     */
    @Override
    public void hideControls() {
        if (adMode || !isControlsVisible() || seekBar == null) {
            return;
        }
        controlsView.animate().cancel();
        controlsView.setAlpha(1.0f);
        controlsView.setTranslationY(0);
        controlsView.setVisibility(View.VISIBLE);
        controlsView.animate()
                .alpha(0f)
                .translationY(controlsView.getHeight())
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (controlsView != null) {
                            controlsView.setVisibility(View.GONE);
                        }
                    }
                })
                .start();
        if (loadingVisible) {
            bottomProgressBar.animate().cancel();
            bottomProgressBar.setAlpha(0.0f);
            bottomProgressBar.animate()
                    .alpha(1.0f)
                    .start();
        }
        // Any open track menu closes with the controls.
        if (trackMenu != null) {
            trackMenu.dismiss();
        }
        hideSystemUi();
        hideTopBar();
    }

    /**
     * Schedules auto-hide before showing, so the countdown starts fresh; hiding happens at once.
     */
    public void toggleControls() {
        if (adMode) {
            return;
        }
        if (isControlsVisible()) {
            hideControls();
        } else {
            if (hideDelayMs >= 0 && handler != null) {
                handler.removeCallbacks(hideControlsTask);
                handler.postDelayed(hideControlsTask, hideDelayMs);
            }
            showControls();
        }
    }

    /**
     * Leaves ad mode and routes touches on the overlay to swipeListener.
     */
    public void enableSwipe() {
        adMode = false;
        touchOverlay.setClickable(true);
        touchOverlay.setOnTouchListener(swipeListener);
    }

    /**
     * Enters ad mode: removes the controls and top bar at once, without animation, and stops touch
     * handling on the overlay.
     */
    public void disableSwipe() {
        adMode = true;
        controlsView.setVisibility(View.GONE);
        topBarView.setVisibility(View.GONE);
        touchOverlay.setOnTouchListener(null);
        touchOverlay.setClickable(false);
    }

    @Override
    public void showCastButton() {
        // Never shown for streams whose playerInfo has a DRM key.
        if (playerInfo.hasDrmKey()) {
            return;
        }
        castButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCastButton() {
        castButton.setVisibility(View.GONE);
    }

    @Override
    public void showBuffering() {
        // While buffering is set, swipe seeks are blocked.
        buffering = true;
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBuffering() {
        buffering = false;
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onResume() {
        if (player == null) {
            return;
        }
        player.resume();
        logEvent("onResume", "playingAd: " + player.isPlayingAd());
    }

    @Override
    public void onPause() {
        if (player == null) {
            return;
        }
        player.suspend();
    }

    @Override
    public void onStop() {
        if (player == null) {
            return;
        }
        player.pauseOnStop();
    }

    @Override
    public void onDestroy() {
        if (player == null) {
            return;
        }
        player.release();
    }

    @Override
    public void onAdClicked() {
        playingAd = false;
        adStateChanged = true;
        for (TribePlayerListener listener : listeners) {
            listener.onAdClicked();
        }
    }

    @Override
    public void onAdCompleted() {
        logStep("onAdComplete");
        showProgressOverlay();
        for (TribePlayerListener listener : listeners) {
            listener.onAdEnded();
        }
        playingAd = false;
        adStateChanged = true;
    }

    @Override
    public void onAdError(String what, String extra) {
        logEvent("onAdError", extra);
        showProgressOverlay();
        for (TribePlayerListener listener : listeners) {
            listener.onAdEnded();
        }
        playingAd = false;
        adStateChanged = true;
    }

    @Override
    public void onAdPaused() {
        logStep("onAdPause");
    }

    @Override
    public void onAdPlay() {
        if (player == null) {
            return;
        }
        hideProgressOverlay();
        logEvent("onAdPlay", "playingAd: " + player.isPlayingAd());
        adStateChanged = true;
        if (!playingAd) {
            for (TribePlayerListener listener : listeners) {
                listener.onAdStarted(adLabel);
                listener.onAdCountdownEnded();
            }
        }
        playingAd = true;
        player.setAudioDisabled(false);
        player.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdProgress(long position, long duration) {
        adPositionText.setText("Ad will end in " + Util.formatTime(duration - position, false));
        double progress = position;
        // The else-if chain fires at most one quartile per call, so a jump past several thresholds
        // fires the rest on later calls. Example with duration 30000: a first call at 24000 fires
        // the first quartile, and the next two calls fire the midpoint and third quartile.
        if (progress > duration * 0.25 && !firstQuartileReached) {
            firstQuartileReached = true;
            for (TribePlayerListener listener : listeners) {
                listener.onAdFirstQuartile();
            }
        } else if (progress > duration * 0.5 && !midpointReached) {
            midpointReached = true;
            for (TribePlayerListener listener : listeners) {
                listener.onAdMidpoint();
            }
        } else if (progress > duration * 0.75 && !thirdQuartileReached) {
            thirdQuartileReached = true;
            for (TribePlayerListener listener : listeners) {
                listener.onAdThirdQuartile();
            }
        }
    }

    @Override
    public void onAdLoadStarted(String message) {
        if (player == null) {
            return;
        }
        logEvent("onAdLoadStarted", "playingAd: " + player.isPlayingAd());
        hideProgressOverlay();
    }

    @Override
    public void onAudioTrackChanged(int index) {
        if (audioTracks.isEmpty()) {
            return;
        }
        // Indexes outside the audio list are ignored.
        if (index >= audioTracks.size() || index < 0) {
            return;
        }
        for (TribePlayerListener listener : listeners) {
            listener.onAudioChanged(captionLanguageName(audioTracks.get(index).getLanguage()));
        }
    }

    @Override
    public void onAudioTracksChanged(List<AudioTrack> audioTracks) {
        this.audioTracks = audioTracks;
        if (this.audioTracks.isEmpty()) {
            return;
        }
        if (playerInfo.hasDrmKey()) {
            return;
        }
        String initialAudio = "";
        for (AudioTrack track : this.audioTracks) {
            if (track.isDefault()) {
                initialAudio = track.getLanguage();
            }
        }
        for (TribePlayerListener listener : listeners) {
            listener.onAudioChanged(captionLanguageName(initialAudio));
        }
        audioButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBufferProgress(int percentage, long bufferedPosition) {
        bufferedMs = (int) bufferedPosition;
        for (TribePlayerListener listener : listeners) {
            listener.onBufferedPercentageChanged(percentage);
        }
        if (seekBar != null) {
            if (percentage == 100) {
                seekBar.setSecondaryProgress(0);
                bottomProgressBar.setSecondaryProgress(0);
            } else {
                int bufferedProgress = (int) (seekBar.getMax() * (percentage / 100.0f));
                seekBar.setSecondaryProgress(bufferedProgress);
                bottomProgressBar.setSecondaryProgress(bufferedProgress);
            }
        }
    }

    @Override
    public void onStateChanged(String state) {
        logEvent("onBuffer", state);
        if ("PLAYING".equals(state)) {
            hideBuffering();
        } else if ("BUFFERING".equals(state)) {
            showBuffering();
            for (TribePlayerListener listener : listeners) {
                listener.onBuffering();
            }
        }
    }

    @Override
    public void onCaptionTrackSelected(int index, List<CaptionTrack> captionTracks) {
        if (!prepared) {
            return;
        }
        String language = "Off";
        if (index < captionTracks.size() && index >= 0) {
            language = captionLanguageName(captionTracks.get(index).getLabel());
        }
        for (TribePlayerListener listener : listeners) {
            listener.onCaptionsChanged(language);
        }
    }

    @Override
    public void onCaptionTracksChanged(List<CaptionTrack> captionTracks) {
        TrackInfo track = findCaptionTrack(selectedLanguage);
        if (track == null) {
            return;
        }
        player.selectCaptionTrack(track);
        if (captionTracks.isEmpty()) {
            return;
        }
        String label = captionLanguageName(track.getLanguage());
        for (TribePlayerListener listener : listeners) {
            listener.onCaptionsChanged(label);
        }
    }

    @Override
    public void onComplete() {
        logStep("onComplete");
        int completedProgress = seekBar.getMax();
        seekBar.setProgress(completedProgress);
        bottomProgressBar.setProgress(completedProgress);
        for (TribePlayerListener listener : listeners) {
            listener.onContentComplete();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        logError("onError", throwable);
        String errorMsg = "Stream URL: " + streamUrl + ", Release PID: " + releasePid + ", Exception: " + ((throwable != null) ? throwable.getMessage() : "none");
        logEvent("onErrorDetail", errorMsg);
        Crashlytics.logException(throwable);

        // The engine is hidden and released before the retry builds a new one.
        if (player != null) {
            player.setVisibility(View.INVISIBLE);
            releasePlayer();
        }
        // The retry count is checked before it is incremented, so with the default of 3, four
        // reloads from position 0 are tried. Listeners get onError only on the fifth failure, and
        // then everything is torn down.
        if (retryCount > maxRetries) {
            for (TribePlayerListener listener : listeners) {
                listener.onError(throwable);
            }
            destroy();
            return;
        }
        retryCount++;
        // The reload starts at 0; onReadyToPlay then seeks to pendingSeekMs, which onProgress kept
        // at the last position.
        preparePlayer(0L);
    }

    @Override
    public void onSubtitleLoadError(Throwable throwable, String message) {
        logError("onSubtitleLoadError", throwable);
        TrackInfo brokenTrack = null;
        for (TrackInfo track : captionTracks) {
            if (message.equalsIgnoreCase(track.getUrlPath())) {
                brokenTrack = track;
                break;
            }
        }
        if (brokenTrack != null) {
            captionTracks.remove(brokenTrack);
        }
        Crashlytics.logException(throwable);
    }

    @Override
    public void onIdle(String state) {
        logStep("onIdle");
        for (TribePlayerListener listener : listeners) {
            listener.onIdle();
        }
    }

    @Override
    public void onTracksChanged(List<Rendition> levels) {
        logEvent("onLevels", levels.size() + " ");
        updateQualityLevels(levels);
    }

    @Override
    public void onTrackSelected(Rendition track, boolean automatic) {
        if (track == null) {
            return;
        }
        if (automatic) {
            logEvent("onLevelsChanged", "Adaptive");
        } else {
            logEvent("onLevelsChanged", "Height: " + track.getHeight() + ", Width: " + track.getId() + ", Bitrate: " + track.getBitrate());
        }
    }

    @Override
    public void onFormatChanged(float frameRate, int bitrate) {
        logEvent("onDownstreamFormatChanged", "Frame Rate: " + String.valueOf(frameRate) + ", Bitrate: " + bitrate);
        for (TribePlayerListener listener : listeners) {
            listener.onBitrateChanged((int) frameRate);
        }
    }

    @Override
    public void onPaused(String state) {
        logStep("onPause");
        for (TribePlayerListener listener : listeners) {
            listener.onPlaybackPaused();
        }
        if (playerInfo.hasDrmKey()) {
            playButton.setImageDrawable(liveIcon);
        } else {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlaying(String state) {
        logEvent("onPlay", state);
        showProgressOverlay();
        for (TribePlayerListener listener : listeners) {
            listener.onPlaybackResumed();
        }
        hideBuffering();
        player.setVisibility(View.VISIBLE);
        player.setAudioDisabled(false);
        if (playerInfo.hasDrmKey()) {
            playButton.setImageDrawable(liveIcon);
        } else {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        }
        if (!prepared) {
            onReadyToPlay();
        } else {
            setControlsEnabled(true);
        }
    }

    @Override
    public void onPrepared() {
        onReadyToPlay();
    }

    @Override
    public void onSeekProcessed() {
        logStep("onSeeked");
        findCueIndex(getContentPosition());
    }

    @Override
    public void onProgress(long position, long duration) {
        for (TribePlayerListener listener : listeners) {
            listener.onProgress(position, duration);
        }
        if (playerInfo.hasDrmKey()) {
            return;
        }
        if (position > duration) {
            position = duration;
        }
        // Each positive position becomes the pending start for a later reload.
        if (position > 0) {
            setStartPosition(position);
        }
        positionText.setText(Util.formatTime(position, false));
        // Tapping the duration text switches between the total duration and the remaining time,
        // the latter formatted with the flag set to true.
        if (showElapsedTime) {
            durationText.setText(Util.formatTime(duration, false));
        } else {
            durationText.setText(Util.formatTime(duration - position, true));
        }
        seekBar.setProgress((int) position);
        seekBar.setMax((int) duration);
        bottomProgressBar.setProgress((int) position);
        bottomProgressBar.setMax((int) duration);
        double progress = position;
        // The same one-per-call quartile chain as in onAdProgress.
        if (progress > duration * 0.25 && !contentFirstQuartileReached) {
            contentFirstQuartileReached = true;
            for (TribePlayerListener listener : listeners) {
                listener.onContentFirstQuartile();
            }
        } else if (progress > duration * 0.5 && !contentMidpointReached) {
            contentMidpointReached = true;
            for (TribePlayerListener listener : listeners) {
                listener.onContentMidpoint();
            }
        } else if (progress > duration * 0.75 && !contentThirdQuartileReached) {
            contentThirdQuartileReached = true;
            for (TribePlayerListener listener : listeners) {
                listener.onContentThirdQuartile();
            }
        }
        if (cuePoints == null || cuePoints.isEmpty() || cueIndex < 0 || cueIndex >= cuePoints.size()) {
            return;
        }
        Long cuePoint = cuePoints.get(cueIndex).second;
        // The countdown covers the 6000 ms before the cue: at 295500 with a cue at 300000,
        // 4500/1000 truncates to 4.
        Long prePoint = cuePoint - 6000;
        if (position < cuePoint && position >= prePoint) {
            int countdown = (int) ((cuePoint - position) / 1000.0);
            for (TribePlayerListener listener : listeners) {
                listener.onAdCountdown(countdown);
            }
        } else if (position > cuePoint) {
            if (adStateChanged) {
                cueIndex = findCueIndex(position);
                for (TribePlayerListener listener : listeners) {
                    listener.onAdCountdownEnded();
                }
                adStateChanged = false;
            } else {
                player.loadSource(streamUrl, captionTracks, cuePoints.get(cueIndex).first, getContentPosition());
            }
        }
    }

    @Override
    public void onVisualQualityChanged(VisualQuality quality) {
        logEvent("onVisualQuality", quality.getReason().name());
        for (TribePlayerListener listener : listeners) {
            listener.onQualityChanged(quality);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPlay:
                if (autoHideControls && !adMode) {
                    handler.postDelayed(hideControlsTask, CONTROL_BUTTON_ACTION_DELAY_MS);
                }
                play();
                break;
            case R.id.btnPause:
                if (isPlaying()) {
                    pause();
                }
                break;
            case R.id.btnFullscreen:
                toggleFullscreen();
                break;
            case R.id.btnClose:
                onCloseClicked();
                break;
            case R.id.duration:
                showElapsedTime = !showElapsedTime;
                break;
            case R.id.btnShare:
                onShareClicked();
                break;
            case R.id.btnQuality:
            case R.id.btnAudio:
            case R.id.btnCaption:
                showTrackMenu(v);
                break;
            case R.id.btnAdSkip:
                onAdSkipClicked();
                break;
            case R.id.btnAdMore:
                onAdClicked();
                break;
        }
    }

    private void onShareClicked() {
        for (TribePlayerListener listener : listeners) {
            listener.onShare();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user update the overlay time.
        if (fromUser) {
            seekOverlayText.setText(Util.formatTime(progress, false));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Same pattern as a horizontal swipe: pause() during the drag, and play() afterwards
        // only if playback was running at the start.
        resumeAfterSeek = isPlaying();
        if (resumeAfterSeek) {
            player.pause();
        }
        seekOverlayText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Resumes before seeking; seekTo is ignored during an ad, so then only the resume happens.
        if (resumeAfterSeek) {
            player.play();
        }
        seekOverlayText.setVisibility(View.GONE);
        seekTo(seekBar.getProgress());
    }

    private void applyScalingMode() {
        // Called from initPlayer and on a double tap; when there is no engine, the choice is kept
        // for the next initPlayer.
        if (player == null) {
            return;
        }
        player.setScalingMode(cropToFill ? 5 : 1);
    }

    /**
     * Falls back from getMessage to toString to the cause's message, but only while the message is
     * the empty string. A null message is passed on as null, and logEvent logs it as empty.
     * Exceptions from a null throwable or a null cause are swallowed, which leaves the empty
     * string.
     */
    private void logError(String what, Throwable throwable) {
        String message = "";
        try {
            message = throwable.getMessage();
        } catch (Exception e) {
            // Do nothing
        }
        if (Objects.equals(message, "")) {
            try {
                message = throwable.toString();
            } catch (Exception e) {
                // Do nothing
            }
        }
        if (Objects.equals(message, "")) {
            try {
                message = throwable.getCause().getMessage();
            } catch (Exception e) {
                // Do nothing
            }
        }
        logEvent(what, message);
    }

    private void logStep(String what) {
        logEvent(what, "...");
    }

    /**
     * Logs to Crashlytics and to logcat under a tag such as "TL/TRIBEPLAYER/ONERROR"; any failure
     * is swallowed.
     */
    private void logEvent(String what, String message) {
        try {
            Crashlytics.log(0, what, message != null ? message : "");
            Log.v("TL/" + this.getClass().getSimpleName().toUpperCase() + "/" + what.toUpperCase(), message == null ? "" : message);
        } catch (Exception e) {
            // Do nothing, logging should not fail
        }
    }

    /**
     * Names the videoLevels positions; updateQualityLevels never builds more than four, so every
     * position gets a name.
     */
    private String qualityName(int quality) {
        switch (quality) {
            case 0:
                return "Auto";
            case 1:
                return "Low";
            case 2:
                return "Medium";
            case 3:
                return "High";
            default:
                return "";
        }
    }

    /**
     * Source-only marker on loadingStyle values; it lists no allowed values, so it constrains
     * nothing at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadingStyle {
    }

    /**
     * Source-only marker with no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ButtonType {
    }
}
