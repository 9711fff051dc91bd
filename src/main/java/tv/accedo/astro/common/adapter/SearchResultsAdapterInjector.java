/*
 * Assigns the adapter's injected fields one at a time, with each static method setting one field
 * directly. It sits in the adapter's package so it can reach the package-private context field.
 */
package tv.accedo.astro.common.adapter;

import android.content.Context;

import tv.accedo.astro.network.api.FeedService;
import tv.accedo.astro.network.api.UserListItemService;

public final class SearchResultsAdapterInjector {

  public static void injectContentService(SearchResultsAdapter instance, FeedService contentService) {
    instance.contentService = contentService;
  }

  public static void injectUserService(SearchResultsAdapter instance, UserListItemService userService) {
    instance.userService = userService;
  }

  public static void injectContext(SearchResultsAdapter instance, Context context) {
    instance.context = context;
  }
}
