/*
 * Static helper that assigns a lazily resolved UserListItemService provider into an
 * AwaitingEmailFragment's serviceProvider field.
 */
package tv.accedo.astro.onboarding;

import dagger.Lazy;

import tv.accedo.astro.network.api.UserListItemService;

public final class AwaitingEmailFragmentInjector {
    public static void injectUserListService(AwaitingEmailFragment instance, Lazy<UserListItemService> userListService) {
        instance.serviceProvider = userListService;
    }
}
