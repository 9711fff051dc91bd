/*
 * Each static setter stores one value into a field of BaseNavigationActivity, and the field names
 * don't match the types: FeedQueryService goes into userApi, TribeAuthService into contentApi and
 * YouTubeRepositoryApi into contentRepository.
 */
package tv.accedo.astro.application;

import android.content.Context;

import dagger.Lazy;

import tv.accedo.astro.network.api.FeedQueryService;
import tv.accedo.astro.network.api.TribeAuthService;
import tv.accedo.astro.repository.YouTubeRepositoryApi;

/**
 * Sets BaseNavigationActivity's own injected fields; the BaseActivity ones are set by
 * BaseActivity_MembersInjector.
 */
public final class BaseNavigationActivity_MembersInjector {

  /**
   * The injected Context goes into appContext here, while BaseActivity's own context field is
   * filled separately.
   */
  public static void injectContext(BaseNavigationActivity instance, Context context) {
    instance.appContext = context;
  }

  public static void injectFeedQueryService(BaseNavigationActivity instance, Lazy<FeedQueryService> feedQueryService) {
    instance.userApi = feedQueryService;
  }

  public static void injectTribeAuthService(BaseNavigationActivity instance, Lazy<TribeAuthService> tribeAuthService) {
    instance.contentApi = tribeAuthService;
  }

  public static void injectYouTubeRepositoryApi(BaseNavigationActivity instance, Lazy<YouTubeRepositoryApi> youTubeRepositoryApi) {
    instance.contentRepository = youTubeRepositoryApi;
  }
}
