/*
 * Supplies an AppStateRepository by calling RepositoryModule.appStateRepository, which takes no
 * inputs. get() forwards to provide(), so each request goes back to the module; this factory
 * stores no repository of its own.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.accedo.astro.repository.AppStateRepository;

public final class AppStateRepositoryProvider implements Factory<AppStateRepository> {
  private final RepositoryModule module;

  public AppStateRepositoryProvider(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public AppStateRepository get() {
    return provide();
  }

  public AppStateRepository provide() {
    // Null from the module is rejected here with a NullPointerException.
    return Preconditions.checkNotNull(
        module.appStateRepository(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppStateRepositoryProvider create(RepositoryModule module) {
    return new AppStateRepositoryProvider(module);
  }
}
