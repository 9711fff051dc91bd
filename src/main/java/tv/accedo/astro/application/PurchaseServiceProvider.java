/*
 * Supplies a PurchaseService by passing the AppConfig from the injected provider into
 * NetworkModule.purchaseService. get() delegates to provide(), so every lookup resolves the config
 * and calls the module again; no service is stored here.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.accedo.astro.network.api.PurchaseService;
import tv.accedo.astro.service.config.AppConfig;

public final class PurchaseServiceProvider implements Factory<PurchaseService> {
  private final NetworkModule module;

  private final Provider<AppConfig> provider;

  public PurchaseServiceProvider(
      NetworkModule module, Provider<AppConfig> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public PurchaseService get() {
    return provide();
  }

  public PurchaseService provide() {
    // A null from the module is turned into a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.purchaseService(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PurchaseServiceProvider create(
      NetworkModule module, Provider<AppConfig> provider) {
    return new PurchaseServiceProvider(module, provider);
  }
}
