package com.facebook.ads;

import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;

/**
 * Wraps a media source factory so that each uri is reported to d.a(player, uri) before the wrapped
 * factory builds the source.
 */
public class b implements AdsMediaSource.MediaSourceFactory {

    private static final String a = "b";

    private final ExoPlayer b_3;

    private final AdsMediaSource.MediaSourceFactory c;

    public b(ExoPlayer player, AdsMediaSource.MediaSourceFactory wrappedFactory) {

        this.b_3 = player;
        this.c = wrappedFactory;
    }

    private static void a(String message) {
        if (com.facebook.ads.internal.settings.b.d()) {
            Log.d(a, message);
        }
    }

    @Override
    public MediaSource createMediaSource(Uri uri) {

        a("createMediaSource: " + uri.toString()
                + ". Player:" + b_3);

        // This runs before creation, so the uri is reported even if the wrapped factory then
        // throws.
        d.a(b_3, uri.toString());

        return c.createMediaSource(uri);
    }

    @Override
    public int[] getSupportedTypes() {

        return c.getSupportedTypes();
    }
}
