/*
 * Injector that stores the given lazy FeedQueryService provider in PlayerActivity's networkApi
 * field.
 */
package tv.accedo.astro.player;

import dagger.Lazy;

import tv.accedo.astro.network.api.FeedQueryService;

public final class PlayerActivity_MembersInjector {
    public static void injectNetworkApi(PlayerActivity instance, Lazy<FeedQueryService> networkApiProvider) {
        instance.networkApi = networkApiProvider;
    }
}
