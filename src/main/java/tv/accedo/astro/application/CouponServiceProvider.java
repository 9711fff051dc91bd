/*
 * Supplies a CouponService by handing the AppConfig from the injected provider to
 * NetworkModule.couponService. get() forwards to provide(), so every request resolves the config
 * again and calls the module; nothing is kept between calls.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.accedo.astro.network.api.CouponService;
import tv.accedo.astro.service.config.AppConfig;

public final class CouponServiceProvider implements Factory<CouponService> {
  private final NetworkModule module;

  private final Provider<AppConfig> provider;

  public CouponServiceProvider(
      NetworkModule module, Provider<AppConfig> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public CouponService get() {
    return provide();
  }

  public CouponService provide() {
    // Null from the module becomes a NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.couponService(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CouponServiceProvider create(
      NetworkModule module, Provider<AppConfig> provider) {
    return new CouponServiceProvider(module, provider);
  }
}
