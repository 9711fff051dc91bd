// Stand-in for the Cast SDK's CastContext (not served). It reads the app's OptionsProvider from the
// manifest meta-data like the real one, watches the stand-in media router for Cast receivers and
// keeps the Cast state: no devices until a Cast route appears on the router (only a test adds one,
// see MediaRouter.addCastDevice), then not connected, connecting and connected as a session starts
// on a selected route.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class CastContext {

    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY =
            "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sharedInstance;

    private final Context context;
    private final CastOptions castOptions;
    private final SessionManager sessionManager;
    private final MediaRouter mediaRouter;
    private final MediaRouteSelector mergedSelector;
    private final Set<CastStateListener> castStateListeners = new LinkedHashSet<>();
    private int castState;

    private CastContext(Context context, CastOptions castOptions) {
        this.context = context;
        this.castOptions = castOptions;
        this.sessionManager = new SessionManager(context, this);
        this.mediaRouter = MediaRouter.getInstance(context);
        // getAdditionalSessionProviders is never called, so the selector holds only the Cast
        // category; the real context also merges in the categories of the provider's extra session
        // providers.
        this.mergedSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(castOptions.getReceiverApplicationId()))
                .build();
        this.castState = computeCastState();
        mediaRouter.addCallback(mergedSelector, new RouterCallback(), MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
    }

    /**
     * There is no main-thread check in this stub; the real getSharedInstance throws
     * IllegalStateException when called off the main thread.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            OptionsProvider provider = loadOptionsProvider(appContext);
            sharedInstance = new CastContext(appContext, provider.getCastOptions(appContext));
        }
        return sharedInstance;
    }

    private static OptionsProvider loadOptionsProvider(Context context) {
        String className = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                className = metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // handled below
        }
        if (className == null) {
            throw new IllegalStateException("The fully qualified name of the implementation of OptionsProvider must be"
                    + " provided as a metadata in the AndroidManifest.xml with key "
                    + OPTIONS_PROVIDER_CLASS_NAME_KEY + ".");
        }
        try {
            return (OptionsProvider) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Failed to initialize CastContext.", e);
        }
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public MediaRouteSelector getMergedSelector() {
        return mergedSelector;
    }

    public int getCastState() {
        return castState;
    }

    public void addCastStateListener(CastStateListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("castStateListener can't be null");
        }
        castStateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        if (listener != null) {
            castStateListeners.remove(listener);
        }
    }

    private int computeCastState() {
        CastSession session = sessionManager.getCurrentCastSession();
        if (session != null && session.isConnected()) {
            return CastState.CONNECTED;
        }
        if (session != null && session.isConnecting()) {
            return CastState.CONNECTING;
        }
        if (mediaRouter.isRouteAvailable(mergedSelector, 0)) {
            return CastState.NOT_CONNECTED;
        }
        return CastState.NO_DEVICES_AVAILABLE;
    }

    /**
     * Recomputes the state and tells the listeners when it changed.
     */
    void onSessionStateChanged() {
        int newState = computeCastState();
        if (newState == castState) {
            return;
        }
        castState = newState;
        for (CastStateListener listener : new ArrayList<>(castStateListeners)) {
            listener.onCastStateChanged(newState);
        }
    }

    /**
     * A session ended from this side: the router's selected Cast route goes back to the phone.
     */
    void onSessionEndedBySender(CastDevice device) {
        MediaRouter.RouteInfo selected = mediaRouter.getSelectedRoute();
        if (device != null && device.equals(CastDevice.getFromBundle(selected.getExtras()))) {
            mediaRouter.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
        }
    }

    private final class RouterCallback extends MediaRouter.Callback {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            onSessionStateChanged();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            onSessionStateChanged();
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            onSessionStateChanged();
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            CastDevice device = CastDevice.getFromBundle(route.getExtras());
            if (device != null) {
                sessionManager.startSession(device);
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            CastDevice device = CastDevice.getFromBundle(route.getExtras());
            CastSession session = sessionManager.getCurrentCastSession();
            if (device != null && session != null && device.equals(session.getCastDevice())) {
                sessionManager.endCurrentSession(true);
            }
        }
    }
}
