/*
 * Supplies a GuestAuthService built by RepositoryModule.guestAuthService from the SignInService
 * that networkProvider yields. get() delegates to provide(), so each request resolves a
 * SignInService and calls the module again; the factory keeps neither the sign-in service nor the
 * result.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.accedo.astro.network.api.SignInService;
import tv.accedo.astro.repository.GuestAuthService;

public final class GuestAuthServiceProvider implements Factory<GuestAuthService> {
  private final RepositoryModule module;

  private final Provider<SignInService> networkProvider;

  public GuestAuthServiceProvider(
      RepositoryModule module, Provider<SignInService> networkProvider) {
    this.module = module;
    this.networkProvider = networkProvider;
  }

  @Override
  public GuestAuthService get() {
    return provide();
  }

  public GuestAuthService provide() {
    // networkProvider.get() runs first; if the module then returns null, a NullPointerException is
    // thrown.
    return Preconditions.checkNotNull(
        module.guestAuthService(networkProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static GuestAuthServiceProvider create(
      RepositoryModule module, Provider<SignInService> networkProvider) {
    return new GuestAuthServiceProvider(module, networkProvider);
  }
}
