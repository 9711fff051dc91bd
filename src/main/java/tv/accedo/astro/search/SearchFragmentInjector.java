/*
 * Sets the fragment's serviceProvider field to a dagger Lazy, so the LocalizedStringProvider is
 * created only on the first get().
 */
package tv.accedo.astro.search;

import dagger.Lazy;

import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public final class SearchFragmentInjector {
  public static void injectServiceProvider(
      SearchFragment instance, Lazy<LocalizedStringProvider> serviceProvider) {
    instance.serviceProvider = serviceProvider;
  }
}
