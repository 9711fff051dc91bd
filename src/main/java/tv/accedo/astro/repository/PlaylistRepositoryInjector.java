/*
 * Assigns the lazily resolved TribeAuthService to a PlaylistRepositoryImpl instance's public
 * apiProvider field, completing that field's injection.
 */
package tv.accedo.astro.repository;

import dagger.Lazy;

import tv.accedo.astro.network.api.TribeAuthService;

public final class PlaylistRepositoryInjector {

    public static void injectApiProvider(
            PlaylistRepositoryImpl instance, Lazy<TribeAuthService> apiProvider) {
        instance.apiProvider = apiProvider;
    }
}
