/*
 * Listens to an ExoPlayer and turns its state changes into progress, pause, resume, seek and
 * completion calls on the current per-URL logger held in videoLogger. registerPlayer creates one
 * instance per player and keeps it in a static queue, and findLogger finds an instance by player
 * identity while pruning dead entries. The wrapper methods forward calls to the player and also
 * feed tracking. prepareSource extracts the source URL and queues a URL/logger pair, and
 * onTracksChanged completes the current logger and makes the next queued pair current.
 * onProgressTick reports the position on each tick and stops when position stalls or overruns the
 * duration captured at start.
 */
package com.facebook.ads.internal.view.player;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import com.facebook.ads.internal.settings.DebugSettings;
import com.facebook.ads.internal.view.player.state.VideoStartReason;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Tracks and reports video playback status based on ExoPlayer callbacks.
 *
 * Players are registered via registerPlayer, which creates one instance per player. Each instance keeps a
 * queue of source URLs so that reported progress is attributed to the URL currently playing.
 *
 * ExoPlayerVideoLogger implements Player.EventListener, and relies on ExoPlayer to report video player state changes.
 */
public class ExoPlayerVideoLogger
    extends BaseVideoTracker
    implements ErrorDialogHelper.Callback, Player.EventListener {

  private static final String logTag = "a";
  /**
   * Shared by all instances. The concurrent queue lets findLogger remove entries through its
   * iterator while other threads add new ones.
   */
  private static final ConcurrentLinkedQueue<ExoPlayerVideoLogger> activeLoggers = new ConcurrentLinkedQueue<>();

  /**
   * Pairs a source URL with its logger; setVideoSurface replaces the logger when a new surface
   * arrives.
   */
  private static class UrlLogEntry {
    private String url;
    private ErrorDialogHelper logger;

    public UrlLogEntry(final String url, final ErrorDialogHelper logger) {
      this.url = url;
      this.logger = logger;
    }
  }

  /**
   * Held weakly so the registry does not keep a player alive; each player call first checks get()
   * for null.
   */
  private final WeakReference<ExoPlayer> player;

  /**
   * Last value from a volume message; getVolume returns it only when the player is not a
   * SimpleExoPlayer.
   */
  private float volume = 0;
  /**
   * Cleared by prepareSource. The first ready-and-playing state only sets it, and later ones
   * report onResume; onPlaybackPause ignores pauses while it is false.
   */
  private boolean started = false;
  /**
   * FIFO queue of sources added by trackUrl. onTracksChanged takes the head as the current source,
   * and onPlayerError drops the head.
   */
  private final Queue<UrlLogEntry> pendingSources = new ConcurrentLinkedQueue<>();

  /**
   * Saved when playback starts and subtitles are hidden; restored by onPlayerReady and
   * resetTracking. A null value means nothing is saved.
   */
  private Integer subtitleVisibility;
  /**
   * Baseline position and tick counter for the stall check in isProgressing; both are reset to
   * zero by resetTracking.
   */
  private int lastPosition = 0;
  private int stuckCount = 0;

  ExoPlayerVideoLogger(Context context, ExoPlayer player) {
    super(context);
    this.player = new WeakReference<>(player);
    player.addListener(this);
  }

  /**
   * Walks the whole registry and drops each logger whose state is invalid or whose player was
   * collected. Returns the first remaining logger whose player is the same object as the argument,
   * or null if there is none.
   */
  public static ExoPlayerVideoLogger findLogger(ExoPlayer player) {
    Iterator<ExoPlayerVideoLogger> it = activeLoggers.iterator();
    while (it.hasNext()) {
      ExoPlayerVideoLogger logger = it.next();
      // Valid, and passed player still exists, and it matches the requested one.
      if (!logger.isStateValid() || logger.player.get() == null) {
        // No longer valid or the player is gone.
        it.remove();
        continue;
      }
      if (logger.player.get() == player) {
        return logger;
      }
    }

    return null;
  }

  private void applyVolume(float volume) {
    logDebug("setVolume");
    this.volume = volume;
    if (videoLogger != null) {
      videoLogger.onVolumeChanged();
    }
  }

  public static void registerPlayer(Context context, ExoPlayer player) {
    logDebug("registerPlayer");
    ExoPlayerVideoLogger logger = new ExoPlayerVideoLogger(context, player);
    activeLoggers.add(logger);
  }

  /**
   * After the base class binds the new surface, every still-queued URL gets a fresh logger from
   * createLogger, so pending sources report against the new surface.
   */
  private void setVideoSurface(Surface surface) {
    logDebug("setVideoSurface");
    super.setSurface(surface);
    for (UrlLogEntry entry : pendingSources) {
      entry.logger = createLogger(entry.url);
    }
  }

  private static void logDebug(String msg) {
    if (DebugSettings.isDebugLoggingEnabled()) {
      Log.d(logTag, msg);
    }
  }

  /**
   * Runs after the messages were forwarded and ignores any other type. A type-1 payload must be a
   * Surface and a type-2 payload a Float, otherwise the cast throws ClassCastException.
   */
  private void handleMessages(ExoPlayer.ExoPlayerMessage... messages) {
    for (ExoPlayer.ExoPlayerMessage message : messages) {
      switch (message.messageType) {
        // surface message
        case 1:
          setVideoSurface((Surface) message.message);
          break;
        // volume message
        case 2:
          applyVolume((Float) message.message);
          break;
        default:
          // not tracked.
          break;
      }
    }
  }

  private static void logError(final String msg) {
    if (DebugSettings.isDebugLoggingEnabled()) {
      Log.e(logTag, msg);
    }
  }

  /**
   * Invoked for STATE_IDLE. Restores the saved subtitle visibility, stops updates, and reports a
   * zero-length seek at the last reported position.
   */
  private void onPlayerReady() {
    PlayerView playerView;
    if (isReferenceValid(trackedViewRef) && trackedViewRef.get() instanceof PlayerView) {
      playerView = (PlayerView) trackedViewRef.get();
    } else {
      playerView = null;
    }
    if (playerView != null && subtitleVisibility != null) {
      playerView.getSubtitleView().setVisibility(subtitleVisibility);
    }

    stopProgressUpdates();

    if (videoLogger != null) {
      videoLogger.onSeek(videoLogger.getLastReportedPosition(), videoLogger.getLastReportedPosition());
    }
  }

  private void onPlaybackStart() {
    stopProgressUpdates();
    resetTracking();
    // This duration in ms is the reference for the overrun checks in onPlaybackEnd and
    // onProgressTick. It is 0 when the player is gone, which disables those checks.
    expectedDuration = player.get() != null ? (int) player.get().getDuration() : 0;
    logDebug("start with expected duration: " + expectedDuration);
    PlayerView playerView = null;
    if (isReferenceValid(trackedViewRef) && trackedViewRef.get() instanceof PlayerView) {
      playerView = (PlayerView) trackedViewRef.get();
    }
    if (playerView != null) {
      subtitleVisibility = playerView.getSubtitleView().getVisibility();
      playerView.getSubtitleView().setVisibility(View.GONE);
    }
    completed = false;
    // Emits a seek first if the position jumped more than 200 ms past the last report.
    reportProgressIfChanged();
    if (!started) {
      started = true;
    } else if (videoLogger != null) {
      videoLogger.onResume();
    }
  }

  private void onPlaybackPause() {
    logDebug("pause");

    // A pause at position 0 or before the first start is not reported.
    if (player.get() == null || player.get().getCurrentPosition() == 0 || !started) {
      // unknown/bad state. reject.
      return;
    }
    stopProgressUpdates();
    if (videoLogger != null) {
      videoLogger.onSeek(videoLogger.getLastReportedPosition(), videoLogger.getLastReportedPosition());
      videoLogger.onPause();
    }
  }

  private void onPlaybackEnd() {
    stopProgressUpdates();
    final int currentPositionInMillis = getCurrentPositionInMillis();

    if (player.get() == null || videoLogger == null) {
      // fail safe
      return;
    }

    // Overrun case: the position sits at a duration longer than the one seen at start, for example
    // expected 30000 and position equal to a duration of 45000, so no completion is reported.
    if (expectedDuration > 0
        && currentPositionInMillis == player.get().getDuration()
        && player.get().getDuration() > expectedDuration) {
      return;
    }

    // With a duration of 30000, position 29700 counts as finished because 30000 < 30200, and
    // completes with 30000; position 20000 completes with 20000. At position 0 the full duration
    // is used, or expectedDuration when the duration is 0.
    if (currentPositionInMillis == 0 || player.get().getDuration() < currentPositionInMillis + 500L) {
      videoLogger.onComplete(player.get().getDuration() == 0 ? expectedDuration : (int) player.get().getDuration());
    } else {
      videoLogger.onComplete(currentPositionInMillis);
    }
    resetTracking();
    completed = true;
  }

  /**
   * Called once per progress tick. The first check runs on the sixth call after a reset and later
   * checks every fifth call; each compares the position with the saved baseline. An advance under
   * 500 ms means stalled, for example a baseline of 1000 and a position of 1300. A backward jump
   * resets the baseline and counts as progressing.
   */
  private boolean isProgressing() {
    int currentPositionInMillis = getCurrentPositionInMillis();

    if (currentPositionInMillis < lastPosition) {
      lastPosition = currentPositionInMillis;
      stuckCount = 0;
      return true;
    }

    boolean isProgressing = true;

    if (stuckCount >= 5) {
      if (currentPositionInMillis - lastPosition < 500) {
        logDebug("The video is not playing...");
        isProgressing = false;
      }

      lastPosition = currentPositionInMillis;
      stuckCount = 0;
    }

    stuckCount++;

    return isProgressing;
  }

  //<editor-fold desc="player methods">

  public void stopPlayer() {
    logDebug("stop");
    if (player.get() != null) {
      player.get().stop();
    }
  }

  /**
   * The URL is queued before the player prepares, so the entry is in place when onTracksChanged
   * consumes it; the next ready-and-playing state counts as a fresh start.
   */
  public void prepareSource(MediaSource mediaSource) {
    logDebug("prepareSource " + mediaSource.toString());
    extractSourceUri(mediaSource);
    started = false;
    if (player.get() != null) {
      player.get().prepare(mediaSource);
    }
  }

  /**
   * Nothing is queued when the extracted token is empty or null.
   */
  public void trackUrl(final String mediaSource) {
    logDebug("extracting token from url: " + mediaSource);
    final String url = com.facebook.ads.internal.urls.UrlTokens.extractToken(mediaSource);

    if (!TextUtils.isEmpty(url)) {
      ErrorDialogHelper logger = createLogger(url);
      pendingSources.offer(new UrlLogEntry(url, logger));
    }
  }

  public void setPlayWhenReady2(boolean playWhenReady) {
    logDebug("setPlayWhenReady " + playWhenReady);
    if (player.get() != null) {
      player.get().setPlayWhenReady(playWhenReady);
    }
  }

  /**
   * The same messages are mirrored locally even when the player is already gone.
   */
  public void sendPlayerMessages(ExoPlayer.ExoPlayerMessage... messages) {
    logDebug("sendMessages");
    if (player.get() != null) {
      player.get().sendMessages(messages);
    }
    handleMessages(messages);
  }

  /**
   * Reports a pause first so the last position is recorded before the player is released;
   * onPlaybackPause may still reject it.
   */
  public void releasePlayer() {
    logDebug("release");
    onPlaybackPause();
    if (player.get() != null) {
      player.get().release();
    }
  }

  /**
   * Reads the private "uri" field of ExtractorMediaSource by reflection and queues it through
   * trackUrl. Any reflection failure logs a debug message, a source whose class has the name in
   * the string below returns silently, and any other type logs that it is unsupported.
   */
  public void extractSourceUri(MediaSource mediaSource) {
    String failures = null;
    if (mediaSource instanceof ExtractorMediaSource) {
      failures = "Failed to add VideoAdLogger to the queue.";
      try {
        logDebug("use reflection to extract to find uri from ExtractorMediaSource.");
        Class cls = mediaSource.getClass();
        Field field = cls.getDeclaredField("uri");
        field.setAccessible(true);
        trackUrl(field.get(mediaSource).toString());
        return;
      } catch (NoSuchFieldException f) {
        // falls through to logging the failure.
      } catch (IllegalAccessException e) {
        // falls through to logging the failure.
      } catch (RuntimeException e) {
        // falls through to logging the failure.
      }
    } else if (mediaSource.getClass().getName().equals("com.facebook.ads.MediaSourceWrapper")) {
      return;
    } else {
      failures = "Failed to find uri. MediaSource not supported: " + mediaSource.getClass().getName();
    }
    logDebug(failures);
  }

  /**
   * Blocks like the player's blockingSendMessages, then mirrors the messages locally.
   */
  public void sendBlockingMessages(ExoPlayer.ExoPlayerMessage... messages) {
    logDebug("blockingSendMessages");
    if (player.get() != null) {
      player.get().blockingSendMessages(messages);
    }
    handleMessages(messages);
  }

  @Override
  protected void resetTracking() {
    super.resetTracking();
    if (isReferenceValid(trackedViewRef) && trackedViewRef.get() instanceof PlayerView) {
      if (subtitleVisibility != null) {
        ((PlayerView) trackedViewRef.get()).getSubtitleView().setVisibility(subtitleVisibility);
        subtitleVisibility = null;
      }
    }
    lastPosition = 0;
    stuckCount = 0;
  }

  @Override
  public boolean isVolumeSupported() {
    return true;
  }

  @Override
  public boolean hasPlayerControls() {
    return false;
  }

  @Override
  protected boolean onProgressTick() {
    if (videoLogger == null || !isStateValid() || player.get() == null) {
      logDebug("Its state is not valid for logging... stopping.");
      return false;
    }

    if (expectedDuration > 0 && !isProgressing()) {
      logDebug("we may not detect pause or stop. stopping.");
      return false;
    } else if (expectedDuration > 0
        && player.get().getCurrentPosition() == player.get().getDuration()
        && player.get().getDuration() > expectedDuration) {
      logDebug("something went wrong.");
      return false;
    }

    logDebug("onProgress.");
    videoLogger.onProgress((int) player.get().getCurrentPosition());
    return true;
  }

  @Override
  protected boolean isStateValid() {
    // The tracked view must still show the surface this logger is bound to.
    if (isReferenceValid(trackedViewRef) && surfaceViewRef != null) {
      if (trackedViewRef.get() instanceof PlayerView) {
        if (((PlayerView) trackedViewRef.get()).getVideoSurfaceView() != surfaceViewRef.get()) {
          return false;
        }
      } else if (trackedViewRef.get() instanceof SurfaceView && trackedViewRef.get() != surfaceViewRef.get()) {
        return false;
      }
    }
    return super.isStateValid();
  }

  @Override
  public int getCurrentPositionInMillis() {
    return player.get() != null ? (int) player.get().getCurrentPosition() : 0;
  }

  @Override
  public boolean getGlobalVisibleRect(Rect r) {
    View view = getTrackedView();
    if (view == null) {
      return false;
    }
    return view.getGlobalVisibleRect(r);
  }

  @Override
  public long getInitialBufferTime() {
    return 0;
  }

  @Override
  public int getMeasuredHeight() {
    View view = getTrackedView();
    if (view == null) {
      return 0;
    }
    return view.getMeasuredHeight();
  }

  @Override
  public int getMeasuredWidth() {
    View view = getTrackedView();
    if (view == null) {
      return 0;
    }
    return view.getMeasuredWidth();
  }

  @Override
  public VideoStartReason getVideoStartReason() {
    return VideoStartReason.USER_STARTED;
  }

  @Override
  public float getVolume() {
    // A SimpleExoPlayer reports its own volume; other players fall back to the last volume
    // message.
    if (player.get() != null && player.get() instanceof SimpleExoPlayer) {
      return ((SimpleExoPlayer) player.get()).getVolume();
    }
    return volume;
  }

  @Override
  protected void reportProgressIfChanged() {
    // With a last report of 1000, a position of 1300 exceeds 1200 and gives onSeek(0, 1300), while
    // 1150 gives no seek.
    if (videoLogger != null && videoLogger.getLastReportedPosition() + 200 < getCurrentPositionInMillis()) {
      videoLogger.onSeek(0, getCurrentPositionInMillis());
    }
    super.reportProgressIfChanged();
  }

  //</editor-fold>

  //<editor-fold desc="ExoPlayer.EventListener">

  @Override
  public void onLoadingChanged(boolean isLoading) {
    logDebug("Listener: onLoadingChanged " + isLoading);
    if (player.get() != null) {
      logDebug(
          "changed logging : "
              + player.get().getDuration()
              + " , "
              + player.get().getCurrentPosition());
    }
  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    logDebug("Listener: onPlaybackParametersChanged");
    if (videoLogger != null) {
      logDebug("onPlaybackParametersChanged: " + playbackParameters);
    }
  }

  @Override
  public void onPlayerError(ExoPlaybackException error) {
    logDebug("Listener: onPlayerError " + error);
    // Drops the head of the queue so the failed source is not taken as the next current source.
    pendingSources.poll();
    if (videoLogger != null) {
      logError("onPlayerError" + error);
    }
  }


  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    logDebug("Listener: onPlayerStateChanged " + playbackState);
    // Without a current logger every state change is ignored. Ready maps to start or pause by
    // playWhenReady, ended to completion, and idle to onPlayerReady.
    if (videoLogger != null) {
      switch (playbackState) {
        case ExoPlayer.STATE_READY:
          if (playWhenReady) {
            onPlaybackStart();
          } else {
            onPlaybackPause();
          }
          break;
        case ExoPlayer.STATE_ENDED:
          onPlaybackEnd();
          break;
        case ExoPlayer.STATE_BUFFERING:
          break;
        case ExoPlayer.STATE_IDLE:
          onPlayerReady();
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void onPositionDiscontinuity(int reason) {
    logDebug("Listener: onPositionDiscontinuity");
    if (videoLogger != null) {
      // Only seeks are reported, as a jump from the last reported position to the current one,
      // before progress updates resume.
      switch (reason) {
        case Player.DISCONTINUITY_REASON_SEEK:
        case Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT:
          stopProgressUpdates();
          videoLogger.onSeek(videoLogger.getLastReportedPosition(), getCurrentPositionInMillis());
          reportProgressIfChanged();
          break;
        default:
          // unknown.
          break;
      }
    }
  }

  @Override
  public void onRepeatModeChanged(int repeatMode) {

  }

  @Override
  public void onSeekProcessed() {

  }

  @Override
  public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

  }

  @Override
  public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
  }

  @Override
  public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    logDebug("Listener: onTracksChanged ");

    // A track change ends the current item: it completes with the duration captured at start, then
    // makes the next queued URL current. An empty queue clears the URL, the logger and the
    // duration, so later callbacks do nothing until a new source is tracked.
    stopProgressUpdates();

    if (videoLogger != null) {
      logDebug("completion.");
      videoLogger.onComplete(expectedDuration);
    }

    resetTracking();
    UrlLogEntry url = pendingSources.poll();
    if (url == null) {
      currentUrl = null;
      videoLogger = null;
      expectedDuration = 0;
      return;
    }
    currentUrl = url.url;
    videoLogger = url.logger;
    expectedDuration = player.get() != null ? (int) player.get().getDuration() : 0;
    reportProgressIfChanged();
  }
  //</editor-fold>
}
