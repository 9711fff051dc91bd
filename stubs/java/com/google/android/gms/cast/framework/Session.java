// Stand-in for the Cast SDK's Session (not served): a session with a receiver and its connection
// state; the stand-in SessionManager moves it through the states.
package com.google.android.gms.cast.framework;

import android.content.Context;

public abstract class Session {

    static final int STATE_CONNECTING = 1;
    static final int STATE_CONNECTED = 2;
    static final int STATE_DISCONNECTING = 3;
    static final int STATE_DISCONNECTED = 4;
    static final int STATE_SUSPENDED = 5;

    private final Context context;
    private final String category;
    private final String sessionId;
    private int state = STATE_CONNECTING;

    protected Session(Context context, String category, String sessionId) {
        this.context = context;
        this.category = category;
        this.sessionId = sessionId;
    }

    protected final Context getContext() {
        return context;
    }

    public final String getCategory() {
        return category;
    }

    public final String getSessionId() {
        return sessionId;
    }

    void setState(int state) {
        this.state = state;
    }

    /**
     * The state checks in this stub run on any thread; the real Session throws
     * IllegalStateException when they are called off the main thread.
     */
    public boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    public boolean isConnecting() {
        return state == STATE_CONNECTING;
    }

    public boolean isDisconnecting() {
        return state == STATE_DISCONNECTING;
    }

    public boolean isDisconnected() {
        return state == STATE_DISCONNECTED;
    }

    public boolean isSuspended() {
        return state == STATE_SUSPENDED;
    }
}
