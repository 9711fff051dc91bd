/*
 * Assigns a presenter factory to the fragment's package-visible presenterProvider field from
 * outside the class, overwriting any earlier value.
 */
package tv.accedo.astro.onboarding.nosub.view.impl;


import tv.accedo.astro.application.presenter.loader.PresenterFactory;
import tv.accedo.astro.onboarding.nosub.contract.NoSubscriptionContract;

public final class NoSubscriptionFragmentInjector {

  public static void injectPresenterProvider(NoSubscriptionFragment instance, PresenterFactory<NoSubscriptionContract> presenterProvider) {
    instance.presenterProvider = presenterProvider;
  }
}
