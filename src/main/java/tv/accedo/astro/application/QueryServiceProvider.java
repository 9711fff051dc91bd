/*
 * Dagger factory for QueryService. Each get() first asks the injected Provider for the current
 * AppConfig, then passes it to NetworkModule.queryService and turns a null result into a
 * NullPointerException. The constructor only stores the config provider and never calls it.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.accedo.astro.network.api.QueryService;
import tv.accedo.astro.service.config.AppConfig;

/**
 * QueryService is built from AppConfig resolved at get() time; no instance is kept between calls.
 */
public final class QueryServiceProvider implements Factory<QueryService> {
  private final NetworkModule module;

  private final Provider<AppConfig> provider;

  public QueryServiceProvider(
      NetworkModule module, Provider<AppConfig> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public QueryService get() {
    return provide();
  }

  public QueryService provide() {
    // provider.get() runs before queryService, so the service is built from whatever config the
    // provider returns at that moment.
    return Preconditions.checkNotNull(
        module.queryService(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static QueryServiceProvider create(
      NetworkModule module, Provider<AppConfig> provider) {
    return new QueryServiceProvider(module, provider);
  }
}
