/*
 * Sets BaseActivity's injected fields from the component's providers. injectMembers wraps seven of
 * the eight providers in a DoubleCheck lazy, so nothing is built during injection: each service is
 * created on the first get(), and that same Lazy returns that instance afterwards. Only the
 * Context is fetched at once. The static setters hold the mapping from each type to its field, and
 * subclass injectors can call them to fill the same fields.
 */
package tv.accedo.astro.application;

import android.content.Context;

import dagger.Lazy;
import dagger.MembersInjector;
import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import tv.accedo.astro.network.api.FeedService;
import tv.accedo.astro.network.api.ProductFeedService;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.network.api.UserListService;
import tv.accedo.astro.repository.AppStateRepository;
import tv.accedo.astro.repository.LogRepository2;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  /**
   * There is one provider per injected field; the component hands them in, in the constructor
   * order below, and they are kept for every later injectMembers call.
   */
  private final Provider<FeedService> feedServiceProvider;
  private final Provider<ProductFeedService> productFeedServiceProvider;
  private final Provider<UserListService> userListServiceProvider;
  private final Provider<UserListItemService> userListItemServiceProvider;
  private final Provider<LocalizedStringProvider> localizedStringProviderProvider;
  private final Provider<AppStateRepository> appStateRepositoryProvider;
  private final Provider<LogRepository2> logRepositoryProvider;
  private final Provider<Context> contextProvider;

  public BaseActivity_MembersInjector(
      Provider<FeedService> feedServiceProvider,
      Provider<ProductFeedService> productFeedServiceProvider,
      Provider<UserListService> userListServiceProvider,
      Provider<UserListItemService> userListItemServiceProvider,
      Provider<LocalizedStringProvider> localizedStringProviderProvider,
      Provider<AppStateRepository> appStateRepositoryProvider,
      Provider<LogRepository2> logRepositoryProvider,
      Provider<Context> contextProvider) {
    this.feedServiceProvider = feedServiceProvider;
    this.productFeedServiceProvider = productFeedServiceProvider;
    this.userListServiceProvider = userListServiceProvider;
    this.userListItemServiceProvider = userListItemServiceProvider;
    this.localizedStringProviderProvider = localizedStringProviderProvider;
    this.appStateRepositoryProvider = appStateRepositoryProvider;
    this.logRepositoryProvider = logRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // Deferring matters for the network services. NetworkModule reads a service's base URL from
    // AppConfig only when it builds that service, so the Lazy moves that read to the first get(),
    // after the config has had time to load.
    injectFeedService(instance, DoubleCheck.lazy(feedServiceProvider));
    injectProductFeedService(instance, DoubleCheck.lazy(productFeedServiceProvider));
    injectUserListService(instance, DoubleCheck.lazy(userListServiceProvider));
    injectUserListItemService(instance, DoubleCheck.lazy(userListItemServiceProvider));
    injectLocalizedStringProvider(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    injectAppStateRepository(instance, DoubleCheck.lazy(appStateRepositoryProvider));
    injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    // Unlike the others, the Context is taken from its provider right away, so the field is
    // already set before onCreate goes on to setContentView.
    injectContext(instance, contextProvider.get());
  }

  /**
   * Field names don't follow the service names: FeedService goes into networkServiceHLazy,
   * ProductFeedService into networkServiceJLazy, UserListService into networkServiceKLazy and
   * UserListItemService into networkServiceLLazy.
   */
  public static void injectFeedService(BaseActivity instance, Lazy<FeedService> feedService) {
    instance.networkServiceHLazy = feedService;
  }

  public static void injectProductFeedService(BaseActivity instance, Lazy<ProductFeedService> productFeedService) {
    instance.networkServiceJLazy = productFeedService;
  }

  public static void injectUserListService(BaseActivity instance, Lazy<UserListService> userListService) {
    instance.networkServiceKLazy = userListService;
  }

  public static void injectUserListItemService(BaseActivity instance, Lazy<UserListItemService> userListItemService) {
    instance.networkServiceLLazy = userListItemService;
  }

  public static void injectLocalizedStringProvider(BaseActivity instance, Lazy<LocalizedStringProvider> localizedStringProvider) {
    // The translation provider lands in translationService, which BaseActivity.translate reads on
    // every call.
    instance.translationService = localizedStringProvider;
  }

  public static void injectAppStateRepository(BaseActivity instance, Lazy<AppStateRepository> appStateRepository) {
    instance.configRepository = appStateRepository;
  }

  public static void injectLogRepository(BaseActivity instance, Lazy<LogRepository2> logRepository) {
    instance.logRepository = logRepository;
  }

  public static void injectContext(BaseActivity instance, Context context) {
    instance.context = context;
  }
}
