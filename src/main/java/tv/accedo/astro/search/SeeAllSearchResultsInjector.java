package tv.accedo.astro.search;

import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public final class SeeAllSearchResultsInjector implements a.b<SeeAllSearchResults> {
  public static void injectServiceProvider(
      SeeAllSearchResults instance, a.a_2<LocalizedStringProvider> serviceProvider) {
    // Assigns the field directly, so the target field must not be private.
    instance.serviceProvider = serviceProvider;
  }
}
