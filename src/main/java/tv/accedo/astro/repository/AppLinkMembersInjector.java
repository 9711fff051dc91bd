/*
 * Hands the lazily resolved AppLinkConvertService provider to an AppLinkRepository's appLinkApi
 * field during dependency injection.
 */
package tv.accedo.astro.repository;

import dagger.Lazy;

import tv.accedo.astro.network.api.AppLinkConvertService;

public final class AppLinkMembersInjector {
  public static void injectAppLinkApi(AppLinkRepository instance,
      Lazy<AppLinkConvertService> appLinkApiProvider) {
    instance.appLinkApi = appLinkApiProvider;
  }
}
