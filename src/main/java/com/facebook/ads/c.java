/*
 * Construction runs in a fixed order: the delegate is registered with d, the delegate's logger is
 * attached to it as a listener, then the player view goes to the logger. Afterwards most calls
 * forward to b_3. The surface-view and texture-view setters first report the view through d.b, and
 * release frees both the delegate, through d, and the inherited player. Methods not overridden
 * here run the inherited player's own code, so a call that must reach the delegate needs an
 * override in this class.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.PlayerMessage;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * A SimpleExoPlayer subclass that forwards nearly every call to the delegate b_3. Prepare,
 * play-when-ready, stop and release calls go through d, which hands them to the
 * delegate's logger instead when one is active. Every getter overridden here reads b_3.
 */
public class c extends SimpleExoPlayer {
    private final SimpleExoPlayer b_3;

    private static final String a = "c";

    private c(Context context,
                             RenderersFactory rendererFactory,
                             TrackSelector trackSelector,
                             SimpleExoPlayer delegate) {

        // Builds the inherited player as a separate SimpleExoPlayer with its own renderers, track
        // selector and load control; nothing here connects it to b_3.
        super(new SimpleExoPlayer.Builder(context, rendererFactory).setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl()));
        // Assigned only after super returns, so b_3 is still null for any overridden method the
        // superclass constructor might call; the null guards in the add methods below cover that
        // window.
        this.b_3 = delegate;

        // Register the wrapped player
        d.a(delegate);

        // Re-add the wrapped player's logger as a listener, if it has one
        com.facebook.ads.internal.view.f.a_2 videoLogger = com.facebook.ads.internal.view.f.a_2.a(this.b_3);
        // The lookup follows d.a(delegate) so that a logger registered there is found; when there
        // is no logger nothing is attached.
        if (videoLogger != null) {
            // Added straight to the delegate, where this wrapper's own addListener would also send
            // it.
            this.b_3.addListener(videoLogger);
        }

        a("Wrapping player: " + this.b_3);
    }

    private c(
            Context context,
            RenderersFactory rendererFactory,
            TrackSelector trackSelector,
            SimpleExoPlayer delegate,
            PlayerView playerView) {
        this(context, rendererFactory, trackSelector, delegate);
        // Runs after the chained constructor, so registration and the listener are in place when d
        // hands the view to the logger; this path uses the logger's b(View), unlike the d.b calls
        // in the surface setters.
        d.a(this.b_3, playerView);
    }

    /**
     * This is the only public way to build the wrapper. Use the returned player in place of the
     * one passed in, since calls made on the original skip d and the logger. The track selector
     * and renderers factory are new for each call and feed only the superclass, which is built
     * with the view's context (ExoPlayer's builder needs one).
     */
    public static SimpleExoPlayer a(SimpleExoPlayer player, PlayerView playerView) {
        // playerView must be non-null; its context feeds both the inherited player and its
        // renderers factory.
        final Context context = playerView.getContext();

        AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);

        // The five-argument constructor chains to the four-argument one and then reports the view.
        return new c(context, renderersFactory, trackSelector, player, playerView);
    }

    private static void a(String eventName) {
        // Debug output is written only when internal.settings.b.d() returns true; the tag is the
        // constant a.
        if (com.facebook.ads.internal.settings.b.d()) {
            Log.d(a, eventName);
        }
    }

    @Override
    public void addAnalyticsListener(AnalyticsListener listener) {
        // Same guard as addListener.
        if (b_3 != null) {
            b_3.addAnalyticsListener(listener);
        }
    }

    @Override
    public void addListener(Player.EventListener listener) {
        // b_3 is null while the superclass constructor runs, so a listener added from there is
        // dropped instead of throwing.
        if (b_3 != null) {
            b_3.addListener(listener);
        }
    }

    @Override
    public void addListener(Player.Listener listener) {
        // Same guard as above. PlayerView registers this way.
        if (b_3 != null) {
            b_3.addListener(listener);
        }
    }

    @Override
    public void addMetadataOutput(MetadataOutput output) {
        if (b_3 != null) {
            b_3.addMetadataOutput(output);
        }
    }

    @Override
    public void addTextOutput(TextOutput output) {
        b_3.addTextOutput(output);
    }

    @Override
    public void addVideoListener(com.google.android.exoplayer2.video.VideoListener listener) {
        b_3.addVideoListener(listener);
    }

    @Override
    public void clearVideoSurface() {
        b_3.clearVideoSurface();
    }

    @Override
    public void clearVideoSurface(Surface surface) {
        b_3.clearVideoSurface(surface);
    }

    @Override
    public void clearVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        b_3.clearVideoSurfaceHolder(surfaceHolder);
    }

    @Override
    public void clearVideoSurfaceView(SurfaceView surfaceView) {
        b_3.clearVideoSurfaceView(surfaceView);
    }

    @Override
    public void clearVideoTextureView(TextureView textureView) {
        b_3.clearVideoTextureView(textureView);
    }

    @Override
    public PlayerMessage createMessage(PlayerMessage.Target target) {
        // Created through the delegate, so the message is sent by b_3 and not by the inherited
        // player.
        a("createMessage");
        return b_3.createMessage(target);
    }

    @Override
    public AudioAttributes getAudioAttributes() {
        return b_3.getAudioAttributes();
    }

    @Override
    public DecoderCounters getAudioDecoderCounters() {
        return b_3.getAudioDecoderCounters();
    }

    @Override
    public Format getAudioFormat() {
        return b_3.getAudioFormat();
    }

    @Override
    public int getAudioSessionId() {
        return b_3.getAudioSessionId();
    }

    @Override
    public long getBufferedPosition() {
        return b_3.getBufferedPosition();
    }

    @Override
    public long getContentPosition() {
        return b_3.getContentPosition();
    }

    @Override
    public int getCurrentAdGroupIndex() {
        return b_3.getCurrentAdGroupIndex();
    }

    @Override
    public int getCurrentAdIndexInAdGroup() {
        return b_3.getCurrentAdIndexInAdGroup();
    }

    @Override
    public int getCurrentPeriodIndex() {
        return b_3.getCurrentPeriodIndex();
    }

    @Override
    public long getCurrentPosition() {
        return b_3.getCurrentPosition();
    }

    @Override
    public Timeline getCurrentTimeline() {
        return b_3.getCurrentTimeline();
    }

    @Override
    public TrackGroupArray getCurrentTrackGroups() {
        return b_3.getCurrentTrackGroups();
    }

    @Override
    public TrackSelectionArray getCurrentTrackSelections() {
        return b_3.getCurrentTrackSelections();
    }

    @Override
    public int getCurrentWindowIndex() {
        return b_3.getCurrentWindowIndex();
    }

    @Override
    public long getDuration() {
        return b_3.getDuration();
    }

    @Override
    public boolean getPlayWhenReady() {
        return b_3.getPlayWhenReady();
    }

    @Override
    public Looper getPlaybackLooper() {
        return b_3.getPlaybackLooper();
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return b_3.getPlaybackParameters();
    }

    @Override
    public int getPlaybackState() {
        return b_3.getPlaybackState();
    }

    @Override
    public int getRendererCount() {
        return b_3.getRendererCount();
    }

    @Override
    public int getRendererType(int index) {
        return b_3.getRendererType(index);
    }

    @Override
    public int getRepeatMode() {
        return b_3.getRepeatMode();
    }

    @Override
    public boolean getShuffleModeEnabled() {
        return b_3.getShuffleModeEnabled();
    }

    /**
     * Returns the wrapper, not b_3's component, so text-output calls made through the component
     * still pass through the overrides here, which forward to b_3.
     */
    @Override
    public ExoPlayer.TextComponent getTextComponent() {
        return this;
    }

    /**
     * Same for the video component: its surface and view setters land on this class's overrides,
     * including the d.b reporting.
     */
    @Override
    public ExoPlayer.VideoComponent getVideoComponent() {
        return this;
    }

    @Override
    public DecoderCounters getVideoDecoderCounters() {
        return b_3.getVideoDecoderCounters();
    }

    @Override
    public Format getVideoFormat() {
        return b_3.getVideoFormat();
    }

    @Override
    public int getVideoScalingMode() {
        return b_3.getVideoScalingMode();
    }

    @Override
    public float getVolume() {
        return b_3.getVolume();
    }

    @Override
    public boolean isLoading() {
        return b_3.isLoading();
    }

    @Override
    public boolean isPlayingAd() {
        return b_3.isPlayingAd();
    }

    @Override
    public void prepare(MediaSource mediaSource) {

        a("Prepare mediasource: " + mediaSource);

        // No direct b_3.prepare here: d gives the source to the delegate's logger when logging is
        // active and a logger exists, and otherwise calls b_3.prepare(mediaSource) itself.
        d.a(mediaSource, b_3);

    }

    @Override
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {

        a("Prepare mediasource: " + mediaSource);
        // resetPosition and resetState are not passed on; the fallback in d uses the
        // single-argument prepare, so both flags have no effect.
        d.a(mediaSource, b_3);
    }

    @Override
    public void release() {

        a("release");

        // d.c either releases the delegate or hands the release to its logger; super.release then
        // frees the inherited player, a separate instance, so both calls are needed.
        d.c(b_3);
        super.release();
    }

    @Override
    public void removeAnalyticsListener(AnalyticsListener listener) {
        b_3.removeAnalyticsListener(listener);
    }

    @Override
    public void removeListener(Player.EventListener listener) {
        b_3.removeListener(listener);
    }

    @Override
    public void removeListener(Player.Listener listener) {
        b_3.removeListener(listener);
    }

    @Override
    public void removeMetadataOutput(MetadataOutput output) {
        b_3.removeMetadataOutput(output);
    }

    @Override
    public void removeTextOutput(TextOutput output) {
        b_3.removeTextOutput(output);
    }

    @Override
    public void removeVideoListener(com.google.android.exoplayer2.video.VideoListener listener) {
        b_3.removeVideoListener(listener);
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        b_3.seekTo(windowIndex, positionMs);
    }

    @Override
    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
        b_3.setAudioAttributes(audioAttributes, handleAudioFocus);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {

        a("setPlayWhenReady: " + playWhenReady);

        // Routed through d like prepare: the logger receives the flag when active, otherwise d
        // sets it on b_3.
        d.a(b_3, playWhenReady);

    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        b_3.setPlaybackParameters(playbackParameters);
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        b_3.setRepeatMode(repeatMode);
    }

    @Override
    public void setSeekParameters(SeekParameters seekParameters) {
        b_3.setSeekParameters(seekParameters);
    }

    @Override
    public void setShuffleModeEnabled(boolean shuffleModeEnabled) {
        b_3.setShuffleModeEnabled(shuffleModeEnabled);
    }

    @Override
    public void setVideoScalingMode(int videoScalingMode) {
        b_3.setVideoScalingMode(videoScalingMode);
    }

    @Override
    public void setVideoSurface(Surface surface) {
        a("setVideoSurface");
        // Plain surfaces and surface holders are forwarded without being reported to d, unlike the
        // two view setters below.
        b_3.setVideoSurface(surface);
    }

    @Override
    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
        a("setVideoSurfaceHolder");
        b_3.setVideoSurfaceHolder(surfaceHolder);
    }

    @Override
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        a("setVideoSurfaceView");
        // The view is reported to the delegate's logger before the delegate binds it.
        d.b(b_3, surfaceView);
        b_3.setVideoSurfaceView(surfaceView);
    }

    @Override
    public void setVideoTextureView(TextureView textureView) {
        a("setVideoTextureView");
        // Same order as setVideoSurfaceView.
        d.b(b_3, textureView);
        b_3.setVideoTextureView(textureView);
    }

    @Override
    public void setVolume(float volume) {
        b_3.setVolume(volume);
    }

    @Override
    public void stop(boolean b) {
        // The boolean argument is ignored; d either passes the stop to the logger or calls the
        // no-argument b_3.stop().
        d.b(b_3);
    }
}
