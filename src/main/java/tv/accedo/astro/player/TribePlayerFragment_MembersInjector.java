package tv.accedo.astro.player;

import a.a_2;
import a.b;

import tv.accedo.astro.common.scheduler.SchedulerProvider;
import tv.accedo.astro.network.api.QueryService;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.repository.LogRepository2;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

/**
 * Field injection for TribePlayerFragment. Each method only stores the given reference in the
 * fragment's package-visible field, so these must run before the fragment reads those fields.
 */
public final class TribePlayerFragment_MembersInjector implements b<TribePlayerFragment> {
  public static void injectServiceProvider(TribePlayerFragment instance, a_2<LocalizedStringProvider> serviceProvider) {
    instance.serviceProvider = serviceProvider;
  }

  public static void injectNetworkProvider(TribePlayerFragment instance, a_2<QueryService> networkProvider) {
    instance.networkProvider = networkProvider;
  }

  public static void injectApiProvider(TribePlayerFragment instance, a_2<UserListItemService> apiProvider) {
    instance.apiProvider = apiProvider;
  }

  public static void injectRepositoryProvider(TribePlayerFragment instance, a_2<LogRepository2> repositoryProvider) {
    instance.repositoryProvider = repositoryProvider;
  }

  public static void injectSchedulerProvider(TribePlayerFragment instance, SchedulerProvider schedulerProvider) {
    instance.schedulerProvider = schedulerProvider;
  }
}
