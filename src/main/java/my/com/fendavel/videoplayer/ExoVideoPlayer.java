/*
 * Wraps an ExoPlayer instance in a PlayerView so the host can play DASH or HLS streams with DRM,
 * side-loaded subtitle files and optional IMA ads, and forwards player events to the listener
 * fields inherited from BasePlayer. setDecryptor builds the DRM session manager, track selector,
 * player, view binding and cache, and attaches the listeners. loadSource then picks a media source
 * by URL suffix, merges in subtitle sources, wraps the result for ads and prepares the player.
 * Video, audio and caption lists are built from the track selector's mapped track info, and
 * choices are applied as selection overrides keyed by renderer, group and track indices stored in
 * the model objects. A one-second Rx interval polls position for progress and completion; suspend,
 * resume and release manage that subscription and the player's lifetime.
 */
package my.com.fendavel.videoplayer;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.metadata.id3.ApicFrame;
import com.google.android.exoplayer2.metadata.id3.CommentFrame;
import com.google.android.exoplayer2.metadata.id3.GeobFrame;
import com.google.android.exoplayer2.metadata.id3.Id3Frame;
import com.google.android.exoplayer2.metadata.id3.PrivFrame;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.metadata.id3.UrlLinkFrame;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import my.com.fendavel.videoplayer.crypto.Decryptor;
import my.com.fendavel.videoplayer.crypto.LicenseRequestCallback;
import my.com.fendavel.videoplayer.exception.SubtitleLoadErrorException;
import my.com.fendavel.videoplayer.exception.UnsupportedDrmException;
import my.com.fendavel.videoplayer.exception.VideoLoadErrorException;
import my.com.fendavel.videoplayer.model.AudioTrack;
import my.com.fendavel.videoplayer.model.CaptionTrack;
import my.com.fendavel.videoplayer.model.CaptionType;
import my.com.fendavel.videoplayer.model.Rendition;
import my.com.fendavel.videoplayer.model.TrackInfo;
import my.com.fendavel.videoplayer.model.VisualQuality;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class ExoVideoPlayer extends BasePlayer {

    private final PlayerView playerView;

    /**
     * Formats elapsed seconds for log lines in US style with exactly two decimals and no grouping,
     * so 1500 ms becomes "1.50" and 2000000 ms becomes "2000.00".
     */
    private static final NumberFormat TIME_FORMAT;

    static {
        TIME_FORMAT = NumberFormat.getInstance(Locale.US);
        TIME_FORMAT.setMinimumFractionDigits(2);
        TIME_FORMAT.setMaximumFractionDigits(2);
        TIME_FORMAT.setGroupingUsed(false);
    }

    /**
     * Scaling mode as passed to setScalingMode. The default 5 maps to RESIZE_MODE_ZOOM in
     * toResizeMode, and prepareSource applies it again after each prepare.
     */
    private int resizeMode = 5;

    private Cache cache;
    private Context context;

    /**
     * Clock reading taken at construction; getElapsedText logs the seconds since then so event
     * lines can be compared in time.
     */
    private final long creationTimeMs;
    private boolean captionSelected = false;

    /**
     * The TrackInfo list from the last loadSource call. getCaptionTracks takes its first entry's
     * URL path for every caption track it builds.
     */
    private List<TrackInfo> streams = new ArrayList<>();
    private List<CaptionTrack> captionTracks = new ArrayList<>();
    private List<AudioTrack> audioTracks = new ArrayList<>();
    /**
     * Rebuilt in onTracksChanged. When any video track exists, the first entry is a synthetic
     * "Auto" rendition, followed by one entry per video track.
     */
    private List<Rendition> videoTracks = new ArrayList<>();

    private String streamUrl;
    private Handler mainHandler;
    /**
     * Listeners, prepare, playback calls and the view all use player. exoPlayer keeps the instance
     * built by the builder and is also used when the ad source is created.
     */
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private DefaultBandwidthMeter bandwidthMeter;
    private ExoTrackSelection.Factory trackSelectionFactory;
    private DefaultDataSourceFactory dataSourceFactory;
    private SimpleExoPlayer exoPlayer;
    private ImaAdsLoader adsLoader;
    private AdsManager adsManager;
    private Decryptor drmConfig;
    private DrmSessionManager drmSessionManager;
    private AlertDialog alertDialog;

    /**
     * Position in audioTracks of the chosen audio track. It changes only when selectAudioTrack's
     * override is applied, and onAudioInputFormatChanged reads it to apply the choice again.
     */
    private int selectedAudioIndex = 0;
    private TrackInfo selectedStream = null;
    private CaptionTrack selectedCaption = null;
    private Rendition selectedVideoTrack = null;
    /**
     * True until setVideoQuality succeeds with auto set to false; onVideoInputFormatChanged
     * derives the reported mode and reason from it.
     */
    private boolean autoQuality = true;
    private boolean audioDisabled = false;
    /**
     * tracksReported makes maybeReportTracks send the track lists once. tracksReady gates that
     * method and is set on the first STATE_READY.
     */
    private boolean tracksReported = false;
    private boolean tracksReady = false;

    /**
     * Content duration in milliseconds, cached on the first ready state outside an ad. It is a
     * boxed Long but is assigned on construction, so reads do not meet null.
     */
    private Long durationMs = 0L;
    /**
     * Set by play and pause and by state changes; isPlaying returns this flag rather than asking
     * the player.
     */
    private boolean playing;
    /**
     * positionSubscription is the current one-second poll; subscriptions groups it so suspend and
     * release can cancel it.
     */
    protected Subscription positionSubscription;
    protected rx.subscriptions.CompositeSubscription subscriptions;

    /**
     * Only the view is created here, and context becomes the view's own context. The player,
     * selector, DRM manager and cache do not exist until setDecryptor runs.
     */
    public ExoVideoPlayer(Context context) {
        playerView = new PlayerView(context);
        this.context = playerView.getContext();
        creationTimeMs = SystemClock.elapsedRealtime();
    }

    /**
     * Builds the full playback stack for the given decryptor. A library UnsupportedDrmException is
     * converted into this package's UnsupportedDrmException, and nothing after the DRM step runs
     * in that case.
     */
    @Override
    public void setDecryptor(Decryptor decryptor) throws UnsupportedDrmException {

        // The view shows video with no built-in controls, on a black background that shows around
        // letterboxed video.
        playerView.setUseController(false);
        playerView.setBackgroundColor(Color.BLACK);

        // The handler is created before the DRM session manager and before any media source,
        // because both register their listeners on it. This method builds the player, so it must
        // run before loadSource; prepareSource returns without doing anything while player is
        // still null.
        mainHandler = new Handler();
        bandwidthMeter = new DefaultBandwidthMeter();
        trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // This selector is the one every track list and every override in this class reads and
        // writes, and the player is built with it below.
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        // Stays null unless createDrmSessionManager returns, so a failed creation leaves no
        // session manager behind before the exception is thrown.
        drmSessionManager = null;

        try {
            drmConfig = decryptor;
            // Uses the WIDEVINE_UUID scheme with a single session (multiSession false). License
            // requests go through the decryptor, as createDrmSessionManager shows.
            drmSessionManager = createDrmSessionManager(C.WIDEVINE_UUID, drmConfig, false);
        } catch (com.google.android.exoplayer2.drm.UnsupportedDrmException e) {
            e.printStackTrace();
            // Only REASON_UNSUPPORTED_SCHEME is named as such; any other reason is reported as
            // REASON_INSTANTIATION_ERROR. For example, an unsupported scheme gives "Error code:
            // REASON_UNSUPPORTED_SCHEME", a newline, then the library message.
            String errorString = "Error code: " + ((e.reason == com.google.android.exoplayer2.drm.UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME)
                    ? "REASON_UNSUPPORTED_SCHEME" : "REASON_INSTANTIATION_ERROR") + "\n" + e.getMessage();
            throw new UnsupportedDrmException(errorString, e.getCause());
        }

        // The DRM session manager is handed to each media source built in dashSource and hlsSource.
        exoPlayer = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context)).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();

        player = com.facebook.ads.c.a(exoPlayer, playerView);

        // The view is bound to player, the value assigned on the line above, not to exoPlayer.
        playerView.setPlayer(player);

        // The cache lives in its own folder inside the app cache directory. NoOpCacheEvictor never
        // removes entries, and releasePlayer releases the cache.
        File downloadContentDirectory = new File(context.getCacheDir(), "downloads");

        // Creates the folder on first use; an existing folder is reused with whatever it already
        // holds.
        if (!downloadContentDirectory.exists()) {
            downloadContentDirectory.mkdir();
        }

        cache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor());

        // Runs last, because the listeners are added to player, which exists only from this point
        // on.
        attachListeners();

    }

    /**
     * Adds one player event listener and two analytics listeners, one for video and one for audio.
     * Each call adds them again, so it belongs to the one-time setup in setDecryptor.
     */
    private void attachListeners() {

        player.addListener(playerListener);
        player.addAnalyticsListener(videoListener);
        player.addAnalyticsListener(audioListener);

    }

    @Override
    public void loadSource(String streamUrl, List<TrackInfo> tracks, String adsTagUrl, long start) {
        prepareSource(streamUrl, tracks, adsTagUrl, start);
    }

    /**
     * Replaces streamUrl and streams before choosing a source, so an unsupported URL still leaves
     * them changed while nothing is prepared. The start position is in milliseconds and is applied
     * after prepare.
     */
    private void prepareSource(String streamUrl, List<TrackInfo> tracks, String adsTagUrl, long start) {

        if (player == null) return;

        this.streamUrl = streamUrl;
        streams = tracks;

        DefaultDataSourceFactory defaultDataSourceFactory = getDataSourceFactory();

        MediaSource stream;

        // Matching uses the exact end of the string and is case-sensitive, so "a.mpd?token=1" or
        // "A.M3U8" takes the else branch and returns without preparing.
        if (streamUrl.endsWith(".mpd")) {
            stream = dashSource(streamUrl, defaultDataSourceFactory);
        } else if (streamUrl.endsWith(".m3u8")) {
            stream = hlsSource(streamUrl, defaultDataSourceFactory);
        } else {
            return;
        }

        // Counts the tracks that have a subtitle URL, to size the array of merged sources.
        int subtitleTracks = 0;

        for (TrackInfo track : tracks) {
            if (!TextUtils.isEmpty(track.getUrlPath())) {
                subtitleTracks++;
            }
        }

        if (subtitleTracks > 0) {
            // Slot 0 holds the main stream, and subtitle sources fill slots 1 onward in list order
            // through the pre-increment. For example, three tracks of which two have URLs give an
            // array of three: stream, subtitle A, subtitle B.
            MediaSource[] playerSources = new MediaSource[subtitleTracks + 1];
            playerSources[0] = stream;
            int index = 0;
            for (TrackInfo track : tracks) {
                String subtitleUrl = track.getUrlPath();
                if (TextUtils.isEmpty(subtitleUrl)) continue;
                // The track's index becomes the subtitle format's id, so a player error or log
                // line can be matched to its TrackInfo.
                String trackIndex = String.valueOf(track.getIndex());
                String language = track.getLanguage();
                MediaSource mediaSource = subtitleSource(getDataSourceFactory(), subtitleUrl, trackIndex, language);
                playerSources[++index] = mediaSource;
            }
            // The merged source plays the main stream and all subtitle files together as one
            // timeline, with the subtitles as extra text track groups.
            stream = new MergingMediaSource(playerSources);
        }

        // A null or empty ad tag leaves the content source unwrapped, so no ads loader is created
        // for that load.
        MediaSource finalSource = !TextUtils.isEmpty(adsTagUrl) ? buildAdsSource(stream, adsTagUrl) : stream;

        // Order matters: prepare first, then seek to the start position, then request playback;
        // the position poll starts last.
        player.prepare(finalSource);
        player.seekTo(start);
        player.setPlayWhenReady(true);
        // Applies the stored mode again so a new load keeps the last scaling choice.
        setScalingMode(resizeMode);
        startPositionUpdates();

    }

    /**
     * Creates an IMA loader for the tag and keeps it in adsLoader, where releasePlayer and stopAd
     * can reach it. The content source is wrapped in an AdsMediaSource. The ad callbacks below
     * forward play, pause, end and error events to playbackListener when one is set.
     */
    public MediaSource buildAdsSource(MediaSource stream, String adsTagUrl) {

        // Of the IMA ad events, only CLICKED is forwarded; all others fall to the default case and
        // are ignored.
        adsLoader = new ImaAdsLoader.Builder(playerView.getContext()).setAdEventListener(adEvent -> {
            switch (adEvent.getType()) {
                case CLICKED:
                    if (playbackListener != null) {
                        playbackListener.onAdClicked();
                    }
                    break;
                default:
                    break;
            }

        }).buildForAdTag(Uri.parse(adsTagUrl));

        adsLoader.getAdsLoader().addAdsLoadedListener(adsManagerLoadedEvent -> {
            adsManager = adsManagerLoadedEvent.getAdsManager();
        });

        adsLoader.addCallback(new VideoAdPlayer.VideoAdPlayerCallback() {

            // Set by onPlay and cleared by onEnded, so onAdCompleted is sent only for an ad that
            // started, and at most once per start.
            private boolean adStarted = false;

            @Override
            public void onPlay() {
                Log.d("ExoVideoPlayer", "Ad Load Play: ");
                adStarted = true;
                if (playbackListener != null) {
                    // Always passes an empty string as the argument.
                    playbackListener.onAdLoadStarted("");
                }
            }

            @Override
            public void onVolumeChanged(int i) {
            }

            @Override
            public void onPause() {
                Log.d("ExoVideoPlayer", "Ad Load Pause: ");
                if (playbackListener != null) {
                    playbackListener.onAdPaused();
                }
            }
            @Override
            public void onResume() {
            }

            @Override
            public void onLoaded() {
            }

            @Override
            public void onEnded() {
                if (!adStarted) return;
                Log.d("ExoVideoPlayer", "Ad Load Completed: ");
                if (playbackListener != null) {
                    playbackListener.onAdCompleted();
                }
                adStarted = false;
            }

            @Override
            public void onError() {
                Log.d("ExoVideoPlayer", "Ad Load Error: ");
                if (playbackListener != null) {
                    // The error callback carries no detail, so the message is fixed text with the
                    // class name as the source.
                    playbackListener.onAdError("ExoVideoPlayer", "LoadError: ");
                }
            }
        });

        // The loader is attached to player here, before prepareSource calls prepare on the wrapped
        // source.
        adsLoader.setPlayer(player);

        // The ad tag URL serves both as the DataSpec URI and as the ads id, and playerView is
        // passed as the view that hosts the ad overlay.
        return new AdsMediaSource(stream, new DataSpec(Uri.parse(adsTagUrl)), adsTagUrl, new com.facebook.ads.b(exoPlayer, adsMediaSourceFactory()), adsLoader, playerView);

    }

    /**
     * Builds media sources for ad media. The content type is taken from each item's URI, and DASH
     * and HLS ads go through dashSource and hlsSource, so they share the DRM session manager and
     * the load and DRM listeners of the main stream.
     */
    private MediaSourceFactory adsMediaSourceFactory() {
        return new MediaSourceFactory() {
            @Override
            public MediaSource createMediaSource(MediaItem mediaItem) {
                Uri uri = mediaItem.playbackProperties.uri;
                // inferContentType reads the URI path. For example, ".mpd" gives TYPE_DASH and
                // ".mp4" gives TYPE_OTHER, which plays as a progressive file, while a type outside
                // the three cases, such as TYPE_SS, throws IllegalStateException.
                final int type = Util.inferContentType(uri);
                switch (type) {
                    case C.TYPE_DASH:
                        return dashSource(uri.toString(), getDataSourceFactory());
                    case C.TYPE_HLS:
                        return hlsSource(uri.toString(), getDataSourceFactory());
                    case C.TYPE_OTHER:
                        return new ProgressiveMediaSource.Factory(getDataSourceFactory()).createMediaSource(uri);
                    default:
                        throw new IllegalStateException("Unsupported type: " + type);
                }
            }

            @Override
            public int[] getSupportedTypes() {
                // Declares the same three types that createMediaSource handles.
                return new int[] {C.TYPE_DASH, C.TYPE_HLS, C.TYPE_OTHER};
            }

            // Ad sources take their DRM and error handling from the builders above, so these
            // settings are not used.
            @Override
            public MediaSourceFactory setDrmSessionManagerProvider(DrmSessionManagerProvider provider) {
                return this;
            }

            @Override
            public MediaSourceFactory setDrmSessionManager(DrmSessionManager manager) {
                return this;
            }

            @Override
            public MediaSourceFactory setDrmHttpDataSourceFactory(HttpDataSource.Factory factory) {
                return this;
            }

            @Override
            public MediaSourceFactory setDrmUserAgent(String userAgent) {
                return this;
            }

            @Override
            public MediaSourceFactory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy policy) {
                return this;
            }
        };
    }

    /**
     * The same data source factory loads both the manifest and the chunks. drmSessionManager comes
     * from the field, and the listeners run on mainHandler, which belongs to the looper of the
     * thread that called setDecryptor.
     */
    private MediaSource dashSource(String streamUrl, DataSource.Factory defaultDataSourceFactory) {
        DefaultDashChunkSource.Factory dashChunkSourceFactory = new DefaultDashChunkSource.Factory(defaultDataSourceFactory);
        MediaSource stream = new DashMediaSource.Factory(dashChunkSourceFactory, defaultDataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(Uri.parse(streamUrl));
        stream.addEventListener(mainHandler, mediaSourceListener);
        stream.addDrmEventListener(mainHandler, drmListener);
        return stream;
    }

    private MediaSource hlsSource(String streamUrl, DataSource.Factory defaultDataSourceFactory) {
        // Chunkless preparation lets HLS prepare from playlist data alone, without loading media
        // segments first, when the playlist declares enough format details.
        MediaSource stream = new HlsMediaSource.Factory(defaultDataSourceFactory).setAllowChunklessPreparation(true).setDrmSessionManager(drmSessionManager).createMediaSource(Uri.parse(streamUrl));
        stream.addEventListener(mainHandler, mediaSourceListener);
        stream.addDrmEventListener(mainHandler, drmListener);
        return stream;
    }

    /**
     * Sets playing at once, before the player reaches ready. A later buffering or idle state in
     * onPlayerStateChanged clears it again.
     */
    @Override
    public void play() {

        if (player != null) {
            player.setPlayWhenReady(true);
            playing = true;
            if (subtitleTextListener != null) {
                subtitleTextListener.onPlaying("PLAYING");
            }
        }

    }

    /**
     * Clears the play-when-ready flag, keeps the loaded media and position, and reports the pause
     * through titleListener.
     */
    @Override
    public void pause() {

        if (player != null) {
            player.setPlayWhenReady(false);
            playing = false;
            if (titleListener != null) {
                titleListener.onPaused("PAUSED");
            }
        }

    }

    /**
     * Stops loading and playback but leaves the player instance alive; releasePlayer does the full
     * teardown.
     */
    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void seekTo(long startPosition) {
        if (player != null) {
            player.seekTo(startPosition);
        }
    }

    /**
     * All three position and duration getters return 0 before setDecryptor has created the player.
     */
    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    /**
     * Content position leaves ad time out, unlike getCurrentPosition, which reports the ad's
     * position during an ad.
     */
    @Override
    public long getContentPosition() {
        return player != null ? player.getContentPosition() : 0;
    }

    /**
     * Returns the value cached on the first ready state outside an ad, so it stays 0 until then
     * and is not updated afterwards.
     */
    @Override
    public long getContentDuration() {
        return durationMs;
    }

    @Override
    public long getDuration() {
        // Asks the player each time, so during an ad this returns the ad's duration rather than
        // the content's.
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public void setAudioDisabled(boolean disabled) {

        // The flag is stored before the checks, so it keeps the requested value even when nothing
        // can be applied yet: with no mapped tracks, or with an empty audio list from
        // getAudioTracks.
        audioDisabled = disabled;

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo == null) {
            return;
        }

        if (audioTracks.isEmpty()) return;

        // The first audio track's getBitrate() value serves as the audio renderer index, the same
        // value selectAudioTrack passes as the renderer index.
        int rendererIndex = audioTracks.get(0).getBitrate();
        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);

        if (trackGroups == null) return;
        // Disabling the renderer mutes the stream. A later applyTrackOverride call on the same
        // renderer, as selectAudioTrack makes, enables it again.
        DefaultTrackSelector.Parameters parameters = trackSelector.buildUponParameters().setRendererDisabled(rendererIndex, audioDisabled).build();
        trackSelector.setParameters(parameters);
    }

    /**
     * Releases in order: ads loader, then player, then cache. An ad still running is stopped
     * before its loader is released.
     */
    public void releasePlayer() {

        if (adsLoader != null) {
            // isPlayingAd is true while an ad plays, so an ad is stopped only when one is running
            // before the loader is released.
            if (isPlayingAd()) {
                adsLoader.stopAd();
            }
            adsLoader.release();
        }

        if (player != null) {
            player.release();
        }

        if (cache != null) {
            cache.release();
        }

    }

    @Override
    public List<AudioTrack> getAudioTracks() {

        // The list is rebuilt on every call and replaces the field. Indices used by
        // selectAudioTrack and onAudioInputFormatChanged refer to the latest build.
        audioTracks = new ArrayList<>();

        // With no mapped track info, the cleared list is returned, so audio selection has nothing
        // to index into until tracks are mapped.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo == null) {
            android.util.Log.d("ExoVideoPlayer", "getAudioTracks: Tracks []");
            return audioTracks;
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("getAudioTracks: Tracks [\n");

        // Only the first audio track added is flagged as default; the flag goes false after the
        // first add.
        boolean isDefaultAudioTrack = true;
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            // The current selections mark each logged track as [X] when it is selected, so the log
            // shows which audio track is playing.
            TrackSelection trackSelection = player.getCurrentTrackSelections().get(rendererIndex);
            if (rendererTrackGroups.length > 0) {

                // Reset per renderer. Only consecutive tracks with the same language are merged,
                // so languages en, en, fr, en in one renderer give three entries: en, fr, en.
                String lastLanguage = "";

                for (int groupIndex = 0; groupIndex < rendererTrackGroups.length; groupIndex++) {
                    TrackGroup trackGroup = rendererTrackGroups.get(groupIndex);
                    for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                        String status = formatSelectedTrack(trackSelection, trackGroup, trackIndex);
                        String formatSupport = formatTrackSupport(mappedTrackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex));
                        Format trackFormat = trackGroup.getFormat(trackIndex);
                        // Only formats whose sample MIME type starts with "audio/" are logged and
                        // listed.
                        if (trackFormat.sampleMimeType.startsWith(MimeTypes.BASE_TYPE_AUDIO)) {
                            stringBuilder.append("      ").append(status).append(" Track:").append(trackIndex).append(", ")
                                    .append(Format.toLogString(trackGroup.getFormat(trackIndex))).append(", supported=")
                                    .append(formatSupport).append("\n");
                            // Tracks with no language are logged but not listed, so a stream with
                            // untagged audio yields an empty list.
                            if (TextUtils.isEmpty(trackFormat.language) || trackFormat.language.contentEquals(lastLanguage)) continue;
                            lastLanguage = trackFormat.language;
                            // Stores the renderer, group and track indices along with the format
                            // id. selectAudioTrack reads them back through getBitrate,
                            // getChannelCount and getSampleRate.
                            AudioTrack audioTrack = new AudioTrack(trackFormat.language, trackFormat.language, rendererIndex, groupIndex, trackIndex, trackFormat.id, isDefaultAudioTrack, isDefaultAudioTrack);
                            isDefaultAudioTrack = false;
                            audioTracks.add(audioTrack);
                        }
                    }
                }
                // Per renderer, logs the metadata of the first selected format that has any, then
                // stops looking.
                if (trackSelection != null) {
                    for (int selectionIndex = 0; selectionIndex < trackSelection.length(); selectionIndex++) {
                        Metadata trackMetadata = trackSelection.getFormat(selectionIndex).metadata;
                        if (trackMetadata != null) {
                            android.util.Log.d("ExoVideoPlayer", "    Metadata [");
                            logMetadata(trackMetadata, "      ");
                            android.util.Log.d("ExoVideoPlayer", "    ]");
                            break;
                        }
                    }
                }

            }
        }

        android.util.Log.d("ExoVideoPlayer", stringBuilder.append("]\n").toString());

        return audioTracks;

    }

    /**
     * An empty list returns at once, while an index outside the list throws
     * IndexOutOfBoundsException from get. The index is a position in the list from the last
     * getAudioTracks call.
     */
    @Override
    public void selectAudioTrack(int audioIndex) {

        if (audioTracks == null || audioTracks.size() <= 0) return;

        AudioTrack track = audioTracks.get(audioIndex);

        // The track's getBitrate, getChannelCount and getSampleRate values go in as renderer,
        // group and track index, as a manual single-track override.
        boolean outcome = applyTrackOverride(track.getBitrate(), track.getChannelCount(), track.getSampleRate(), false);

        if (outcome) selectedAudioIndex = audioIndex;

    }

    /**
     * Rebuilt from scratch on each call, replacing the field; selectCaptionTrack indexes into the
     * latest build. Both this method and getAudioTracks run from maybeReportTracks the first time
     * tracks are reported.
     */
    public List<CaptionTrack> getCaptionTracks() {

        captionTracks = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo == null) {
            android.util.Log.d("ExoVideoPlayer", "getCaptionList: Tracks []");
            return captionTracks;
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("getCaptionList: Tracks [\n");

        boolean isDefaultCaptionTrack = true;
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            // The current selections mark a caption as [X] in the log when that text track is
            // selected.
            TrackSelection trackSelection = player.getCurrentTrackSelections().get(rendererIndex);
            if (rendererTrackGroups.length > 0) {
                for (int groupIndex = 0; groupIndex < rendererTrackGroups.length; groupIndex++) {
                    TrackGroup trackGroup = rendererTrackGroups.get(groupIndex);
                    for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                        String status = formatSelectedTrack(trackSelection, trackGroup, trackIndex);
                        String formatSupport = formatTrackSupport(mappedTrackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex));
                        Format trackFormat = trackGroup.getFormat(trackIndex);
                        // The match is by prefix of application/x-subrip or text/vtt, so other
                        // text formats such as TTML or embedded 608 captions are left out of the
                        // list.
                        if (trackFormat.sampleMimeType.startsWith(MimeTypes.APPLICATION_SUBRIP) || trackFormat.sampleMimeType.startsWith(MimeTypes.TEXT_VTT)) {
                            stringBuilder.append("      ").append(status).append(" Track:").append(trackIndex).append(", ")
                                    .append(Format.toLogString(trackGroup.getFormat(trackIndex))).append(", supported=")
                                    .append(formatSupport).append("\n");
                            // Every caption track carries the URL of the first entry in streams,
                            // or null when streams is empty. Only SubRip and WebVTT tracks are
                            // listed, and the first one is marked default.
                            CaptionTrack captionTrack = new CaptionTrack(streams.isEmpty() ? null : streams.get(0).getUrlPath(), CaptionType.CAPTIONS, trackFormat.language, isDefaultCaptionTrack, rendererIndex, groupIndex, trackIndex);
                            isDefaultCaptionTrack = false;
                            captionTracks.add(captionTrack);
                        }
                    }
                }
                // As in getAudioTracks, logs only the first selected format with metadata for each
                // renderer.
                if (trackSelection != null) {
                    for (int index = 0; index < trackSelection.length(); index++) {
                        Metadata trackMetadata = trackSelection.getFormat(index).metadata;
                        if (trackMetadata != null) {
                            android.util.Log.d("ExoVideoPlayer", "    Metadata [");
                            logMetadata(trackMetadata, "      ");
                            android.util.Log.d("ExoVideoPlayer", "    ]");
                            break;
                        }
                    }
                }

            }
        }

        android.util.Log.d("ExoVideoPlayer", stringBuilder.append("]\n").toString());

        return captionTracks;

    }

    /**
     * The TrackInfo index is read as a position in captionTracks, with -1 meaning captions off.
     * Nothing happens until tracks are mapped, and a null TrackInfo returns at once.
     */
    @Override
    public void selectCaptionTrack(TrackInfo trackInfo) {

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo == null || trackInfo == null) return;

        int index = trackInfo.getIndex();

        if (index == -1) {
            if (captionTracks.isEmpty()) return;
            // Captions off disables the renderer given by the first caption track's getWidth
            // value, which holds the renderer index passed to the CaptionTrack constructor.
            // Listeners receive -1 and the current list.
            int rendererIndex = captionTracks.get(0).getWidth();
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            if (trackGroups == null) return;
            trackSelector.setParameters(trackSelector.buildUponParameters().setRendererDisabled(rendererIndex, true));
            captionSelected = false;
            if (captionSelectionListener != null) {
                captionSelectionListener.onCaptionTrackSelected(-1, captionTracks);
            }
            return;
        }

        // An index past the end returns silently. For example, index 3 with three captions
        // returns, while index 1 selects the second caption.
        if (index >= captionTracks.size()) return;

        CaptionTrack captionTrack = captionTracks.get(index);

        // getWidth, getHeight and getChannelCount go in as renderer, group and track index;
        // applyTrackOverride also enables the renderer again after a captions-off.
        boolean outcome = applyTrackOverride(captionTrack.getWidth(), captionTrack.getHeight(), captionTrack.getChannelCount(), false);

        if (outcome) {
            captionSelected = true;
            // The TrackInfo is kept so onAudioInputFormatChanged can apply this caption again
            // after applying the audio choice.
            selectedStream = trackInfo;
            selectedCaption = captionTrack;
            if (captionSelectionListener != null) {
                captionSelectionListener.onCaptionTrackSelected(index, captionTracks);
            }
        }

    }

    /**
     * The base class is told first, then the value is stored for prepareSource and mapped onto the
     * view's resize mode.
     */
    @Override
    public void setScalingMode(int scalingMode) {

        super.setScalingMode(scalingMode);

        resizeMode = scalingMode;

        int mode = toResizeMode(resizeMode);

        playerView.setResizeMode(mode);

    }

    /**
     * A null rendition is ignored. The rendition's getFrameRate, getWidth and getIndex values go
     * in as renderer, group and track index. With auto true, the track index has no effect,
     * because the override lists every track in the group.
     */
    @Override
    public void setVideoQuality(Rendition quality, boolean auto) {

        if (quality == null) return;

        boolean outcome = applyTrackOverride(quality.getFrameRate(), quality.getWidth(), quality.getIndex(), auto);

        // State changes and the listener fire only after the override is applied. An unmapped
        // player leaves the previous choice and autoQuality unchanged.
        if (outcome) {
            selectedVideoTrack = quality;
            autoQuality = auto;
            if (trackSelectionListener != null)
                trackSelectionListener.onTrackSelected(quality, auto);
        }
    }

    /**
     * Applies a selection override to one renderer and re-enables that renderer, which undoes a
     * captions-off from selectCaptionTrack. Returns false only when tracks are not mapped yet or the
     * renderer has no groups. The group and track indices are not range-checked here.
     */
    private boolean applyTrackOverride(int renderIndex, int groupIndex, int trackIndex, boolean isAuto) {

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo == null) {
            return false;
        }

        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(renderIndex);

        if (trackGroups == null) return false;

        // The default override pins a single track, which is how a manual choice of one audio,
        // caption or video track is held.
        DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex);

        // In auto mode the override lists every track so adaptive selection can move between them.
        // For example, 4 tracks in the chosen group give track indices [0, 1, 2, 3].
        if (isAuto) {
            int tracks = trackGroups.get(groupIndex).length;
            int[] trackIds = new int[tracks];
            for (int index = 0; index < tracks; index++) {
                trackIds[index] = index;
            }
            selectionOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, trackIds);
        }

        // Both changes go into one parameters build, so the renderer is enabled and overridden in
        // a single track selection pass.
        DefaultTrackSelector.Parameters parameters = trackSelector.buildUponParameters().setRendererDisabled(renderIndex, false).setSelectionOverride(renderIndex, trackGroups, selectionOverride).build();

        trackSelector.setParameters(parameters);

        return true;
    }

    /**
     * Returns the PlayerView, which the host adds to its layout; it exists from construction on.
     */
    @Override
    public View getView() {
        return playerView;
    }

    @Override
    public void resume() {

        // Creates a new subscriptions object if there is none or the old one is unsubscribed, then
        // resumes through play() and restarts polling.
        if (subscriptions == null || subscriptions.isUnsubscribed()) {
            subscriptions = new rx.subscriptions.CompositeSubscription();
        }

        play();
        startPositionUpdates();

    }

    /**
     * Unsubscribing the composite also ends positionSubscription. A composite stays unsubscribed
     * once it is, which is why resume and startPositionUpdates create a new one before adding to
     * it.
     */
    @Override
    public void suspend() {

        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        // Stops the poll before pausing through pause().
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }

        pause();

    }

    /**
     * Only pauses: the position poll keeps running, unlike suspend.
     */
    @Override
    public void pauseOnStop() {

        pause();

    }

    /**
     * Cancels polling first so no tick reaches a released player, then stops and releases the
     * player, ads loader and cache.
     */
    @Override
    public void release() {

        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }

        stopPlayback();
        releasePlayer();

    }

    /**
     * Returns the flag kept by play, pause and state changes, not the player's own playing state.
     */
    @Override
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Reports false before the player exists; after that, it asks the player whether the current
     * item is an ad.
     */
    @Override
    public boolean isPlayingAd() {
        return player != null && player.isPlayingAd();
    }

    /**
     * Does nothing when no ad source has been built.
     */
    @Override
    public void stopAd() {

        if (adsLoader != null) {
            adsLoader.stopAd();
        }

    }

    /**
     * FrameworkMediaDrm.newInstance throws the library's UnsupportedDrmException when the device
     * cannot create the scheme, and that exception reaches setDecryptor. License requests go
     * through a LicenseRequestCallback built from the decryptor, and no optional key request
     * parameters are passed.
     */
    private DrmSessionManager createDrmSessionManager(UUID uuid, Decryptor decryptor, boolean multiSession) throws com.google.android.exoplayer2.drm.UnsupportedDrmException {

        LicenseRequestCallback drmCallback = new LicenseRequestCallback(decryptor);

        DefaultDrmSessionManager manager = new DefaultDrmSessionManager(uuid, FrameworkMediaDrm.newInstance(uuid), drmCallback, null, multiSession);

        // Playback mode with no offline license, so keys are requested for streaming each time a
        // session opens.
        manager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK , null);

        return manager;

    }

    /**
     * Built once and reused for every stream, subtitle and ad source. The bandwidth meter is
     * passed in so loads feed the estimate used by adaptive selection.
     */
    private DefaultDataSourceFactory getDataSourceFactory() {

        if (dataSourceFactory == null) {
            dataSourceFactory = new DefaultDataSourceFactory(context, "com.example.player", bandwidthMeter);
        }

        return dataSourceFactory;
    }

    private MediaSource subtitleSource(DataSource.Factory factory, String subtitleUrl, String trackIndex, String language) {

        Uri subtitleUri = Uri.parse(subtitleUrl);

        // Only a ".vtt" ending selects WebVTT; any other URL, such as one ending ".srt" or
        // carrying a query string, is read as SubRip.
        String mimeType = subtitleUrl.endsWith(".vtt") ? MimeTypes.TEXT_VTT : MimeTypes.APPLICATION_SUBRIP;
        // The format id is the track index and the format is flagged default, with the given
        // language so the track lists show it.
        Format VTTSubtitlesFormat = Format.createTextSampleFormat(trackIndex, mimeType, C.SELECTION_FLAG_DEFAULT, language);

        // Load errors are not turned into an end of stream, and the duration is left unset so the
        // subtitle follows the timeline of the merged source.
        MediaSource subtitleSource = new SingleSampleMediaSource.Factory(factory)
                .setTreatLoadErrorsAsEndOfStream(false)
                .createMediaSource(subtitleUri, VTTSubtitlesFormat, C.TIME_UNSET);

        // The listener runs on the looper of the thread that calls loadSource.
        subtitleSource.addEventListener(new Handler(), new MediaSourceEventListener() {

            // One per subtitle source, so repeats are suppressed per file.
            private String lastSubtitleError = "";

            @Override
            public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

            }

            @Override
            public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

            }

            @Override
            public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

            }

            @Override
            public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {

                // Errors with no request URI are not reported.
                if (loadEventInfo == null || loadEventInfo.dataSpec == null || loadEventInfo.dataSpec.uri == null)
                    return;

                String subtitleUrl = loadEventInfo.dataSpec.uri.toString();

                if (errorListener != null) {

                    StringBuilder builder = new StringBuilder();
                    builder.append("Subtitle URL: ").append(subtitleUrl).append(", Stream URL: ").append(streamUrl).append(", Cause: ").append((error != null ? error.getMessage() : "none"));

                    String subtitleError = builder.toString();

                    // Consecutive identical messages are reported once, ignoring case. For
                    // example, three failures of the same URL with the same cause give one report,
                    // and a changed cause gives a new one.
                    if (subtitleError.equalsIgnoreCase(lastSubtitleError)) return;

                    lastSubtitleError = subtitleError;

                    SubtitleLoadErrorException subtitleLoadErrorException = new SubtitleLoadErrorException(subtitleError, error);

                    errorListener.onSubtitleLoadError(subtitleLoadErrorException, subtitleUrl);

                }

            }

            @Override
            public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

            }

            @Override
            public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

            }

        });

        return subtitleSource;

    }

    private Player.EventListener playerListener = new Player.EventListener() {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        // Rebuilds videoTracks from the mapped tracks and logs every renderer, group and track,
        // then calls maybeReportTracks. For example, one video group of three tracks in renderer 0
        // gives [Auto, t0, t1, t2].
        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

            if (mappedTrackInfo == null) {
                android.util.Log.d("ExoVideoPlayer", "tracksChanged: Tracks []");
                return;
            }

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("tracksChanged: Tracks [");
            stringBuilder.append("\n");

            // Cleared before the rebuild, so the list follows the latest track change and does not
            // grow on repeated changes.
            videoTracks.clear();

            for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                TrackGroupArray rendererTrackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
                // Uses the selections passed with the event rather than asking the player, to mark
                // each track as [X] or [ ].
                TrackSelection trackSelection = trackSelections.get(rendererIndex);
                if (rendererTrackGroups.length > 0) {
                    stringBuilder.append("  Renderer:").append(rendererIndex).append(" [");
                    stringBuilder.append("\n");
                    for (int groupIndex = 0; groupIndex < rendererTrackGroups.length; groupIndex++) {
                        TrackGroup trackGroup = rendererTrackGroups.get(groupIndex);
                        stringBuilder.append("    Group:").append(groupIndex).append(", adaptive_supported=").append(formatAdaptiveSupport(trackGroup.length, mappedTrackInfo.getAdaptiveSupport(rendererIndex, groupIndex, false))).append(" [");
                        stringBuilder.append("\n");
                        for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                            String status = formatSelectedTrack(trackSelection, trackGroup, trackIndex);
                            String formatSupport = formatTrackSupport(mappedTrackInfo.getTrackSupport(rendererIndex, groupIndex, trackIndex));
                            Format trackFormat = trackGroup.getFormat(trackIndex);
                            stringBuilder.append("      ").append(status).append(" Track:").append(trackIndex).append(", ")
                                    .append(Format.toLogString(trackFormat)).append(", supported=")
                                    .append(formatSupport).append("\n");
                            // Non-video tracks are logged only; only formats whose MIME type
                            // starts with "video/" become renditions.
                            if (!trackFormat.sampleMimeType.startsWith(MimeTypes.BASE_TYPE_VIDEO))
                                continue;
                            // The "Auto" entry has -1 for width, height, bitrate and index, and
                            // takes the group and renderer of the first video track, so choosing
                            // it with auto true lets setVideoQuality override that group
                            // adaptively.
                            if (videoTracks.isEmpty()) {
                                Rendition defaultQuality = new Rendition(-1, -1, -1, "Auto", -1, groupIndex, rendererIndex);
                                videoTracks.add(defaultQuality);
                            }
                            Rendition rendition = new Rendition(trackFormat.width, trackFormat.height, trackFormat.bitrate, trackFormat.id, trackIndex, groupIndex, rendererIndex);
                            videoTracks.add(rendition);
                        }
                        stringBuilder.append("    ]");
                        stringBuilder.append("\n");
                    }
                    if (trackSelection != null) {
                        for (int selectionIndex = 0; selectionIndex < trackSelection.length(); selectionIndex++) {
                            Metadata metadata = trackSelection.getFormat(selectionIndex).metadata;
                            if (metadata != null) {
                                android.util.Log.d("ExoVideoPlayer", "    Metadata [");
                                logMetadata(metadata, "      ");
                                android.util.Log.d("ExoVideoPlayer", "    ]");
                                break;
                            }
                        }
                    }
                    stringBuilder.append("  ]");
                    stringBuilder.append("\n");
                }
            }

            // Runs after videoTracks is rebuilt, so a first report carries the full video list.
            maybeReportTracks();

            // Groups that no renderer can play are logged as unselected and unsupported.
            TrackGroupArray unassociatedTrackGroups = mappedTrackInfo.getUnmappedTrackGroups();
            if (unassociatedTrackGroups.length > 0) {
                stringBuilder.append("  Renderer:None [");
                stringBuilder.append("\n");
                for (int groupIndex = 0; groupIndex < unassociatedTrackGroups.length; groupIndex++) {
                    stringBuilder.append("    Group:").append(groupIndex).append(" [");
                    stringBuilder.append("\n");
                    TrackGroup trackGroup = unassociatedTrackGroups.get(groupIndex);
                    for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                        String status = selectionMark(false);
                        String formatSupport = formatTrackSupport(RendererCapabilities.FORMAT_UNSUPPORTED_TYPE);
                        stringBuilder.append("      ").append(status).append(" Track:").append(trackIndex).append(", ")
                                .append(Format.toLogString(trackGroup.getFormat(trackIndex))).append(", supported=")
                                .append(formatSupport).append("\n");
                    }
                    stringBuilder.append("    ]");
                    stringBuilder.append("\n");
                }
                stringBuilder.append("  ]");
                stringBuilder.append("\n");
            }

            stringBuilder.append("]\n");

            android.util.Log.d("ExoVideoPlayer", stringBuilder.toString());

        }

        // Forwards the loading flag to bufferingListener, which sees every start and stop of
        // loading.
        @Override
        public void onLoadingChanged(boolean isLoading) {
            android.util.Log.d("ExoVideoPlayer", "loading [" + isLoading + "]");
            if (bufferingListener != null) {
                bufferingListener.onLoadingChanged(isLoading);
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            android.util.Log.d("ExoVideoPlayer", "state [" + getElapsedText() + ", " + playWhenReady + ", " + playerStateLetter(playbackState) + "]");

            // Idle and buffering clear playing. Ready sets it only while play-when-ready is on, so
            // a paused player that finishes buffering reports ready without playing.
            switch (playbackState) {
                case Player.STATE_IDLE:
                    playing = false;
                    if (cueListener != null) {
                        cueListener.onIdle("IDLE");
                    }
                    break;
                case Player.STATE_BUFFERING:
                    playing = false;
                    if (infoListener != null) {
                        infoListener.onStateChanged("BUFFERING");
                    }
                    break;
                case Player.STATE_READY:
                    if (infoListener != null) {
                        infoListener.onStateChanged("PLAYING");
                    }
                    // Set before maybeReportTracks, which does nothing until this flag is true.
                    tracksReady = true;
                    // The duration is cached once, only outside an ad, so an ad's length is never
                    // stored. getContentDuration returns this value, and it stays 0 until then.
                    if (player != null && durationMs <= 0 && !player.isPlayingAd()) {
                        durationMs = player.getDuration();
                    }
                    if (player != null && player.getPlayWhenReady()) {
                        playing = true;
                    }
                    maybeReportTracks();
                    break;
                // The poll in startPositionUpdates also calls onComplete when position reaches the
                // duration. This case falls through to the default break.
                case Player.STATE_ENDED:
                    if (positionSubscription != null) {
                        positionSubscription.unsubscribe();
                    }
                    if (completeListener != null) {
                        completeListener.onComplete();
                    }
                default:
                    break;
            }

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            android.util.Log.d("ExoVideoPlayer", "repeatMode [" + repeatModeName(repeatMode) + "]");
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            android.util.Log.d("ExoVideoPlayer", "shuffleModeEnabled [" + shuffleModeEnabled + "]");
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            android.util.Log.d("ExoVideoPlayer", "positionDiscontinuity [" + discontinuityReasonName(reason) + "]");
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            android.util.Log.d("ExoVideoPlayer", "playbackParameters " + String.format("[speed=%.2f, pitch=%.2f]", playbackParameters.speed, playbackParameters.pitch));
        }

        // Forwards each finished seek to stopListener, including the seek that prepareSource makes
        // after prepare.
        @Override
        public void onSeekProcessed() {

            android.util.Log.d("ExoVideoPlayer", "seekProcessed");

            if (stopListener != null) {
                stopListener.onSeekProcessed();
            }

        }

        // Logs the failure and each typed cause that is present, then forwards one throwable to
        // errorListener.
        @Override
        public void onPlayerError(ExoPlaybackException exception) {

            android.util.Log.e("ExoVideoPlayer", "playerFailed [" + getElapsedText() + ", " + exception.rendererIndex + "]", exception);

            // Each typed getter throws IllegalStateException when the exception is of another
            // type, so each call is guarded on its own.
            try {
                if (exception.getRendererException() != null) {
                    exception.getRendererException().printStackTrace();
                }
            } catch (IllegalStateException ignore) {}

            try {
                if (exception.getSourceException() != null) {
                    exception.getSourceException().printStackTrace();
                }
            } catch (IllegalStateException ignore) {}

            try {
                if (exception.getUnexpectedException() != null) {
                    exception.getUnexpectedException().printStackTrace();
                }
            } catch (IllegalStateException ignore) {}

            if (errorListener != null) {
                // When the message is null or empty, the cause is forwarded instead, and that
                // cause may be null.
                errorListener.onError(exception != null && TextUtils.isEmpty(exception.getMessage()) ? exception.getCause() : exception);
            }

        }

    };

    private AnalyticsListener videoListener = new AnalyticsListener() {

        @Override
        public void onVideoEnabled(EventTime eventTime, DecoderCounters counters) {
            android.util.Log.d("ExoVideoPlayer", "videoEnabled [" + getElapsedText() + "]");
        }

        @Override
        public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            android.util.Log.d("ExoVideoPlayer", "videoDecoderInitialized [" + getElapsedText() + ", " + decoderName + "]");
        }

        // Logs each new video format and, outside ads, reports a VisualQuality. In auto mode the
        // reason is INITIAL before any rendition is chosen and AUTO after; in manual mode with a
        // chosen rendition it is API.
        @Override
        public void onVideoInputFormatChanged(EventTime eventTime, Format format) {

            android.util.Log.d("ExoVideoPlayer", "videoFormatChanged [" + getElapsedText() + ", " + Format.toLogString(format) + "]");

            if (isPlayingAd() || visualQualityListener == null) return;

            VisualQuality.Mode qualityMode;
            VisualQuality.Reason qualityReason;

            qualityMode = (autoQuality) ? VisualQuality.Mode.AUTO : VisualQuality.Mode.MANUAL;

            qualityReason = VisualQuality.Reason.UNKNOWN;

            if (autoQuality) {
                qualityReason = selectedVideoTrack == null ? VisualQuality.Reason.INITIAL : VisualQuality.Reason.AUTO;
            } else if (selectedVideoTrack != null) {
                qualityReason = VisualQuality.Reason.API;
            }

            // A chosen rendition is reported as it is, so later adaptive switches still report
            // that entry; with none, a rendition is built from the new format's width, height,
            // bitrate and id.
            Rendition rendition = selectedVideoTrack == null ? new Rendition(format.width, format.height, format.bitrate, format.id) : selectedVideoTrack;

            VisualQuality visualQuality = new VisualQuality(qualityMode, qualityReason, rendition);

            visualQualityListener.onVisualQualityChanged(visualQuality);

        }

        @Override
        public void onVideoDisabled(EventTime eventTime, DecoderCounters counters) {
            android.util.Log.d("ExoVideoPlayer", "videoDisabled [" + getElapsedText() + "]");
        }

        @Override
        public void onDroppedVideoFrames(EventTime eventTime, int count, long elapsedMs) {
            android.util.Log.d("ExoVideoPlayer", "droppedFrames [" + getElapsedText() + ", " + count + "]");
        }

        // Forwards the decoded width and height; rotation and pixel aspect ratio are only logged,
        // not forwarded.
        @Override
        public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

            android.util.Log.d("ExoVideoPlayer", "videoSizeChanged [" + width + ", " + height + "]");

            if (videoSizeListener != null) {
                videoSizeListener.onVideoSizeChanged(width, height);
            }

        }

        // Restarts the poll on each first frame, including the first frame after an ad, so
        // progress reporting resumes even if it had stopped.
        @Override
        public void onRenderedFirstFrame(EventTime eventTime, Object surface, long renderTimeMs) {

            android.util.Log.d("ExoVideoPlayer", "renderedFirstFrame [" + surface + ", ads: " + isPlayingAd() + "]");
            startPositionUpdates();

        }

    };

    private AnalyticsListener audioListener = new AnalyticsListener() {

        @Override
        public void onAudioEnabled(EventTime eventTime, DecoderCounters counters) {
            android.util.Log.d("ExoVideoPlayer", "audioEnabled [" + getElapsedText() + "]");
        }

        @Override
        public void onAudioSessionIdChanged(EventTime eventTime, int audioSessionId) {
            android.util.Log.d("ExoVideoPlayer", "audioSessionId [" + audioSessionId + "]");
        }

        @Override
        public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            android.util.Log.d("ExoVideoPlayer", "audioDecoderInitialized [" + getElapsedText() + ", " + decoderName + "]");
        }

        // Outside ads, reports to indexListener the position of the first audio track whose
        // getCodec value equals the new format id. For example, ids "a1", "a2" with a new format
        // "a2" report 1, and no match reports nothing.
        @Override
        public void onAudioInputFormatChanged(EventTime eventTime, Format format) {

            android.util.Log.d("ExoVideoPlayer", "audioFormatChanged [" + getElapsedText() + ", " + Format.toLogString(format) + "]");

            if (isPlayingAd() || audioTracks.isEmpty()) return;

            if (indexListener != null) {
                int index = 0;
                for (AudioTrack track : audioTracks) {
                    if (format.id.contentEquals(track.getCodec())) {
                        indexListener.onAudioTrackChanged(index);
                        break;
                    }
                    index++;
                }
            }

            // selectedAudioIndex is a position in the list from the last getAudioTracks call. If
            // the stream reports a format other than the stored choice, both the audio and the
            // caption choice are applied again. selectCaptionTrack returns at once while
            // selectedStream is null.
            AudioTrack selectedTrack = audioTracks.get(selectedAudioIndex);

            if (selectedTrack == null || format.id.contentEquals(selectedTrack.getCodec())) return;

            selectAudioTrack(selectedAudioIndex);
            selectCaptionTrack(selectedStream);

        }

        @Override
        public void onAudioDisabled(EventTime eventTime, DecoderCounters counters) {
            android.util.Log.d("ExoVideoPlayer", "audioDisabled [" + getElapsedText() + "]");
        }

        @Override
        public void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
            android.util.Log.d("ExoVideoPlayer", "audioTrackUnderrun [" + bufferSize + ", " + bufferSizeMs + ", " + elapsedSinceLastFeedMs + "]", null);
        }

    };

    /**
     * Added to every DASH and HLS source built by dashSource and hlsSource, including ad media
     * sources.
     */
    private MediaSourceEventListener mediaSourceListener = new MediaSourceEventListener() {

        @Override
        public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

        }

        @Override
        public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

        }

        @Override
        public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

        }

        // Each load error event becomes a VideoLoadErrorException passed to reportInternalError.
        // Missing parts read "none", as in "MimeType: none, Track ID: none, URI: ..., Cause: ...".
        @Override
        public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {

            String format = "none";

            if (mediaLoadData != null && mediaLoadData.trackFormat != null) {
                format = mediaLoadData.trackFormat.sampleMimeType;
            }

            String trackId = "none";

            if (mediaLoadData != null && mediaLoadData.trackFormat != null) {
                trackId = mediaLoadData.trackFormat.id;
            }

            String uri = "none";

            if (loadEventInfo != null && loadEventInfo.dataSpec != null && loadEventInfo.dataSpec.uri != null) {
                uri = loadEventInfo.dataSpec.uri.toString();
            }

            String errorMessage = "none";

            if (error != null) {
                errorMessage = error.getMessage();
            }

            VideoLoadErrorException videoLoadErrorException = new VideoLoadErrorException("MimeType: " + format + ", Track ID: " + trackId + ", URI: " + uri + ", Cause: " + errorMessage, error);

            reportInternalError("loadError", videoLoadErrorException);

        }

        @Override
        public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

        }

        @Override
        public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

            // Events whose mediaLoadData carries no track format are skipped.
            if (mediaLoadData != null && mediaLoadData.trackFormat == null) return;

            Format trackFormat = mediaLoadData.trackFormat;

            // Every rate listener gets the new frame rate and bitrate. Audio formats usually carry
            // Format.NO_VALUE, which is -1, as their frame rate.
            for (PlayerListeners.RateListener rateListener : rateListeners) {
                rateListener.onFormatChanged(trackFormat.frameRate, trackFormat.bitrate);
            }

        }

    };

    // Added to each DASH and HLS source in dashSource and hlsSource.
    private DrmSessionEventListener drmListener = new DrmSessionEventListener() {

        // DRM failures are passed on as they are; key events are only logged.
        @Override
        public void onDrmSessionManagerError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, Exception error) {
            reportInternalError("drmSessionManagerError", error);
        }

        @Override
        public void onDrmKeysRestored(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
            android.util.Log.d("ExoVideoPlayer", "drmKeysRestored [" + getElapsedText() + "]");
        }

        @Override
        public void onDrmKeysRemoved(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
            android.util.Log.d("ExoVideoPlayer", "drmKeysRemoved [" + getElapsedText() + "]");
        }

        @Override
        public void onDrmKeysLoaded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
            android.util.Log.d("ExoVideoPlayer", "drmKeysLoaded [" + getElapsedText() + "]");
        }

    };

    /**
     * Runs on each track change and each ready state. Outside an ad, the first call sends the
     * video list, the audio and caption lists (rebuilding the fields that selection reads), and
     * onPrepared; later calls only send onPlaying while play-when-ready is on.
     */
    private void maybeReportTracks() {

        // Does nothing until the first STATE_READY. During an ad, only onAdPlay is sent, and it
        // is sent on every call.
        if (!tracksReady) {
            return;
        }

        if (isPlayingAd()) {
            if (playbackListener != null) {
                playbackListener.onAdPlay();
            }
        } else {
            if (!tracksReported) {
                if (tracksListener != null) {
                    tracksListener.onTracksChanged(videoTracks);
                }
                if (audioTracksListener != null) {
                    audioTracksListener.onAudioTracksChanged(getAudioTracks());
                }
                if (captionTracksListener != null) {
                    captionTracksListener.onCaptionTracksChanged(getCaptionTracks());
                }
                if (seekListener != null) {
                    seekListener.onPrepared();
                }
                tracksReported = true;
            }
            if (player.getPlayWhenReady()) {
                if (subtitleTextListener != null) {
                    subtitleTextListener.onPlaying("PLAYING");
                }
            }
        }

        tracksReady = true;
    }

    // Polls position and buffer state once a second and reports them for content or ads.
    private void startPositionUpdates() {

        // Any running poll is cancelled first, so repeated calls from prepareSource, resume and
        // onRenderedFirstFrame keep only one active.
        if (positionSubscription != null) {
            positionSubscription.unsubscribe();
        }

        // The interval ticks on the computation scheduler but is observed on the main thread, so
        // each tick reads the player on the main thread.
        positionSubscription = Observable.interval(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe((Long aLong) -> {

            long exoPosition = player.getCurrentPosition();
            long exoDuration = player.getDuration();

            // The duration is negative until known; C.TIME_UNSET is a large negative value, so
            // early ticks report nothing.
            if (exoDuration < 0) {
                return;
            }

            // Outside an ad, reaching the duration ends the poll after onComplete; for example,
            // position 600000 with duration 600000 completes. During an ad, the tick returns
            // without reporting progress.
            if (exoPosition >= exoDuration) {
                if (!isPlayingAd()) {
                    if (completeListener != null) {
                        completeListener.onComplete();
                    }
                    positionSubscription.unsubscribe();
                }
                return;
            }

            // Ad ticks report ad position and duration; content ticks report progress and buffer
            // state.
            if (isPlayingAd()) {
                if (playbackListener != null) {
                    playbackListener.onAdProgress(exoPosition, exoDuration);
                }
            } else {
                if (progressListener != null) {
                    progressListener.onProgress(exoPosition, exoDuration);
                }
                if (timeListener != null) {
                    timeListener.onBufferProgress(player.getBufferedPercentage(), player.getBufferedPosition());

                }
            }

        }, throwable -> {

        });

        // The new poll is added to the composite so that suspend and release can cancel it.
        if (subscriptions == null || subscriptions.isUnsubscribed()) {
            subscriptions = new rx.subscriptions.CompositeSubscription();
        }

        subscriptions.add(positionSubscription);

    }

    /**
     * Logs with elapsed time and source tag, prints the stack trace, then forwards the error
     * unchanged to errorListener.onError when one is set.
     */
    private void reportInternalError(String source, Exception error) {

        android.util.Log.e("ExoVideoPlayer", "internalError [" + getElapsedText() + ", " + source + "]", error);

        if (error != null) {
            error.printStackTrace();
        }

        if (errorListener != null) {
            errorListener.onError(error);
        }

    }

    /**
     * Logs one line per metadata entry. Specific ID3 frame types are tested before the general
     * Id3Frame, and emsg events last; any other entry type is skipped without a line.
     */
    private void logMetadata(Metadata metadata, String prefix) {

        for (int index = 0; index < metadata.length(); index++) {

            Metadata.Entry entry = metadata.get(index);

            if (entry instanceof TextInformationFrame) {
                TextInformationFrame textInformationFrame = (TextInformationFrame) entry;
                android.util.Log.d("ExoVideoPlayer", prefix + String.format("%s: value=%s", textInformationFrame.id, textInformationFrame.value));
            } else if (entry instanceof UrlLinkFrame) {
                UrlLinkFrame urlLinkFrame = (UrlLinkFrame) entry;
                android.util.Log.d("ExoVideoPlayer", prefix + String.format("%s: url=%s", urlLinkFrame.id, urlLinkFrame.url));
            } else if (entry instanceof PrivFrame) {
                PrivFrame privFrame = (PrivFrame) entry;
                android.util.Log.d("ExoVideoPlayer", prefix + String.format("%s: owner=%s", privFrame.id, privFrame.owner));
            } else if (entry instanceof GeobFrame) {
                GeobFrame geobFrame = (GeobFrame) entry;
                android.util.Log.d("ExoVideoPlayer", prefix + String.format("%s: mimeType=%s, filename=%s, description=%s", geobFrame.id, geobFrame.mimeType, geobFrame.filename, geobFrame.description));
            } else if (entry instanceof ApicFrame) {
                ApicFrame apicFrame = (ApicFrame) entry;
                android.util.Log.d("ExoVideoPlayer", prefix + String.format("%s: mimeType=%s, description=%s", apicFrame.id, apicFrame.mimeType, apicFrame.description));
            } else if (entry instanceof CommentFrame) {
                CommentFrame commentFrame = (CommentFrame) entry;
                android.util.Log.d("ExoVideoPlayer", prefix + String.format("%s: language=%s, description=%s", commentFrame.id, commentFrame.language, commentFrame.description));
            } else if (entry instanceof Id3Frame) {
                // Catches ID3 frames not matched above and logs only their id.
                Id3Frame id3Frame = (Id3Frame) entry;
                android.util.Log.d("ExoVideoPlayer", prefix + String.format("%s", id3Frame.id));
            } else if (entry instanceof EventMessage) {
                EventMessage emsgFrame = (EventMessage) entry;
                android.util.Log.d("ExoVideoPlayer", prefix + String.format("EMSG: scheme=%s, id=%d, value=%s", emsgFrame.schemeIdUri, emsgFrame.id, emsgFrame.value));
            }
        }

    }

    /**
     * Seconds since construction, formatted with two decimals, for log lines.
     */
    private String getElapsedText() {
        long elapsedMs = SystemClock.elapsedRealtime() - creationTimeMs;
        return formatTime(elapsedMs);
    }

    private static String formatTime(long timeMs) {
        // C.TIME_UNSET prints as "?"; any other value is shown in seconds, so 1500 gives "1.50".
        return timeMs == C.TIME_UNSET ? "?" : TIME_FORMAT.format(timeMs / 1000f);
    }

    private static String formatSelectedTrack(TrackSelection selection, TrackGroup group, int trackIndex) {
        // A track is marked when the selection belongs to this very group object, compared by
        // reference, and contains the track index.
        return selectionMark(selection != null && selection.getTrackGroup() == group && selection.indexOf(trackIndex) != -1);
    }

    private static String formatAdaptiveSupport(int trackCount, int adaptiveSupport) {
        // Adaptive support means nothing for a single track, so groups of one print "N/A" whatever
        // the renderer reports.
        if (trackCount < 2) {
            return "N/A";
        }
        switch (adaptiveSupport) {
            case RendererCapabilities.ADAPTIVE_SEAMLESS:
                return "YES";
            case RendererCapabilities.ADAPTIVE_NOT_SEAMLESS:
                return "YES_NOT_SEAMLESS";
            case RendererCapabilities.ADAPTIVE_NOT_SUPPORTED:
                return "NO";
            default:
                return "?";
        }
    }

    private static String selectionMark(boolean selected) {
        return selected ? "[X]" : "[ ]";
    }

    /**
     * Modes 1 to 5 map to fit, fill, fixed width, fixed height and zoom; any other value falls
     * back to fit.
     */
    private int toResizeMode(int scalingMode) {

        switch (scalingMode) {
            case 1:
                return AspectRatioFrameLayout.RESIZE_MODE_FIT;
            case 2:
                return AspectRatioFrameLayout.RESIZE_MODE_FILL;
            case 3:
                return AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH;
            case 4:
                return AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT;
            case 5:
                return AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
            default:
                return AspectRatioFrameLayout.RESIZE_MODE_FIT;
        }

    }

    /**
     * Takes a playback state from onPlayerStateChanged and returns one letter for the state log
     * line; unknown values give "?".
     */
    private static String playerStateLetter(int playWhenReady) {

        switch (playWhenReady) {
            case Player.STATE_IDLE:
                return "I";
            case Player.STATE_BUFFERING:
                return "B";
            case Player.STATE_READY:
                return "R";
            case Player.STATE_ENDED:
                return "E";
            default:
                return "?";
        }

    }

    /**
     * Maps renderer support codes to log text. FORMAT_UNSUPPORTED_SUBTYPE prints
     * "NO_UNSUPPORTED_TYPE", and FORMAT_UNSUPPORTED_TYPE, used for unmapped groups, prints "NO".
     */
    private static String formatTrackSupport(int trackSupport) {
        switch (trackSupport) {
            case RendererCapabilities.FORMAT_HANDLED:
                return "YES";
            case RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES:
                return "NO_EXCEEDS_CAPABILITIES";
            case RendererCapabilities.FORMAT_UNSUPPORTED_DRM:
                return "NO_UNSUPPORTED_DRM";
            case RendererCapabilities.FORMAT_UNSUPPORTED_SUBTYPE:
                return "NO_UNSUPPORTED_TYPE";
            case RendererCapabilities.FORMAT_UNSUPPORTED_TYPE:
                return "NO";
            default:
                return "?";
        }
    }

    /**
     * Repeat mode names for the log line; unknown values give "?".
     */
    private static String repeatModeName(int repeatMode) {

        switch (repeatMode) {
            case Player.REPEAT_MODE_ALL:
                return "ALL";
            case Player.REPEAT_MODE_OFF:
                return "OFF";
            case Player.REPEAT_MODE_ONE:
                return "ONE";
            default:
                return "?";
        }
    }

    /**
     * DISCONTINUITY_REASON_AUTO_TRANSITION is logged as "PERIOD_TRANSITION"; reasons not listed
     * give "?".
     */
    private static String discontinuityReasonName(int reason) {
        switch (reason) {
            case Player.DISCONTINUITY_REASON_INTERNAL:
                return "INTERNAL";
            case Player.DISCONTINUITY_REASON_AUTO_TRANSITION:
                return "PERIOD_TRANSITION";
            case Player.DISCONTINUITY_REASON_SEEK:
                return "SEEK";
            default:
                return "?";
        }
    }

}
