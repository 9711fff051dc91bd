/*
 * Supplies a LogRepository2 built by RepositoryModule.logRepository from the LogService that
 * networkProvider yields. get() delegates to provide(), so each request resolves a LogService and
 * calls the module again; LogServiceProvider in this package produces that same LogService type.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.accedo.astro.network.api.LogService;
import tv.accedo.astro.repository.LogRepository2;

public final class LogRepositoryProvider implements Factory<LogRepository2> {
  private final RepositoryModule module;

  private final Provider<LogService> networkProvider;

  public LogRepositoryProvider(
      RepositoryModule module, Provider<LogService> networkProvider) {
    this.module = module;
    this.networkProvider = networkProvider;
  }

  @Override
  public LogRepository2 get() {
    return provide();
  }

  public LogRepository2 provide() {
    // The LogService is fetched before the module call; a null repository is rejected with a
    // NullPointerException.
    return Preconditions.checkNotNull(
        module.logRepository(networkProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static LogRepositoryProvider create(
      RepositoryModule module, Provider<LogService> networkProvider) {
    return new LogRepositoryProvider(module, networkProvider);
  }
}
