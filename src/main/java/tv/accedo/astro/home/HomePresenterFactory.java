/*
 * Builds a home presenter for dependency injection by resolving twelve providers and handing the
 * results, in a fixed order, to HomePresenterModule.providePresenter. get() is the entry point the
 * injection framework calls, and it simply delegates to createPresenter. proxyProvidePresenter
 * does the same work for callers that already hold resolved instances. Both paths reject a null
 * result with Dagger's Preconditions.checkNotNull, so a module that returns null fails at once
 * with a NullPointerException carrying the given message.
 */
package tv.accedo.astro.home;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import tv.accedo.astro.common.scheduler.SchedulerProvider;
import tv.accedo.astro.repository.AppStateRepository;
import tv.accedo.astro.repository.ChannelRepository;
import tv.accedo.astro.repository.MenuProgramRepository;
import tv.accedo.astro.repository.PlayListRepository;
import tv.accedo.astro.repository.ProfileRepository2;
import tv.accedo.astro.repository.ProgramParser;
import tv.accedo.astro.repository.ProgramRepository;
import tv.accedo.astro.repository.ThePlatformRepository2;
import tv.accedo.astro.repository.UserListRepository;
import tv.accedo.astro.repository.YouTubeRepositoryApi;
import tv.accedo.astro.service.config.AppConfig;

public final class HomePresenterFactory implements Factory<HomePresenter> {
  @Override
  public HomePresenter get() {
    return createPresenter();
  }

  /**
   * Module that actually constructs the presenter; the factory only gathers its arguments.
   */
  private HomePresenterModule presenterModule;

  /**
   * Each provider field feeds the providePresenter parameter of the same type, so match fields to
   * parameters by type rather than by field name.
   */
  private Provider<ThePlatformRepository2> repositoryProvider;

  private Provider<AppConfig> serviceProvider;

  private Provider<ProgramParser> dataSourceProvider;

  private Provider<ChannelRepository> configProvider;

  private Provider<PlayListRepository> cacheProvider;

  private Provider<UserListRepository> sessionProvider;

  private Provider<ProgramRepository> userProvider;

  private Provider<MenuProgramRepository> bannerProvider;

  private Provider<ProfileRepository2> historyProvider;

  private Provider<AppStateRepository> tierProvider;

  private Provider<YouTubeRepositoryApi> profileProvider;

  private Provider<SchedulerProvider> eventBusProvider;

  /**
   * Only stores its arguments; no provider is queried until createPresenter runs, so dependency
   * lookups happen per request rather than at construction.
   */
  public HomePresenterFactory(
      HomePresenterModule presenterModule,
      Provider<ThePlatformRepository2> repositoryProvider,
      Provider<AppConfig> serviceProvider,
      Provider<ProgramParser> dataSourceProvider,
      Provider<ChannelRepository> configProvider,
      Provider<PlayListRepository> cacheProvider,
      Provider<UserListRepository> sessionProvider,
      Provider<ProgramRepository> userProvider,
      Provider<MenuProgramRepository> bannerProvider,
      Provider<ProfileRepository2> historyProvider,
      Provider<AppStateRepository> tierProvider,
      Provider<YouTubeRepositoryApi> profileProvider,
      Provider<SchedulerProvider> eventBusProvider) {
    this.presenterModule = presenterModule;
    this.repositoryProvider = repositoryProvider;
    this.serviceProvider = serviceProvider;
    this.dataSourceProvider = dataSourceProvider;
    this.configProvider = configProvider;
    this.cacheProvider = cacheProvider;
    this.sessionProvider = sessionProvider;
    this.userProvider = userProvider;
    this.bannerProvider = bannerProvider;
    this.historyProvider = historyProvider;
    this.tierProvider = tierProvider;
    this.profileProvider = profileProvider;
    this.eventBusProvider = eventBusProvider;
  }

  /**
   * Calls get() on every provider each time, so each request resolves its dependencies anew; with
   * HomePresenterModule as shown, every call yields a new HomeBandPresenter rather than a shared
   * one. The argument order must line up with providePresenter's parameters.
   */
  public HomePresenter createPresenter() {    return Preconditions.checkNotNull(
        presenterModule.providePresenter(
            repositoryProvider.get(), 
            serviceProvider.get(), 
            dataSourceProvider.get(), 
            configProvider.get(), 
            cacheProvider.get(), 
            sessionProvider.get(), 
            userProvider.get(), 
            bannerProvider.get(), 
            historyProvider.get(), 
            tierProvider.get(), 
            profileProvider.get(), 
            eventBusProvider.get()), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static variant taking already-resolved dependencies, for code that needs the module's result
   * without going through the providers; the same null check applies.
   */
  public static HomePresenter proxyProvidePresenter(
      HomePresenterModule instance, 
      ThePlatformRepository2 repository, 
      AppConfig service, 
      ProgramParser dataSource, 
      ChannelRepository configuration, 
      PlayListRepository cache, 
      UserListRepository session, 
      ProgramRepository userRepository, 
      MenuProgramRepository bandRepository, 
      ProfileRepository2 historyRepository, 
      AppStateRepository subscriptionsRepository, 
      YouTubeRepositoryApi retrofit, 
      SchedulerProvider eventBus) {
    return Preconditions.checkNotNull(
        instance.providePresenter(repository, service, dataSource, configuration, cache, session, userRepository, bandRepository, historyRepository, subscriptionsRepository, retrofit, eventBus),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
