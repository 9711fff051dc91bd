/*
 * Supplies a BundlePurchaseService by resolving an AppConfig from the injected provider and
 * handing it to NetworkModule.bundlePurchaseService. get() delegates to provide(), so every lookup
 * resolves the config and calls the module again.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.accedo.astro.network.api.BundlePurchaseService;
import tv.accedo.astro.service.config.AppConfig;

public final class BundlePurchaseServiceProvider implements Factory<BundlePurchaseService> {
  private final NetworkModule module;

  private final Provider<AppConfig> provider;

  public BundlePurchaseServiceProvider(
      NetworkModule module, Provider<AppConfig> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public BundlePurchaseService get() {
    return provide();
  }

  public BundlePurchaseService provide() {
    // The provider.get() argument is evaluated before the module method runs; a null result then
    // becomes a NullPointerException.
    return Preconditions.checkNotNull(
        module.bundlePurchaseService(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static factory equivalent to the constructor, taking the same module and AppConfig provider.
   */
  public static BundlePurchaseServiceProvider create(
      NetworkModule module, Provider<AppConfig> provider) {
    return new BundlePurchaseServiceProvider(module, provider);
  }
}
