/*
 * Dagger factory that hands out the ProgramRepository bound in RepositoryModule, which is the
 * object returned by BookmarkRepository.getInstance(). get() and provide() take the same path.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.accedo.astro.repository.ProgramRepository;

/**
 * Calls RepositoryModule.programRepository() on every get(); no instance is kept here.
 */
public final class ProgramRepositoryProvider implements Factory<ProgramRepository> {
  private final RepositoryModule module;

  public ProgramRepositoryProvider(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public ProgramRepository get() {
    return provide();
  }

  public ProgramRepository provide() {
    // A null from the module raises a NullPointerException carrying this message instead of
    // reaching the caller.
    return Preconditions.checkNotNull(
        module.programRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProgramRepositoryProvider create(RepositoryModule module) {
    return new ProgramRepositoryProvider(module);
  }
}
