/*
 * Supplies an SsoService by handing the AppConfig from the injected provider to
 * NetworkModule.ssoService. get() forwards to provide(), so every request resolves the config
 * again and calls the module, with nothing kept between calls.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.accedo.astro.network.api.SsoService;
import tv.accedo.astro.service.config.AppConfig;

public final class SsoServiceProvider implements Factory<SsoService> {
  private final NetworkModule module;

  private final Provider<AppConfig> provider;

  public SsoServiceProvider(
      NetworkModule module, Provider<AppConfig> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public SsoService get() {
    return provide();
  }

  public SsoService provide() {
    // A null service becomes a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.ssoService(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SsoServiceProvider create(
      NetworkModule module, Provider<AppConfig> provider) {
    return new SsoServiceProvider(module, provider);
  }
}
