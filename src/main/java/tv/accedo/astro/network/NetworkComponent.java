package tv.accedo.astro.network;

import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.network.api.FeedQueryService;
import tv.accedo.astro.network.api.FeedService;
import tv.accedo.astro.network.api.ProductFeedService;
import tv.accedo.astro.network.api.TribeAuthService;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.network.api.UserListService;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

/**
 * Fields stay unset until inject runs in the constructor, which needs BaseApplication and its app
 * component ready first. Field names don't match the services they hold: go by each type
 * parameter.
 */
public class NetworkComponent {

    public a.a_2<UserListService> clientProvider;
    public a.a_2<UserListItemService> resolverProvider;

    a.a_2<FeedService> retryProvider;
    a.a_2<ProductFeedService> dnsProvider;
    a.a_2<FeedQueryService> sslProvider;

    a.a_2<LocalizedStringProvider> dataServiceProvider;
    a.a_2<TribeAuthService> responseProvider;

    public NetworkComponent() {
        BaseApplication.getInstance().getAppComponent().inject(this);
    }

    public LocalizedStringProvider getDataService() {
        return dataServiceProvider.a();
    }

    public UserListItemService getResolverProvider() {
        return resolverProvider.a();
    }
}
