/*
 * Sets CastManager's public apiProvider field, which syncPlaybackState uses to request bookmark
 * refreshes.
 */
package tv.accedo.astro.chromecast;

import dagger.Lazy;
import tv.accedo.astro.network.api.UserListItemService;

public final class CastManagerInjector {
  public static void injectProvider(CastManager instance, Lazy<UserListItemService> provider) {
    instance.apiProvider = provider;
  }
}
