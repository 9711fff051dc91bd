/*
 * Assigns injected dependencies straight into fields of a ShowDetailPageActivity instance, one
 * static method per field, with no checks on the values passed.
 */
package tv.accedo.astro.detailpage.program;

import dagger.Lazy;

import tv.accedo.astro.common.scheduler.SchedulerProvider;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.repository.YouTubeRepositoryApi;

public final class ShowDetailPageActivity_MembersInjector {
  public static void injectSchedulers(ShowDetailPageActivity instance, SchedulerProvider schedulers) {
    instance.schedulers = schedulers;
  }

  /**
   * Kept as a Lazy, so the service is only created when get() is first called.
   */
  public static void injectApiProvider(ShowDetailPageActivity instance, Lazy<UserListItemService> apiProvider) {
    instance.apiProvider = apiProvider;
  }

  public static void injectYoutubeRepositoryProvider(ShowDetailPageActivity instance, Lazy<YouTubeRepositoryApi> youtubeRepositoryProvider) {
    instance.youtubeRepositoryProvider = youtubeRepositoryProvider;
  }
}
