// Stand-in for the v7 media router's MediaRouteChooserDialog (not served): lists the routes that
// match the selector (the phone's own route aside) and selects the one tapped.
package android.support.v7.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class MediaRouteChooserDialog extends AppCompatDialog {

    private final MediaRouter router;
    private final List<MediaRouter.RouteInfo> routes = new ArrayList<>();
    private MediaRouteSelector selector = MediaRouteSelector.EMPTY;
    private ArrayAdapter<String> adapter;

    private final MediaRouter.Callback callback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            refreshRoutes();
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            refreshRoutes();
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            refreshRoutes();
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            dismiss();
        }
    };

    public MediaRouteChooserDialog(Context context) {
        this(context, 0);
    }

    public MediaRouteChooserDialog(Context context, int theme) {
        super(context, theme);
        router = MediaRouter.getInstance(getContext());
    }

    public MediaRouteSelector getRouteSelector() {
        return selector;
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        if (selector == null) {
            throw new IllegalArgumentException("selector must not be null");
        }
        if (!this.selector.equals(selector)) {
            this.selector = selector;
            router.removeCallback(callback);
            router.addCallback(selector, callback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
            refreshRoutes();
        }
    }

    /**
     * The library's dialog has no such method; this stub adds it so callers can read the routes
     * listed.
     */
    public List<MediaRouter.RouteInfo> getShownRoutes() {
        return new ArrayList<>(routes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stub uses a fixed English title, where the library's chooser takes its title from a
        // string resource.
        setTitle("Cast to");
        ListView listView = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < routes.size()) {
                    routes.get(position).select();
                }
            }
        });
        setContentView(listView);
        refreshRoutes();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        router.addCallback(selector, callback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        refreshRoutes();
    }

    @Override
    public void onDetachedFromWindow() {
        router.removeCallback(callback);
        super.onDetachedFromWindow();
    }

    public void refreshRoutes() {
        routes.clear();
        // Routes keep the router's order in this stub, where the library's chooser sorts the shown
        // routes by name.
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (!route.isDefault() && route.isEnabled() && route.matchesSelector(selector)) {
                routes.add(route);
            }
        }
        if (adapter != null) {
            adapter.clear();
            for (MediaRouter.RouteInfo route : routes) {
                adapter.add(route.getName());
            }
            adapter.notifyDataSetChanged();
        }
    }
}
