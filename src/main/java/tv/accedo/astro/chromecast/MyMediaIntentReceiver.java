/*
 * Handles Cast notification and media button intents, allowing play/pause toggling only when the
 * current media type is not treated as live. The toggle callback receives only a session, so the
 * Context passed to onReceive or peekService is stored in a field, and the toggle does nothing
 * until one of those has run.
 */
package tv.accedo.astro.chromecast;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;

public class MyMediaIntentReceiver  extends MediaIntentReceiver {

    private Context mContext;

    @Override
    public IBinder peekService(Context myContext, Intent service) {
        this.mContext = myContext;
        return super.peekService(myContext, service);
    }

    @Override
    public void onReceive(Context myContext, Intent intent) {
        this.mContext = myContext;
        super.onReceive(myContext, intent);

    }

    /**
     * Actions the base class passes here are dropped without effect.
     */
    @Override
    protected void onReceiveOtherAction(String action, Intent intent) {


    }

    @Override
    protected void onReceiveActionTogglePlayback(Session currentSession) {
        // Uses the current session from the shared CastContext rather than currentSession, then
        // pauses when playing and plays otherwise; live content or a missing media client leaves
        // playback unchanged, and any exception is ignored.
        if (mContext != null) {
            CastContext castContext = CastContext.getSharedInstance(mContext);
            SessionManager sessionManager = castContext.getSessionManager();
            CastSession castSession = sessionManager.getCurrentCastSession();

            if (castSession != null) {
                try {
                    if (castSession.getRemoteMediaClient() != null &&
                            !checkCastingLive(mContext)) {
                        if (castSession.getRemoteMediaClient().isPlaying()) {
                            castSession.getRemoteMediaClient().pause();
                        } else {
                            castSession.getRemoteMediaClient().play();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    protected void onReceiveActionMediaButton(Session currentSession, Intent intent){
        super.onReceiveActionMediaButton(currentSession, intent);
    }

    /**
     * Same mapping as MiniControllerFragment.isCastingLive: only type codes 1 and 2 return false,
     * and an exception returns true.
     */
    private boolean checkCastingLive(Context myContext) {
        try {
            int mediaContentType = CastManager.getMediaType(myContext);
            switch (mediaContentType) {
                case 0:
                case 50:
                    return true;
                case 1:
                case 2:
                    return false;
                default:
                    return true;
            }
        } catch(Exception e) {
        }
        return true;
    }
}
