/*
 * Turns a presenter into a presenter factory through the module and rejects a null result with
 * NullPointerException. get() pulls a presenter from the injected provider each time it is called.
 * The static helper takes a presenter already built, which is how the component uses it.
 */
package tv.accedo.astro.onboarding.nosub.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import tv.accedo.astro.application.presenter.loader.PresenterFactory;
import tv.accedo.astro.onboarding.nosub.contract.NoSubscriptionContract;
import tv.accedo.astro.onboarding.nosub.presenter.NoSubscriptionPresenter;

public final class NoSubscriptionPresenterProviderFactory implements
        Factory<PresenterFactory<NoSubscriptionContract>> {
  private NoSubscriptionModule module;
  private Provider<NoSubscriptionPresenter> presenterProvider;

  public NoSubscriptionPresenterProviderFactory(NoSubscriptionModule module,
          Provider<NoSubscriptionPresenter> presenterProvider) {
    this.module = module;
    this.presenterProvider = presenterProvider;
  }

  public static NoSubscriptionPresenterProviderFactory create(NoSubscriptionModule module,
          Provider<NoSubscriptionPresenter> presenterProvider) {
    return new NoSubscriptionPresenterProviderFactory(module, presenterProvider);
  }

  @Override
  public PresenterFactory<NoSubscriptionContract> get() {
    // The provider is queried on every get(), so each produced factory wraps its own presenter.
    return Preconditions.checkNotNull(module.createPresenterProvider(presenterProvider.get()),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PresenterFactory<NoSubscriptionContract> providePresenterProviderFrom(
          NoSubscriptionModule module,
          NoSubscriptionPresenter presenter) {
    return Preconditions.checkNotNull(module.createPresenterProvider(presenter), "Cannot return null from a non-@Nullable @Provides method");
  }
}
