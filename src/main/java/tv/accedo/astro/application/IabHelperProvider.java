/*
 * Supplies an IabHelper by passing the AppConfig from the injected provider to
 * NetworkModule.iabHelper. get() forwards to provide(), so every lookup resolves the config and
 * reaches the module anew, with nothing stored here.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.accedo.astro.iab.lib.IabHelper;
import tv.accedo.astro.service.config.AppConfig;

public final class IabHelperProvider implements Factory<IabHelper> {
  private final NetworkModule module;

  private final Provider<AppConfig> provider;

  public IabHelperProvider(
      NetworkModule module, Provider<AppConfig> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public IabHelper get() {
    return provide();
  }

  public IabHelper provide() {
    // A null helper becomes a NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.iabHelper(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static IabHelperProvider create(
      NetworkModule module, Provider<AppConfig> provider) {
    return new IabHelperProvider(module, provider);
  }
}
