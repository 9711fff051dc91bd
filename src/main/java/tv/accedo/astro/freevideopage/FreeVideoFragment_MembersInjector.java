/*
 * Sets the fragment's presenter and scheduler-provider fields directly; each static method writes
 * one package-visible field on the given instance.
 */
package tv.accedo.astro.freevideopage;


import tv.accedo.astro.common.scheduler.SchedulerProvider;

public final class FreeVideoFragment_MembersInjector {
  public static void injectPresenter(FreeVideoFragment instance, FreeVideoPresenterContract presenter) {
    instance.presenter = presenter;
  }

  public static void injectAppDataProvider(FreeVideoFragment instance, SchedulerProvider appDataProvider) {
    instance.appDataProvider = appDataProvider;
  }
}
