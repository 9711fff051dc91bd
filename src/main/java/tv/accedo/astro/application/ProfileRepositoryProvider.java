/*
 * Supplies a ProfileRepository2 from RepositoryModule.profileRepository, which needs no arguments.
 * get() forwards to provide(), so every request reaches the module again; nothing is cached here.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.accedo.astro.repository.ProfileRepository2;

public final class ProfileRepositoryProvider implements Factory<ProfileRepository2> {
  private final RepositoryModule module;

  public ProfileRepositoryProvider(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public ProfileRepository2 get() {
    return provide();
  }

  public ProfileRepository2 provide() {
    // A null repository fails with a NullPointerException here.
    return Preconditions.checkNotNull(
        module.profileRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ProfileRepositoryProvider create(RepositoryModule module) {
    return new ProfileRepositoryProvider(module);
  }
}
