/*
 * Supplies an AdminService to the dependency graph by passing the AppConfig from the injected
 * provider into NetworkModule.adminService. get() only delegates to provide(), so each lookup
 * fetches the AppConfig again and calls the module again; no instance is kept here.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.accedo.astro.network.api.AdminService;
import tv.accedo.astro.service.config.AppConfig;

public final class AdminServiceProvider implements Factory<AdminService> {
  private final NetworkModule module;

  private final Provider<AppConfig> provider;

  public AdminServiceProvider(
      NetworkModule module, Provider<AppConfig> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public AdminService get() {
    return provide();
  }

  public AdminService provide() {
    // A null from the module is turned into a NullPointerException with this message instead of
    // being handed on.
    return Preconditions.checkNotNull(
        module.adminService(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AdminServiceProvider create(
      NetworkModule module, Provider<AppConfig> provider) {
    return new AdminServiceProvider(module, provider);
  }
}
