package tv.accedo.astro.catalogerror;

import inject.DependencyProvider;
import inject.Injector;

import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public final class CatalogErrorFragmentInjector implements Injector<CatalogErrorFragment> {
  /**
   * This writes the field directly, so serviceProvider must stay non-private.
   */
  public static void injectServiceProvider(CatalogErrorFragment instance, DependencyProvider<LocalizedStringProvider> serviceProvider) {
    instance.serviceProvider = serviceProvider;
  }
}
