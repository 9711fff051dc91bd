/*
 * Supplies a UserListRepository from RepositoryModule.userListRepository, which needs no inputs.
 * get() forwards to provide(), so each request reaches the module again and nothing is stored in
 * the factory.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.accedo.astro.repository.UserListRepository;

public final class UserListRepositoryProvider implements Factory<UserListRepository> {
  private final RepositoryModule module;

  public UserListRepositoryProvider(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public UserListRepository get() {
    return provide();
  }

  public UserListRepository provide() {
    // A null repository fails here with a NullPointerException.
    return Preconditions.checkNotNull(
        module.userListRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static UserListRepositoryProvider create(RepositoryModule module) {
    return new UserListRepositoryProvider(module);
  }
}
