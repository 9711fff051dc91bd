/*
 * Turns the twelve home dependencies into a presenter: providePresenter passes every argument
 * unchanged and in the same order to the HomeBandPresenter constructor and returns it as the
 * HomePresenter interface. It keeps no state, so each call builds a separate presenter.
 */
package tv.accedo.astro.home;

import tv.accedo.astro.common.scheduler.SchedulerProvider;
import tv.accedo.astro.repository.ChannelRepository;
import tv.accedo.astro.repository.MenuProgramRepository;
import tv.accedo.astro.repository.PlayListRepository;
import tv.accedo.astro.repository.ProfileRepository2;
import tv.accedo.astro.repository.ProgramParser;
import tv.accedo.astro.repository.ProgramRepository;
import tv.accedo.astro.repository.AppStateRepository;
import tv.accedo.astro.repository.UserListRepository;
import tv.accedo.astro.repository.ThePlatformRepository2;
import tv.accedo.astro.repository.YouTubeRepositoryApi;
import tv.accedo.astro.service.config.AppConfig;

public  class HomePresenterModule {

    /**
     * Package-private, so callers outside this package reach it only through HomePresenterFactory.
     * Each parameter has a distinct type, so a reordered argument in the factory or the
     * constructor call fails to compile rather than silently swapping values.
     */
    HomePresenter providePresenter(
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
        return new HomeBandPresenter(
                repository,
                service,
                dataSource,
                configuration,
                cache,
                session,
                userRepository,
                bandRepository,
                historyRepository,
                subscriptionsRepository,
                retrofit,
                eventBus
        );
    }
}
