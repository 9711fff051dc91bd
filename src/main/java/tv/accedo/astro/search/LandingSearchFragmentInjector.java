package tv.accedo.astro.search;

import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public final class LandingSearchFragmentInjector implements a.b<LandingSearchFragment> {
  public static void injectServiceProvider(
      LandingSearchFragment instance, a.a_2<LocalizedStringProvider> serviceProvider) {
    // Assigns the field directly, so it must not be private.
    instance.serviceProvider = serviceProvider;
  }
}
