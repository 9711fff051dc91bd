/*
 * Supplies a YouTubeRepositoryApi built by RepositoryModule.youTubeRepositoryApi from three
 * inputs: a TribeCmsService, an AppConfig and a YouTubeService, each drawn from its own injected
 * provider. get() delegates to provide(), so every request resolves all three again and calls the
 * module anew; no input or result is kept.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.accedo.astro.network.api.TribeCmsService;
import tv.accedo.astro.network.api.YouTubeService;
import tv.accedo.astro.repository.YouTubeRepositoryApi;
import tv.accedo.astro.service.config.AppConfig;

public final class YouTubeRepositoryApiProvider implements Factory<YouTubeRepositoryApi> {
  private final RepositoryModule module;

  /**
   * Yields the TribeCmsService; it is the first argument to the module method.
   */
  private final Provider<TribeCmsService> networkProvider;

  /**
   * Yields the AppConfig, passed second.
   */
  private final Provider<AppConfig> serviceProvider;

  /**
   * Yields the YouTubeService, passed third.
   */
  private final Provider<YouTubeService> repositoryProvider;

  public YouTubeRepositoryApiProvider(
      RepositoryModule module,
      Provider<TribeCmsService> networkProvider,
      Provider<AppConfig> serviceProvider,
      Provider<YouTubeService> repositoryProvider) {
    this.module = module;
    this.networkProvider = networkProvider;
    this.serviceProvider = serviceProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public YouTubeRepositoryApi get() {
    return provide();
  }

  public YouTubeRepositoryApi provide() {
    // Java evaluates the arguments left to right, so the three providers are queried in the order
    // TribeCmsService, AppConfig, YouTubeService before the module runs; the arguments must keep
    // the module method's parameter order.
    return Preconditions.checkNotNull(
        module.youTubeRepositoryApi(
            networkProvider.get(), serviceProvider.get(), repositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static YouTubeRepositoryApiProvider create(
      RepositoryModule module,
      Provider<TribeCmsService> networkProvider,
      Provider<AppConfig> serviceProvider,
      Provider<YouTubeService> repositoryProvider) {
    // Forwards the three providers in the same order the constructor expects.
    return new YouTubeRepositoryApiProvider(
        module, networkProvider, serviceProvider, repositoryProvider);
  }
}
