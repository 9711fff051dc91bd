/*
 * Declares what the app's object graph can fill in. Each inject method takes an object that
 * Android or the app has already built and sets its @Inject fields from the component's bindings.
 * The two plus methods open child components for the home and free-video screens. Java picks an
 * overload by the argument's static type, so a call such as inject(this) inside BaseActivity
 * always lands on the BaseActivity method, whatever the runtime subclass is.
 */
package tv.accedo.astro.application;

import tv.accedo.astro.analytics.gtm.GtmManager;
import tv.accedo.astro.catalogerror.CatalogErrorFragment;
import tv.accedo.astro.chromecast.CastManager;
import tv.accedo.astro.common.adapter.SearchResultsAdapter;
import tv.accedo.astro.common.error.ErrorFragment;
import tv.accedo.astro.common.utils.DeepLinkHandler;
import tv.accedo.astro.detailpage.program.ShowDetailPageActivity;
import tv.accedo.astro.freevideopage.FreeVideoFragmentInjector;
import tv.accedo.astro.freevideopage.FreeVideoModule;
import tv.accedo.astro.home.HomeComponent;
import tv.accedo.astro.home.HomePresenterModule;
import tv.accedo.astro.iab.IabManager;
import tv.accedo.astro.iab.IabService;
import tv.accedo.astro.network.NetworkComponent;
import tv.accedo.astro.onboarding.AccountFragment;
import tv.accedo.astro.onboarding.AwaitingEmailFragment;
import tv.accedo.astro.onboarding.SsoOnboardingManager;
import tv.accedo.astro.player.PlayerActivity;
import tv.accedo.astro.player.TribePlayerFragment;
import tv.accedo.astro.programslisting.ProgramsListingFragment;
import tv.accedo.astro.repository.AppLinkRepository;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.BookmarkRepository;
import tv.accedo.astro.repository.PlaylistRepositoryImpl;
import tv.accedo.astro.repository.ProfileRepository;
import tv.accedo.astro.repository.ThePlatformRepository;
import tv.accedo.astro.repository.WatchListRepository;
import tv.accedo.astro.search.GenreSearchFragment;
import tv.accedo.astro.search.LandingSearchFragment;
import tv.accedo.astro.search.SearchFragment;
import tv.accedo.astro.search.SeeAllSearchResults;
import tv.accedo.astro.service.Telkomsel.TelkomselManager;
import tv.accedo.astro.service.config.CmsService;
import tv.accedo.astro.settings.SettingsFragment;

/**
 * The application's Dagger component, built once by BaseApplication (see {@link AppComponentImpl})
 * and reached through BaseApplication.getAppComponent() / getComponent().
 */
public interface ApplicationComponent {

    void inject(BaseActivity activity);

    void inject(BaseNavigationActivity activity);

    /**
     * Reached from BaseFragment.injectDependencies and sets context and logRepository only, so
     * each fragment listed further down needs its own override to get its own fields.
     */
    void inject(BaseFragment fragment);

    void inject(ProgramsListingFragment fragment);

    void inject(SearchFragment fragment);

    void inject(NetworkComponent component);

    void inject(SettingsFragment fragment);

    void inject(CatalogErrorFragment fragment);

    void inject(ThePlatformRepository repository);

    void inject(AppLinkRepository repository);

    void inject(TribePlayerFragment fragment);

    void inject(AuthRepository repository);

    void inject(GtmManager manager);

    void inject(ShowDetailPageActivity activity);

    void inject(SsoOnboardingManager manager);

    void inject(ProfileRepository repository);

    void inject(SeeAllSearchResults results);

    void inject(SearchResultsAdapter adapter);

    void inject(LandingSearchFragment fragment);

    void inject(AwaitingEmailFragment fragment);

    void inject(PlayerActivity activity);

    void inject(CastManager manager);

    void inject(IabService service);

    void inject(IabManager manager);

    void inject(CmsService service);

    void inject(TelkomselManager manager);

    /**
     * Named differently from the other methods, but does the same member injection for
     * DeepLinkHandler.
     */
    void injectDependencies(DeepLinkHandler handler);

    void inject(WatchListRepository repository);

    void inject(BookmarkRepository repository);

    void inject(PlaylistRepositoryImpl repository);

    void inject(ErrorFragment fragment);

    void inject(AccountFragment fragment);

    void inject(GenreSearchFragment fragment);

    /**
     * Returns a child component that sees every binding of this one plus what the given module
     * adds, and each call builds a new child.
     */
    HomeComponent plus(HomePresenterModule module);

    FreeVideoFragmentInjector plus(FreeVideoModule module);
}
