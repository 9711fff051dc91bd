/*
 * Supplies a ContentService by passing the AppConfig from the injected provider into
 * NetworkModule.contentService. get() delegates to provide(), so each lookup resolves the config
 * and asks the module anew; no service is held by this factory.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.accedo.astro.network.api.ContentService;
import tv.accedo.astro.service.config.AppConfig;

public final class ContentServiceProvider implements Factory<ContentService> {
  private final NetworkModule module;

  private final Provider<AppConfig> provider;

  public ContentServiceProvider(
      NetworkModule module, Provider<AppConfig> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public ContentService get() {
    return provide();
  }

  public ContentService provide() {
    // A null from the module fails here with a NullPointerException carrying the message.
    return Preconditions.checkNotNull(
        module.contentService(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ContentServiceProvider create(
      NetworkModule module, Provider<AppConfig> provider) {
    return new ContentServiceProvider(module, provider);
  }
}
