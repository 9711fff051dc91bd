package tv.accedo.astro.search;

import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public final class SearchFragmentInjector implements a.b<SearchFragment> {
  public static void injectServiceProvider(
      SearchFragment instance, a.a_2<LocalizedStringProvider> serviceProvider) {
    // Assigns the field directly, so SearchFragment.serviceProvider must stay accessible.
    instance.serviceProvider = serviceProvider;
  }
}
