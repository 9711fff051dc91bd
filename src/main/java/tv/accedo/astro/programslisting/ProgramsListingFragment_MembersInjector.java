package tv.accedo.astro.programslisting;

import tv.accedo.astro.network.api.FeedService;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

/**
 * Each method assigns one field directly, so these fields cannot be private. Calling one again
 * replaces the earlier value.
 */
public final class ProgramsListingFragment_MembersInjector
    implements a.b<ProgramsListingFragment> {

  public static void injectApiClient(
      ProgramsListingFragment instance, FeedService apiClient) {
    instance.apiClient = apiClient;
  }

  public static void injectSessionManager(
      ProgramsListingFragment instance, UserListItemService sessionManager) {
    instance.sessionManager = sessionManager;
  }

  public static void injectServiceProvider(
      ProgramsListingFragment instance,
      a.a_2<LocalizedStringProvider> serviceProvider) {
    instance.serviceProvider = serviceProvider;
  }
}
