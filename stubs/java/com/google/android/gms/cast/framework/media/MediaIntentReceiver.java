// Stand-in for the Cast SDK's MediaIntentReceiver (not served): the receiver of the media
// notification's and media buttons' intents. It hands each action to the current session, as the
// real one does. The stand-in posts no notification, so these intents come only from a test or an
// explicit broadcast.
package com.google.android.gms.cast.framework.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;

public class MediaIntentReceiver extends BroadcastReceiver {

    public static final String ACTION_TOGGLE_PLAYBACK = "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK";
    public static final String ACTION_SKIP_NEXT = "com.google.android.gms.cast.framework.action.SKIP_NEXT";
    public static final String ACTION_SKIP_PREV = "com.google.android.gms.cast.framework.action.SKIP_PREV";
    public static final String ACTION_FORWARD = "com.google.android.gms.cast.framework.action.FORWARD";
    public static final String ACTION_REWIND = "com.google.android.gms.cast.framework.action.REWIND";
    public static final String ACTION_STOP_CASTING = "com.google.android.gms.cast.framework.action.STOP_CASTING";
    public static final String ACTION_DISCONNECT = "com.google.android.gms.cast.framework.action.DISCONNECT";
    public static final String EXTRA_SKIP_STEP_MS = "googlecast-extra_skip_step_ms";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
        Session session = sessionManager.getCurrentSession();
        if (ACTION_TOGGLE_PLAYBACK.equals(action)) {
            onReceiveActionTogglePlayback(session);
        } else if (ACTION_SKIP_NEXT.equals(action)) {
            onReceiveActionSkipNext(session);
        } else if (ACTION_SKIP_PREV.equals(action)) {
            onReceiveActionSkipPrev(session);
        } else if (ACTION_FORWARD.equals(action)) {
            onReceiveActionForward(session, intent.getLongExtra(EXTRA_SKIP_STEP_MS, 0));
        } else if (ACTION_REWIND.equals(action)) {
            onReceiveActionRewind(session, intent.getLongExtra(EXTRA_SKIP_STEP_MS, 0));
        } else if (ACTION_STOP_CASTING.equals(action) || ACTION_DISCONNECT.equals(action)) {
            sessionManager.endCurrentSession(ACTION_STOP_CASTING.equals(action));
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            onReceiveActionMediaButton(session, intent);
        } else {
            onReceiveOtherAction(action, intent);
        }
    }

    protected void onReceiveActionTogglePlayback(Session currentSession) {
        RemoteMediaClient client = clientOf(currentSession);
        if (client != null) {
            client.togglePlayback();
        }
    }

    /**
     * The body is empty in this stub. The Cast SDK's receiver here asks the session's
     * RemoteMediaClient for the next item in the media queue.
     */
    protected void onReceiveActionSkipNext(Session currentSession) {
        // the stand-in receiver plays a single item: nothing to skip to
    }

    /**
     * The body is empty in this stub. The Cast SDK's receiver here asks the session's
     * RemoteMediaClient for the previous item in the media queue.
     */
    protected void onReceiveActionSkipPrev(Session currentSession) {
        // the stand-in receiver plays a single item: nothing to skip to
    }

    protected void onReceiveActionForward(Session currentSession, long forwardStepMs) {
        RemoteMediaClient client = clientOf(currentSession);
        if (client != null) {
            client.seek(client.getApproximateStreamPosition() + forwardStepMs);
        }
    }

    protected void onReceiveActionRewind(Session currentSession, long rewindStepMs) {
        RemoteMediaClient client = clientOf(currentSession);
        if (client != null) {
            client.seek(client.getApproximateStreamPosition() - rewindStepMs);
        }
    }

    /**
     * A play/pause key toggles playback.
     */
    protected void onReceiveActionMediaButton(Session currentSession, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            onReceiveActionTogglePlayback(currentSession);
        }
    }

    protected void onReceiveOtherAction(String action, Intent intent) {
    }

    private static RemoteMediaClient clientOf(Session session) {
        if (session instanceof CastSession && session.isConnected()) {
            return ((CastSession) session).getRemoteMediaClient();
        }
        return null;
    }
}
