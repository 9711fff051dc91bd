/*
 * Assigns the supplied LocalizedStringProvider provider to the landing search fragment's
 * textProvider field, so the fragment can fetch localized strings on demand.
 */
package tv.accedo.astro.search;

import javax.inject.Provider;

import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public final class LandingSearchFragmentInjector {
  public static void injectServiceProvider(
      LandingSearchFragment instance, Provider<LocalizedStringProvider> serviceProvider) {
    instance.textProvider = serviceProvider;
  }
}
