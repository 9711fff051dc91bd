// Stand-in for the Cast SDK's CastSession (not served): a session with one stand-in receiver device.
// Its RemoteMediaClient is the receiver's media player; messages sent on the session go to that
// player, which applies the ones it knows (audio track and subtitle choice).
package com.google.android.gms.cast.framework;

import android.content.Context;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CastSession extends Session {

    private final CastDevice castDevice;
    private final RemoteMediaClient remoteMediaClient;

    CastSession(Context context, String category, String sessionId, CastDevice castDevice) {
        super(context, category, sessionId);
        this.castDevice = castDevice;
        this.remoteMediaClient = new RemoteMediaClient();
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    /**
     * Null unless the session is connected, as in the real SDK.
     */
    public RemoteMediaClient getRemoteMediaClient() {
        return isConnected() ? remoteMediaClient : null;
    }

    /**
     * Sends a text message on the given namespace. The stand-in receiver reads JSON objects and
     * hands them to its player; anything else it ignores.
     */
    public void sendMessage(String namespace, String message) {
        if (!isConnected()) {
            throw new IllegalStateException("Not connected to a device");
        }
        try {
            remoteMediaClient.onReceiverMessage(new JSONObject(message));
        } catch (JSONException e) {
            // not a message the stand-in receiver reads
        }
    }

    void onEnded() {
        remoteMediaClient.onSessionEnded();
    }
}
