/*
 * Produces a LanguageProvider, not an AppConfig: provide() takes the Context from the injected
 * provider and passes it to NetworkModule.languageProvider. get() delegates to provide(), so every
 * lookup resolves the Context again and builds through the module anew.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import android.content.Context;

import javax.inject.Provider;

import tv.accedo.astro.config.LanguageProvider;

public final class AppConfigProvider implements Factory<LanguageProvider> {
  private final NetworkModule module;

  private final Provider<Context> provider;

  public AppConfigProvider(NetworkModule module, Provider<Context> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public LanguageProvider get() {
    return provide();
  }

  public LanguageProvider provide() {
    // A null result becomes a NullPointerException rather than being returned.
    return Preconditions.checkNotNull(
        module.languageProvider(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppConfigProvider create(NetworkModule module, Provider<Context> provider) {
    return new AppConfigProvider(module, provider);
  }
}
