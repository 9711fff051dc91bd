/*
 * Stores the given LocalizedStringProvider provider in the stringProvider field of a
 * SeeAllSearchResults instance, to be queried when strings are needed.
 */
package tv.accedo.astro.search;

import javax.inject.Provider;

import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public final class SeeAllSearchResultsInjector {
  public static void injectServiceProvider(
      SeeAllSearchResults instance, Provider<LocalizedStringProvider> serviceProvider) {
    instance.stringProvider = serviceProvider;
  }
}
