/*
 * Static setters that store injected values directly in ProfileRepository's serviceManager,
 * context and api fields. api is kept as a Lazy, so the TribeAuthService is only obtained on its
 * first get().
 */
package tv.accedo.astro.repository;

import dagger.Lazy;

import android.content.Context;

import tv.accedo.astro.network.api.TribeAuthService;
import tv.accedo.astro.service.config.AppConfig;

public final class ProfileRepository_MembersInjector {
  public static void injectServiceManager(ProfileRepository instance, AppConfig serviceManager) {
    instance.serviceManager = serviceManager;
  }

  public static void injectContext(ProfileRepository instance, Context context) {
    instance.context = context;
  }

  public static void injectApi(ProfileRepository instance, Lazy<TribeAuthService> api) {
    instance.api = api;
  }
}
