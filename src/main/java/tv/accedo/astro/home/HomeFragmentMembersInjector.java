/*
 * Static helpers that each assign one dependency straight into a HomeFragment field, so those
 * fields must be reachable from this package; the scheduler provider lands in the appDataProvider
 * field.
 */
package tv.accedo.astro.home;


import android.content.Context;

import tv.accedo.astro.common.scheduler.SchedulerProvider;
import tv.accedo.astro.service.config.CmsService;

public final class HomeFragmentMembersInjector {
  public static void injectPresenter(HomeFragment instance, HomePresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectContext(HomeFragment instance, Context context) {
    instance.appContext = context;
  }

  public static void injectEventBus(HomeFragment instance, SchedulerProvider eventBus) {
    instance.appDataProvider = eventBus;
  }

  public static void injectService(HomeFragment instance, CmsService service) {
    instance.cmsService = service;
  }
}
