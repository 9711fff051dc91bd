/*
 * Holds lazily created network services supplied by the app's dependency component. The
 * constructor asks that component to inject this object, and each getter calls get() on a
 * dagger.Lazy, which creates the service on first call and returns the same one afterwards. The
 * static setters in NetworkMembersInjector assign these same fields.
 */
package tv.accedo.astro.network;

import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.network.api.FeedQueryService;
import tv.accedo.astro.network.api.FeedService;
import tv.accedo.astro.network.api.ProductFeedService;
import tv.accedo.astro.network.api.TribeAuthService;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.network.api.UserListService;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public class NetworkComponent {

    public dagger.Lazy<UserListService> clientProvider;
    public dagger.Lazy<UserListItemService> resolverProvider;

    /**
     * Package-private so NetworkMembersInjector, in the same package, can assign them.
     */
    dagger.Lazy<FeedService> retryProvider;
    dagger.Lazy<ProductFeedService> dnsProvider;
    dagger.Lazy<FeedQueryService> sslProvider;

    dagger.Lazy<LocalizedStringProvider> dataServiceProvider;
    dagger.Lazy<TribeAuthService> responseProvider;

    public NetworkComponent() {
        BaseApplication.getInstance().getAppComponent().inject(this);
    }

    public LocalizedStringProvider getDataService() {
        return dataServiceProvider.get();
    }

    public UserListItemService getResolverProvider() {
        return resolverProvider.get();
    }
}
