/*
 * Supplies a new presenter from the module, either as a Factory through get() or through the
 * static helper. Both routes throw NullPointerException with the given message if the module
 * returns null.
 */
package tv.accedo.astro.onboarding.nosub.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import tv.accedo.astro.onboarding.nosub.presenter.NoSubscriptionPresenter;

public final class NoSubscriptionPresenterFactory implements Factory<NoSubscriptionPresenter> {
  private NoSubscriptionModule module;

  public NoSubscriptionPresenterFactory(NoSubscriptionModule module) {
    this.module = module;
  }

  @Override
  public NoSubscriptionPresenter get() {
    return  Preconditions.checkNotNull(
        module.createPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static NoSubscriptionPresenter providePresenterFrom(NoSubscriptionModule module) {
    return Preconditions.checkNotNull(
        module.createPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
