/*
 * Supplies a UserListService by passing the AppConfig from the injected provider into
 * NetworkModule.userListService. get() delegates to provide(), so each lookup resolves the config
 * and calls the module anew; no service is held between calls.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.accedo.astro.network.api.UserListService;
import tv.accedo.astro.service.config.AppConfig;

public final class UserListServiceProvider implements Factory<UserListService> {
  private final NetworkModule module;

  private final Provider<AppConfig> provider;

  public UserListServiceProvider(
      NetworkModule module, Provider<AppConfig> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public UserListService get() {
    return provide();
  }

  public UserListService provide() {
    // A null from the module throws a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.userListService(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static UserListServiceProvider create(
      NetworkModule module, Provider<AppConfig> provider) {
    return new UserListServiceProvider(module, provider);
  }
}
