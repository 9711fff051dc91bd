/*
 * Provides a SchedulerProvider, not settings: provide() calls NetworkModule.schedulerProvider with
 * no arguments. get() delegates, so each request reaches the module again.
 */
package tv.accedo.astro.application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import tv.accedo.astro.common.scheduler.SchedulerProvider;

public final class CommonSettingsProvider implements Factory<SchedulerProvider> {
  private final NetworkModule module;

  public CommonSettingsProvider(NetworkModule module) {
    this.module = module;
  }

  @Override
  public SchedulerProvider get() {
    return provide();
  }

  public SchedulerProvider provide() {
    // A null scheduler provider becomes a NullPointerException instead of being returned.
    return Preconditions.checkNotNull(
        module.schedulerProvider(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CommonSettingsProvider create(NetworkModule module) {
    return new CommonSettingsProvider(module);
  }
}
