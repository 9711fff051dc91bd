/*
 * Provides the AppConfig itself, from NetworkModule.appConfig with no arguments; AppConfig is the
 * type many factories in this package take through a Provider. Each get() asks the module again.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.accedo.astro.service.config.AppConfig;

public final class ServiceClientProvider implements Factory<AppConfig> {
  private final NetworkModule module;

  public ServiceClientProvider(NetworkModule module) {
    this.module = module;
  }

  @Override
  public AppConfig get() {
    return provide();
  }

  public AppConfig provide() {
    // A null AppConfig throws a NullPointerException here.
    return Preconditions.checkNotNull(
        module.appConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ServiceClientProvider create(NetworkModule module) {
    return new ServiceClientProvider(module);
  }
}
