/*
 * Supplies a FeedService by handing the AppConfig from the injected provider to
 * NetworkModule.feedService. get() delegates to provide(), so each call resolves the config and
 * asks the module again; no instance is cached.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.accedo.astro.network.api.FeedService;
import tv.accedo.astro.service.config.AppConfig;

public final class FeedServiceProvider implements Factory<FeedService> {
  private final NetworkModule module;

  private final Provider<AppConfig> provider;

  public FeedServiceProvider(
      NetworkModule module, Provider<AppConfig> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public FeedService get() {
    return provide();
  }

  public FeedService provide() {
    // A null from the module throws a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.feedService(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static FeedServiceProvider create(
      NetworkModule module, Provider<AppConfig> provider) {
    return new FeedServiceProvider(module, provider);
  }
}
