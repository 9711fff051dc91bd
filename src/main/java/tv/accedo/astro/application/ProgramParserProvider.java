/*
 * Supplies a ProgramParser by calling RepositoryModule.programParser with no inputs. get()
 * delegates to provide(), so each request asks the module again rather than reusing an instance.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.accedo.astro.repository.ProgramParser;

public final class ProgramParserProvider implements Factory<ProgramParser> {
  private final RepositoryModule module;

  public ProgramParserProvider(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public ProgramParser get() {
    return provide();
  }

  public ProgramParser provide() {
    // Null from the module becomes a NullPointerException.
    return Preconditions.checkNotNull(
        module.programParser(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProgramParserProvider create(RepositoryModule module) {
    return new ProgramParserProvider(module);
  }
}
