/*
 * Supplies a TribeAuthService by passing the AppConfig from the injected provider into
 * NetworkModule.tribeAuthService. get() delegates to provide(), so each lookup resolves the config
 * and reaches the module anew; the factory keeps no instance of its own.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.accedo.astro.network.api.TribeAuthService;
import tv.accedo.astro.service.config.AppConfig;

public final class TribeAuthServiceProvider implements Factory<TribeAuthService> {
  private final NetworkModule module;

  private final Provider<AppConfig> provider;

  public TribeAuthServiceProvider(
      NetworkModule module, Provider<AppConfig> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public TribeAuthService get() {
    return provide();
  }

  public TribeAuthService provide() {
    // The config is resolved before the module runs; a null result throws a NullPointerException
    // with this message.
    return Preconditions.checkNotNull(
        module.tribeAuthService(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TribeAuthServiceProvider create(
      NetworkModule module, Provider<AppConfig> provider) {
    return new TribeAuthServiceProvider(module, provider);
  }
}
