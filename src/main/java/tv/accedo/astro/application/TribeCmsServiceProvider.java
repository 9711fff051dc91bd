/*
 * Supplies a TribeCmsService from NetworkModule.tribeCmsService, which takes no arguments;
 * YouTubeRepositoryApiProvider takes this same type as one of its inputs. Each get() calls the
 * module again.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.accedo.astro.network.api.TribeCmsService;

public final class TribeCmsServiceProvider implements Factory<TribeCmsService> {
  private final NetworkModule module;

  public TribeCmsServiceProvider(NetworkModule module) {
    this.module = module;
  }

  @Override
  public TribeCmsService get() {
    return provide();
  }

  public TribeCmsService provide() {
    // A null result throws a NullPointerException here.
    return Preconditions.checkNotNull(
        module.tribeCmsService(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TribeCmsServiceProvider create(NetworkModule module) {
    return new TribeCmsServiceProvider(module);
  }
}
