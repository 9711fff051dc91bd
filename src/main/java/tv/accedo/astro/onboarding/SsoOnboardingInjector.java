package tv.accedo.astro.onboarding;

import a.a_2;
import a.b;

import android.content.Context;

import tv.accedo.astro.network.api.AdminService;
import tv.accedo.astro.network.api.SsoService;
import tv.accedo.astro.network.api.TribeAuthService;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.network.api.UserListService;
import tv.accedo.astro.repository.GuestAuthService;
import tv.accedo.astro.repository.LogRepository2;

/**
 * Assigns each provider straight to the matching package-visible field of SsoOnboardingManager. A
 * field stays null until its injector runs, and the context is used by every SecurePrefs access.
 */
public final class SsoOnboardingInjector implements b<SsoOnboardingManager> {
    public static void injectContext(SsoOnboardingManager instance, Context context) {
        instance.context = context;
    }

    public static void injectTribeService(SsoOnboardingManager instance, a_2<TribeAuthService> tribeService) {
        instance.tribeService = tribeService;
    }

    public static void injectSsoUserService(SsoOnboardingManager instance, a_2<SsoService> ssoUserService) {
        instance.ssoUserService = ssoUserService;
    }

    public static void injectSsoAccountService(SsoOnboardingManager instance, a_2<AdminService> ssoAccountService) {
        instance.ssoAccountService = ssoAccountService;
    }

    public static void injectSsoPasscodeService(SsoOnboardingManager instance, a_2<UserListService> ssoPasscodeService) {
        instance.ssoPasscodeService = ssoPasscodeService;
    }

    public static void injectUserListService(SsoOnboardingManager instance, a_2<UserListItemService> userListService) {
        instance.userListService = userListService;
    }

    public static void injectProfileRepository(SsoOnboardingManager instance, a_2<GuestAuthService> profileRepository) {
        instance.profileRepository = profileRepository;
    }

    public static void injectAccountRepository(SsoOnboardingManager instance, a_2<LogRepository2> accountRepository) {
        instance.accountRepository = accountRepository;
    }
}
