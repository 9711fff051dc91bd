/*
 * Injection entry point that gives a no-subscription fragment its presenter factory.
 */
package tv.accedo.astro.onboarding.nosub.di;

import tv.accedo.astro.onboarding.nosub.view.impl.NoSubscriptionFragment;

public interface NoSubscriptionInjector {
  void inject(NoSubscriptionFragment factory);
}
