/*
 * Supplies a PlayListRepository by calling RepositoryModule.playListRepository with no arguments.
 * get() delegates to provide(), so every request reaches the module; no repository is kept in this
 * factory.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.accedo.astro.repository.PlayListRepository;

public final class PlayListRepositoryProvider implements Factory<PlayListRepository> {
  private final RepositoryModule module;

  public PlayListRepositoryProvider(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public PlayListRepository get() {
    return provide();
  }

  public PlayListRepository provide() {
    // A null repository throws a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.playListRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PlayListRepositoryProvider create(RepositoryModule module) {
    return new PlayListRepositoryProvider(module);
  }
}
