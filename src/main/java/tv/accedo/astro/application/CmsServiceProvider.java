/*
 * Supplies a CmsService from NetworkModule.cmsService, which needs no arguments. get() and
 * provide() call the module on every request; nothing is cached here.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.accedo.astro.service.config.CmsService;

public final class CmsServiceProvider implements Factory<CmsService> {
  private final NetworkModule module;

  public CmsServiceProvider(NetworkModule module) {
    this.module = module;
  }

  @Override
  public CmsService get() {
    return provide();
  }

  public CmsService provide() {
    // A null result throws a NullPointerException with the message given.
    return Preconditions.checkNotNull(
        module.cmsService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CmsServiceProvider create(NetworkModule module) {
    return new CmsServiceProvider(module);
  }
}
