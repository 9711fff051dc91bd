/*
 * Hosts a portrait-only channel screen whose page logic lives in a ChannelsPagesHolder built in
 * onCreate from the subclass's ChannelType. Configuration changes, back presses and results for
 * request code 1000 are passed on to that holder. When Play Services are available, onCreate
 * builds a Cast state listener and a Cast session listener around the shared CastContext. A
 * session start or resume shows the cast overlay through CastManager, while a session end or
 * failure hands playback back to the holder with a null channel.
 */
package tv.accedo.astro.channel;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.tribe.mytribe.R;

import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.chromecast.CastManager;
import tv.accedo.astro.common.listeners.Refreshable;

/**
 * Abstract base for channel screens. Subclasses supply the ChannelType through getChannelType(),
 * and cast listeners are attached only between onResume and onPause.
 */
public abstract class ChannelActivity extends BaseNavigationActivity implements Refreshable {
  
    /**
     * Points to the most recently created instance. Cleared when that instance is destroyed.
     */
    public static ChannelActivity current;
    /**
     * Stays null when Play Services were unavailable in onCreate or when setupCast threw before
     * assigning it, which is why onResume and onPause check it before touching any listener.
     */
    private CastContext castContext2;
    private CastStateListener castStateListener2;
    private SessionManagerListener<CastSession> sessionListener;
    private ChannelsPagesHolder pagesHolder;

    /**
     * Called once from onCreate, before pagesHolder is assigned, so an implementation cannot use
     * the holder.
     */
    protected abstract ChannelType getChannelType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflateContent(R.layout.activity_channel);
        // onDestroy clears this only while it still points at this instance, so a newer screen
        // keeps its entry.
        current = ChannelActivity.this;
        // pagesHolder is built before setupCast because the session listener's fallback path and
        // the lifecycle overrides call into it. getChannelType() runs once per creation.
        pagesHolder = new ChannelsPagesHolder(this, getChannelType(), contentRepository.get());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Only portrait is allowed for channel page
        setupCast(savedInstanceState);
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        pagesHolder.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // The holder gets the first claim on Back, and the base class handles it only when the
        // holder returns false.
        if(!pagesHolder.onBackPressed()){
            super.onBackPressed();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with request code 1000 triggers enlargePlayer, whatever resultCode and data
        // hold, and every result still reaches super afterwards.
        if (requestCode == 1000) {
            pagesHolder.enlargePlayer();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onRefresh() {
        // Sets a static flag shared by all ChannelsPagesHolder instances rather than reloading
        // this screen, and nothing in this class resets it.
        ChannelsPagesHolder.userSubscribed =  true;
    }

    @Override
    protected void onResume() {
        // The guards here mirror onPause step for step, so the listeners added here are the ones
        // removed there, and registration happens before super.onResume.
        if(CastManager.isPlayServicesAvailable(this)){
            if(castContext2 != null){
                castContext2.addCastStateListener(castStateListener2);
            }

            try {
                // sessionListener is assigned inside setupCast before castContext2, so an
                // exception partway through setupCast can leave either one null.
                if (castContext2 != null && castContext2.getSessionManager() != null && sessionListener != null) {
                    castContext2.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
                }
            } catch (Exception e) {}
        }

        super.onResume();
        if(ChannelsPagesHolder.userSubscribed){
        }
    }

    @Override protected void onPause() {
        // The listeners come off before super.onPause, so cast callbacks stop reaching this
        // activity before the base class pauses.
        if(CastManager.isPlayServicesAvailable(this)) {
            if(castContext2 != null){
                castContext2.removeCastStateListener(castStateListener2);
            }

            try {
                if (castContext2 != null && castContext2.getSessionManager() != null && sessionListener != null) {
                    castContext2.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
                }
            } catch (Exception e) {}
        }

        super.onPause();
    }

    @Override protected void onDestroy() {
        // The identity check covers overlapping instances: if A is created, then B, and then A is
        // destroyed, current stays B.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    private void setupCast(Bundle savedInstanceState){
        try {
            // The order matters here: the session listener is built first, then the shared
            // CastContext is fetched, then the route button is shown unless CastManager already
            // reports NO_DEVICES_AVAILABLE. An exception at any step leaves the later fields null.
            if(CastManager.isPlayServicesAvailable(this)){
                createCastSessionListener();
                castContext2 = CastContext.getSharedInstance(this);

                if(CastManager.getInstance().getCastState2() != CastState.NO_DEVICES_AVAILABLE) {
                    mediaRouteButton.setVisibility(View.VISIBLE);
                }

                // State changes keep CastManager and the button in step: any state other than
                // NO_DEVICES_AVAILABLE shows the button, and that one state hides it.
                castStateListener2 = new CastStateListener() {
                    @Override
                    public void onCastStateChanged(int state) {
                        CastManager.getInstance().onCastStateChanged(state);
                        mediaRouteButton.setVisibility((state != CastState.NO_DEVICES_AVAILABLE) ? View.VISIBLE : View.GONE);
                    }
                };
            }
        }
        catch (Exception e){ }

    } 

    private void createCastSessionListener(){
        // The raw SessionManagerListener type passes each callback a plain Session, which is cast
        // to CastSession before delegating. onResume registers the listener for CastSession.class,
        // and the casts rely on that.
        sessionListener = new SessionManagerListener() {

            @Override
            public void onSessionEnded(Session session, int error) {
                handleSessionEnded((CastSession)session, error);
            }

            @Override
            public void onSessionResumed(Session session, boolean wasSuspended) {
                handleSessionResumed((CastSession)session, wasSuspended);
            }

            @Override
            public void onSessionResumeFailed(Session session, int error) {
                handleResumeFailed((CastSession)session, error);
            }

            @Override
            public void onSessionStarted(Session session, String sessionId) {
                handleSessionStarted((CastSession)session, sessionId);
            }

            @Override
            public void onSessionStartFailed(Session session, int error) {
                handleStartFailed((CastSession)session, error);
            }

            @Override
            public void onSessionStarting(Session session) {
                ignoreSessionStarting((CastSession)session);
            }

            @Override
            public void onSessionEnding(Session session) {
                ignoreSessionEnding((CastSession)session);
            }

            @Override
            public void onSessionResuming(Session session, String sessionId) {
                ignoreSessionResuming((CastSession)session, sessionId);
            }

            @Override
            public void onSessionSuspended(Session session, int reason) {
                ignoreSessionSuspended((CastSession)session, reason);
            }

            // End, resume failure and start failure all lead to resetToLocalPlayback, while start
            // and resume lead to onSessionActive.
            public void handleSessionEnded(CastSession session, int error) {
                resetToLocalPlayback();
            }

            public void handleSessionResumed(CastSession session, boolean wasSuspended) {
                onSessionActive(session);
            }

            public void handleResumeFailed(CastSession session, int error) {
                resetToLocalPlayback();
            }

            public void handleSessionStarted(CastSession session, String sessionId) {
                onSessionActive(session);
            }

            public void handleStartFailed(CastSession session, int error) {
                resetToLocalPlayback();
            }

            // The in-between callbacks (starting, ending, resuming and suspended) do nothing; only
            // the outcome callbacks act.
            public void ignoreSessionStarting(CastSession session) {
            }

            public void ignoreSessionEnding(CastSession session) {
            }

            public void ignoreSessionResuming(CastSession session, String sessionId) {
            }

            public void ignoreSessionSuspended(CastSession session, int reason) {
            }

            // Calls showOverlay, then sendDeviceId, then release on CastManager, in that order,
            // passing this activity where a context is taken.
            private void onSessionActive(CastSession session) {
                CastManager.showOverlay(ChannelActivity.this);
                CastManager.sendDeviceId(ChannelActivity.this);
                CastManager.release();
            }

            private void resetToLocalPlayback() {
                // Passing a null channel is how local playback restarts through the holder, and
                // the cast fixes which playChannel signature receives the null. The overlay is
                // then hidden and CastManager.onResume is called.
                pagesHolder.playChannel((ChannelItem) null);
                CastManager.hideOverlay(ChannelActivity.this);
                CastManager.getInstance().onResume();

            }
        };
    }
}
