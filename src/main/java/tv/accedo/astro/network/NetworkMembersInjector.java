/*
 * Assigns dagger.Lazy service handles to a NetworkComponent, with one static setter for each of
 * its seven Lazy fields. Each setter overwrites the field with the handle given, with no check for
 * null or for an earlier value, and the class holds no state of its own. It must stay in the
 * NetworkComponent package, since five of those fields are package-private.
 */
package tv.accedo.astro.network;

import dagger.Lazy;

import tv.accedo.astro.network.api.FeedService;
import tv.accedo.astro.network.api.FeedQueryService;
import tv.accedo.astro.network.api.ProductFeedService;
import tv.accedo.astro.network.api.TribeAuthService;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.network.api.UserListService;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public final class NetworkMembersInjector {

    public static void injectRetryProvider(NetworkComponent instance, Lazy<FeedService> retryProvider) {
        instance.retryProvider = retryProvider;
    }

    public static void injectDnsProvider(NetworkComponent instance, Lazy<ProductFeedService> dnsProvider) {
        instance.dnsProvider = dnsProvider;
    }

    public static void injectSslProvider(NetworkComponent instance, Lazy<FeedQueryService> sslProvider) {
        instance.sslProvider = sslProvider;
    }

    public static void injectDataServiceProvider(NetworkComponent instance, Lazy<LocalizedStringProvider> dataServiceProvider) {
        instance.dataServiceProvider = dataServiceProvider;
    }

    public static void injectResponseProvider(NetworkComponent instance, Lazy<TribeAuthService> responseProvider) {
        instance.responseProvider = responseProvider;
    }

    /**
     * The last two setters target the two public fields, which code outside the package could also
     * set directly.
     */
    public static void injectClientProvider(NetworkComponent networkComponent, Lazy<UserListService> clientProvider) {
        networkComponent.clientProvider = clientProvider;
    }

    public static void injectResolverProvider(NetworkComponent networkComponent, Lazy<UserListItemService> resolverProvider) {
        networkComponent.resolverProvider = resolverProvider;
    }
}
