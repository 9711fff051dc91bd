/*
 * Supplies a ProductFeedService by handing the AppConfig from the injected provider to
 * NetworkModule.productFeedService. get() delegates to provide(), so each lookup resolves the
 * config again and calls the module anew, keeping no instance between calls.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.accedo.astro.network.api.ProductFeedService;
import tv.accedo.astro.service.config.AppConfig;

public final class ProductFeedServiceProvider implements Factory<ProductFeedService> {
  private final NetworkModule module;

  private final Provider<AppConfig> provider;

  public ProductFeedServiceProvider(
      NetworkModule module, Provider<AppConfig> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public ProductFeedService get() {
    return provide();
  }

  public ProductFeedService provide() {
    // The config is resolved before the module call; a null result then becomes a
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.productFeedService(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProductFeedServiceProvider create(
      NetworkModule module, Provider<AppConfig> provider) {
    return new ProductFeedServiceProvider(module, provider);
  }
}
