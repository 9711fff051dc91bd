/*
 * Injects fields into ProgramsListingFragment; each method assigns one dependency straight to a
 * package-visible field. The string provider arrives as a Lazy, so it is created only on its first
 * get.
 */
package tv.accedo.astro.programslisting;

import dagger.Lazy;

import tv.accedo.astro.network.api.FeedService;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public final class ProgramsListingFragment_MembersInjector {

  public static void injectApiClient(
      ProgramsListingFragment instance, FeedService apiClient) {
    instance.feedService = apiClient;
  }

  public static void injectSessionManager(
      ProgramsListingFragment instance, UserListItemService sessionManager) {
    instance.userListItemService = sessionManager;
  }

  public static void injectServiceProvider(
      ProgramsListingFragment instance,
      Lazy<LocalizedStringProvider> serviceProvider) {
    instance.localizedStringProvider = serviceProvider;
  }
}
