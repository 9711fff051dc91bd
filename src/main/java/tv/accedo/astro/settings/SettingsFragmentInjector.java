package tv.accedo.astro.settings;

import a.a_2;
import a.b;

import tv.accedo.astro.common.scheduler.SchedulerProvider;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

/**
 * Fills the fragment's injected fields. schedulers must be set before refreshSubscription starts a
 * package fetch.
 */
public final class SettingsFragmentInjector implements b<SettingsFragment> {
    public static void injectServiceProvider(SettingsFragment instance, a_2<LocalizedStringProvider> serviceProvider) {
        instance.serviceProvider = serviceProvider;
    }

    public static void injectSchedulers(SettingsFragment instance, SchedulerProvider schedulers) {
        instance.schedulers = schedulers;
    }
}
