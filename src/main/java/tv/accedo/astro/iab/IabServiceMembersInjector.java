/*
 * Assigns the lazily created PurchaseService into IabService's public apiProvider field.
 */
package tv.accedo.astro.iab;

import dagger.Lazy;

import tv.accedo.astro.network.api.PurchaseService;

public final class IabServiceMembersInjector {
  public static void injectApiProvider(IabService instance, Lazy<PurchaseService> apiProvider) {  
    instance.apiProvider = apiProvider;
  }

}
