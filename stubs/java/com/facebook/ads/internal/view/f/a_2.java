// Stand-in for an Audience Network internal (not served): the ExoPlayer video logger, one per
// registered player, found again by its player. It keeps the views and media URLs it is handed
// and passes every player call through to its player; it reports nothing. (The tree's
// com.facebook.ads.internal.view.player.ExoPlayerVideoLogger is a readable copy of the real
// logger, which needs the SDK's video tracking classes.)
package com.facebook.ads.internal.view.f;

import android.content.Context;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class a_2 implements Player.EventListener {

    private static final ConcurrentLinkedQueue<a_2> loggers = new ConcurrentLinkedQueue<>();

    private final WeakReference<ExoPlayer> player;
    private final List<String> urls = new CopyOnWriteArrayList<>();
    private WeakReference<View> trackedView;
    private WeakReference<View> surfaceView;

    private a_2(ExoPlayer player) {
        this.player = new WeakReference<>(player);
        player.addListener(this);
    }

    /**
     * Registers a new logger for the player.
     */
    public static void a(Context context, ExoPlayer player) {
        loggers.add(new a_2(player));
    }

    /**
     * The logger of the player, or null. Loggers whose player is gone are dropped on the way.
     */
    public static a_2 a(ExoPlayer player) {
        Iterator<a_2> it = loggers.iterator();
        while (it.hasNext()) {
            a_2 logger = it.next();
            ExoPlayer loggedPlayer = logger.player.get();
            if (loggedPlayer == null) {
                it.remove();
            } else if (loggedPlayer == player) {
                return logger;
            }
        }
        return null;
    }

    /**
     * The view that shows the player.
     */
    public void b(View view) {
        trackedView = new WeakReference<>(view);
    }

    /**
     * The surface or texture view the video is drawn on.
     */
    public void a(View view) {
        surfaceView = new WeakReference<>(view);
    }

    public void a(String uri) {
        urls.add(uri);
    }

    public void a(boolean playWhenReady) {
        if (player.get() != null) {
            player.get().setPlayWhenReady(playWhenReady);
        }
    }

    public void a(MediaSource mediaSource) {
        if (player.get() != null) {
            player.get().prepare(mediaSource);
        }
    }

    public void a() {
        if (player.get() != null) {
            player.get().stop();
        }
    }

    public void b() {
        if (player.get() != null) {
            player.get().release();
        }
    }
}
