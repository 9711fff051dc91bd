/*
 * Sets SettingsFragment's two injectable fields from outside the class; it sits in the same
 * package because schedulers is package-private.
 */
package tv.accedo.astro.settings;

import dagger.Lazy;

import tv.accedo.astro.common.scheduler.SchedulerProvider;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public final class SettingsFragmentInjector {
    public static void injectServiceProvider(SettingsFragment instance, Lazy<LocalizedStringProvider> serviceProvider) {
        instance.serviceProvider = serviceProvider;
    }

    public static void injectSchedulers(SettingsFragment instance, SchedulerProvider schedulers) {
        instance.schedulers = schedulers;
    }
}
