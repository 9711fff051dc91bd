package tv.accedo.astro.iab;

import a.Lazy;
import a.MembersInjector;

import tv.accedo.astro.network.api.PurchaseService;

/**
 * Static setter that stores the lazy API handle in IabService.apiProvider.
 */
public final class IabServiceMembersInjector implements MembersInjector<IabService> {
  public static void injectApiProvider(IabService instance, Lazy<PurchaseService> apiProvider) {  
    instance.apiProvider = apiProvider;
  }

}
