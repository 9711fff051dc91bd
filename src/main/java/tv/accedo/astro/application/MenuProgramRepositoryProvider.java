/*
 * Supplies a MenuProgramRepository from RepositoryModule.menuProgramRepository, which takes no
 * inputs, so only the module is held. get() forwards to provide(), and each call goes back to the
 * module.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.accedo.astro.repository.MenuProgramRepository;

public final class MenuProgramRepositoryProvider implements Factory<MenuProgramRepository> {
  private final RepositoryModule module;

  public MenuProgramRepositoryProvider(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public MenuProgramRepository get() {
    return provide();
  }

  public MenuProgramRepository provide() {
    // Null from the module becomes a NullPointerException rather than being returned.
    return Preconditions.checkNotNull(
        module.menuProgramRepository(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MenuProgramRepositoryProvider create(RepositoryModule module) {
    return new MenuProgramRepositoryProvider(module);
  }
}
