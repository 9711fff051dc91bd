package tv.accedo.astro.player;

import a.a_2;
import dagger.MembersInjector;

import tv.accedo.astro.network.api.FeedQueryService;

public final class PlayerActivity_MembersInjector implements MembersInjector<PlayerActivity> {
    /**
     * networkApi is protected so this same-package class can set it directly.
     */
    public static void injectNetworkApi(PlayerActivity instance, a_2<FeedQueryService> networkApiProvider) {
        instance.networkApi = networkApiProvider;
    }
}
