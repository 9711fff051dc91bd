package tv.accedo.astro.repository;

import a.a_2;
import a.b;

import tv.accedo.astro.network.api.TribeAuthService;

public final class PlaylistRepositoryInjector implements b<PlaylistRepositoryImpl> {

    /**
     * Assigns the field directly, which is why apiProvider is public.
     */
    public static void injectApiProvider(
            PlaylistRepositoryImpl instance, a_2<TribeAuthService> apiProvider) {
        instance.apiProvider = apiProvider;
    }
}
