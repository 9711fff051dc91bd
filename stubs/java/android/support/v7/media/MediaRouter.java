// Stand-in for the v7 media router (not served). It knows the phone's own route, always there, and
// the Cast receivers that the stand-in Play services offer; there is no network discovery, so a
// receiver appears only when a test adds one (addCastDevice). Selecting a Cast route is what starts
// a session in the stand-in CastContext; callbacks run at once on the calling thread.
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouter {

    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
    public static final int CALLBACK_FLAG_UNFILTERED_EVENTS = 2;
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;

    public static final int UNSELECT_REASON_UNKNOWN = 0;
    public static final int UNSELECT_REASON_DISCONNECTED = 1;
    public static final int UNSELECT_REASON_STOPPED = 2;
    public static final int UNSELECT_REASON_ROUTE_CHANGED = 3;

    private static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private static MediaRouter instance;

    private final RouteInfo defaultRoute;
    private final List<RouteInfo> routes = new ArrayList<>();
    private final List<CallbackRecord> callbacks = new ArrayList<>();
    private RouteInfo selectedRoute;

    private MediaRouter() {
        defaultRoute = new RouteInfo(this, "DEFAULT_ROUTE", "Phone", new Bundle(), null, 15, 15);
        routes.add(defaultRoute);
        selectedRoute = defaultRoute;
    }

    /**
     * Unlike the support library, which requires the main thread (throwing IllegalStateException
     * otherwise) and gives each context its own router over shared state, this stub checks no
     * thread and returns one instance for every context.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    public List<RouteInfo> getRoutes() {
        return Collections.unmodifiableList(new ArrayList<>(routes));
    }

    public RouteInfo getDefaultRoute() {
        return defaultRoute;
    }

    public RouteInfo getSelectedRoute() {
        return selectedRoute;
    }

    /**
     * The flags argument is ignored here, and the default route never counts; the library honours
     * its availability flags, so there a default route that matches can make the answer true.
     */
    public boolean isRouteAvailable(MediaRouteSelector selector, int flags) {
        for (RouteInfo route : routes) {
            if (!route.isDefault() && route.matchesSelector(selector)) {
                return true;
            }
        }
        return false;
    }

    public void selectRoute(RouteInfo route) {
        if (route == null) {
            throw new IllegalArgumentException("route must not be null");
        }
        if (route == selectedRoute || !routes.contains(route)) {
            return;
        }
        RouteInfo old = selectedRoute;
        selectedRoute = route;
        for (CallbackRecord record : new ArrayList<>(callbacks)) {
            if (record.wants(old)) {
                record.callback.onRouteUnselected(this, old);
            }
        }
        for (CallbackRecord record : new ArrayList<>(callbacks)) {
            if (record.wants(route)) {
                record.callback.onRouteSelected(this, route);
            }
        }
    }

    /**
     * The reason is ignored in this stub, while the library throws IllegalArgumentException for
     * values outside UNSELECT_REASON_UNKNOWN to UNSELECT_REASON_ROUTE_CHANGED.
     */
    public void unselect(int reason) {
        selectRoute(defaultRoute);
    }

    public void addCallback(MediaRouteSelector selector, Callback callback) {
        addCallback(selector, callback, 0);
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        if (selector == null || callback == null) {
            throw new IllegalArgumentException("selector and callback must not be null");
        }
        for (CallbackRecord record : callbacks) {
            if (record.callback == callback) {
                // A repeat registration replaces the selector here, whereas the library merges the
                // new selector into the one already held.
                record.selector = selector;
                record.flags |= flags;
                return;
            }
        }
        callbacks.add(new CallbackRecord(selector, callback, flags));
    }

    public void removeCallback(Callback callback) {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (callbacks.get(i).callback == callback) {
                callbacks.remove(i);
            }
        }
    }

    /**
     * Test call: a Cast receiver shows up on the network (standing in for Play services' Cast route
     * provider). Its route carries the device in its extras and serves every Cast receiver
     * application.
     */
    public RouteInfo addCastDevice(CastDevice device) {
        for (RouteInfo route : routes) {
            if (device.equals(CastDevice.getFromBundle(route.getExtras()))) {
                return route;
            }
        }
        Bundle extras = new Bundle();
        device.putInBundle(extras);
        RouteInfo route = new RouteInfo(this, device.getDeviceId(), device.getFriendlyName(), extras,
                CATEGORY_CAST, 20, 10);
        routes.add(route);
        for (CallbackRecord record : new ArrayList<>(callbacks)) {
            if (record.wants(route)) {
                record.callback.onRouteAdded(this, route);
            }
        }
        return route;
    }

    /**
     * Test call: the Cast receiver leaves the network; a session on it ends first.
     */
    public void removeCastDevice(CastDevice device) {
        for (RouteInfo route : new ArrayList<>(routes)) {
            if (device.equals(CastDevice.getFromBundle(route.getExtras()))) {
                if (route == selectedRoute) {
                    unselect(UNSELECT_REASON_DISCONNECTED);
                }
                routes.remove(route);
                for (CallbackRecord record : new ArrayList<>(callbacks)) {
                    if (record.wants(route)) {
                        record.callback.onRouteRemoved(this, route);
                    }
                }
            }
        }
    }

    private void notifyVolumeChanged(RouteInfo route) {
        for (CallbackRecord record : new ArrayList<>(callbacks)) {
            if (record.wants(route)) {
                record.callback.onRouteVolumeChanged(this, route);
            }
        }
    }

    /**
     * As in the real router, a callback hears only of routes that match its selector unless it
     * asked for unfiltered events.
     */
    private static final class CallbackRecord {
        MediaRouteSelector selector;
        final Callback callback;
        int flags;

        CallbackRecord(MediaRouteSelector selector, Callback callback, int flags) {
            this.selector = selector;
            this.callback = callback;
            this.flags = flags;
        }

        boolean wants(RouteInfo route) {
            return (flags & CALLBACK_FLAG_UNFILTERED_EVENTS) != 0 || route.matchesSelector(selector);
        }
    }

    public static class RouteInfo {
        private final MediaRouter router;
        private final String id;
        private final String name;
        private final Bundle extras;
        private final String controlCategory;
        private final int volumeMax;
        private int volume;

        RouteInfo(MediaRouter router, String id, String name, Bundle extras, String controlCategory,
                  int volumeMax, int volume) {
            this.router = router;
            this.id = id;
            this.name = name;
            this.extras = extras;
            this.controlCategory = controlCategory;
            this.volumeMax = volumeMax;
            this.volume = volume;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return null;
        }

        public Bundle getExtras() {
            return extras;
        }

        public boolean isDefault() {
            return this == router.defaultRoute;
        }

        public boolean isSelected() {
            return this == router.selectedRoute;
        }

        public boolean isEnabled() {
            return true;
        }

        /**
         * A Cast route serves every Cast receiver application; the phone's route serves none.
         */
        public boolean matchesSelector(MediaRouteSelector selector) {
            if (controlCategory == null || selector == null) {
                return false;
            }
            for (String category : selector.getControlCategories()) {
                if (CATEGORY_CAST.equals(controlCategory) && CastMediaControlIntent.isCastCategory(category)) {
                    return true;
                }
            }
            return false;
        }

        public boolean supportsControlCategory(String category) {
            return controlCategory != null && CATEGORY_CAST.equals(controlCategory)
                    && CastMediaControlIntent.isCastCategory(category);
        }

        public int getVolume() {
            return volume;
        }

        public int getVolumeMax() {
            return volumeMax;
        }

        public void requestSetVolume(int volume) {
            // The new volume is stored and reported at once in this stub; the library only passes
            // the request to the route's provider, and getVolume changes when the provider reports
            // back.
            int v = Math.max(0, Math.min(volume, volumeMax));
            if (v != this.volume) {
                this.volume = v;
                router.notifyVolumeChanged(this);
            }
        }

        public void requestUpdateVolume(int delta) {
            requestSetVolume(volume + delta);
        }

        public void select() {
            router.selectRoute(this);
        }

        @Override
        public String toString() {
            return "MediaRouter.RouteInfo{ id=" + id + ", name=" + name + ", selected=" + isSelected() + " }";
        }
    }

    public abstract static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteChanged(MediaRouter router, RouteInfo route) {
        }

        public void onRouteVolumeChanged(MediaRouter router, RouteInfo route) {
        }
    }
}
