package tv.accedo.astro.onboarding;

import a.a_2;
import a.b;

import tv.accedo.astro.network.api.UserListItemService;

/**
 * Sets the fragment's serviceProvider field to the given provider.
 */
public final class AwaitingEmailFragmentInjector implements b<AwaitingEmailFragment> {
    public static void injectUserListService(AwaitingEmailFragment instance, a_2<UserListItemService> userListService) {
        instance.serviceProvider = userListService;
    }
}
