/*
 * Dagger factory that obtains SignInService from NetworkModule.signInService() with no other
 * inputs. get() delegates to provide(), which turns a null result into a NullPointerException with
 * the message below.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.accedo.astro.network.api.SignInService;

/**
 * Calls NetworkModule.signInService() on every get(); no instance is kept here.
 */
public final class SignInServiceProvider implements Factory<SignInService> {
  private final NetworkModule module;

  public SignInServiceProvider(NetworkModule module) {
    this.module = module;
  }

  @Override
  public SignInService get() {
    return provide();
  }

  public SignInService provide() {
    return Preconditions.checkNotNull(
        module.signInService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point used in place of the constructor. It stores the module and does no work
   * until get().
   */
  public static SignInServiceProvider create(NetworkModule module) {
    return new SignInServiceProvider(module);
  }
}
