/*
 * Static setters that hand an SsoOnboardingManager its Context and its Dagger Lazy providers, one
 * field per method. Each Lazy defers building its service or repository until the manager first
 * calls get(), and that Lazy returns the same instance on later calls.
 */
package tv.accedo.astro.onboarding;

import dagger.Lazy;

import android.content.Context;

import tv.accedo.astro.network.api.AdminService;
import tv.accedo.astro.network.api.SsoService;
import tv.accedo.astro.network.api.TribeAuthService;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.network.api.UserListService;
import tv.accedo.astro.repository.GuestAuthService;
import tv.accedo.astro.repository.LogRepository2;

public final class SsoOnboardingInjector {
    /**
     * The manager passes this Context to SecurePrefs.getInstance for every flag and id it reads or
     * writes, so it must be set before any of those methods run.
     */
    public static void injectContext(SsoOnboardingManager instance, Context context) {
        instance.context = context;
    }

    public static void injectTribeService(SsoOnboardingManager instance, Lazy<TribeAuthService> tribeService) {
        instance.tribeService = tribeService;
    }

    public static void injectSsoUserService(SsoOnboardingManager instance, Lazy<SsoService> ssoUserService) {
        instance.ssoUserService = ssoUserService;
    }

    public static void injectSsoAccountService(SsoOnboardingManager instance, Lazy<AdminService> ssoAccountService) {
        instance.ssoAccountService = ssoAccountService;
    }

    /**
     * Supplies a UserListService provider for the field ssoPasscodeService.
     */
    public static void injectSsoPasscodeService(SsoOnboardingManager instance, Lazy<UserListService> ssoPasscodeService) {
        instance.ssoPasscodeService = ssoPasscodeService;
    }

    public static void injectUserListService(SsoOnboardingManager instance, Lazy<UserListItemService> userListService) {
        instance.userListService = userListService;
    }

    public static void injectProfileRepository(SsoOnboardingManager instance, Lazy<GuestAuthService> profileRepository) {
        instance.profileRepository = profileRepository;
    }

    public static void injectAccountRepository(SsoOnboardingManager instance, Lazy<LogRepository2> accountRepository) {
        instance.accountRepository = accountRepository;
    }
}
