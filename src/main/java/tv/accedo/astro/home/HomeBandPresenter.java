/*
 * Builds the home screen's bands from the app config's first page and fills them from several
 * repositories, pushing each change to the attached HomeView. initBands must set the band list
 * first: the loaders look their bands up in it by type, loadPrograms reads it without a null
 * check, and loaders set band content or removed flags in place. loadContent runs the loaders one
 * after another, each wrapped as a step Observable that emits when its Callback2 fires. Each
 * loader keeps its requests in its own CompositeSubscription, replaced before reuse. Playlist
 * follow, profile opening and login checks go through loginManager and the view.
 */
package tv.accedo.astro.home;

import android.util.Log;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.application.BasePresenter;
import tv.accedo.astro.channel.ChannelItem;
import tv.accedo.astro.channel.ChannelType;
import tv.accedo.astro.common.model.appgrid.Band;
import tv.accedo.astro.common.model.appgrid.GenreSearch;
import tv.accedo.astro.common.model.appgrid.GenreSearchResult;
import tv.accedo.astro.common.model.appgrid.Page;
import tv.accedo.astro.common.model.appgrid.SideMenuElement;
import tv.accedo.astro.common.model.appgrid.ThePlatformConfig;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.EntertainmentProgram;
import tv.accedo.astro.common.model.programs.Product;
import tv.accedo.astro.common.model.programs.ChannelListing;
import tv.accedo.astro.common.model.programs.SuperProgram;
import tv.accedo.astro.common.model.programs.youtube.YouTubeBand;
import tv.accedo.astro.common.model.programs.youtube.YouTubeItem;
import tv.accedo.astro.common.utils.ReactiveUtils;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.scheduler.SchedulerProvider;
import tv.accedo.astro.repository.MenuProgramRepository;
import tv.accedo.astro.repository.PlayListRepository;
import tv.accedo.astro.repository.ProfileRepository2;
import tv.accedo.astro.repository.ProgramParser;
import tv.accedo.astro.repository.YouTubeRepositoryApi;
import tv.accedo.astro.repository.ContentListRepository;
import tv.accedo.astro.repository.AppStateRepository;
import tv.accedo.astro.repository.UserListRepository;
import tv.accedo.astro.repository.ProgramRepository;
import tv.accedo.astro.repository.ChannelRepository;
import tv.accedo.astro.repository.ThePlatformRepository2;
import tv.accedo.astro.service.config.AppConfig;
import hu.accedo.commons.callback.ResponseHandler;

public class HomeBandPresenter extends BasePresenter<HomeView> implements HomePresenter<HomeView> {

    /**
     * The bands shown on the home screen, in page order; loaders change their content and removed
     * flags in place, and updateView sends the whole list each time.
     */
    private List<Band> bands;
    /**
     * Bands for the carousel view, computed by loadCarouselBands from the same first page and
     * shown at once; the loaders never touch this list.
     */
    private List<Band> carouselBands;
    private final ThePlatformRepository2 feedRepository;
    /**
     * Programs and products from the carousel band's feeds, rebuilt by each loadCarousel and shown
     * through showTabs.
     */
    private List<Object> carouselItems;
    private final AppConfig appConfig;
    private final MenuProgramRepository menuRepository;
    private final UserListRepository watchlistRepository;
    private final ProgramRepository recentlyWatchedRepository;
    private final ProfileRepository2 profileRepository;
    private final PlayListRepository playlistRepository;
    private final ProgramParser programParser;
    private final ChannelRepository channelRepository;
    private final AppStateRepository loginManager;
    private final YouTubeRepositoryApi youtubeRepository;

    /**
     * One subscription group per loader, so a loader's reset cancels only its own earlier
     * requests; resetSubscription holds the loadContent chain itself.
     */
    private CompositeSubscription programSubscription;
    private CompositeSubscription playlistSubscription;
    private CompositeSubscription channelSubscription;
    private CompositeSubscription popularSearchSubscription;
    private CompositeSubscription userRecordSubscription;
    private CompositeSubscription carouselSubscription;
    private CompositeSubscription youtubeSubscription;
    private CompositeSubscription resetSubscription;

    /**
     * Set when a profile was asked for while logged out; openPendingProfile clears it and opens
     * the profile once.
     */
    private boolean pendingOpen;
    /**
     * Item whose creator profile openProfile shows; set by removePlaylistItem.
     */
    private PlayListItem selectedItem;
    /**
     * Answers counted so far in the current carousel load, shared by its product and entertainment
     * requests and compared with the feed count to find the last answer.
     */
    private int loadedFeedCount = 0;
    private final SchedulerProvider schedulers;

    public HomeBandPresenter(ThePlatformRepository2 feedRepository, AppConfig appConfig, ProgramParser programParser, ChannelRepository channelRepository, PlayListRepository playlistRepository, UserListRepository watchlistRepository
            , ProgramRepository recentlyWatchedRepository, MenuProgramRepository menuRepository, ProfileRepository2 profileRepository, AppStateRepository loginManager, YouTubeRepositoryApi youtubeRepository, SchedulerProvider schedulers) {
        this.feedRepository = feedRepository;
        this.appConfig = appConfig;
        this.programParser = programParser;
        this.channelRepository = channelRepository;
        this.playlistRepository = playlistRepository;
        this.watchlistRepository = watchlistRepository;
        this.recentlyWatchedRepository = recentlyWatchedRepository;
        this.menuRepository = menuRepository;
        this.profileRepository = profileRepository;
        this.loginManager = loginManager;
        this.youtubeRepository = youtubeRepository;
        this.schedulers = schedulers;
    }

    /**
     * Cancels any earlier chain, then runs the steps in a fixed order: carousel, channels,
     * programs, playlists, popular search, products, YouTube and user records. Each flatMap starts
     * its step only when the previous step emits, and starts it again for every further emission.
     * Only the first step starts on the computation scheduler; each later one starts on the thread
     * where the previous step's callback fired. Errors are only printed.
     */
    @Override
    public void loadContent() {
        // A running chain's group is unsubscribed and replaced, so the new chain is added to a
        // live group.
        resetMain();

        resetSubscription.add(Observable.just((Object) null)
                .subscribeOn(schedulers.computation())
                .flatMap(ignored -> carouselStep()).flatMap(ignored -> channelsStep()).flatMap(ignored -> programsStep()).flatMap(ignored -> playlistsStep())
                .flatMap(ignored -> popularSearchStep()).flatMap(ignored -> productsStep()).flatMap(ignored -> youtubeStep()).flatMap(ignored -> userRecordsStep())
                .observeOn(schedulers.mainThread())
                .subscribe(ignored -> {
                    // Runs after the user record step emits: sends the full band list with the
                    // loading flag true, then calls hideContent.
                    updateView(true);
                    if (getView() != null) {
                        getView().hideContent();

                    }
                }, error -> {
                    error.printStackTrace();
                })
        );

    }

    /**
     * Sets bands from the first page's enabled band ids, in page order. With no pages it does
     * nothing and bands keeps its earlier value, which is null before the first call.
     */
    @Override
    public void initBands() {
        List<Page> pageList = appConfig.getPages();
        if (!pageList.isEmpty()) {
            bands = filterBands(appConfig.getBands(), pageList.get(0));
            // The login banner band goes first only for a logged-out user when the custom config
            // enables it; this flag is read from AppConfig.getInstance(), not the injected
            // appConfig.
            if (AppConfig.getInstance().getCustomConfig().isHomeRegisterBanner() && !loginManager.isLoggedIn()) {
                bands.add(0, createLoginBand());
            }
            // Both YouTube flags must be on here; the rails are appended later, when the YouTube
            // band list arrives.
            if(appConfig.getCustomConfig().isYouTubeRailsEnabled() && appConfig.getCustomConfig().isHomeShowYoutubeRails()) {
                loadYouTubeRails(bands);
            }
            updateView(false);
        }
    }

    /**
     * Needs an attached view, since getView() is used without a null check; with no pages it
     * returns and shows nothing.
     */
    @Override
    public void loadCarouselBands() {
        List<Page> pageList = appConfig.getPages();
        if (pageList.isEmpty()) {
            return;
        }
        carouselBands = filterBands(appConfig.getBands(), pageList.get(0));
        getView().showBands(carouselBands);
    }

    /**
     * Used when the item is not followed. With a positive content count it asks the repository to
     * remove the item's id and, on success, shows the item; with zero content it only shows the
     * empty state. Failures are logged.
     */
    private void followPlayList(PlayListItem item) {
        if (item.getContent_count() > 0) {
            playlistRepository.removeFromPlayList(item.getId()).subscribe(aVoid -> {
                if (getView() != null) {
                    getView().showPlayListItem(item);
                }
            }, onError -> {
                Log.e("HomeBandFollowProfile", onError.getMessage());
            });
        } else {
            if (getView() != null) {
                getView().showEmpty();
            }
        }
    }

    /**
     * Used when the item is followed: asks the repository to add the item's id and, on success,
     * updates the item in the view; failures are logged.
     */
    private void unfollowPlayList(PlayListItem item) {
        playlistRepository.addToPlayList(item.getId()).subscribe(aVoid -> {
            if (getView() != null) {
                getView().updatePlayListItem(item);
            }
        }, onError -> {
            Log.e("HomeBandUnFollowProfile", onError.getMessage());
        });
    }


    /**
     * When the user is not logged in, the session is reset, a retry is shown, and the playlist is left
     * unchanged.
     */
    @Override
    public void addToPlaylist(PlayListItem item) {
        if (!loginManager.isLoggedIn()) {
            loginManager.resetSession();
            getView().showRetry();
        } else {
            // A followed item goes to unfollowPlayList, any other to followPlayList.
            if (item.isFollowed()) {
                unfollowPlayList(item);
            } else {
                followPlayList(item);
            }
        }
    }

    /**
     * Remembers the item so its creator's profile can be opened. When logged out, the open is left
     * pending for openPendingProfile, and the session is reset and a retry shown.
     */
    @Override
    public void removePlaylistItem(PlayListItem item) {
        selectedItem = item;
        if (!loginManager.isLoggedIn()) {
            setPending(true);
            loginManager.resetSession();
            getView().showRetry();
        } else {
            openProfile();
        }
    }

    /**
     * Opens the remembered profile at most once per pending request, clearing the flag before
     * opening.
     */
    public void openPendingProfile() {
        if (isPending()) {
            setPending(false);
            openProfile();
        }
    }

    @Override
    public void playItem(PlayListItem item) {
        getView().showPlaylistDetail(item);
    }

    /**
     * Sends a user-action analytics event for the login prompt on the Home screen, then shows the
     * retry view.
     */
    @Override
    public void refresh() {
         GtmEvent.builder().userAction()
                .screenName("Home")
                .eventCategory("Login Prompt")
                .eventAction("Login Prompt")
                .send();
        getView().showRetry();
    }

    /**
     * Returns false only when loginManager is ready and isSubscribed2 is true, after refreshing
     * the token. When ready but not isSubscribed2, it refreshes the token, opens any pending
     * profile and returns true. When not ready it returns true and makes no other call.
     */
    @Override
    public boolean isLoggedIn() {
        if (loginManager.isReady()) {
            loginManager.refreshToken();
            if (loginManager.isSubscribed2()) {
                return false;
            } else {
                openPendingProfile();
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the loader groups and the main chain after the base presenter's own teardown.
        resetSubscriptions();
    }

    protected boolean isPending() {
        return pendingOpen;
    }

    private void setPending(boolean set) {
        pendingOpen = set;
    }

    /**
     * Does nothing without a selected item. A profile already on the item is shown directly;
     * otherwise it is fetched by the creator id, and a null result or a failure is only logged.
     */
    private void openProfile() {
        if (selectedItem == null) {
            return;
        }
        if (selectedItem.getProfile() != null) {
            getView().showProfile(selectedItem.getProfile());
        } else {
            profileRepository.fetchProfile(selectedItem.getCreator_id()).subscribe(profile -> {
                if (profile == null) {
                    Log.e("HomeBandOpenProfile", "null profile");
                    return;
                }
                getView().showProfile(profile);
            }, onError -> {
                Log.e("HomeBandOpenProfile", onError.getMessage());
            });
        }
    }

    /**
     * Keeps the available bands that are enabled and whose id is listed on the page, ordered by
     * the page's id list. For example, page ids [3, 1] with bands 1 (enabled), 2 (enabled) and 3
     * (disabled) give [band 1]. A null band list, page or page id list gives
     * Collections.EMPTY_LIST.
     */
    protected List<Band> filterBands(ArrayList<Band> availableBands, Page pages) {
        if (availableBands != null && pages != null && pages.getBands() != null) {
            ArrayList<Band> result = new ArrayList<>();
            for (int band : pages.getBands()) {
                for (Band available : availableBands) {
                    // An id that matches several enabled bands adds each of them.
                    if (available.getBandId() == band && available.isEnable()) {
                        result.add(available);
                    }
                }
            }
            return result;
        }
        return (List<Band>) Collections.EMPTY_LIST;
    }

    /**
     * Resets every loader group except the YouTube one, which only loadYouTubeBands resets, and
     * then the main chain.
     */
    public void resetSubscriptions() {
        resetPrograms();
        resetPlaylists();
        resetChannels();
        resetPopularSearch();
        resetUserRecords();
        resetCarousel();
        resetMain();
    }

    /**
     * Returns the first band whose type equals the given one ignoring case, or null when bands is
     * null or nothing matches.
     */
    private Band findBand(String bandType) {
        if (bands != null) {
            int bandSize = bands.size();
            Band band;
            for (int i = 0; i < bandSize; i++) {
                band = bands.get(i);
                if (bandType.equalsIgnoreCase(band.getBandType())) {
                    return band;
                }
            }
        }

        return null;
    }

    /**
     * Pushes the current bands, the carousel items and the loading flag to the view; without an
     * attached view it does nothing.
     */
    private void updateView(boolean partial) {
        if (getView() != null) {
            getView().updateBands(bands);
            getView().showTabs(carouselItems);
            getView().setLoading(partial);
        }
    }

    /**
     * Loads each feed named in the carousel band's comma-separated feed id. For example, "f1,f2"
     * gives size 2, and the run is done when loadedFeedCount reaches 2: the answer, empty or failed,
     * that brings it there runs the callback. Feed types other than product and entertainment start
     * no request and count at once. Without a carousel band the callback runs at once.
     */
    private void loadCarousel(final Callback2 callback) {
        final Band band = findBand("carousel");
        if (band == null) {
            if (callback != null) {
                callback.onAction();
            }
            return;
        }
        // Cancels requests from an earlier carousel load before the item list and the counter
        // start over.
        resetCarousel();
        carouselItems = new ArrayList<>();
        // Each comma-separated id is looked up as a feed; size is the number of answers to wait
        // for.
        String[] splitIds = band.getFeedId().split(",");
        int size = splitIds.length;
        loadedFeedCount = 0;
        for (int i = 0; i < size; i++) {
            ThePlatformConfig.Feed feed = appConfig.getThePlatformConfig().getFeedByID(splitIds[i]);
            if ("product".equals(feed.getType())) {
                // Product feeds go through fetchProductFeed, which emits only for the answer that
                // brings the shared count to size.
                carouselSubscription.add(
                        Observable.just(feed)
                                .subscribeOn(schedulers.computation())
                                .flatMap(feed1 -> fetchProductFeed(feed1, size))
                                .observeOn(schedulers.mainThread())
                                .subscribe(ignored -> {
                                    updateView(false);
                                    if (callback != null) {
                                        callback.onAction();
                                    }
                                }, error -> updateView(false))
                );
            } else if ("entertainment".equals(feed.getType())) {
                carouselSubscription.add(
                        Observable.just((Object) null)
                                .subscribeOn(schedulers.computation())
                                .flatMap(ignored -> feedRepository.fetchFeedPrograms(feed, true))
                                .observeOn(schedulers.mainThread())
                                .subscribe(programList -> {
                                    // The count goes up before any check, so empty answers also
                                    // count toward size.
                                    loadedFeedCount++;
                                    if (programList.getEntries() == null || programList.getEntries().isEmpty()) {
                                        if (loadedFeedCount == size && callback != null) {
                                            callback.onAction();
                                        }
                                        return;
                                    }
                                    List programs = programList.getPrograms();
                                    if (programs != null) {
                                        // New programs go to the front, and the whole list is
                                        // filtered again after each answer.
                                        carouselItems.addAll(0, programs);
                                        carouselItems = filterAdhoc(carouselItems);
                                    } else {
                                        return;
                                    }
                                    // Only the answer that completes the count refreshes the view,
                                    // calls hideContent and runs the callback.
                                    if (loadedFeedCount == size) {
                                        updateView(false);
                                        if (getView() != null) {
                                            getView().hideContent();
                                        }
                                        if (callback != null) {
                                            callback.onAction();
                                        }
                                    }
                                }, error -> {
                                    // A failed request also counts, so the last answer can still
                                    // be reached after a failure.
                                    if (++loadedFeedCount == size && callback != null) {
                                        callback.onAction();
                                    }
                                })
                );
            } else if (++loadedFeedCount == size && callback != null) {
                callback.onAction();
            }
        }

    }

    /**
     * Wraps the callback-based product fetch. Each answer raises the shared count, adds its
     * products to carouselItems and filters the list; the Observable emits once, when the count
     * reaches size, and never completes.
     */
    private Observable<Void> fetchProductFeed(ThePlatformConfig.Feed feed, final int size) {
        return Observable.create((Observable.OnSubscribe<Void>) emitter -> {
            feedRepository.fetchFeedProducts(feed, true, data -> {
                loadedFeedCount++;
                carouselItems.addAll(data);
                carouselItems = filterAdhoc(carouselItems);
                if (loadedFeedCount == size) {
                    emitter.onNext(null);
                }
            });
        });
    }

    /**
     * Drops ad hoc entertainment programs that have no listings or whose first listing is null,
     * and keeps every other entry in order. For example, [ad hoc with one listing, ad hoc with
     * none, product] gives [ad hoc with one listing, product]. A null or empty input is returned
     * as it is; otherwise a new list is returned.
     */
    private List<Object> filterAdhoc(List<Object> toFilter) {
        List<Object> filtered = new ArrayList<>();
        if (toFilter == null || toFilter.isEmpty()) {
            return toFilter;
        }
        for (Object entry : toFilter) {
            if (entry instanceof EntertainmentProgram) {
                EntertainmentProgram item = ((EntertainmentProgram) entry);
                if (item.isAdhoc()) {
                    List<ChannelListing> lists = item.getListings();
                    if (lists != null && !lists.isEmpty() && lists.get(0) != null) {
                        filtered.add(entry);
                    }
                    continue;
                }
            }
            filtered.add(entry);
        }
        return filtered;
    }

    /**
     * Builds one result per enabled genre search, stores them on the popular search band, then
     * fetches a result count for each.
     */
    private void loadPopularSearch(final Callback2 callback) {
        final Band band = findBand("popularSearchBand");
        if (band == null) {
            if (callback != null) {
                callback.onAction();
            }
            return;
        }
        List<GenreSearchResult> results = new ArrayList<>();
        List<GenreSearch> searches = appConfig.getGenreSearches();
        if (searches != null) {
            for (GenreSearch genreSearch : searches) {
                if (genreSearch.isEnable()) {
                    GenreSearchResult result = new GenreSearchResult(genreSearch);
                    results.add(result);
                }
            }
        }
        band.setGenreList(results);
        // With no enabled searches the band is marked removed and the step goes on without any
        // request.
        if (results.isEmpty() && bands != null) {
            markRemoved(band);
            updateView(false);
            if (callback != null) {
                callback.onAction();
            }
            return;
        }
        // The band is shown with its genres first, before any count arrives.
        updateView(false);
        resetPopularSearch();

        popularSearchSubscription.add(
                Observable.just(band)
                        .subscribeOn(schedulers.computation())
                        .flatMap(loaded -> loadGenreSearches(band))
                        .observeOn(schedulers.mainThread())
                        .subscribe(ignored -> {

                        }, error -> {

                        }, () -> {
                            // The callback runs only on completion, which loadGenreSearches
                            // signals once every genre has answered.
                            if (callback != null) {
                                callback.onAction();
                            }
                        })
        );

    }

    /**
     * Asks the feed repository for the number of titles matching the genre's query and emits the
     * same item with its count set. A null item fails at once. The item is emitted even when the
     * answer is null or has no totalResults, and the Observable never completes.
     */
    private Observable<GenreSearchResult> searchGenre(GenreSearchResult item) {
        return Observable.create((Observable.OnSubscribe<GenreSearchResult>) emitter -> {
            if (item == null) {
                emitter.onError(new Exception("null genreSearchResult object"));
                return;
            }

            Map<String, String> searchParams = new HashMap<>();
            try {
                searchParams.put("byTags", URLEncoder.encode(item.getGenreSearchObject().getQuery(), "UTF-8"));
                searchParams.put("count", "true");
                searchParams.put("entries", "false");
                // The program type value is already percent-encoded, so it is not passed through
                // URLEncoder.
                searchParams.put("byProgramType", "movie%7Cseries");
                searchParams.put("range", URLEncoder.encode("1-500", "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            feedRepository.fetchJson(null, searchParams, true, data -> {
                if (data != null)
                    if (data.has("totalResults")) {
                        item.setResultCount(data.get("totalResults").getAsInt());
                    }

                emitter.onNext(item);
            });
        });

    }

    /**
     * Runs searchGenre for every genre on the band and emits once per answer. Since searchGenre
     * never completes, the inner subscriber counts answers itself and completes the outer emitter
     * when their number equals the genre list size; with three genres, that happens on the third
     * answer.
     */
    private Observable<Void> loadGenreSearches(Band band) {

        return Observable.create((Observable.OnSubscribe<Void>) emitter -> {
            final List<GenreSearchResult> results = new ArrayList<>();
            Observable.just(band)
                    .subscribeOn(schedulers.computation())
                    .flatMap(loaded ->
                            Observable.from(loaded.getGenreList())).flatMap(result -> searchGenre(result))
                    .subscribe(new Subscriber<GenreSearchResult>() {
                        @Override
                        public void onNext(GenreSearchResult o) {
                            addResult(o);

                        }

                        @Override
                        public void onCompleted() {
                            emitter.onCompleted();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            emitter.onError(throwable);
                        }

                        // Stores the answered result in place of the band's entry with the same
                        // key; any exception during the lookup is ignored.
                        public void addResult(GenreSearchResult result) {
                            results.add(result);
                            try {
                                for (GenreSearchResult searchResult : band.getGenreList()) {
                                    if (searchResult.getKey().equals(result.getKey())) {
                                        band.getGenreList().set(band.getGenreList().indexOf(searchResult), result);
                                        break;
                                    }
                                }
                            } catch (Exception ex) {
                            }

                            // Calls this subscriber's own onCompleted, which forwards completion
                            // to the outer emitter.
                            if (results.size() == band.getGenreList().size()) {
                                onCompleted();
                            }
                            emitter.onNext(null);
                        }
                    });
        });
    }

    /**
     * Loads the popular playlists band. The request size is the content band size from the config:
     * the tablet value on tablets, the phone value otherwise.
     */
    private void loadPopularPlaylists(final Callback2 callback) {
        final Band band = findBand("popularPlaylistBand");
        if (band == null) {
            if (callback != null) {
                callback.onAction();
            }
            return;
        }

        int bandSize = appConfig.getContentBandPhoneSize();
        if (ViewUtils.isTabletApp()) {
            bandSize = appConfig.getContentBandTabletSize();
        }

        final int size = bandSize;
        resetPlaylists();
        playlistSubscription.add(
                Observable.just(band)
                        .subscribeOn(schedulers.computation())
                        .flatMap(ignored -> playlistRepository.fetchPlayList(1, "-follower_count", size))
                        .observeOn(schedulers.mainThread())
                        .subscribe(new Subscriber<List<PlayListItem>>() {

                            @Override
                            public void onCompleted() {
                                if (callback != null) {
                                    callback.onAction();
                                }
                            }

                            // A failed fetch marks the band removed and still runs the callback
                            // through onCompleted, so the chain goes on.
                            @Override
                            public void onError(Throwable throwable) {
                                if (bands != null) {
                                    markRemoved(band);
                                }
                                onCompleted();
                            }

                            @Override
                            public void onNext(List<PlayListItem> items) {
                                handlePlaylists(items);
                            }
                            // A null or empty list marks the band removed; otherwise the band
                            // keeps the playlists. The callback waits for onCompleted.
                            public void handlePlaylists(List<PlayListItem> items) {
                                if (items == null || items.isEmpty()) {
                                    if (bands != null) {
                                        markRemoved(band);
                                    }
                                    return;
                                }

                                band.setPlayLists(items);
                            }
                        })
        );
    }

    /**
     * Loads all channels for the channel band. The fetch in channelSubscription drives the step's
     * callback; the second fetch below also sets the band's channels.
     */
    private void loadChannels(final Callback2 callback) {
        final Band band = findBand("contentBandChannel");
        if (band == null) {
            if (callback != null) {
                callback.onAction();
            }
            return;
        }

        resetChannels();
        channelSubscription.add(
                Observable.just(band)
                        .subscribeOn(schedulers.computation())
                        .flatMap(ignored -> channelRepository.fetchChannels(false,ChannelType.ALL))
                        .observeOn(schedulers.mainThread())
                        .subscribe(new Subscriber<List<ChannelItem>>() {
                            
                            @Override
                            public void onNext(List<ChannelItem> items) {
                                handleChannels(items);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                if (bands != null) {
                                    markRemoved(band);
                                }
                                if (callback != null) {
                                    callback.onAction();
                                }
                            }

                            @Override
                            public void onCompleted() {
                            }

                            // Compares the new list with the band's current one before replacing
                            // it. The view refresh and the callback run only when the list differs
                            // or is empty; onCompleted does nothing.
                            public void handleChannels(List<ChannelItem> items) {
                                boolean update = false;
                                if(band != null && !items.equals(band.getChannelsList())) {
                                    update = true;
                                }
                                band.setChannelsList(items);
                                if (items.isEmpty() && bands != null) {
                                    markRemoved(band);
                                    update = true;
                                }
                                if (update && callback != null) {
                                    updateView(false);
                                    callback.onAction();
                                }
                            }
                        })
        );
        // This fetch is not added to channelSubscription, so resetChannels does not cancel it. It
        // sets the band's channels and marks the band removed when the list is empty; its errors
        // are ignored.
        channelRepository.fetchChannels(false,ChannelType.ALL).subscribe(channelItems -> {
            band.setChannelsList(channelItems);
            if (channelItems.isEmpty()) {
                markRemoved(band);
            }
        }, error -> {
        });
    }

    /**
     * Fetches the program rail of every content band with an entertainment feed. bands must
     * already be set, since its size is read without a null check.
     */
    private void loadPrograms(final Callback2 callback) {
        final List<Band> fetchingBands = new ArrayList<>();
        int bandSize = bands.size();
        Band band;
        for (int i = 0; i < bandSize; i++) {
            band = bands.get(i);
            if ("contentBand".equalsIgnoreCase(band.getBandType()) && "entertainment".equals(band.getFeedType())) {
                fetchingBands.add(band);
            }
        }
        resetPrograms();
        final List<SuperProgram> programs = new ArrayList<>();
        programSubscription.add(
                // the whole list is emitted as one item, not band by band
                Observable.just((Object) fetchingBands)
                        .subscribeOn(schedulers.computation())
                        .flatMap(bands1 -> loadSuperPrograms((List<Band>) bands1))
                        .observeOn(schedulers.mainThread())
                        .subscribe(new Subscriber<SuperProgram>() {

                            @Override
                            public void onNext(SuperProgram item) {
                                handleProgram(item);
                            }

                            @Override
                            public void onCompleted() {
                                if (callback != null) {
                                    callback.onAction();
                                }
                            }

                            // Errors, including the one loadSuperPrograms raises when no band
                            // qualifies, still run the callback through onCompleted.
                            @Override
                            public void onError(Throwable throwable) {
                                onCompleted();
                            }

                            // Counts each emitted program, null ones included. Every eighth one
                            // refreshes the view with the loading flag set, and the one that
                            // matches the number of fetched bands completes the step. For example,
                            // with 10 bands the view refreshes after 8 and the callback runs after
                            // 10.
                            public void handleProgram(SuperProgram superProgram) {
                                programs.add(superProgram);
                                if (programs.size() % 8 == 0) {
                                    updateView(true);
                                }
                                if (programs.size() == fetchingBands.size()) {
                                    onCompleted();
                                }
                            }
                        })
        );
    }

    /**
     * Emits one parsed SuperProgram per band, or null when the feed answer is null, and never
     * completes, so the caller counts emissions. An empty band list is an error.
     */
    private Observable<SuperProgram> loadSuperPrograms(List<Band> bands) {
        return Observable.create((Observable.OnSubscribe<SuperProgram>) emitter -> {
            if (bands.isEmpty()) {
                emitter.onError(new Exception("fetchingBands = 0"));
                return;
            }
            Observable.from(bands).subscribe(band -> {
                // The band's feed id is looked up directly in the feeds map.
                ThePlatformConfig.Feed feed = (ThePlatformConfig.Feed) appConfig.getThePlatformConfig().getFeeds().get(band.getFeedId());
                feedRepository.fetchFeedJson(feed, true, new ResponseHandler<JsonObject>() {
                    @Override
                    public void execute(JsonObject data) {
                        handleJson(data);
                    }

                    public void handleJson(JsonObject data) {
                        Observable.just(data)
                                .subscribeOn(schedulers.computation())
                                .flatMap(jsonObject -> {
                                    if (jsonObject == null) {
                                        return Observable.just((SuperProgram) null);
                                    }
                                    SuperProgram superProgram = programParser.parseSuperProgram(jsonObject);
                                    // Entries are parsed only when the parsed entry count is
                                    // positive.
                                    if (superProgram.getEntryCount() > 0) {
                                        superProgram.setEntries(programParser.parsePrograms(jsonObject.getAsJsonArray("entries")));
                                    }
                                    return Observable.just(superProgram);
                                }).subscribe(superProgram -> {
                            // A band with no program list or an empty one is flagged removed
                            // directly on the band, not through markRemoved.
                            if (superProgram == null || superProgram.getPrograms() == null) {
                                band.setRemoved(true);
                            } else {
                                band.setProgramList(superProgram.getPrograms());
                                if (superProgram.getPrograms().isEmpty()) {
                                    band.setRemoved(true);
                                }
                            }
                            emitter.onNext(superProgram);
                        });

                    }
                });
            });
        });

    }

    /**
     * Band id 1001 loads from the watchlist repository with the WATCHLIST page, 1002 from the
     * recently watched repository with the RECENTLY_WATCHED page; any other id runs the callback
     * and loads nothing.
     */
    private void loadUserRecords(final Callback2 callback) {
        final Band userRecordBand = findBand("userRecordBand");
        if (userRecordBand == null) {
            if (callback != null) {
                callback.onAction();
            }
            return;
        }
        resetUserRecords();
        switch (userRecordBand.getBandId()) {
            case 1001: {
                loadRecordRail(userRecordBand, watchlistRepository, SideMenuElement.MenuPage.WATCHLIST, callback);
            }
            break;
            case 1002: {
                loadRecordRail(userRecordBand, recentlyWatchedRepository, SideMenuElement.MenuPage.RECENTLY_WATCHED, callback);
            }
            break;
            default:
                if (callback != null) {
                    callback.onAction();
                }
                break;
        }
    }

    /**
     * Fills a user record band and keeps it in step with its content list. Programs are fetched
     * only when menuRepository reports it is not available; an empty fetched list, a failed fetch
     * or an available repository marks the band removed. A null fetched list is stored on the band
     * as it is.
     */
    private void loadRecordRail(Band band, final ContentListRepository contentList, SideMenuElement.MenuPage menuPage, final Callback2 callback) {
        if (!menuRepository.isAvailable()) {
            userRecordSubscription.add(menuRepository.fetchPrograms(menuPage)
                    .compose(ReactiveUtils.schedulersTransformer())
                    .subscribe(programList -> {
                        if (programList != null && programList.isEmpty()) {
                            markRemoved(band);
                        } else {
                            band.setProgramList(programList);
                        }
                        updateView(false);
                    }, error -> {
                        markRemoved(band);
                        updateView(false);
                    })
            );
        } else {
            markRemoved(band);
            updateView(false);
        }
        // Names that arrive before the band holds a program list have nothing to filter.
        userRecordSubscription.add(contentList.getNames().subscribe(names -> {
            // Removes every program whose user list item id is among the names. The index steps
            // back after a removal so the program shifted into that slot is checked: with [A, B,
            // C] and B's id listed, B goes and C is then checked at index 1.
            for (int i = 0; band.getProgramList() != null && i < band.getProgramList().size(); i++) {
                final BaseProgram program = (BaseProgram) band.getProgramList().get(i);
                for (String id : names) {
                    if (program.getUserListItemId() != null && program.getUserListItemId().equals(id)) {
                        band.getProgramList().remove(i--);
                        break;
                    }
                }
            }
            updateView(false);
        }, error -> {
            error.printStackTrace();
            updateView(false);
        }));
        userRecordSubscription.add(contentList.getFeaturedProgram().subscribe(program -> {
            // Builds a new list with the featured program first, followed by the band's current
            // programs, and sets it on the band.
            List result = new ArrayList<>(band.getProgramList());
            result.add(0, program);
            band.setProgramList(result);
            updateView(false);

        }, error -> {
            updateView(false);
        }));
        // The requests update the band as they answer; the load goes on without waiting for them.
        if (callback != null) {
            callback.onAction();
        }
    }

    /**
     * Fetches the product band's feed by its feed id. An empty answer marks the band removed;
     * otherwise the band keeps the products. The callback runs either way. The request is not in
     * any subscription group, so no reset cancels it.
     */
    private void loadProducts(final Callback2 callback) {
        final Band productBand = findBand("contentBandProduct");
        if (productBand == null) {
            if (callback != null) {
                callback.onAction();
            }
            return;
        }
        feedRepository.fetchFeedProducts((ThePlatformConfig.Feed) appConfig.getThePlatformConfig().getFeeds().get(productBand.getFeedId()), true, new ResponseHandler<List<Product>>() {
            @Override
            public void execute(List<Product> data) {
                handleProducts(data);
            }

            public void handleProducts(List<Product> products) {
                if (products.isEmpty()) {
                    markRemoved(productBand);
                } else {
                    productBand.setProductsList(products);
                }
                if (callback != null) {
                    callback.onAction();
                }

            }
        });
    }

    /**
     * Finds the band by equality in bands and flags it removed. Any exception, such as a band
     * missing from the list (index -1) or a null list, is swallowed, so the call then does
     * nothing.
     */
    private void markRemoved(Band band) {
        try {
            int index = bands.indexOf(band);
            bands.get(index).setRemoved(true);

        } catch (Exception e) {


        }

    }

    /**
     * Unsubscribes the old group when hasSubscriptions() holds, then always installs a new one. A fresh group is
     * needed because an unsubscribed CompositeSubscription unsubscribes anything added to it
     * later. Every reset method below follows this pattern.
     */
    private void resetPrograms() {
        if (programSubscription != null && programSubscription.hasSubscriptions()) {
            programSubscription.unsubscribe();
        }
        programSubscription = new CompositeSubscription();

    }

    private void resetPlaylists() {
        if (playlistSubscription != null && playlistSubscription.hasSubscriptions()) {
            playlistSubscription.unsubscribe();

        }
        playlistSubscription = new CompositeSubscription();

    }

    private void resetChannels() {
        if (channelSubscription != null && channelSubscription.hasSubscriptions()) {
            channelSubscription.unsubscribe();

        }
        channelSubscription = new CompositeSubscription();
    }

    private void resetPopularSearch() {
        if (popularSearchSubscription != null && popularSearchSubscription.hasSubscriptions()) {
            popularSearchSubscription.unsubscribe();

        }
        popularSearchSubscription = new CompositeSubscription();

    }

    private void resetUserRecords() {
        if (userRecordSubscription != null && userRecordSubscription.hasSubscriptions()) {
            userRecordSubscription.unsubscribe();

        }
        userRecordSubscription = new CompositeSubscription();
    }

    private void resetCarousel() {
        if (carouselSubscription != null && carouselSubscription.hasSubscriptions()) {
            carouselSubscription.unsubscribe();

        }
        carouselSubscription = new CompositeSubscription();

    }

    private void resetYoutube() {
        if (youtubeSubscription != null && youtubeSubscription.hasSubscriptions()) {
            youtubeSubscription.unsubscribe();
        }
        youtubeSubscription = new CompositeSubscription();
    }


    /**
     * Cancels the loadContent chain; the loaders' own groups are reset separately.
     */
    private void resetMain() {
        if (resetSubscription != null && resetSubscription.hasSubscriptions()) {
            resetSubscription.unsubscribe();

        }
        resetSubscription = new CompositeSubscription();

    }

    /**
     * The last step: its null lets the chain's subscriber refresh the whole list.
     */
    protected Observable<Void> userRecordsStep() {
        return Observable.create((Observable.OnSubscribe<Void>) emitter -> loadUserRecords(new Callback2() {
            @Override
            public void onAction() {
                emitter.onNext(null);
            }
        }));
    }

    /**
     * Each step wraps its loader in an Observable that emits null every time the loader's callback
     * fires and never completes; the other steps below follow the same pattern.
     */
    protected Observable<Void> productsStep() {
        return Observable.create((Observable.OnSubscribe<Void>) emitter -> loadProducts(new Callback2() {
            @Override
            public void onAction() {
                emitter.onNext(null);
            }
        }));
    }

    protected Observable<Void> popularSearchStep() {
        return Observable.create((Observable.OnSubscribe<Void>) emitter -> loadPopularSearch(new Callback2() {
            @Override
            public void onAction() {
                emitter.onNext(null);
            }
        }));
    }

    protected Observable<Void> carouselStep() {
        return Observable.create((Observable.OnSubscribe<Void>) emitter -> loadCarousel(new Callback2() {
            @Override
            public void onAction() {
                emitter.onNext(null);
            }
        }));
    }

    protected Observable<Void> programsStep() {
        return Observable.create((Observable.OnSubscribe<Void>) emitter -> loadPrograms(new Callback2() {
            @Override
            public void onAction() {
                emitter.onNext(null);
            }
        }));
    }

    protected Observable<Void> playlistsStep() {
        return Observable.create((Observable.OnSubscribe<Void>) emitter -> loadPopularPlaylists(new Callback2() {
            @Override
            public void onAction() {
                emitter.onNext(null);
            }
        }));
    }

    protected Observable<Void> channelsStep() {
        return Observable.create((Observable.OnSubscribe<Void>) emitter -> loadChannels(new Callback2() {
            @Override
            public void onAction() {
                emitter.onNext(null);
            }
        }));
    }

    protected Observable<Void> youtubeStep() {
        // Emits at once and loads nothing only when both YouTube flags are off; if either flag is
        // on, the YouTube bands are loaded.
        if(!appConfig.getCustomConfig().isYouTubeRailsEnabled() && !appConfig.getCustomConfig().isHomeShowYoutubeRails()) {
            return Observable.just((Void) null);
        }

        return Observable.create((Observable.OnSubscribe<Void>) emitter -> {
            loadYouTubeBands(new Callback2() {
            @Override
            public void onAction() {
                emitter.onNext(null);
            }
        });
        });
    }

    /**
     * The section title becomes the band's title id, which fetchYouTubeItems later matches against
     * the YouTube band title ignoring case.
     */
    private Band createFreeVideoBand(String sectionTitle, List<YouTubeItem> youTubeItems) {
        Band band = new Band();
        band.setYouTubeItemsList(youTubeItems);
        band.setTitleId(sectionTitle);
        band.setEnable(true);
        band.setBandType("freeVideoBand");
        return band;
    }

    /**
     * A login banner band with an empty title id and no content; initBands puts it first for
     * logged-out users.
     */
    private Band createLoginBand() {
        Band loginBand = new Band();
        loginBand.setEnable(true);
        loginBand.setTitleId("");
        loginBand.setBandType("loginAdvBand");
        return loginBand;
    }

    /**
     * Appends one empty free-video band per YouTube band, with the title uppercased; the case does
     * not stop fetchYouTubeItems from matching it. This request is not in any subscription group.
     */
    private void loadYouTubeRails(List<Band> bands) {
        youtubeRepository.fetchYouTubeBands()
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(youTubeBands -> {
                    for (YouTubeBand youTubeBand : youTubeBands) {
                        // bands is passed in from initBands, which has just set the field to it,
                        // so this assignment keeps the same list.
                        this.bands = bands;
                        this.bands.add(createFreeVideoBand(youTubeBand.getTitle().toUpperCase(), new ArrayList<YouTubeItem>()));
                    }
                    updateView(true);
                }, (Action1<Throwable>) Throwable::printStackTrace);
    }

    private void loadYouTubeBands(final Callback2 callback) {
        // Cancels earlier YouTube requests before new ones are added to the group.
        resetYoutube();

        fetchYouTubeBands(callback);

        // the step goes on without waiting for the YouTube items
        if (callback != null) {
            callback.onAction();
        }
    }


    /**
     * For each YouTube band in the answer, starts an item request in the same group.
     */
    private void fetchYouTubeBands(Callback2 callback) {
        youtubeSubscription.add(youtubeRepository.fetchYouTubeBands()
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(youTubeBands -> {
                    for (YouTubeBand youTubeBand : youTubeBands) {
                        fetchYouTubeItems(youTubeBand, callback);
                    }
                }, (Action1<Throwable>) Throwable::printStackTrace));
    }

    /**
     * Puts the items on the first band whose title id equals the YouTube band's title ignoring
     * case, then refreshes the view; with no match the items are dropped but the view still
     * refreshes.
     */
    private void fetchYouTubeItems(YouTubeBand youTubeBand, Callback2 callback) {
        youtubeSubscription.add(youtubeRepository.fetchBandItems(youTubeBand)
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(youTubeItems -> {
                    for (Band band : bands) {
                        if (band.getTitleId().equalsIgnoreCase(youTubeBand.getTitle())) {
                            band.setYouTubeItemsList(youTubeItems);
                            break;
                        }
                    }
                    updateView(false);
                }, (Action1<Throwable>) Throwable::printStackTrace));
    }
}
