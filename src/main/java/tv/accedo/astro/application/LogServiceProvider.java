/*
 * Supplies a LogService from NetworkModule.logService, which needs no arguments. get() and
 * provide() reach the module on every request; this is the type LogRepositoryProvider consumes.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.accedo.astro.network.api.LogService;

public final class LogServiceProvider implements Factory<LogService> {
  private final NetworkModule module;

  public LogServiceProvider(NetworkModule module) {
    this.module = module;
  }

  @Override
  public LogService get() {
    return provide();
  }

  public LogService provide() {
    // A null result throws a NullPointerException here.
    return Preconditions.checkNotNull(
        module.logService(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LogServiceProvider create(NetworkModule module) {
    return new LogServiceProvider(module);
  }
}
