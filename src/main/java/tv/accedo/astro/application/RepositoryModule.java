/*
 * Dagger module that maps each repository interface to a concrete object. Methods with parameters
 * build a new object from services Dagger injects. Methods without parameters return a class's
 * getInstance() result, so those classes decide which instance is shared. The YouTube binding is
 * the only method that chooses its implementation at provide time, from AppConfig.
 */
package tv.accedo.astro.application;

import dagger.Module;
import dagger.Provides;

import tv.accedo.astro.config.LanguageProvider;
import tv.accedo.astro.network.api.FeedService;
import tv.accedo.astro.network.api.LogService;
import tv.accedo.astro.network.api.ProductFeedService;
import tv.accedo.astro.network.api.SignInService;
import tv.accedo.astro.network.api.TribeCmsService;
import tv.accedo.astro.network.api.YouTubeService;
import tv.accedo.astro.repository.AppStateRepository;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.BookmarkRepository;
import tv.accedo.astro.repository.ChannelRepository;
import tv.accedo.astro.repository.ChannelScheduleRepository;
import tv.accedo.astro.repository.GuestAuthRepository;
import tv.accedo.astro.repository.GuestAuthService;
import tv.accedo.astro.repository.LogRepository;
import tv.accedo.astro.repository.LogRepository2;
import tv.accedo.astro.repository.MenuProgramRepository;
import tv.accedo.astro.repository.PageRepository;
import tv.accedo.astro.repository.PlayListRepository;
import tv.accedo.astro.repository.PlaylistRepositoryImpl;
import tv.accedo.astro.repository.ProfileRepository;
import tv.accedo.astro.repository.ProfileRepository2;
import tv.accedo.astro.repository.ProgramParser;
import tv.accedo.astro.repository.ProgramRepository;
import tv.accedo.astro.repository.ThePlatformProgramRepository;
import tv.accedo.astro.repository.ThePlatformRepository;
import tv.accedo.astro.repository.ThePlatformRepository2;
import tv.accedo.astro.repository.UserListRepository;
import tv.accedo.astro.repository.WatchListRepository;
import tv.accedo.astro.repository.YouTubeRepository;
import tv.accedo.astro.repository.YouTubeRepository2;
import tv.accedo.astro.repository.YouTubeRepositoryApi;
import tv.accedo.astro.service.config.AppConfig;

/**
 * Binds each repository interface to its implementation; the singleton repositories are handed
 * out as their own getInstance() objects.
 */
@Module
public class RepositoryModule {

    /**
     * AppStateRepository is bound to the AuthRepository getInstance() object rather than to a
     * class of its own.
     */
    @Provides
    AppStateRepository appStateRepository() {
        return AuthRepository.getInstance();
    }

    /**
     * The interface is LogRepository2 but the implementation is LogRepository. Without a scope,
     * this builds a new one around the injected LogService on each provision.
     */
    @Provides
    LogRepository2 logRepository(LogService logService) {
        return new LogRepository(logService);
    }

    /**
     * GuestAuthService is implemented by GuestAuthRepository, which wraps the injected
     * SignInService.
     */
    @Provides
    GuestAuthService guestAuthService(SignInService signInService) {
        return new GuestAuthRepository(signInService);
    }

    /**
     * ProgramParser is served by ThePlatformRepository's getInstance() result, not by the
     * ThePlatformProgramRepository used for ThePlatformRepository2 below.
     */
    @Provides
    ProgramParser programParser() {
        return ThePlatformRepository.getInstance();
    }

    @Provides
    PlayListRepository playListRepository() {
        return PlaylistRepositoryImpl.getInstance();
    }

    @Provides
    ChannelRepository channelRepository() {
        return ChannelScheduleRepository.getInstance();
    }

    /**
     * This needs all four services. ThePlatformRepository2Provider fetches each one from its own
     * Provider before calling this method.
     */
    @Provides
    ThePlatformRepository2 thePlatformRepository2(FeedService feedService, ProductFeedService productFeedService,
            AppConfig appConfig, LanguageProvider languageProvider) {
        return new ThePlatformProgramRepository(feedService, productFeedService, appConfig, languageProvider);
    }

    @Provides
    UserListRepository userListRepository() {
        return WatchListRepository.getInstance();
    }

    /**
     * ProgramRepository resolves to BookmarkRepository's getInstance() result, and
     * ProgramRepositoryProvider rejects it if that is null.
     */
    @Provides
    ProgramRepository programRepository() {
        return BookmarkRepository.getInstance();
    }

    @Provides
    MenuProgramRepository menuProgramRepository() {
        return PageRepository.getInstance();
    }

    /**
     * Here the interface is ProfileRepository2 and the implementation is ProfileRepository.
     */
    @Provides
    ProfileRepository2 profileRepository() {
        return ProfileRepository.getInstance();
    }

    /**
     * YouTube rails come from the Tribe CMS when the "tribe_cms" custom config is on, otherwise
     * from the YouTube landing service.
     */
    @Provides
    YouTubeRepositoryApi youTubeRepositoryApi(TribeCmsService tribeCmsService, AppConfig appConfig,
            YouTubeService youTubeService) {
        // getCustomConfig() is checked for null before isTribeCms(), so a config with no custom
        // section takes the YouTubeRepository2 branch instead of throwing. Both services are
        // injected even though only one is used.
        if (appConfig.getCustomConfig() != null && appConfig.getCustomConfig().isTribeCms()) {
            return new YouTubeRepository(tribeCmsService, appConfig);
        }
        return new YouTubeRepository2(youTubeService, appConfig);
    }
}
