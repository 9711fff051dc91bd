/*
 * Dagger factory that obtains YouTubeService from NetworkModule.youTubeService(). get() delegates
 * to provide(), which throws a NullPointerException with the message below if the module returns
 * null. RepositoryModule.youTubeRepositoryApi receives this service but uses it only on its
 * non-Tribe branch.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.accedo.astro.network.api.YouTubeService;

/**
 * Calls NetworkModule.youTubeService() on every get(); no instance is kept here.
 */
public final class YouTubeServiceProvider implements Factory<YouTubeService> {
  private final NetworkModule module;

  public YouTubeServiceProvider(NetworkModule module) {
    this.module = module;
  }

  @Override
  public YouTubeService get() {
    return provide();
  }

  public YouTubeService provide() {
    return Preconditions.checkNotNull(
        module.youTubeService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static YouTubeServiceProvider create(NetworkModule module) {
    return new YouTubeServiceProvider(module);
  }
}
