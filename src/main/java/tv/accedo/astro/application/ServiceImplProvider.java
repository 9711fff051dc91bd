/*
 * Supplies a LocalizedStringProvider by passing the LanguageProvider from the injected provider
 * into NetworkModule.localizedStringProvider; LanguageProvider is the type AppConfigProvider
 * produces. get() delegates to provide(), so each lookup resolves a LanguageProvider and calls the
 * module again.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.accedo.astro.config.LanguageProvider;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public final class ServiceImplProvider implements Factory<LocalizedStringProvider> {
  private final NetworkModule module;

  private final Provider<LanguageProvider> provider;

  public ServiceImplProvider(
      NetworkModule module, Provider<LanguageProvider> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public LocalizedStringProvider get() {
    return provide();
  }

  public LocalizedStringProvider provide() {
    // The LanguageProvider is fetched first; a null result then fails with a NullPointerException.
    return Preconditions.checkNotNull(
        module.localizedStringProvider(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static factory with the same parameters as the constructor.
   */
  public static ServiceImplProvider create(
      NetworkModule module, Provider<LanguageProvider> provider) {
    return new ServiceImplProvider(module, provider);
  }
}
