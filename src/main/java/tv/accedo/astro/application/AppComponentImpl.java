package tv.accedo.astro.application;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import tv.accedo.astro.analytics.gtm.GtmManager;
import tv.accedo.astro.analytics.gtm.GtmManager_MembersInjector;
import tv.accedo.astro.catalogerror.CatalogErrorFragment;
import tv.accedo.astro.catalogerror.CatalogErrorFragment_MembersInjector;
import tv.accedo.astro.chromecast.CastManager;
import tv.accedo.astro.chromecast.CastManager_MembersInjector;
import tv.accedo.astro.common.adapter.SearchResultsAdapter;
import tv.accedo.astro.common.adapter.SearchResultsAdapter_MembersInjector;
import tv.accedo.astro.common.error.ErrorFragment;
import tv.accedo.astro.common.error.ErrorFragment_MembersInjector;
import tv.accedo.astro.common.scheduler.SchedulerProvider;
import tv.accedo.astro.common.utils.DeepLinkHandler;
import tv.accedo.astro.common.utils.DeepLinkHandler_MembersInjector;
import tv.accedo.astro.config.LanguageProvider;
import tv.accedo.astro.detailpage.program.ShowDetailPageActivity;
import tv.accedo.astro.detailpage.program.ShowDetailPageActivity_MembersInjector;
import tv.accedo.astro.freevideopage.FreeVideoComponent;
import tv.accedo.astro.freevideopage.FreeVideoFragment;
import tv.accedo.astro.freevideopage.FreeVideoFragment_MembersInjector;
import tv.accedo.astro.freevideopage.FreeVideoPresenter;
import tv.accedo.astro.freevideopage.FreeVideoPresenterFactory;
import tv.accedo.astro.freevideopage.FreeVideoPresenterModule;
import tv.accedo.astro.home.HomeComponent;
import tv.accedo.astro.home.HomeFragment;
import tv.accedo.astro.home.HomeFragmentMembersInjector;
import tv.accedo.astro.home.HomePresenter;
import tv.accedo.astro.home.HomePresenterFactory;
import tv.accedo.astro.home.HomePresenterModule;
import tv.accedo.astro.iab.IabManager;
import tv.accedo.astro.iab.IabManager_MembersInjector;
import tv.accedo.astro.iab.IabService;
import tv.accedo.astro.iab.IabService_MembersInjector;
import tv.accedo.astro.iab.lib.IabHelper;
import tv.accedo.astro.network.NetworkServices;
import tv.accedo.astro.network.NetworkServices_MembersInjector;
import tv.accedo.astro.network.api.AppLinkConvertService;
import tv.accedo.astro.network.api.BundlePurchaseService;
import tv.accedo.astro.network.api.CouponService;
import tv.accedo.astro.network.api.FeedQueryService;
import tv.accedo.astro.network.api.FeedService;
import tv.accedo.astro.network.api.GuestAuthApiService;
import tv.accedo.astro.network.api.LogService;
import tv.accedo.astro.network.api.PlayerService;
import tv.accedo.astro.network.api.ProductFeedService;
import tv.accedo.astro.network.api.PurchaseService;
import tv.accedo.astro.network.api.QueryService;
import tv.accedo.astro.network.api.SsoAccountService;
import tv.accedo.astro.network.api.TribeAuthService;
import tv.accedo.astro.network.api.TribeCmsService;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.network.api.UserListService;
import tv.accedo.astro.network.api.YouTubeDataService;
import tv.accedo.astro.network.api.YouTubeService;
import tv.accedo.astro.onboarding.AccountFragment;
import tv.accedo.astro.onboarding.AwaitingEmailFragment;
import tv.accedo.astro.onboarding.AwaitingEmailFragment_MembersInjector;
import tv.accedo.astro.onboarding.ResendSmsOtpFragment;
import tv.accedo.astro.onboarding.SsoOnboardingManager;
import tv.accedo.astro.onboarding.SsoOnboardingManager_MembersInjector;
import tv.accedo.astro.player.PlayerActivity;
import tv.accedo.astro.player.PlayerActivity_MembersInjector;
import tv.accedo.astro.player.TribePlayerFragment;
import tv.accedo.astro.player.TribePlayerFragment_MembersInjector;
import tv.accedo.astro.programslisting.ProgramsListingFragment;
import tv.accedo.astro.programslisting.ProgramsListingFragment_MembersInjector;
import tv.accedo.astro.repository.AccountRepository;
import tv.accedo.astro.repository.AccountRepository_MembersInjector;
import tv.accedo.astro.repository.AppLinkRepository;
import tv.accedo.astro.repository.AppLinkRepository_MembersInjector;
import tv.accedo.astro.repository.AppStateRepository;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.AuthRepository_MembersInjector;
import tv.accedo.astro.repository.ChannelRepository;
import tv.accedo.astro.repository.FeedRepository;
import tv.accedo.astro.repository.FeedRepository_MembersInjector;
import tv.accedo.astro.repository.GuestAuthService;
import tv.accedo.astro.repository.LogRepository2;
import tv.accedo.astro.repository.MenuProgramRepository;
import tv.accedo.astro.repository.PlayListRepository;
import tv.accedo.astro.repository.PlaylistRepositoryInjector;
import tv.accedo.astro.repository.ProfileRepository;
import tv.accedo.astro.repository.ProfileRepository2;
import tv.accedo.astro.repository.ProfileRepository_MembersInjector;
import tv.accedo.astro.repository.ProgramParser;
import tv.accedo.astro.repository.ProgramRepository;
import tv.accedo.astro.repository.ThePlatformRepository2;
import tv.accedo.astro.repository.UserListRepository;
import tv.accedo.astro.repository.UserPlaylistRepository;
import tv.accedo.astro.repository.WatchListMembersInjector;
import tv.accedo.astro.repository.WatchListRepository;
import tv.accedo.astro.repository.YouTubeRepositoryApi;
import tv.accedo.astro.search.GenreSearchFragment;
import tv.accedo.astro.search.LandingSearchFragment;
import tv.accedo.astro.search.LandingSearchFragment_MembersInjector;
import tv.accedo.astro.search.SearchFragment;
import tv.accedo.astro.search.SearchFragment_MembersInjector;
import tv.accedo.astro.search.SeeAllSearchResults;
import tv.accedo.astro.search.SeeAllSearchResults_MembersInjector;
import tv.accedo.astro.service.Telkomsel.TelkomselManager;
import tv.accedo.astro.service.Telkomsel.TelkomselManager_MembersInjector;
import tv.accedo.astro.service.core.AppEventBus;
import tv.accedo.astro.service.config.CmsService;
import tv.accedo.astro.service.core.CmsService_MembersInjector;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;
import tv.accedo.astro.settings.SettingsFragment;
import tv.accedo.astro.settings.SettingsFragment_MembersInjector;

/**
 * Dagger component that wires the application's providers and performs member injection
 * for the classes declared on {@link ApplicationComponent}.
 */
public final class AppComponentImpl implements ApplicationComponent {

  /**
   * Each provider is assigned once in initialize and wraps its factory in DoubleCheck, so every
   * get() on the same component returns one shared instance. Components built from separate
   * builders keep separate instances.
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
  private Provider<Context> contextProvider;
  private Provider<QueryService> queryServiceProvider;
  private Provider<LanguageProvider> languageProviderProvider;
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
   * Only the builder calls this, after build() has made sure both modules are non-null.
   */
  private AppComponentImpl(AppComponentBuilder builder) {

    initialize(builder);
  }

  /**
   * Creates the builder for {@link AppComponentImpl}.
   *
   * @return A component builder used to set the modules and build the component.
   */
  public static AppComponentBuilder builder() {
    // Each call returns a fresh builder; components built from different builders share no
    // singletons.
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
      // The event bus comes first because most service factories below take it as an argument.
      this.appConfigProvider = DoubleCheck.provider(AppModule_ProvideAppEventBusFactory.create(builder.networkModule));
      this.tribeAuthServiceProvider = DoubleCheck.provider(AppModule_ProvideTribeAuthServiceFactory.create(builder.networkModule, appConfigProvider));
      // Context must be assigned before languageProviderProvider, which takes it.
      this.contextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(builder.networkModule));
      this.queryServiceProvider = DoubleCheck.provider(AppModule_ProvidePlayerServiceFactory.create(builder.networkModule, appConfigProvider));
      // Chain: context, then language provider, then localized string provider; keep these three
      // in this order.
      this.languageProviderProvider = DoubleCheck.provider(AppModule_ProvideLanguageProviderFactory.create(builder.networkModule, contextProvider));
      this.localizedStringProviderProvider = DoubleCheck.provider(AppModule_ProvideLocalizedStringProviderFactory.create(builder.networkModule, languageProviderProvider));
      this.feedServiceProvider = DoubleCheck.provider(AppModule_ProvideFeedServiceFactory.create(builder.networkModule, appConfigProvider));
      this.productFeedServiceProvider = DoubleCheck.provider(AppModule_ProvideProductFeedServiceFactory.create(builder.networkModule, appConfigProvider));
      this.userListServiceProvider = DoubleCheck.provider(AppModule_ProvideUserListServiceFactory.create(builder.networkModule, appConfigProvider));
      this.userListItemServiceProvider = DoubleCheck.provider(AppModule_ProvideUserListItemServiceFactory.create(builder.networkModule, appConfigProvider));
      this.appStateRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideAppStateRepositoryFactory.create(builder.repositoryModule));
      this.logServiceProvider = DoubleCheck.provider(AppModule_ProvideLogServiceFactory.create(builder.networkModule));
      // Takes logServiceProvider from the line above.
      this.logRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideLogRepositoryFactory.create(builder.repositoryModule, logServiceProvider));
      this.feedQueryServiceProvider = DoubleCheck.provider(AppModule_ProvideFeedQueryServiceFactory.create(builder.networkModule, appConfigProvider));
      this.youTubeServiceProvider = DoubleCheck.provider(AppModule_ProvideYouTubeServiceFactory.create(builder.networkModule));
      this.tribeCmsServiceProvider = DoubleCheck.provider(AppModule_ProvideYouTubeDataServiceFactory.create(builder.networkModule));
      // Depends on three providers assigned above: the YouTube service, the event bus and the
      // YouTube data service.
      this.youTubeRepositoryApiProvider = DoubleCheck.provider(RepositoryModule_ProvideYouTubeRepositoryApiFactory.create(builder.repositoryModule, youTubeServiceProvider, appConfigProvider, tribeCmsServiceProvider));
      this.schedulerProviderProvider = DoubleCheck.provider(AppModule_ProvideSchedulerProviderFactory.create(builder.networkModule));
      this.appLinkConvertServiceProvider = DoubleCheck.provider(AppModule_ProvideAppLinkConvertServiceFactory.create(builder.networkModule));
      this.ssoServiceProvider = DoubleCheck.provider(AppModule_ProvideQueryServiceFactory.create(builder.networkModule, appConfigProvider));
      this.adminServiceProvider = DoubleCheck.provider(AppModule_ProvideSsoAccountServiceFactory.create(builder.networkModule, appConfigProvider));
      this.couponServiceProvider = DoubleCheck.provider(AppModule_ProvideCouponServiceFactory.create(builder.networkModule, appConfigProvider));
      this.bundlePurchaseServiceProvider = DoubleCheck.provider(AppModule_ProvideBundlePurchaseServiceFactory.create(builder.networkModule, appConfigProvider));
      this.signInServiceProvider = DoubleCheck.provider(AppModule_ProvideGuestAuthApiServiceFactory.create(builder.networkModule));
      // Takes signInServiceProvider from the line above.
      this.guestAuthServiceProvider = DoubleCheck.provider(RepositoryModule_ProvideGuestAuthServiceFactory.create(builder.repositoryModule, signInServiceProvider));
      this.purchaseServiceProvider = DoubleCheck.provider(AppModule_ProvidePurchaseServiceFactory.create(builder.networkModule, appConfigProvider));
      this.iabHelperProvider = DoubleCheck.provider(AppModule_ProvideIabHelperFactory.create(builder.networkModule, appConfigProvider));
      this.contentServiceProvider = DoubleCheck.provider(AppModule_ProvideTribeCmsServiceFactory.create(builder.networkModule, appConfigProvider));
      this.programParserProvider = DoubleCheck.provider(RepositoryModule_ProvideProgramParserFactory.create(builder.repositoryModule));
      this.playListRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvidePlayListRepositoryFactory.create(builder.repositoryModule));
      this.channelRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideChannelRepositoryFactory.create(builder.repositoryModule));
      // Takes four earlier providers; only HomeComponentImpl reads this one.
      this.thePlatformRepository2Provider = DoubleCheck.provider(RepositoryModule_ProvideThePlatformRepository2Factory.create(builder.repositoryModule, feedServiceProvider, productFeedServiceProvider, appConfigProvider, languageProviderProvider));
      this.userListRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideUserListRepositoryFactory.create(builder.repositoryModule));
      this.programRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideProgramRepositoryFactory.create(builder.repositoryModule));
      this.menuProgramRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideMenuProgramRepositoryFactory.create(builder.repositoryModule));
      this.profileRepository2Provider = DoubleCheck.provider(RepositoryModule_ProvideProfileRepository2Factory.create(builder.repositoryModule));
      this.cmsServiceProvider = DoubleCheck.provider(AppModule_ProvideCmsServiceFactory.create(builder.networkModule));
  }

  /**
   * Overloads are picked by the argument's static type. A ShowDetailPageActivity passed as a
   * BaseActivity lands here and receives only the base members, not the navigation or detail-page
   * ones.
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

  @Override
  public void inject(NetworkServices services) {
    injectNetworkServices(services);
  }

  @Override
  public void inject(SettingsFragment fragment) {
    injectSettingsFragment(fragment);
  }

  @Override
  public void inject(CatalogErrorFragment fragment) {
    injectCatalogErrorFragment(fragment);
  }

  @Override
  public void inject(FeedRepository repository) {
    injectFeedRepository(repository);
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
  public void inject(AccountRepository repository) {
    injectAccountRepository(repository);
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
  public void inject(AuthRepository repository) {
    injectAuthRepository(repository);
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

  @Override
  public void injectDependencies(DeepLinkHandler handler) {
    injectDeepLinkHandler(handler);
  }

  @Override
  public void inject(WatchListRepository repository) {
    injectWatchListRepository(repository);
  }

  @Override
  public void inject(UserPlaylistRepository repository) {
    injectUserPlaylistRepository(repository);
  }

  @Override
  public void inject(ErrorFragment fragment) {
    injectErrorFragment(fragment);
  }

  /**
   * Each call returns a new subcomponent bound to the given module. It reads this component's
   * providers, so its presenters share the parent's singletons.
   */
  @Override
  public HomeComponent plus(HomePresenterModule module) {
    return new HomeComponentImpl(module);
  }

  @Override
  public FreeVideoComponent plus(FreeVideoPresenterModule module) {
    return new FreeVideoComponentImpl(module);
  }

  /**
   * Most members are wrapped with DoubleCheck.lazy, so the service is built on the first get()
   * rather than during injection. The underlying provider is memoised, so all holders still see
   * one instance.
   */
  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivity_MembersInjector.injectFeedService(instance, DoubleCheck.lazy(feedServiceProvider));
    BaseActivity_MembersInjector.injectProductFeedService(instance, DoubleCheck.lazy(productFeedServiceProvider));
    BaseActivity_MembersInjector.injectUserListService(instance, DoubleCheck.lazy(userListServiceProvider));
    BaseActivity_MembersInjector.injectUserListItemService(instance, DoubleCheck.lazy(userListItemServiceProvider));
    BaseActivity_MembersInjector.injectLocalizedStringProvider(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    BaseActivity_MembersInjector.injectAppStateRepository(instance, DoubleCheck.lazy(appStateRepositoryProvider));
    BaseActivity_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    // Context is resolved eagerly, so it is created during injection if it does not exist yet.
    BaseActivity_MembersInjector.injectContext(instance, contextProvider.get());
    return instance;
  }

  /**
   * Base-class members are set first, then the navigation members, following the class hierarchy.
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
    // The subclass has its own Context field as well; both calls return the same memoised Context.
    BaseNavigationActivity_MembersInjector.injectContext(instance, contextProvider.get());
    BaseNavigationActivity_MembersInjector.injectFeedQueryService(instance, DoubleCheck.lazy(feedQueryServiceProvider));
    BaseNavigationActivity_MembersInjector.injectTribeAuthService(instance, DoubleCheck.lazy(tribeAuthServiceProvider));
    BaseNavigationActivity_MembersInjector.injectYouTubeRepositoryApi(instance, DoubleCheck.lazy(youTubeRepositoryApiProvider));
    return instance;
  }

  private BaseFragment injectBaseFragment(BaseFragment instance) {
    BaseFragment_MembersInjector.injectContext(instance, contextProvider.get());
    BaseFragment_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    return instance;
  }

  /**
   * feedService and userListItemService are passed as instances rather than lazily. Injection
   * itself therefore creates them and, through their factories, the event bus.
   */
  private ProgramsListingFragment injectProgramsListingFragment(ProgramsListingFragment instance) {
    BaseFragment_MembersInjector.injectContext(instance, contextProvider.get());
    BaseFragment_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    ProgramsListingFragment_MembersInjector.injectFeedService(instance, feedServiceProvider.get());
    ProgramsListingFragment_MembersInjector.injectUserListItemService(instance, userListItemServiceProvider.get());
    ProgramsListingFragment_MembersInjector.injectLocalizedStringProvider(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    return instance;
  }

  private SearchFragment injectSearchFragment(SearchFragment instance) {
    BaseFragment_MembersInjector.injectContext(instance, contextProvider.get());
    BaseFragment_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    SearchFragment_MembersInjector.injectLocalizedStringProvider(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    return instance;
  }

  /**
   * Every member is lazy, so injecting creates no services.
   */
  private NetworkServices injectNetworkServices(NetworkServices instance) {
    NetworkServices_MembersInjector.injectFeedService(instance, DoubleCheck.lazy(feedServiceProvider));
    NetworkServices_MembersInjector.injectProductFeedService(instance, DoubleCheck.lazy(productFeedServiceProvider));
    NetworkServices_MembersInjector.injectFeedQueryService(instance, DoubleCheck.lazy(feedQueryServiceProvider));
    NetworkServices_MembersInjector.injectLocalizedStringProvider(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    NetworkServices_MembersInjector.injectTribeAuthService(instance, DoubleCheck.lazy(tribeAuthServiceProvider));
    NetworkServices_MembersInjector.injectUserListService(instance, DoubleCheck.lazy(userListServiceProvider));
    NetworkServices_MembersInjector.injectUserListItemService(instance, DoubleCheck.lazy(userListItemServiceProvider));
    return instance;
  }

  private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
    BaseFragment_MembersInjector.injectContext(instance, contextProvider.get());
    BaseFragment_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    SettingsFragment_MembersInjector.injectLocalizedStringProvider(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    SettingsFragment_MembersInjector.injectSchedulerProvider(instance, schedulerProviderProvider.get());
    return instance;
  }

  private CatalogErrorFragment injectCatalogErrorFragment(CatalogErrorFragment instance) {
    BaseFragment_MembersInjector.injectContext(instance, contextProvider.get());
    BaseFragment_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    CatalogErrorFragment_MembersInjector.injectLocalizedStringProvider(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    return instance;
  }

  /**
   * All five dependencies are resolved eagerly. The first injection builds the feed services, the
   * language provider and the event bus if they do not exist yet.
   */
  private FeedRepository injectFeedRepository(FeedRepository instance) {
    FeedRepository_MembersInjector.injectLanguageProvider(instance, languageProviderProvider.get());
    FeedRepository_MembersInjector.injectFeedService(instance, feedServiceProvider.get());
    FeedRepository_MembersInjector.injectProductFeedService(instance, productFeedServiceProvider.get());
    FeedRepository_MembersInjector.injectFeedQueryService(instance, feedQueryServiceProvider.get());
    FeedRepository_MembersInjector.injectAppEventBus(instance, appConfigProvider.get());
    return instance;
  }

  private AppLinkRepository injectAppLinkRepository(AppLinkRepository instance) {
    AppLinkRepository_MembersInjector.injectAppLinkConvertService(instance, DoubleCheck.lazy(appLinkConvertServiceProvider));
    return instance;
  }

  /**
   * logRepositoryProvider goes to both the BaseFragment and the TribePlayerFragment injectors;
   * both resolve to the same memoised repository.
   */
  private TribePlayerFragment injectTribePlayerFragment(TribePlayerFragment instance) {
    BaseFragment_MembersInjector.injectContext(instance, contextProvider.get());
    BaseFragment_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    TribePlayerFragment_MembersInjector.injectLocalizedStringProvider(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    TribePlayerFragment_MembersInjector.injectPlayerService(instance, DoubleCheck.lazy(queryServiceProvider));
    TribePlayerFragment_MembersInjector.injectUserListItemService(instance, DoubleCheck.lazy(userListItemServiceProvider));
    TribePlayerFragment_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    TribePlayerFragment_MembersInjector.injectSchedulerProvider(instance, schedulerProviderProvider.get());
    return instance;
  }

  /**
   * Only Context and the event bus are eager; the ten services after them are built on first use.
   */
  private AccountRepository injectAccountRepository(AccountRepository instance) {
    AccountRepository_MembersInjector.injectContext(instance, contextProvider.get());
    AccountRepository_MembersInjector.injectAppEventBus(instance, appConfigProvider.get());
    AccountRepository_MembersInjector.injectTribeAuthService(instance, DoubleCheck.lazy(tribeAuthServiceProvider));
    AccountRepository_MembersInjector.injectUserListItemService(instance, DoubleCheck.lazy(userListItemServiceProvider));
    AccountRepository_MembersInjector.injectUserListService(instance, DoubleCheck.lazy(userListServiceProvider));
    AccountRepository_MembersInjector.injectQueryService(instance, DoubleCheck.lazy(ssoServiceProvider));
    AccountRepository_MembersInjector.injectSsoAccountService(instance, DoubleCheck.lazy(adminServiceProvider));
    AccountRepository_MembersInjector.injectCouponService(instance, DoubleCheck.lazy(couponServiceProvider));
    AccountRepository_MembersInjector.injectLocalizedStringProvider(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    AccountRepository_MembersInjector.injectBundlePurchaseService(instance, DoubleCheck.lazy(bundlePurchaseServiceProvider));
    AccountRepository_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    AccountRepository_MembersInjector.injectGuestAuthService(instance, DoubleCheck.lazy(guestAuthServiceProvider));
    return instance;
  }

  private GtmManager injectGtmManager(GtmManager instance) {
    GtmManager_MembersInjector.injectContext(instance, contextProvider.get());
    return instance;
  }

  /**
   * Repeats the base and navigation member sets and then adds the detail-page members. A change to
   * the base or navigation members must be repeated here and in the other activity injectors.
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
    ShowDetailPageActivity_MembersInjector.injectUserListItemService(instance, DoubleCheck.lazy(userListItemServiceProvider));
    ShowDetailPageActivity_MembersInjector.injectYouTubeRepositoryApi(instance, DoubleCheck.lazy(youTubeRepositoryApiProvider));
    ShowDetailPageActivity_MembersInjector.injectSchedulerProvider(instance, schedulerProviderProvider.get());
    return instance;
  }

  private SsoOnboardingManager injectSsoOnboardingManager(SsoOnboardingManager instance) {
    SsoOnboardingManager_MembersInjector.injectContext(instance, contextProvider.get());
    SsoOnboardingManager_MembersInjector.injectTribeAuthService(instance, DoubleCheck.lazy(tribeAuthServiceProvider));
    SsoOnboardingManager_MembersInjector.injectQueryService(instance, DoubleCheck.lazy(ssoServiceProvider));
    SsoOnboardingManager_MembersInjector.injectSsoAccountService(instance, DoubleCheck.lazy(adminServiceProvider));
    SsoOnboardingManager_MembersInjector.injectUserListService(instance, DoubleCheck.lazy(userListServiceProvider));
    SsoOnboardingManager_MembersInjector.injectUserListItemService(instance, DoubleCheck.lazy(userListItemServiceProvider));
    SsoOnboardingManager_MembersInjector.injectGuestAuthService(instance, DoubleCheck.lazy(guestAuthServiceProvider));
    SsoOnboardingManager_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    return instance;
  }

  private AuthRepository injectAuthRepository(AuthRepository instance) {
    AuthRepository_MembersInjector.injectTribeAuthService(instance, DoubleCheck.lazy(tribeAuthServiceProvider));
    AuthRepository_MembersInjector.injectContext(instance, contextProvider.get());
    AuthRepository_MembersInjector.injectAppEventBus(instance, appConfigProvider.get());
    return instance;
  }

  private ProfileRepository injectProfileRepository(ProfileRepository instance) {
    ProfileRepository_MembersInjector.injectTribeAuthService(instance, DoubleCheck.lazy(tribeAuthServiceProvider));
    return instance;
  }

  private SeeAllSearchResults injectSeeAllSearchResults(SeeAllSearchResults instance) {
    SeeAllSearchResults_MembersInjector.injectLocalizedStringProvider(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    return instance;
  }

  private SearchResultsAdapter injectSearchResultsAdapter(SearchResultsAdapter instance) {
    SearchResultsAdapter_MembersInjector.injectFeedService(instance, feedServiceProvider.get());
    SearchResultsAdapter_MembersInjector.injectUserListItemService(instance, userListItemServiceProvider.get());
    SearchResultsAdapter_MembersInjector.injectContext(instance, contextProvider.get());
    return instance;
  }

  private LandingSearchFragment injectLandingSearchFragment(LandingSearchFragment instance) {
    BaseFragment_MembersInjector.injectContext(instance, contextProvider.get());
    BaseFragment_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    LandingSearchFragment_MembersInjector.injectLocalizedStringProvider(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    return instance;
  }

  private AwaitingEmailFragment injectAwaitingEmailFragment(AwaitingEmailFragment instance) {
    AwaitingEmailFragment_MembersInjector.injectUserListItemService(instance, DoubleCheck.lazy(userListItemServiceProvider));
    return instance;
  }

  /**
   * Base members as in injectBaseActivity, then the one PlayerActivity member; no navigation
   * members are set.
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
    PlayerActivity_MembersInjector.injectFeedQueryService(instance, DoubleCheck.lazy(feedQueryServiceProvider));
    return instance;
  }

  private CastManager injectCastManager(CastManager instance) {
    CastManager_MembersInjector.injectUserListItemService(instance, DoubleCheck.lazy(userListItemServiceProvider));
    return instance;
  }

  private IabService injectIabService(IabService instance) {
    IabService_MembersInjector.injectPurchaseService(instance, DoubleCheck.lazy(purchaseServiceProvider));
    return instance;
  }

  private IabManager injectIabManager(IabManager instance) {
    IabManager_MembersInjector.injectIabHelper(instance, DoubleCheck.lazy(iabHelperProvider));
    IabManager_MembersInjector.injectContext(instance, contextProvider.get());
    return instance;
  }

  private CmsService injectCmsService(CmsService instance) {
    CmsService_MembersInjector.injectTribeCmsService(instance, DoubleCheck.lazy(contentServiceProvider));
    CmsService_MembersInjector.injectContext(instance, contextProvider.get());
    CmsService_MembersInjector.injectLocalizedStringProvider(instance, DoubleCheck.lazy(localizedStringProviderProvider));
    return instance;
  }

  /**
   * The member named MTribeTelkomselMWClent receives the BundlePurchaseService singleton, resolved
   * now rather than lazily.
   */
  private TelkomselManager injectTelkomselManager(TelkomselManager instance) {
    TelkomselManager_MembersInjector.injectMContext(instance, contextProvider.get());
    TelkomselManager_MembersInjector.injectMTribeTelkomselMWClent(instance, bundlePurchaseServiceProvider.get());
    return instance;
  }

  /**
   * All five members are eager, so injection builds the YouTube repository and its three
   * dependencies immediately.
   */
  private DeepLinkHandler injectDeepLinkHandler(DeepLinkHandler instance) {
    DeepLinkHandler_MembersInjector.injectYouTubeRepositoryApi(instance, youTubeRepositoryApiProvider.get());
    DeepLinkHandler_MembersInjector.injectProgramParser(instance, programParserProvider.get());
    DeepLinkHandler_MembersInjector.injectPlayListRepository(instance, playListRepositoryProvider.get());
    DeepLinkHandler_MembersInjector.injectChannelRepository(instance, channelRepositoryProvider.get());
    DeepLinkHandler_MembersInjector.injectSchedulerProvider(instance, schedulerProviderProvider.get());
    return instance;
  }

  private WatchListRepository injectWatchListRepository(WatchListRepository instance) {
    WatchListMembersInjector.injectUserListService(instance, userListServiceProvider.get());
    WatchListMembersInjector.injectUserListItemService(instance, userListItemServiceProvider.get());
    return instance;
  }

  private UserPlaylistRepository injectUserPlaylistRepository(UserPlaylistRepository instance) {
    PlaylistRepositoryInjector.injectUserListService(instance, userListServiceProvider.get());
    PlaylistRepositoryInjector.injectUserListItemService(instance, userListItemServiceProvider.get());
    return instance;
  }

  private ErrorFragment injectErrorFragment(ErrorFragment instance) {
    ErrorFragment_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
    return instance;
  }

  @Override
  public void inject(AccountFragment fragment) {}

  @Override
  public void inject(ResendSmsOtpFragment fragment) {}

  @Override
  public void inject(GenreSearchFragment fragment) {}

  /**
   * A non-static inner class, so it can read the enclosing component's provider fields and share
   * its singletons.
   */
  private final class FreeVideoComponentImpl implements FreeVideoComponent {
    private final FreeVideoPresenterModule freeVideoPresenterModule;

    private FreeVideoComponentImpl(FreeVideoPresenterModule module) {
      // A null module fails here with NullPointerException, not later at presenter creation.
      freeVideoPresenterModule = Preconditions.checkNotNull(module);
    }

    /**
     * Not memoised: every call builds a new presenter around the module, the shared YouTube
     * repository and the scheduler.
     */
    private FreeVideoPresenter getFreeVideoPresenter() {
      return FreeVideoPresenterFactory.provideFreeVideoPresenter(freeVideoPresenterModule, youTubeRepositoryApiProvider.get(),
          schedulerProviderProvider.get());
    }

    @Override
    public void inject(FreeVideoFragment fragment) {
      injectFreeVideoFragment(fragment);
    }

    private FreeVideoFragment injectFreeVideoFragment(FreeVideoFragment instance) {
      BaseFragment_MembersInjector.injectContext(instance, contextProvider.get());
      BaseFragment_MembersInjector.injectLogRepository(instance, DoubleCheck.lazy(logRepositoryProvider));
      FreeVideoFragment_MembersInjector.injectSchedulerProvider(instance, schedulerProviderProvider.get());
      // Each injection installs a new presenter, while the scheduler and repository stay shared.
      FreeVideoFragment_MembersInjector.injectPresenter(instance, getFreeVideoPresenter());
      return instance;
    }
  }

  private final class HomeComponentImpl implements HomeComponent {
    private final HomePresenterModule homePresenterModule;

    private HomeComponentImpl(HomePresenterModule module) {
      homePresenterModule = Preconditions.checkNotNull(module);
    }

    /**
     * Builds a new presenter on each call from the module plus twelve singletons of the parent
     * component. The first call also creates any of those repositories that do not exist yet.
     */
    private HomePresenter getHomePresenter() {
      return HomePresenterFactory.provideHomePresenter(homePresenterModule, thePlatformRepository2Provider.get(), appConfigProvider.get(),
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
      // HomeFragment has its own Context member besides the BaseFragment one; both receive the
      // same instance.
      HomeFragmentMembersInjector.injectContext(instance, contextProvider.get());
      HomeFragmentMembersInjector.injectSchedulerProvider(instance, schedulerProviderProvider.get());
      HomeFragmentMembersInjector.injectPresenter(instance, getHomePresenter());
      HomeFragmentMembersInjector.injectCmsService(instance, cmsServiceProvider.get());
      return instance;
    }
  }

  /**
   * Collects the modules needed to build an {@link AppComponentImpl}.
   */
  public static final class AppComponentBuilder {
    /**
     * Required; build() throws if it was never set.
     */
    private AppModule appModule;

    /**
     * No setter exists, so build() always fills this with a new RepositoryModule.
     */
    private RepositoryModule repositoryModule;

    private AppComponentBuilder() {
    }

    /**
     * Creates the component from the collected modules.
     *
     * @throws IllegalStateException if the {@link AppModule} is not set.
     * @return The {@link ApplicationComponent} ready to be used.
     */
    public ApplicationComponent build() {
      // Checked when the component is built rather than when a provider first runs, so a missing
      // module fails at once, with the module's class name in the message.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      // Falls back to a default instance; AppModule has no such fallback.
      if (repositoryModule == null) {
        this.repositoryModule = new RepositoryModule();
      }
      // The builder is passed whole, and initialize reads both module fields from it. Calling
      // build() again gives a second component with separate singletons over the same modules.
      return new AppComponentImpl(this);
    }

    public AppComponentBuilder appModule(AppModule appModule) {
      // Null is rejected here with NullPointerException, so build()'s check only catches a setter
      // that was never called.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
