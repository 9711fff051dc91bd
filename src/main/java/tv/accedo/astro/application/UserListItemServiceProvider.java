/*
 * Supplies a UserListItemService by handing the AppConfig from the injected provider to
 * NetworkModule.userListItemService. get() delegates to provide(), so every lookup resolves the
 * config again and calls the module, keeping no built service between calls.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.service.config.AppConfig;

public final class UserListItemServiceProvider implements Factory<UserListItemService> {
  private final NetworkModule module;

  private final Provider<AppConfig> provider;

  public UserListItemServiceProvider(
      NetworkModule module, Provider<AppConfig> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public UserListItemService get() {
    return provide();
  }

  public UserListItemService provide() {
    // The AppConfig is resolved first; a null service is then rejected with a NullPointerException
    // carrying the message.
    return Preconditions.checkNotNull(
        module.userListItemService(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static UserListItemServiceProvider create(
      NetworkModule module, Provider<AppConfig> provider) {
    return new UserListItemServiceProvider(module, provider);
  }
}
