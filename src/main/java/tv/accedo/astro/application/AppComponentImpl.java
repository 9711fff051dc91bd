/*
 * Builds the application's dependency graph and fills the fields of activities, fragments,
 * repositories and managers that ask for injection. The builder collects the modules, and the
 * private constructor hands them to initialize, which wraps every module factory in a caching
 * DoubleCheck provider stored in a field. Each public inject overload forwards to a private method
 * that passes these shared providers, eagerly or as Lazy wrappers, to generated member injectors.
 * The two plus methods open child components for the home and free-video screens; they read the
 * same provider fields, so scoped objects are shared with the parent. Assignment order inside
 * initialize matters, because each factory captures the provider fields that exist when it is
 * created.
 */
package tv.accedo.astro.application;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import tv.accedo.astro.analytics.gtm.GtmManager;
import tv.accedo.astro.analytics.gtm.GtmManagerInjector;
import tv.accedo.astro.catalogerror.CatalogErrorFragment;
import tv.accedo.astro.catalogerror.CatalogErrorFragmentInjector;
import tv.accedo.astro.chromecast.CastManager;
import tv.accedo.astro.chromecast.CastManagerInjector;
import tv.accedo.astro.common.adapter.SearchResultsAdapter;
import tv.accedo.astro.common.adapter.SearchResultsAdapterInjector;
import tv.accedo.astro.common.error.ErrorFragment;
import tv.accedo.astro.common.error.ErrorFragment_MembersInjector;
import tv.accedo.astro.common.scheduler.SchedulerProvider;
import tv.accedo.astro.common.utils.DeepLinkHandler;
import tv.accedo.astro.common.utils.FieldInjector;
import tv.accedo.astro.config.LanguageProvider;
import tv.accedo.astro.detailpage.program.ShowDetailPageActivity;
import tv.accedo.astro.detailpage.program.ShowDetailPageActivity_MembersInjector;
import tv.accedo.astro.freevideopage.FreeVideoFragment;
import tv.accedo.astro.freevideopage.FreeVideoFragmentInjector;
import tv.accedo.astro.freevideopage.FreeVideoFragment_MembersInjector;
import tv.accedo.astro.freevideopage.FreeVideoModule;
import tv.accedo.astro.freevideopage.FreeVideoPresenterContract;
import tv.accedo.astro.freevideopage.FreeVideoPresenter_Factory;
import tv.accedo.astro.home.HomeComponent;
import tv.accedo.astro.home.HomeFragment;
import tv.accedo.astro.home.HomeFragmentMembersInjector;
import tv.accedo.astro.home.HomePresenter;
import tv.accedo.astro.home.HomePresenterFactory;
import tv.accedo.astro.home.HomePresenterModule;
import tv.accedo.astro.iab.IabHelperMembersInjector;
import tv.accedo.astro.iab.IabManager;
import tv.accedo.astro.iab.IabService;
import tv.accedo.astro.iab.IabServiceMembersInjector;
import tv.accedo.astro.iab.lib.IabHelper;
import tv.accedo.astro.network.NetworkComponent;
import tv.accedo.astro.network.NetworkMembersInjector;
import tv.accedo.astro.network.api.AdminService;
import tv.accedo.astro.network.api.AppLinkConvertService;
import tv.accedo.astro.network.api.BundlePurchaseService;
import tv.accedo.astro.network.api.ContentService;
import tv.accedo.astro.network.api.CouponService;
import tv.accedo.astro.network.api.FeedQueryService;
import tv.accedo.astro.network.api.FeedService;
import tv.accedo.astro.network.api.LogService;
import tv.accedo.astro.network.api.ProductFeedService;
import tv.accedo.astro.network.api.PurchaseService;
import tv.accedo.astro.network.api.QueryService;
import tv.accedo.astro.network.api.SignInService;
import tv.accedo.astro.network.api.SsoService;
import tv.accedo.astro.network.api.TribeAuthService;
import tv.accedo.astro.network.api.TribeCmsService;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.network.api.UserListService;
import tv.accedo.astro.network.api.YouTubeService;
import tv.accedo.astro.onboarding.AccountFragment;
import tv.accedo.astro.onboarding.AwaitingEmailFragment;
import tv.accedo.astro.onboarding.AwaitingEmailFragmentInjector;
import tv.accedo.astro.onboarding.SsoOnboardingInjector;
import tv.accedo.astro.onboarding.SsoOnboardingManager;
import tv.accedo.astro.player.PlayerActivity;
import tv.accedo.astro.player.PlayerActivity_MembersInjector;
import tv.accedo.astro.player.TribePlayerFragment;
import tv.accedo.astro.player.TribePlayerFragment_MembersInjector;
import tv.accedo.astro.programslisting.ProgramsListingFragment;
import tv.accedo.astro.programslisting.ProgramsListingFragment_MembersInjector;
import tv.accedo.astro.repository.AppLinkMembersInjector;
import tv.accedo.astro.repository.AppLinkRepository;
import tv.accedo.astro.repository.AppStateRepository;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.BookmarkMembersInjector;
import tv.accedo.astro.repository.BookmarkRepository;
import tv.accedo.astro.repository.ChannelRepository;
import tv.accedo.astro.repository.ChannelRepositoryMembersInjector;
import tv.accedo.astro.repository.ContentRepository_MembersInjector;
import tv.accedo.astro.repository.GuestAuthService;
import tv.accedo.astro.repository.LogRepository2;
import tv.accedo.astro.repository.MenuProgramRepository;
import tv.accedo.astro.repository.PlayListRepository;
import tv.accedo.astro.repository.PlaylistRepositoryImpl;
import tv.accedo.astro.repository.PlaylistRepositoryInjector;
import tv.accedo.astro.repository.ProfileRepository;
import tv.accedo.astro.repository.ProfileRepository2;
import tv.accedo.astro.repository.ProfileRepository_MembersInjector;
import tv.accedo.astro.repository.ProgramParser;
import tv.accedo.astro.repository.ProgramRepository;
import tv.accedo.astro.repository.ThePlatformRepository;
import tv.accedo.astro.repository.ThePlatformRepository2;
import tv.accedo.astro.repository.UserListRepository;
import tv.accedo.astro.repository.WatchListMembersInjector;
import tv.accedo.astro.repository.WatchListRepository;
import tv.accedo.astro.repository.YouTubeRepositoryApi;
import tv.accedo.astro.search.GenreSearchFragment;
import tv.accedo.astro.search.LandingSearchFragment;
import tv.accedo.astro.search.LandingSearchFragmentInjector;
import tv.accedo.astro.search.SearchFragment;
import tv.accedo.astro.search.SearchFragmentInjector;
import tv.accedo.astro.search.SeeAllSearchResults;
import tv.accedo.astro.search.SeeAllSearchResultsInjector;
import tv.accedo.astro.service.Telkomsel.TelkomselManager;
import tv.accedo.astro.service.Telkomsel.TelkomselManager_MembersInjector;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.config.CmsService;
import tv.accedo.astro.service.config.CmsServiceMembersInjector;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;
import tv.accedo.astro.settings.SettingsFragment;
import tv.accedo.astro.settings.SettingsFragmentInjector;

/**
 * Dagger component that wires the application's providers and performs member injection
 * for the classes declared on {@link ApplicationComponent}.
 */
public final class AppComponentImpl implements ApplicationComponent {

  /**
   * Each provider field is assigned exactly once, in initialize, to a DoubleCheck wrapper. The
   * first get() calls the module and caches the result, and every later get() anywhere in this
   * component or its child components returns that same object. Two screens injected one after the
   * other therefore share one feed service rather than building two.
   */
  private Provider<IabHelper> iabHelperProvider;
  private Provider<ContentService> contentServiceProvider;
  private Provider<ProgramParser> programParserProvider;
  private Provider<PlayListRepository> playListRepositoryProvider;
  private Provider<ChannelRepository> channelRepositoryProvider;
  private Provider<ThePlatformRepository2> thePlatformRepository2Provider;
  private Provider<UserListRepository> userListRepositoryProvider;
  private Provider<ProgramRepository> programRepositoryProvider;
  private Provider<MenuProgramRepository> menuProgramRepositoryProvider;
  private Provider<ProfileRepository2> profileRepository2Provider;
  private Provider<CmsService> cmsServiceProvider;
  private Provider<AppConfig> appConfigProvider;
  private Provider<TribeAuthService> tribeAuthServiceProvider;
  /**
   * Context is the dependency most often resolved eagerly. Nearly every injector below calls
   * contextProvider.get() directly instead of wrapping it in a Lazy, so the first injection of any
   * screen forces the network module to supply it.
   */
  private Provider<Context> contextProvider;
  private Provider<QueryService> queryServiceProvider;
  /**
   * Resolves to a LanguageProvider built by AppConfigProvider.create from the Context provider.
   * The AppConfig object comes from ServiceClientProvider instead, so these two unrelated
   * providers must not be swapped when reordering.
   */
  private Provider<LanguageProvider> languageProviderProvider;
  /**
   * Depends on the LanguageProvider, which in turn depends on Context. The first get() on this
   * provider therefore walks the chain: the Context is created, then the LanguageProvider, then
   * the LocalizedStringProvider, each being cached on the way.
   */
  private Provider<LocalizedStringProvider> localizedStringProviderProvider;
  private Provider<FeedService> feedServiceProvider;
  private Provider<ProductFeedService> productFeedServiceProvider;
  private Provider<UserListService> userListServiceProvider;
  private Provider<UserListItemService> userListItemServiceProvider;
  private Provider<AppStateRepository> appStateRepositoryProvider;
  private Provider<LogService> logServiceProvider;
  private Provider<LogRepository2> logRepositoryProvider;
  private Provider<FeedQueryService> feedQueryServiceProvider;
  private Provider<YouTubeService> youTubeServiceProvider;
  private Provider<TribeCmsService> tribeCmsServiceProvider;
  private Provider<YouTubeRepositoryApi> youTubeRepositoryApiProvider;
  /**
   * Several injectors resolve the SchedulerProvider eagerly: settings, the player fragment, the
   * show detail page, the deep link handler and both child components. The first of those
   * injections to run creates it.
   */
  private Provider<SchedulerProvider> schedulerProviderProvider;
  private Provider<AppLinkConvertService> appLinkConvertServiceProvider;
  private Provider<SsoService> ssoServiceProvider;
  private Provider<AdminService> adminServiceProvider;
  private Provider<CouponService> couponServiceProvider;
  private Provider<BundlePurchaseService> bundlePurchaseServiceProvider;
  private Provider<SignInService> signInServiceProvider;
  private Provider<GuestAuthService> guestAuthServiceProvider;
  private Provider<PurchaseService> purchaseServiceProvider;

  /**
   * Private, so build() on the builder is the only way in. The constructor can rely on build()
   * having checked that the network module is present and that a repository module exists.
   */
  private AppComponentImpl(AppComponentBuilder builder) {

    // All providers are wired here, before any inject call can run. An inject method used before
    // this line finishes would read null fields.
    initialize(builder);
  }

  /**
   * Creates the builder for {@link AppComponentImpl}.
   *
   * @return A component builder used to set the modules and build the component.
   */
  public static AppComponentBuilder builder() {
    // Each call returns a fresh builder with no modules set. networkModule(...) must be called
    // before build(), or build() throws.
    return new AppComponentBuilder();
  }

  /**
   * Factory create() calls capture each provider field's value at the moment they run, so a
   * provider must be assigned above any line that passes it on. Moving appConfigProvider below
   * its users would hand them null, which fails only on first use. Nothing is built here, because
   * DoubleCheck defers each module call to the first get().
   */
  @SuppressWarnings("unchecked")
  private void initialize(final AppComponentBuilder builder) {
      // The config comes first because most service factories below take it as an argument.
      this.appConfigProvider = DoubleCheck.provider(ServiceClientProvider.create(builder.networkModule));
      this.tribeAuthServiceProvider = DoubleCheck.provider(TribeAuthServiceProvider.create(builder.networkModule, appConfigProvider));
      this.contextProvider = DoubleCheck.provider(ContextProvider.create(builder.networkModule));
      this.queryServiceProvider = DoubleCheck.provider(QueryServiceProvider.create(builder.networkModule, appConfigProvider));
      this.languageProviderProvider = DoubleCheck.provider(AppConfigProvider.create(builder.networkModule, contextProvider));
      this.localizedStringProviderProvider = DoubleCheck.provider(ServiceImplProvider.create(builder.networkModule, languageProviderProvider));
      this.feedServiceProvider = DoubleCheck.provider(FeedServiceProvider.create(builder.networkModule, appConfigProvider));
      this.productFeedServiceProvider = DoubleCheck.provider(ProductFeedServiceProvider.create(builder.networkModule, appConfigProvider));
      this.userListServiceProvider = DoubleCheck.provider(UserListServiceProvider.create(builder.networkModule, appConfigProvider));
      this.userListItemServiceProvider = DoubleCheck.provider(UserListItemServiceProvider.create(builder.networkModule, appConfigProvider));
      // The repository module supplies this with no dependencies. At build time it is either the
      // module that was set or the default that build() creates.
      this.appStateRepositoryProvider = DoubleCheck.provider(AppStateRepositoryProvider.create(builder.repositoryModule));
      // The log service must be assigned before the next line, which captures logServiceProvider.
      // A null here would surface only when the log repository is first requested.
      this.logServiceProvider = DoubleCheck.provider(LogServiceProvider.create(builder.networkModule));
      this.logRepositoryProvider = DoubleCheck.provider(LogRepositoryProvider.create(builder.repositoryModule, logServiceProvider));
      this.feedQueryServiceProvider = DoubleCheck.provider(FeedQueryServiceProvider.create(builder.networkModule, appConfigProvider));
      this.youTubeServiceProvider = DoubleCheck.provider(YouTubeServiceProvider.create(builder.networkModule));
      this.tribeCmsServiceProvider = DoubleCheck.provider(TribeCmsServiceProvider.create(builder.networkModule));
      // Depends on three providers assigned above: the Tribe CMS service, the config and the
      // YouTube service.
      this.youTubeRepositoryApiProvider = DoubleCheck.provider(YouTubeRepositoryApiProvider.create(builder.repositoryModule, tribeCmsServiceProvider, appConfigProvider, youTubeServiceProvider));
      // CommonSettingsProvider yields the SchedulerProvider, which the child components and
      // several screens resolve eagerly.
      this.schedulerProviderProvider = DoubleCheck.provider(CommonSettingsProvider.create(builder.networkModule));
      this.appLinkConvertServiceProvider = DoubleCheck.provider(AppLinkConvertServiceProvider.create(builder.networkModule));
      this.ssoServiceProvider = DoubleCheck.provider(SsoServiceProvider.create(builder.networkModule, appConfigProvider));
      this.adminServiceProvider = DoubleCheck.provider(AdminServiceProvider.create(builder.networkModule, appConfigProvider));
      this.couponServiceProvider = DoubleCheck.provider(CouponServiceProvider.create(builder.networkModule, appConfigProvider));
      this.bundlePurchaseServiceProvider = DoubleCheck.provider(BundlePurchaseServiceProvider.create(builder.networkModule, appConfigProvider));
      this.signInServiceProvider = DoubleCheck.provider(SignInServiceProvider.create(builder.networkModule));
      // Takes signInServiceProvider from the line above.
      this.guestAuthServiceProvider = DoubleCheck.provider(GuestAuthServiceProvider.create(builder.repositoryModule, signInServiceProvider));
      this.purchaseServiceProvider = DoubleCheck.provider(PurchaseServiceProvider.create(builder.networkModule, appConfigProvider));
      // The IAB helper takes the config like most network factories. It is reached only through
      // the Lazy given to IabManager, so it is created on the manager's first use.
      this.iabHelperProvider = DoubleCheck.provider(IabHelperProvider.create(builder.networkModule, appConfigProvider));
      this.contentServiceProvider = DoubleCheck.provider(ContentServiceProvider.create(builder.networkModule, appConfigProvider));
      this.programParserProvider = DoubleCheck.provider(ProgramParserProvider.create(builder.repositoryModule));
      this.playListRepositoryProvider = DoubleCheck.provider(PlayListRepositoryProvider.create(builder.repositoryModule));
      this.channelRepositoryProvider = DoubleCheck.provider(ChannelRepositoryProvider.create(builder.repositoryModule));
      // Takes four providers that are all assigned above: feed, product feed, config and language.
      // Its first get() can thus build up to four upstream objects plus the Context behind the
      // language provider. Only HomeComponentImpl asks for it.
      this.thePlatformRepository2Provider = DoubleCheck.provider(ThePlatformRepository2Provider.create(builder.repositoryModule, feedServiceProvider, productFeedServiceProvider, appConfigProvider, languageProviderProvider));
      this.userListRepositoryProvider = DoubleCheck.provider(UserListRepositoryProvider.create(builder.repositoryModule));
      this.programRepositoryProvider = DoubleCheck.provider(ProgramRepositoryProvider.create(builder.repositoryModule));
      this.menuProgramRepositoryProvider = DoubleCheck.provider(MenuProgramRepositoryProvider.create(builder.repositoryModule));
      this.profileRepository2Provider = DoubleCheck.provider(ProfileRepositoryProvider.create(builder.repositoryModule));
      // Assigned last, with no provider arguments. HomeComponentImpl is its only user, and it
      // resolves this provider eagerly on each home injection.
      this.cmsServiceProvider = DoubleCheck.provider(CmsServiceProvider.create(builder.networkModule));
  }

  /**
   * Java picks an overload by the argument's static type at compile time. A ShowDetailPageActivity
   * held in a BaseActivity variable would reach this overload and receive only the BaseActivity
   * members, without the navigation or detail-page fields.
   */
  @Override
  public void inject(BaseActivity activity) {
    injectBaseActivity(activity);
  }

  @Override
  public void inject(BaseNavigationActivity activity) {
    injectBaseNavigationActivity(activity);
  }

  @Override
  public void inject(BaseFragment fragment) {
    injectBaseFragment(fragment);
  }

  @Override
  public void inject(ProgramsListingFragment fragment) {
    injectProgramsListingFragment(fragment);
  }

  @Override
  public void inject(SearchFragment fragment) {
    injectSearchFragment(fragment);
  }

  /**
   * Forwards to injectNetworkComponent. All seven values it receives are Lazy, so injecting a
   * NetworkComponent creates no service.
   */
  @Override
  public void inject(NetworkComponent services) {
    injectNetworkComponent(services);
  }

  @Override
  public void inject(SettingsFragment fragment) {
    injectSettingsFragment(fragment);
  }

  @Override
  public void inject(CatalogErrorFragment fragment) {
    injectCatalogErrorFragment(fragment);
  }

  /**
   * The repository's five dependencies are all resolved during this call. The first injection can
   * therefore trigger network setup for the config and the feed services.
   */
  @Override
  public void inject(ThePlatformRepository repository) {
    injectThePlatformRepository(repository);
  }

  @Override
  public void inject(AppLinkRepository repository) {
    injectAppLinkRepository(repository);
  }

  @Override
  public void inject(TribePlayerFragment fragment) {
    injectTribePlayerFragment(fragment);
  }

  @Override
  public void inject(AuthRepository repository) {
    injectAuthRepository(repository);
  }

  @Override
  public void inject(GtmManager manager) {
    injectGtmManager(manager);
  }

  @Override
  public void inject(ShowDetailPageActivity activity) {
    injectShowDetailPageActivity(activity);
  }

  @Override
  public void inject(SsoOnboardingManager manager) {
    injectSsoOnboardingManager(manager);
  }

  @Override
  public void inject(ProfileRepository repository) {
    injectProfileRepository(repository);
  }

  @Override
  public void inject(SeeAllSearchResults results) {
    injectSeeAllSearchResults(results);
  }

  @Override
  public void inject(SearchResultsAdapter adapter) {
    injectSearchResultsAdapter(adapter);
  }

  @Override
  public void inject(LandingSearchFragment fragment) {
    injectLandingSearchFragment(fragment);
  }

  @Override
  public void inject(AwaitingEmailFragment fragment) {
    injectAwaitingEmailFragment(fragment);
  }

  @Override
  public void inject(PlayerActivity activity) {
    injectPlayerActivity(activity);
  }

  @Override
  public void inject(CastManager manager) {
    injectCastManager(manager);
  }

  @Override
  public void inject(IabService service) {
    injectIabService(service);
  }

  @Override
  public void inject(IabManager manager) {
    injectIabManager(manager);
  }

  @Override
  public void inject(CmsService service) {
    injectCmsService(service);
  }

  @Override
  public void inject(TelkomselManager manager) {
    injectTelkomselManager(manager);
  }

  /**
   * Named injectDependencies rather than inject, unlike every other entry point. Callers must use
   * this name for a DeepLinkHandler.
   */
  @Override
  public void injectDependencies(DeepLinkHandler handler) {
    injectDeepLinkHandler(handler);
  }

  @Override
  public void inject(WatchListRepository repository) {
    injectWatchListRepository(repository);
  }

  @Override
  public void inject(BookmarkRepository repository) {
    injectBookmarkRepository(repository);
  }

  @Override
  public void inject(PlaylistRepositoryImpl repository) {
    injectPlaylistRepositoryImpl(repository);
  }

  @Override
  public void inject(ErrorFragment fragment) {
    injectErrorFragment(fragment);
  }

  /**
   * Each call creates a new HomeComponentImpl around the given module. The child has no providers
   * of its own, so everything it resolves except the presenter comes from the parent's cached
   * instances.
   */
  @Override
  public HomeComponent plus(HomePresenterModule module) {
    return new HomeComponentImpl(module);
  }

  /**
   * Returns a new child per call. The child is typed as a FreeVideoFragmentInjector, so its only
   * capability is injecting a FreeVideoFragment.
   */
  @Override
  public FreeVideoFragmentInjector plus(FreeVideoModule module) {
    return new FreeVideoComponentImpl(module);
  }

  /**
   * Seven dependencies are handed over as Lazy, which defers their creation until the activity
   * first calls get(). Only Context is resolved now, so opening an activity does not by itself
   * create the feed or user-list services.
   */
  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivity_MembersInjector.injectFeedService(instance, DoubleCheck.lazy(feedServiceProvider));
    BaseActivity_MembersInjector.injectProductFeedService(instance, DoubleCheck.lazy(productFeedServiceProvider));
    BaseActivity_MembersInjector.injectUserListService(instance, DoubleCheck.lazy(userListServiceProvider));
    BaseActivity_MembersInjector.injectUserListItemService(instance, DoubleCheck.lazy(userListItemServiceProvider));
    BaseActivity_MembersInjector.injectLocalizedStringProvider(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    BaseActivity_MembersInjector.injectAppStateRepository(instance, DoubleCheck.lazy(appStateRepositoryProvider));
    BaseActivity_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    BaseActivity_MembersInjector.injectContext(instance, contextProvider.get());
    return instance;
  }

  /**
   * Repeats the eight BaseActivity steps and then adds the navigation members. Context is set
   * through both injectors, and both receive the same cached instance, since contextProvider
   * caches it.
   */
  private BaseNavigationActivity injectBaseNavigationActivity(BaseNavigationActivity instance) {
    BaseActivity_MembersInjector.injectFeedService(instance, DoubleCheck.lazy(feedServiceProvider));
    BaseActivity_MembersInjector.injectProductFeedService(instance, DoubleCheck.lazy(productFeedServiceProvider));
    BaseActivity_MembersInjector.injectUserListService(instance, DoubleCheck.lazy(userListServiceProvider));
    BaseActivity_MembersInjector.injectUserListItemService(instance, DoubleCheck.lazy(userListItemServiceProvider));
    BaseActivity_MembersInjector.injectLocalizedStringProvider(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    BaseActivity_MembersInjector.injectAppStateRepository(instance, DoubleCheck.lazy(appStateRepositoryProvider));
    BaseActivity_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    BaseActivity_MembersInjector.injectContext(instance, contextProvider.get());
    BaseNavigationActivity_MembersInjector.injectContext(instance, contextProvider.get());
    BaseNavigationActivity_MembersInjector.injectFeedQueryService(instance, DoubleCheck.lazy(feedQueryServiceProvider));
    BaseNavigationActivity_MembersInjector.injectTribeAuthService(instance, DoubleCheck.lazy(tribeAuthServiceProvider));
    BaseNavigationActivity_MembersInjector.injectYouTubeRepositoryApi(instance, DoubleCheck.lazy(youTubeRepositoryApiProvider));
    return instance;
  }

  /**
   * Shared by every fragment injector below: each one starts with these same two calls and then
   * adds its own members.
   */
  private BaseFragment injectBaseFragment(BaseFragment instance) {
    BaseFragment_MembersInjector.injectContext(instance, contextProvider.get());
    BaseFragment_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    return instance;
  }

  /**
   * feedService and userListItemService are passed as instances rather than lazily. Injection
   * itself therefore creates them and, through their factories, the config.
   */
  private ProgramsListingFragment injectProgramsListingFragment(ProgramsListingFragment instance) {
    BaseFragment_MembersInjector.injectContext(instance, contextProvider.get());
    BaseFragment_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    // Eager, so injecting this fragment creates the feed service. That factory takes the config,
    // so the config is created too if nothing has built it yet.
    ProgramsListingFragment_MembersInjector.injectApiClient(instance, feedServiceProvider.get());
    ProgramsListingFragment_MembersInjector.injectSessionManager(instance, userListItemServiceProvider.get());
    ProgramsListingFragment_MembersInjector.injectServiceProvider(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    return instance;
  }

  private SearchFragment injectSearchFragment(SearchFragment instance) {
    BaseFragment_MembersInjector.injectContext(instance, contextProvider.get());
    BaseFragment_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    SearchFragmentInjector.injectServiceProvider(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    return instance;
  }

  /**
   * Each Lazy wraps a scoped provider. Any get() on one of these fields returns the same instance
   * that the activities' Lazy fields return.
   */
  private NetworkComponent injectNetworkComponent(NetworkComponent instance) {
    NetworkMembersInjector.injectRetryProvider(instance, DoubleCheck.lazy(feedServiceProvider));
    NetworkMembersInjector.injectDnsProvider(instance, DoubleCheck.lazy(productFeedServiceProvider));
    NetworkMembersInjector.injectSslProvider(instance, DoubleCheck.lazy(feedQueryServiceProvider));
    NetworkMembersInjector.injectDataServiceProvider(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    NetworkMembersInjector.injectResponseProvider(instance, DoubleCheck.lazy(tribeAuthServiceProvider));
    NetworkMembersInjector.injectClientProvider(instance, DoubleCheck.lazy(userListServiceProvider));
    NetworkMembersInjector.injectResolverProvider(instance, DoubleCheck.lazy(userListItemServiceProvider));
    return instance;
  }

  private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
    BaseFragment_MembersInjector.injectContext(instance, contextProvider.get());
    BaseFragment_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    SettingsFragmentInjector.injectServiceProvider(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    // Resolved eagerly, unlike the string provider on the line above, so the scheduler exists once
    // this fragment is injected.
    SettingsFragmentInjector.injectSchedulers(instance, schedulerProviderProvider.get());
    return instance;
  }

  private CatalogErrorFragment injectCatalogErrorFragment(CatalogErrorFragment instance) {
    BaseFragment_MembersInjector.injectContext(instance, contextProvider.get());
    BaseFragment_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    CatalogErrorFragmentInjector.injectServiceProvider(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    return instance;
  }

  /**
   * All five dependencies are resolved eagerly. The first injection builds the feed services, the
   * language provider and the config if they do not exist yet.
   */
  private ThePlatformRepository injectThePlatformRepository(ThePlatformRepository instance) {
    ContentRepository_MembersInjector.injectQueryProvider(instance, languageProviderProvider.get());
    ContentRepository_MembersInjector.injectProgramService(instance, feedServiceProvider.get());
    ContentRepository_MembersInjector.injectProductService(instance, productFeedServiceProvider.get());
    ContentRepository_MembersInjector.injectTrailerService(instance, feedQueryServiceProvider.get());
    // The config is passed eagerly. If it has not been created yet, this is the call that creates
    // it.
    ContentRepository_MembersInjector.injectProfileManager(instance, appConfigProvider.get());
    return instance;
  }

  private AppLinkRepository injectAppLinkRepository(AppLinkRepository instance) {
    AppLinkMembersInjector.injectAppLinkApi(instance, DoubleCheck.lazy(appLinkConvertServiceProvider));
    return instance;
  }

  /**
   * The log repository is handed over twice, through the base fragment injector and through
   * injectRepositoryProvider. Because both wrap the same scoped provider, the two fields resolve
   * to one instance.
   */
  private TribePlayerFragment injectTribePlayerFragment(TribePlayerFragment instance) {
    BaseFragment_MembersInjector.injectContext(instance, contextProvider.get());
    BaseFragment_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    TribePlayerFragment_MembersInjector.injectServiceProvider(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    TribePlayerFragment_MembersInjector.injectNetworkProvider(instance, DoubleCheck.lazy(queryServiceProvider));
    TribePlayerFragment_MembersInjector.injectApiProvider(instance, DoubleCheck.lazy(userListItemServiceProvider));
    TribePlayerFragment_MembersInjector.injectRepositoryProvider(instance, DoubleCheck.lazy(logRepositoryProvider));
    // The only eager dependency besides Context. Injecting the player fragment therefore never
    // builds the query or user-list-item services.
    TribePlayerFragment_MembersInjector.injectSchedulerProvider(instance, schedulerProviderProvider.get());
    return instance;
  }

  /**
   * Only Context and the config are eager; the ten services after them are built on first use.
   */
  private AuthRepository injectAuthRepository(AuthRepository instance) {
    // ChannelRepositoryMembersInjector is used on an AuthRepository, so AuthRepository must be a
    // type that injector accepts.
    ChannelRepositoryMembersInjector.injectContext(instance, contextProvider.get());
    ChannelRepositoryMembersInjector.injectSettings(instance, appConfigProvider.get());
    ChannelRepositoryMembersInjector.injectThePlatformProvider(instance, DoubleCheck.lazy(tribeAuthServiceProvider));
    ChannelRepositoryMembersInjector.injectBookmarkProvider(instance, DoubleCheck.lazy(userListItemServiceProvider));
    ChannelRepositoryMembersInjector.injectUserListProvider(instance, DoubleCheck.lazy(userListServiceProvider));
    ChannelRepositoryMembersInjector.injectContentProvider(instance, DoubleCheck.lazy(ssoServiceProvider));
    ChannelRepositoryMembersInjector.injectChannelProvider(instance, DoubleCheck.lazy(adminServiceProvider));
    ChannelRepositoryMembersInjector.injectConfigProvider(instance, DoubleCheck.lazy(couponServiceProvider));
    ChannelRepositoryMembersInjector.injectDeviceProvider(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    ChannelRepositoryMembersInjector.injectProgramProvider(instance, DoubleCheck.lazy(bundlePurchaseServiceProvider));
    ChannelRepositoryMembersInjector.injectLogRepositoryProvider(instance, DoubleCheck.lazy(logRepositoryProvider));
    // The guest auth service's factory captured signInServiceProvider, so resolving this Lazy also
    // creates the sign-in service on first use.
    ChannelRepositoryMembersInjector.injectGuestAuthProvider(instance, DoubleCheck.lazy(guestAuthServiceProvider));
    return instance;
  }

  /**
   * Sets only Context, which is resolved eagerly.
   */
  private GtmManager injectGtmManager(GtmManager instance) {
    GtmManagerInjector.injectContext(instance, contextProvider.get());
    return instance;
  }

  /**
   * Combines the BaseActivity, BaseNavigationActivity and detail-page steps. The YouTube
   * repository goes to two fields and both resolve to one cached instance; only the scheduler and
   * Context are created during injection.
   */
  private ShowDetailPageActivity injectShowDetailPageActivity(ShowDetailPageActivity instance) {
    BaseActivity_MembersInjector.injectFeedService(instance, DoubleCheck.lazy(feedServiceProvider));
    BaseActivity_MembersInjector.injectProductFeedService(instance, DoubleCheck.lazy(productFeedServiceProvider));
    BaseActivity_MembersInjector.injectUserListService(instance, DoubleCheck.lazy(userListServiceProvider));
    BaseActivity_MembersInjector.injectUserListItemService(instance, DoubleCheck.lazy(userListItemServiceProvider));
    BaseActivity_MembersInjector.injectLocalizedStringProvider(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    BaseActivity_MembersInjector.injectAppStateRepository(instance, DoubleCheck.lazy(appStateRepositoryProvider));
    BaseActivity_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    BaseActivity_MembersInjector.injectContext(instance, contextProvider.get());
    BaseNavigationActivity_MembersInjector.injectContext(instance, contextProvider.get());
    BaseNavigationActivity_MembersInjector.injectFeedQueryService(instance, DoubleCheck.lazy(feedQueryServiceProvider));
    BaseNavigationActivity_MembersInjector.injectTribeAuthService(instance, DoubleCheck.lazy(tribeAuthServiceProvider));
    BaseNavigationActivity_MembersInjector.injectYouTubeRepositoryApi(instance, DoubleCheck.lazy(youTubeRepositoryApiProvider));
    ShowDetailPageActivity_MembersInjector.injectApiProvider(instance, DoubleCheck.lazy(userListItemServiceProvider));
    ShowDetailPageActivity_MembersInjector.injectYoutubeRepositoryProvider(instance, DoubleCheck.lazy(youTubeRepositoryApiProvider));
    ShowDetailPageActivity_MembersInjector.injectSchedulers(instance, schedulerProviderProvider.get());
    return instance;
  }

  /**
   * Every member except Context is Lazy, so the onboarding manager's many services are created
   * only when the corresponding flow first runs.
   */
  private SsoOnboardingManager injectSsoOnboardingManager(SsoOnboardingManager instance) {
    SsoOnboardingInjector.injectContext(instance, contextProvider.get());
    SsoOnboardingInjector.injectTribeService(instance, DoubleCheck.lazy(tribeAuthServiceProvider));
    SsoOnboardingInjector.injectSsoUserService(instance, DoubleCheck.lazy(ssoServiceProvider));
    SsoOnboardingInjector.injectSsoAccountService(instance, DoubleCheck.lazy(adminServiceProvider));
    SsoOnboardingInjector.injectSsoPasscodeService(instance, DoubleCheck.lazy(userListServiceProvider));
    SsoOnboardingInjector.injectUserListService(instance, DoubleCheck.lazy(userListItemServiceProvider));
    SsoOnboardingInjector.injectProfileRepository(instance, DoubleCheck.lazy(guestAuthServiceProvider));
    SsoOnboardingInjector.injectAccountRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    return instance;
  }

  private ProfileRepository injectProfileRepository(ProfileRepository instance) {
    // Config and Context are created now, while the auth service waits for its first use.
    ProfileRepository_MembersInjector.injectServiceManager(instance, appConfigProvider.get());
    ProfileRepository_MembersInjector.injectContext(instance, contextProvider.get());
    ProfileRepository_MembersInjector.injectApi(instance, DoubleCheck.lazy(tribeAuthServiceProvider));
    return instance;
  }

  private SeeAllSearchResults injectSeeAllSearchResults(SeeAllSearchResults instance) {
    // Receives the scoped provider itself, not a Lazy. Each get() on it still returns the one
    // cached LocalizedStringProvider, because the provider is the DoubleCheck wrapper.
    SeeAllSearchResultsInjector.injectServiceProvider(instance, localizedStringProviderProvider);
    return instance;
  }

  private SearchResultsAdapter injectSearchResultsAdapter(SearchResultsAdapter instance) {
    // Both services are resolved eagerly, so constructing and injecting an adapter can trigger
    // config creation on first use.
    SearchResultsAdapterInjector.injectContentService(instance, feedServiceProvider.get());
    SearchResultsAdapterInjector.injectUserService(instance, userListItemServiceProvider.get());
    SearchResultsAdapterInjector.injectContext(instance, contextProvider.get());
    return instance;
  }

  private LandingSearchFragment injectLandingSearchFragment(LandingSearchFragment instance) {
    BaseFragment_MembersInjector.injectContext(instance, contextProvider.get());
    BaseFragment_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    // Like SeeAllSearchResults, this fragment gets the raw scoped provider rather than a Lazy, and
    // it resolves to the same single instance.
    LandingSearchFragmentInjector.injectServiceProvider(instance, localizedStringProviderProvider);
    return instance;
  }

  private AwaitingEmailFragment injectAwaitingEmailFragment(AwaitingEmailFragment instance) {
    AwaitingEmailFragmentInjector.injectUserListService(instance, DoubleCheck.lazy(userListItemServiceProvider));
    return instance;
  }

  /**
   * Receives the BaseActivity members and the player member, but not the navigation members given
   * to BaseNavigationActivity and ShowDetailPageActivity.
   */
  private PlayerActivity injectPlayerActivity(PlayerActivity instance) {
    BaseActivity_MembersInjector.injectFeedService(instance, DoubleCheck.lazy(feedServiceProvider));
    BaseActivity_MembersInjector.injectProductFeedService(instance, DoubleCheck.lazy(productFeedServiceProvider));
    BaseActivity_MembersInjector.injectUserListService(instance, DoubleCheck.lazy(userListServiceProvider));
    BaseActivity_MembersInjector.injectUserListItemService(instance, DoubleCheck.lazy(userListItemServiceProvider));
    BaseActivity_MembersInjector.injectLocalizedStringProvider(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    BaseActivity_MembersInjector.injectAppStateRepository(instance, DoubleCheck.lazy(appStateRepositoryProvider));
    BaseActivity_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    BaseActivity_MembersInjector.injectContext(instance, contextProvider.get());
    PlayerActivity_MembersInjector.injectNetworkApi(instance, DoubleCheck.lazy(feedQueryServiceProvider));
    return instance;
  }

  private CastManager injectCastManager(CastManager instance) {
    CastManagerInjector.injectProvider(instance, DoubleCheck.lazy(userListItemServiceProvider));
    return instance;
  }

  private IabService injectIabService(IabService instance) {
    // The purchase service's factory captured the config, so the first get() on this Lazy creates
    // the config too if it does not exist yet.
    IabServiceMembersInjector.injectApiProvider(instance, DoubleCheck.lazy(purchaseServiceProvider));
    return instance;
  }

  private IabManager injectIabManager(IabManager instance) {
    // The helper stays Lazy while Context is resolved now. Injecting the manager does not create
    // the IAB helper.
    IabHelperMembersInjector.injectHelperProvider(instance, DoubleCheck.lazy(iabHelperProvider));
    IabHelperMembersInjector.injectContext(instance, contextProvider.get());
    return instance;
  }

  /**
   * The content service is deferred; its factory takes the config, so both appear only when the
   * CMS service first calls get().
   */
  private CmsService injectCmsService(CmsService instance) {
    CmsServiceMembersInjector.injectApiService(instance, DoubleCheck.lazy(contentServiceProvider));
    CmsServiceMembersInjector.injectContext(instance, contextProvider.get());
    CmsServiceMembersInjector.injectStringResolver(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    return instance;
  }

  private TelkomselManager injectTelkomselManager(TelkomselManager instance) {
    TelkomselManager_MembersInjector.injectMContext(instance, contextProvider.get());
    // Resolved eagerly, so injecting this manager creates the bundle purchase service and, through
    // its factory, the config.
    TelkomselManager_MembersInjector.injectMTribeTelkomselMWClent(instance, bundlePurchaseServiceProvider.get());
    return instance;
  }

  /**
   * All five values are resolved during injection. For example, a first deep link triggers the
   * YouTube repository, and with it the Tribe CMS service, the config and the YouTube service.
   * Then come the program parser, the playlist repository, the channel repository and the
   * scheduler.
   */
  private DeepLinkHandler injectDeepLinkHandler(DeepLinkHandler instance) {
    FieldInjector.injectChannelRepositoryField(instance, youTubeRepositoryApiProvider.get());
    FieldInjector.injectProgramRepositoryField(instance, programParserProvider.get());
    FieldInjector.injectEpgRepositoryField(instance, playListRepositoryProvider.get());
    FieldInjector.injectUserRepositoryField(instance, channelRepositoryProvider.get());
    FieldInjector.injectConfigCacheField(instance, schedulerProviderProvider.get());
    return instance;
  }

  /**
   * Both user-list services are eager, and the bookmark repository below repeats the same two
   * steps. Whichever of the two is injected first creates the services, and the other reuses them.
   */
  private WatchListRepository injectWatchListRepository(WatchListRepository instance) {
    WatchListMembersInjector.injectUserListApi(instance, userListServiceProvider.get());
    WatchListMembersInjector.injectBookmarkApi(instance, userListItemServiceProvider.get());
    return instance;
  }

  private BookmarkRepository injectBookmarkRepository(BookmarkRepository instance) {
    BookmarkMembersInjector.injectUserListApi(instance, userListServiceProvider.get());
    BookmarkMembersInjector.injectBookmarkApi(instance, userListItemServiceProvider.get());
    return instance;
  }

  private PlaylistRepositoryImpl injectPlaylistRepositoryImpl(PlaylistRepositoryImpl instance) {
    // Deferred until the repository first calls get(); the value is the same auth service instance
    // given to the activities.
    PlaylistRepositoryInjector.injectApiProvider(instance, DoubleCheck.lazy(tribeAuthServiceProvider));
    return instance;
  }

  private ErrorFragment injectErrorFragment(ErrorFragment instance) {
    // The only member set on ErrorFragment, and it is Lazy. Injecting it creates nothing.
    ErrorFragment_MembersInjector.injectRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    return instance;
  }

  @Override
  public void inject(AccountFragment fragment) {}

  @Override
  public void inject(GenreSearchFragment fragment) {}

  /**
   * An inner, non-static class, so its methods read the outer component's provider fields directly
   * and share the parent's cached instances.
   */
  private final class FreeVideoComponentImpl implements FreeVideoFragmentInjector {
    private final FreeVideoModule freeVideoPresenterModule;

    private FreeVideoComponentImpl(FreeVideoModule module) {
      // Dagger's checkNotNull throws a NullPointerException for a null module, so plus(null) fails
      // when it is called rather than during injection.
      freeVideoPresenterModule = Preconditions.checkNotNull(module);
    }

    /**
     * Builds a presenter on every call with no caching here. Each FreeVideoFragment injection asks
     * the factory again, while the YouTube repository and scheduler it receives are the shared
     * scoped instances.
     */
    private FreeVideoPresenterContract getFreeVideoPresenter() {
      return FreeVideoPresenter_Factory.create(freeVideoPresenterModule, youTubeRepositoryApiProvider.get(),
          schedulerProviderProvider.get());
    }

    @Override
    public void inject(FreeVideoFragment fragment) {
      injectFreeVideoFragment(fragment);
    }

    private FreeVideoFragment injectFreeVideoFragment(FreeVideoFragment instance) {
      BaseFragment_MembersInjector.injectContext(instance, contextProvider.get());
      BaseFragment_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
      FreeVideoFragment_MembersInjector.injectAppDataProvider(instance, schedulerProviderProvider.get());
      // The presenter is resolved last, after the fragment already holds its Context and log
      // repository.
      FreeVideoFragment_MembersInjector.injectPresenter(instance, getFreeVideoPresenter());
      return instance;
    }
  }

  /**
   * Like the free-video child, this reads the parent's fields, so the repositories it hands to the
   * presenter are the ones the rest of the app uses.
   */
  private final class HomeComponentImpl implements HomeComponent {
    private final HomePresenterModule homePresenterModule;

    private HomeComponentImpl(HomePresenterModule module) {
      // Null is rejected with a NullPointerException when the child is created.
      homePresenterModule = Preconditions.checkNotNull(module);
    }

    /**
     * Resolves twelve dependencies eagerly on each call, with no caching of the presenter itself.
     * The first home injection can create all twelve, and the ThePlatformRepository2 alone pulls
     * in four providers. A second injection reuses those twelve objects but asks the module for a
     * presenter again.
     */
    private HomePresenter getHomePresenter() {
      return HomePresenterFactory.proxyProvidePresenter(homePresenterModule, thePlatformRepository2Provider.get(), appConfigProvider.get(),
          programParserProvider.get(), channelRepositoryProvider.get(), playListRepositoryProvider.get(),
          userListRepositoryProvider.get(), programRepositoryProvider.get(), menuProgramRepositoryProvider.get(),
          profileRepository2Provider.get(), appStateRepositoryProvider.get(), youTubeRepositoryApiProvider.get(),
          schedulerProviderProvider.get());
    }

    @Override
    public void inject(HomeFragment fragment) {
      injectHomeFragment(fragment);
    }

    private HomeFragment injectHomeFragment(HomeFragment instance) {
      BaseFragment_MembersInjector.injectContext(instance, contextProvider.get());
      BaseFragment_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
      HomeFragmentMembersInjector.injectContext(instance, contextProvider.get());
      HomeFragmentMembersInjector.injectEventBus(instance, schedulerProviderProvider.get());
      HomeFragmentMembersInjector.injectPresenter(instance, getHomePresenter());
      // The only user of cmsServiceProvider. The first HomeFragment injection is what creates the
      // CMS service.
      HomeFragmentMembersInjector.injectService(instance, cmsServiceProvider.get());
      return instance;
    }
  }

  /**
   * Collects the modules needed to build an {@link AppComponentImpl}.
   */
  public static final class AppComponentBuilder {
    /**
     * Required: build() throws when it is still null. The component reads it in almost every line
     * of initialize.
     */
    private NetworkModule networkModule;

    /**
     * Starts as null; build() replaces a null value with a new RepositoryModule before the
     * component reads it.
     */
    private RepositoryModule repositoryModule;

    private AppComponentBuilder() {
    }

    /**
     * Creates the component from the collected modules.
     *
     * @throws IllegalStateException if the {@link NetworkModule} is not set.
     * @return The {@link ApplicationComponent} ready to be used.
     */
    public ApplicationComponent build() {
      // The check runs before anything is constructed. A failed build leaves no partly built
      // component, and the builder can be fixed and reused.
      if (networkModule == null) {
        // The message carries the module's canonical class name, for example "...NetworkModule
        // must be set", so the failure names the missing module.
        throw new IllegalStateException(NetworkModule.class.getCanonicalName() + " must be set");
      }
      // Falls back to a default instance; NetworkModule has no such fallback.
      if (repositoryModule == null) {
        this.repositoryModule = new RepositoryModule();
      }
      // Passes the builder itself. initialize then reads both module fields from it, so the
      // builder must not be changed while the constructor runs.
      return new AppComponentImpl(this);
    }

    public AppComponentBuilder networkModule(NetworkModule networkModule) {
      // A null argument is rejected here with a NullPointerException, instead of at build() with
      // an IllegalStateException. Returning this allows chaining, as in
      // builder().networkModule(module).build().
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }
  }
}
