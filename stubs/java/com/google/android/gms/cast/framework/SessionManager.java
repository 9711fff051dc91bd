// Stand-in for the Cast SDK's SessionManager (not served): holds the current Cast session and tells
// the listeners as a session starts and ends. A session starts when a Cast route is selected on the
// stand-in media router (the cast button's chooser, or a test) and ends through endCurrentSession or
// when the route is unselected.
package com.google.android.gms.cast.framework;

import android.content.Context;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {

    private static final class Registration {
        final SessionManagerListener<? extends Session> listener;
        final Class<? extends Session> sessionClass;

        Registration(SessionManagerListener<? extends Session> listener, Class<? extends Session> sessionClass) {
            this.listener = listener;
            this.sessionClass = sessionClass;
        }
    }

    private final Context context;
    private final CastContext castContext;
    private final List<Registration> registrations = new ArrayList<>();
    private CastSession currentSession;

    SessionManager(Context context, CastContext castContext) {
        this.context = context;
        this.castContext = castContext;
    }

    /**
     * This stub makes no main-thread check, unlike the Cast SDK, which throws
     * IllegalStateException when this is called off the main thread.
     */
    public Session getCurrentSession() {
        return currentSession;
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (listener == null) {
            throw new IllegalArgumentException("SessionManagerListener can't be null");
        }
        for (Registration r : registrations) {
            if (r.listener == listener && r.sessionClass == sessionClass) {
                return;
            }
        }
        registrations.add(new Registration(listener, sessionClass));
    }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        addSessionManagerListener(listener, Session.class);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && r.sessionClass == sessionClass) {
                registrations.remove(i);
            }
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        removeSessionManagerListener(listener, Session.class);
    }

    /**
     * Ends the current session; stopCasting also stops the receiver's media. The route goes back
     * to the phone.
     */
    public void endCurrentSession(boolean stopCasting) {
        // This stub never reads stopCasting. In the Cast SDK, true also stops the receiver
        // application.
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        session.setState(Session.STATE_DISCONNECTING);
        castContext.onSessionStateChanged();
        notifyEnding(session);
        currentSession = null;
        session.setState(Session.STATE_DISCONNECTED);
        session.onEnded();
        notifyEnded(session, 0);
        castContext.onSessionStateChanged();
        castContext.onSessionEndedBySender(session.getCastDevice());
    }

    /**
     * Starts a session with the device of a selected Cast route (called by the stand-in
     * CastContext). A session on another device ends first.
     */
    void startSession(CastDevice device) {
        if (currentSession != null) {
            if (device.equals(currentSession.getCastDevice())) {
                return;
            }
            endCurrentSession(true);
        }
        String appId = castContext.getCastOptions().getReceiverApplicationId();
        CastSession session = new CastSession(context, CastMediaControlIntent.categoryForCast(appId),
                UUID.randomUUID().toString(), device);
        currentSession = session;
        castContext.onSessionStateChanged();
        notifyStarting(session);
        session.setState(Session.STATE_CONNECTED);
        castContext.onSessionStateChanged();
        notifyStarted(session, session.getSessionId());
    }

    private List<SessionManagerListener<Session>> listenersFor(Session session) {
        List<SessionManagerListener<Session>> result = new ArrayList<>();
        for (Registration r : registrations) {
            if (r.sessionClass.isInstance(session)) {
                @SuppressWarnings("unchecked")
                SessionManagerListener<Session> l = (SessionManagerListener<Session>) r.listener;
                result.add(l);
            }
        }
        return result;
    }

    private void notifyStarting(Session session) {
        for (SessionManagerListener<Session> l : listenersFor(session)) {
            l.onSessionStarting(session);
        }
    }

    private void notifyStarted(Session session, String sessionId) {
        for (SessionManagerListener<Session> l : listenersFor(session)) {
            l.onSessionStarted(session, sessionId);
        }
    }

    private void notifyEnding(Session session) {
        for (SessionManagerListener<Session> l : listenersFor(session)) {
            l.onSessionEnding(session);
        }
    }

    private void notifyEnded(Session session, int error) {
        for (SessionManagerListener<Session> l : listenersFor(session)) {
            l.onSessionEnded(session, error);
        }
    }
}
