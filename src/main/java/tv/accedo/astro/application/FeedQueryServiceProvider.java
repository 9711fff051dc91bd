/*
 * Supplies a FeedQueryService by passing the AppConfig from the injected provider into
 * NetworkModule.feedQueryService. get() delegates to provide(), so each lookup resolves the config
 * and rebuilds through the module rather than reusing a stored instance.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.accedo.astro.network.api.FeedQueryService;
import tv.accedo.astro.service.config.AppConfig;

public final class FeedQueryServiceProvider implements Factory<FeedQueryService> {
  private final NetworkModule module;

  private final Provider<AppConfig> provider;

  public FeedQueryServiceProvider(
      NetworkModule module, Provider<AppConfig> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public FeedQueryService get() {
    return provide();
  }

  public FeedQueryService provide() {
    // A null result throws a NullPointerException rather than reaching callers.
    return Preconditions.checkNotNull(
        module.feedQueryService(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FeedQueryServiceProvider create(
      NetworkModule module, Provider<AppConfig> provider) {
    return new FeedQueryServiceProvider(module, provider);
  }
}
