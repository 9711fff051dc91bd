/*
 * Sets the lazy string provider on the package-visible field of CatalogErrorFragment, which is the
 * field marked @Inject there.
 */
package tv.accedo.astro.catalogerror;

import dagger.Lazy;

import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public final class CatalogErrorFragmentInjector {
  public static void injectServiceProvider(CatalogErrorFragment instance, Lazy<LocalizedStringProvider> serviceProvider) {
    instance.serviceProvider = serviceProvider;
  }
}
