/*
 * Static setters that write injected dependencies into an AuthRepository's package-visible fields.
 * These are a Context, an AppConfig and Lazy providers for the auth, user-list, SSO, admin,
 * coupon, localized-string, bundle-purchase, log and guest-auth services. A Dagger Lazy builds its
 * service only on the first get() and returns that same instance on later calls, so injection
 * itself builds none of these services. Every method takes the target instance first and has no
 * other effect.
 */
package tv.accedo.astro.repository;

import dagger.Lazy;

import android.content.Context;

import tv.accedo.astro.network.api.AdminService;
import tv.accedo.astro.network.api.BundlePurchaseService;
import tv.accedo.astro.network.api.CouponService;
import tv.accedo.astro.network.api.SsoService;
import tv.accedo.astro.network.api.TribeAuthService;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.network.api.UserListService;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public final class ChannelRepositoryMembersInjector {
  public static void injectContext(AuthRepository instance, Context context) {
    instance.context = context;
  }
  
  /**
   * The AppConfig is stored in the field named tribeService.
   */
  public static void injectSettings(AuthRepository instance, AppConfig tribe_settings) {
    instance.tribeService = tribe_settings;
  }
  
  public static void injectThePlatformProvider(AuthRepository instance,
      Lazy<TribeAuthService> thePlatformProvider) {
    instance.authApi = thePlatformProvider;
  }
  
  /**
   * The UserListItemService provider goes into userListApi, and the next method puts the
   * UserListService provider into bookmarkApi. Code that reads these two AuthRepository fields
   * must expect these types.
   */
  public static void injectBookmarkProvider(AuthRepository instance,
      Lazy<UserListItemService> bookmarkProvider) {
    instance.userListApi = bookmarkProvider;
  }
  
  public static void injectUserListProvider(AuthRepository instance,
      Lazy<UserListService> userListProvider) {
    instance.bookmarkApi = userListProvider;
  }
  
  public static void injectContentProvider(AuthRepository instance,
      Lazy<SsoService> contentProvider) {
    instance.ssoApi = contentProvider;
  }
  
  public static void injectChannelProvider(AuthRepository instance,
      Lazy<AdminService> channelProvider) {
    instance.adminService = channelProvider;
  }
  
  public static void injectConfigProvider(AuthRepository instance,
      Lazy<CouponService> configProvider) {
    instance.couponService = configProvider;
  }
  
  public static void injectDeviceProvider(AuthRepository instance,
      Lazy<LocalizedStringProvider> deviceProvider) {
    instance.localizedStringProvider = deviceProvider;
  }
  
  public static void injectProgramProvider(AuthRepository instance,
      Lazy<BundlePurchaseService> programProvider) {
    instance.bundlePurchaseService = programProvider;
  }
  
  public static void injectLogRepositoryProvider(AuthRepository instance,
      Lazy<LogRepository2> logRepositoryProvider) {
    // The log provider is typed on the LogRepository2 interface, so any implementation the
    // component binds can be supplied.
    instance.logRepository = logRepositoryProvider;
  }
  
  public static void injectGuestAuthProvider(AuthRepository instance,
      Lazy<GuestAuthService> guestAuthProvider) {
    instance.guestLoginApi = guestAuthProvider;
  }
}
