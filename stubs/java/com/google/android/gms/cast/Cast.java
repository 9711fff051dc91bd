// Stand-in for the Cast SDK's Cast API entry points (not served): only stopApplication, which ends
// the stand-in session on the client's device.
package com.google.android.gms.cast;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Cast {

    public static final Api<CastOptions> API = new Api<>("Cast.API");

    public interface CastApi {
        void stopApplication(GoogleApiClient client);
    }

    /**
     * Stops the receiver application: the stand-in ends the current session when it runs on the
     * device the client was built for. The client must be connected.
     */
    public static final CastApi CastApi = new CastApi() {
        @Override
        public void stopApplication(GoogleApiClient client) {
            if (client == null || !client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            CastOptions options = client.getApiOptions(API);
            CastContext castContext = CastContext.getSharedInstance(client.getContext());
            CastSession session = castContext.getSessionManager().getCurrentCastSession();
            if (session != null && options != null && options.getCastDevice() != null
                    && options.getCastDevice().equals(session.getCastDevice())) {
                castContext.getSessionManager().endCurrentSession(true);
            }
        }
    };

    /**
     * Receives the receiver application's events; the stand-in sends none.
     */
    public static class Listener {
        public void onApplicationDisconnected(int statusCode) {
        }

        public void onVolumeChanged() {
        }
    }

    public static final class CastOptions {
        private final CastDevice castDevice;
        private final Listener listener;

        private CastOptions(CastDevice castDevice, Listener listener) {
            this.castDevice = castDevice;
            this.listener = listener;
        }

        public static Builder builder(CastDevice castDevice, Listener listener) {
            return new Builder(castDevice, listener);
        }

        public CastDevice getCastDevice() {
            return castDevice;
        }

        public Listener getListener() {
            return listener;
        }

        public static final class Builder {
            private final CastDevice castDevice;
            private final Listener listener;

            public Builder(CastDevice castDevice, Listener listener) {
                this.castDevice = castDevice;
                this.listener = listener;
            }

            public CastOptions build() {
                return new CastOptions(castDevice, listener);
            }
        }
    }

    private Cast() {
    }
}
