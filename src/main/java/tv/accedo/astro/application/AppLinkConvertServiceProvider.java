/*
 * Supplies an AppLinkConvertService from NetworkModule.appLinkConvertService, which takes no
 * arguments, so the factory holds only the module. get() and provide() both reach the module on
 * each request and keep nothing between calls.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.accedo.astro.network.api.AppLinkConvertService;

public final class AppLinkConvertServiceProvider implements Factory<AppLinkConvertService> {
  private final NetworkModule module;

  public AppLinkConvertServiceProvider(NetworkModule module) {
    this.module = module;
  }

  @Override
  public AppLinkConvertService get() {
    return provide();
  }

  public AppLinkConvertService provide() {
    // A null result throws a NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.appLinkConvertService(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppLinkConvertServiceProvider create(NetworkModule module) {
    return new AppLinkConvertServiceProvider(module);
  }
}
