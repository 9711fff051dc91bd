/*
 * Static routing between the wrapper classes b and c and a per-player video logger found with
 * a_2.a(player). The control methods for play-when-ready, prepare, stop and release give the
 * action to that logger when k.b.a() is true and a logger exists, and otherwise apply it to the
 * player directly. The view and URI methods only notify the logger and have no fallback.
 * a(Context) is the setup step, and a(ExoPlayer) registers a player.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;

public class d {

    private static final String a = "d";

    /**
     * Sets up logging of ExoPlayer events.
     *
     * @param context the Android context
     */
    public static void a(Context context) {

        // Initializes k.a_2 with the context, then calls k.b.a(true); the other methods read
        // k.b.a() before using a logger.
        com.facebook.ads.internal.k.a_2.a(context);

        com.facebook.ads.internal.k.b.a(true);
    }

    /**
     * Registers the player.
     *
     * @param player the player to register
     */
    public static void a(ExoPlayer player) {
        a("registerExoPlayer");
        if (com.facebook.ads.internal.k.b.a()) {
            // Only while k.b.a() is true is the player passed to a_2, together with the value from
            // k.a_2.a().
            com.facebook.ads.internal.view.f.a_2.a(com.facebook.ads.internal.k.a_2.a(), player);
        }
    }

    /**
     * Hands a view of the player to the player's logger, if any.
     *
     * @param player the player
     * @param view   the view
     */
    public static void a(ExoPlayer player, View view) {

        if (com.facebook.ads.internal.k.b.a()) {
            com.facebook.ads.internal.view.f.a_2 videoLogger = com.facebook.ads.internal.view.f.a_2.a(player);
            if (videoLogger != null) {
                // c's constructor reaches the logger's b(View) through here; the surface setters
                // go through b(ExoPlayer, View), which calls a(View).
                videoLogger.b(view);
            }
        }
    }

    /**
     * Passes a prepared uri to the player's logger, if any.
     *
     * @param player the player
     * @param uri    the media uri
     */
    public static void a(ExoPlayer player, String uri) {

        com.facebook.ads.internal.view.f.a_2 videoLogger = com.facebook.ads.internal.view.f.a_2.a(player);
        // This debug line is written on every call, unlike the a(String) traces.
        Log.d(a,"exoPlayerPrepareUri::" +uri+ "logger: " + videoLogger);

        if (com.facebook.ads.internal.k.b.a() && videoLogger != null) {
            videoLogger.a(uri);
        }
    }

    public static void a(ExoPlayer player, boolean play) {

        a("exoPlayerSetPlayWhenReady");

        com.facebook.ads.internal.view.f.a_2 videoLogger = com.facebook.ads.internal.view.f.a_2.a(player);

        if (com.facebook.ads.internal.k.b.a() && videoLogger != null) {
            videoLogger.a(play);
        } else {
            // Fallback so the call still takes effect when no logger is active; when a logger is
            // used, the player is not touched here.
            player.setPlayWhenReady(play);
        }
    }

    public static void a(MediaSource mediaSource, ExoPlayer player) {

        Log.d(a,"exoPlayerPrepareSource");

        com.facebook.ads.internal.view.f.a_2 videoLogger = com.facebook.ads.internal.view.f.a_2.a(player);

        if (com.facebook.ads.internal.k.b.a() && videoLogger != null) {
            videoLogger.a(mediaSource);
        } else {
            player.prepare(mediaSource);
        }
    }

    private static void a(String message) {
        // Tracing is disabled.
    }

    public static void b(ExoPlayer player) {

        a("exoPlayerStop");

        com.facebook.ads.internal.view.f.a_2 videoLogger = com.facebook.ads.internal.view.f.a_2.a(player);

        if (com.facebook.ads.internal.k.b.a() && videoLogger != null) {
            videoLogger.a();
        } else {
            // Falls back to the no-argument stop.
            player.stop();
        }
    }

    public static void b(ExoPlayer player, View view) {

        if (com.facebook.ads.internal.k.b.a()) {
            com.facebook.ads.internal.view.f.a_2 videoLogger = com.facebook.ads.internal.view.f.a_2.a(player);
            if (videoLogger != null) {
                videoLogger.a(view);
            }
        }
    }

    public static void c(ExoPlayer player) {

        a("exoPlayerRelease");

        com.facebook.ads.internal.view.f.a_2 videoLogger = com.facebook.ads.internal.view.f.a_2.a(player);

        if (com.facebook.ads.internal.k.b.a() && videoLogger != null) {
            videoLogger.b();
        } else {
            player.release();
        }
    }
}
