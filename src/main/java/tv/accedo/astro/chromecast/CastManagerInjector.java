package tv.accedo.astro.chromecast;

import a.a_2;
import a.b;
import tv.accedo.astro.network.api.UserListItemService;

/**
 * Assigns the provider field directly; CastManager skips bookmark syncing while that field is
 * null.
 */
public final class CastManagerInjector implements b<CastManager> {
  public static void injectProvider(CastManager instance, a_2<UserListItemService> provider) {
    instance.apiProvider = provider;
  }
}
