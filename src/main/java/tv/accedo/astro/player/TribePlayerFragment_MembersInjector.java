/*
 * Sets the fragment's dependency fields, one static method per field. Four of them store Lazy
 * wrappers, so each service is created only when the fragment first calls get(), while the
 * scheduler provider is stored as it is. Method names differ from field names:
 * injectServiceProvider fills localizedStringProvider, injectNetworkProvider fills queryProvider,
 * injectApiProvider fills userListServiceProvider and injectRepositoryProvider fills
 * logRepositoryProvider.
 */
package tv.accedo.astro.player;

import dagger.Lazy;

import tv.accedo.astro.common.scheduler.SchedulerProvider;
import tv.accedo.astro.network.api.QueryService;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.repository.LogRepository2;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public final class TribePlayerFragment_MembersInjector {
  public static void injectServiceProvider(TribePlayerFragment instance, Lazy<LocalizedStringProvider> serviceProvider) {
    instance.localizedStringProvider = serviceProvider;
  }

  public static void injectNetworkProvider(TribePlayerFragment instance, Lazy<QueryService> networkProvider) {
    instance.queryProvider = networkProvider;
  }

  public static void injectApiProvider(TribePlayerFragment instance, Lazy<UserListItemService> apiProvider) {
    instance.userListServiceProvider = apiProvider;
  }

  public static void injectRepositoryProvider(TribePlayerFragment instance, Lazy<LogRepository2> repositoryProvider) {
    instance.logRepositoryProvider = repositoryProvider;
  }

  public static void injectSchedulerProvider(TribePlayerFragment instance, SchedulerProvider schedulerProvider) {
    instance.schedulerProvider = schedulerProvider;
  }
}
