/*
 * Wraps another MediaSourceFactory so that one player's video logger learns each media URI before
 * its source is built. createMediaSource reads the item's URI, reports it through d.a(player,
 * uri), then lets the wrapped factory build the source; the other methods forward unchanged.
 */
package com.facebook.ads;

import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

public class b implements MediaSourceFactory {

    private static final String a = "b";

    private final ExoPlayer b_3;

    private final MediaSourceFactory c;

    public b(ExoPlayer player, MediaSourceFactory wrappedFactory) {

        this.b_3 = player;
        this.c = wrappedFactory;
    }

    private static void a(String message) {
        if (com.facebook.ads.internal.settings.b.d()) {
            Log.d(a, message);
        }
    }

    @Override
    public MediaSource createMediaSource(MediaItem mediaItem) {

        // If the item has no playback properties or no URI, this line or the toString calls below
        // throw NullPointerException.
        Uri uri = mediaItem.playbackProperties.uri;

        a("createMediaSource: " + uri.toString()
                + ". Player:" + b_3);

        // The URI is reported before the wrapped factory runs, so the logger has it even if
        // building the source throws.
        d.a(b_3, uri.toString());

        return c.createMediaSource(mediaItem);
    }

    @Override
    public int[] getSupportedTypes() {

        return c.getSupportedTypes();
    }

    @Override
    public MediaSourceFactory setDrmSessionManagerProvider(DrmSessionManagerProvider provider) {
        c.setDrmSessionManagerProvider(provider);
        // Returning this rather than the wrapped factory's result keeps the wrapper in a chained
        // builder call, so later createMediaSource calls still report URIs; the setters below do
        // the same.
        return this;
    }

    @Override
    public MediaSourceFactory setDrmSessionManager(DrmSessionManager drmSessionManager) {
        c.setDrmSessionManager(drmSessionManager);
        return this;
    }

    @Override
    public MediaSourceFactory setDrmHttpDataSourceFactory(HttpDataSource.Factory factory) {
        c.setDrmHttpDataSourceFactory(factory);
        return this;
    }

    @Override
    public MediaSourceFactory setDrmUserAgent(String userAgent) {
        c.setDrmUserAgent(userAgent);
        return this;
    }

    @Override
    public MediaSourceFactory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy policy) {
        c.setLoadErrorHandlingPolicy(policy);
        return this;
    }
}
