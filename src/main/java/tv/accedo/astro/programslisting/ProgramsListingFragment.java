/*
 * Lists the programs of one side-menu page in a paged RecyclerView grid, with a featured carousel
 * above it and spinners that switch the sub-menu feed, genre, language and content tier.
 * initNetworkHelper resolves the menu page, feed id and default filter queries from AppConfig,
 * builds the filter names and spinners, then calls loadProgramList, which zips the first page with
 * the carousel feed so both appear together. Later pages come from loadPrograms when
 * ScrollListener sees the end of the list, and filter or feed changes reset the batch and reload
 * from offset 0. Rx work is held in one CompositeSubscription that onResume recreates when
 * inactive and onDestroyView unsubscribes. Loaded programs accumulate in currentBatch, and
 * pageOffset holds the offset of the latest request so hasMorePages can decide whether to keep
 * paging.
 */
package tv.accedo.astro.programslisting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.tribe.mytribe.R;

import dagger.Lazy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.analytics.gtm.GtmManager;
import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.application.BaseFragment;
import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.chromecast.CastManager;
import tv.accedo.astro.common.adapter.ProgramBannerPagerAdapter;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.decoration.SpacingItemDecoration;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.appgrid.Filter;
import tv.accedo.astro.common.model.appgrid.Filter.FilterValue;
import tv.accedo.astro.common.model.appgrid.SideMenuElement;
import tv.accedo.astro.common.model.appgrid.SubMenuElement;
import tv.accedo.astro.common.model.appgrid.ThePlatformConfig;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.SuperProgram;
import tv.accedo.astro.common.utils.MessageUtils;
import tv.accedo.astro.common.view.AstroPager;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.FeedbackLayout;
import tv.accedo.astro.common.view.PagerIndicator;
import tv.accedo.astro.network.api.FeedService;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.repository.AppStateRepository;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.ThePlatformRepository;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

/**
 * Base fragment listing the programs of a side menu page, with a carousel and filters.
 */
public abstract class ProgramsListingFragment extends BaseFragment implements OnProgramItemListener {

    /**
     * Feed that page requests go to: the first enabled sub-menu's feed, or empty when the side
     * menu has no entries, then replaced by the sub-menu named in the arguments or by changeFeed.
     */
    private String feedId;

    int itemHeight;
    /**
     * Set in initNetworkHelper to 70% of the display width, e.g. 1080 px wide gives 756.
     */
    int carouselHeight;

    Lazy<LocalizedStringProvider> localizedStringProvider;
    FeedService feedService;
    UserListItemService userListItemService;

    @BindView(R.id.listing_carousel)View listingCarousel;
    @BindView(R.id.listView) RecyclerView listView;
    private View rootView;
    @BindView(R.id.appbar)View appBarLayout;

    @BindView(R.id.feedback_layout) FeedbackLayout feedBackLayout;

    protected ProgramsListingAdapter listAdapter;
    /**
     * Holds every program page loaded since the last reset plus the carousel programs from the
     * first load; null until a load succeeds.
     */
    protected ProgramBatch currentBatch;

    private CastContext castContext;
    private CastStateListener castStateListener;

    /**
     * Resolved by the side-menu loop in initNetworkHelper; genre filter lookup and TVSHOW-specific
     * visibility both depend on it.
     */
    SideMenuElement.MenuPage currentMenuPage;

    //region filters attr
    private View filtersPanel;
    private View filterArrow;
    private View filterButton;

    private SubMenuElement selectedSubMenu;
    private List<SubMenuElement> subMenuElements;
    private Filter genreFilter;
    private Filter languageFilter;

    /**
     * Query values sent by buildQueryParams; filterByGenre and filterByLanguage store them
     * URL-encoded, while the defaults from AppConfig are stored as given.
     */
    private String genreQuery;
    private String languageQuery;
    private String contentTierQuery;
    /**
     * When a key is null, buildQueryParams leaves that filter out of the request entirely.
     */
    private String genreParamKey;
    private String languageParamKey;

    /**
     * Each spinner's first onItemSelected after setupFilters is treated as set by code, not the
     * user; these flags swallow that call and are reset by setupFilters.
     */
    private boolean showSpinnerReady = false;
    private boolean genreSpinnerReady = false;
    private boolean languageSpinnerReady = false;

    private Spinner showSpinner;

    /**
     * Parallel to subMenuElements and to the genre and language filter values, so a spinner
     * position is also an index into those lists.
     */
    private String[] showNames;
    private String[] genreNames;
    private String[] languageNames;


    /**
     * Remembered selections, reapplied with setSelection whenever setupSpinners rebuilds the
     * spinners.
     */
    private int showPosition = 0;
    private int languagePosition = 0;
    private int genrePosition = 0;

    /**
     * pageOffset is the offset of the most recently created request; pageSize comes from AppConfig
     * and differs between tablet and phone.
     */
    private int pageOffset;
    private int pageSize;

    @BindView(R.id.sticky_header)
    View stickyHeader;

    private CompositeSubscription subscriptions;

    private ProgramBannerPagerAdapter carouselAdapter;
    private AstroPager carouselView;
    //endregion

    private SubMenuElement selectedSubMenuElement;

    /**
     * loading blocks overlapping page requests; pageSubscription is the request in flight so a
     * page-0 reload can cancel it.
     */
    private boolean loading = false;
    private Subscription pageSubscription;

    @Override
    protected int getLayoutResId() {
        return R.layout.program_listing;
    }

    @Override
    protected void injectDependencies() {
        BaseApplication.getInstance().getAppComponent().inject(this);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Kept so the overridden getView returns this view.
        rootView = view;

        if (isTablet) {
            pageSize = AppConfig.getInstance().getVodListingTabletSize();
        } else {
            pageSize = AppConfig.getInstance().getVodListingPhoneSize();
        }

        // Layout manager must be set before the decoration, because createItemDecoration casts the
        // RecyclerView's layout manager to GridLayoutManager.
        LinearLayoutManager lm = createGridLayoutManager();
        listView.setLayoutManager(lm);
        listView.addItemDecoration(createItemDecoration(listView));

        // Prepare cast menu
        try {
            if (CastManager.isPlayServicesAvailable(getContext())) {

                // The media route button starts shown only when cast devices are already known;
                // the listener below keeps it in step afterwards.
                if (CastManager.getInstance().getCastState2() != CastState.NO_DEVICES_AVAILABLE) {
                    ((BaseNavigationActivity) getActivity()).mediaRouteButton.setVisibility(View.VISIBLE);
                }

                castContext = CastContext.getSharedInstance(getActivity());
                // Registered in onResume and removed in onDestroyView; it forwards the state to
                // CastManager and toggles the route button.
                castStateListener = new CastStateListener() {
                    @Override
                    public void onCastStateChanged(int state) {
                        CastManager.getInstance().onCastStateChanged(state);
                        ((BaseNavigationActivity) getActivity()).mediaRouteButton.setVisibility(
                                state != CastState.NO_DEVICES_AVAILABLE ? View.VISIBLE : View.GONE);
                    }
                };
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void initNetworkHelper(Bundle savedInstanceState) {
        super.initNetworkHelper(savedInstanceState);
        // Subscriptions must exist before loadProgramList calls addSubscription at the end of this
        // method.
        initSubscriptions();

        try {
            // Default language query is the first configured value's query; the param key is read
            // even when the list is empty.
            if (!AppConfig.getInstance().getLanguageFilter().getValues().isEmpty()) {
                languageQuery = AppConfig.getInstance().getLanguageFilter().getValues().get(0).getQuery();
            }

            languageParamKey = AppConfig.getInstance().getLanguageFilter().getParamKey();
        }catch (Exception e){}

        List<SideMenuElement> rootMenu = AppConfig.getInstance().getSideMenu();

        SideMenuElement menu = null;
        // Stops at the first menu whose path maps to getMenuPage(); if none matches, menu and
        // currentMenuPage are left at the last entry.
        for (int i = 0; i<rootMenu.size(); i++) {
            menu = rootMenu.get(i);
            currentMenuPage = SideMenuElement.MenuPage.from(menu.getPath());
            if (currentMenuPage == getMenuPage()) {
                break;
            }
        }

        try {
            // Genre filter depends on currentMenuPage, so this must follow the menu loop.
            if (!AppConfig.getInstance().getGenreFilter(currentMenuPage).getValues().isEmpty()) {
                genreQuery = AppConfig.getInstance().getGenreFilter(currentMenuPage).getValues().get(0).getQuery();
            }
            genreParamKey = AppConfig.getInstance().getGenreFilter(currentMenuPage).getParamKey();
        }catch (Exception e){}

        if (menu != null) {
            subMenuElements = menu.getSubmenus();
            removeDisabledSubMenus();
            // Needs at least one enabled sub-menu after removeDisabledSubMenus, since get(0) has
            // no empty check.
            feedId = subMenuElements.get(0).getFeedId();
        } else {
            feedId = "";
        }

        if (getArguments() != null) {
            // Matched by path; findSubMenuByPath also sets showPosition so the show spinner opens
            // on that entry.
            selectedSubMenuElement = findSubMenuByPath(getArguments().getString("selected_submenu"));
            if (selectedSubMenuElement != null) {
                feedId = selectedSubMenuElement.getFeedId();
            }
        }

        // Adapter must exist before showPrograms runs, which sets its programs and loading state.
        listAdapter = new GeneralProgramsListingAdapter(localizedStringProvider.get(), this);

        if (selectedSubMenuElement != null) {
            // Re-matches the chosen sub-menu by title id and updates showPosition accordingly.
            setSelectedSubMenu(selectedSubMenuElement);
        }

        itemHeight = (int) context.getResources().getDimension(R.dimen.channel_band_item_height);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        carouselHeight = (int) (width * 0.7);

        listView.addOnScrollListener(new ScrollListener());

        // Fetched after currentMenuPage is final; disabled values are removed before names are
        // built so names and values stay index-aligned.
        genreFilter = AppConfig.getInstance().getGenreFilter(currentMenuPage);
        languageFilter = AppConfig.getInstance().getLanguageFilter();

        removeDisabledFilters();
        loadFilterNames();
        setupFilters();
        // First load runs only after the spinners are set up.
        loadProgramList();

        GtmEvent.builder()
                .openScreen(getScreenName())
                .send();
    }

    /**
     * Returns the view from initViews rather than the framework's view.
     */
    @Override public View getView() {
        return rootView;
    }

    private LinearLayoutManager createGridLayoutManager() {
        // Three columns on tablet, one on phone; on tablet the last position spans the full row,
        // e.g. with 10 items position 9 gets span 3.
        GridLayoutManager lm = new GridLayoutManager(getActivity(), isTablet ? 3 : 1, GridLayoutManager.VERTICAL, false);
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return lm.getItemCount() - 1 == position && isTablet ? 3 : 1;
            }
        });
        return lm;
    }

    private SpacingItemDecoration createItemDecoration(RecyclerView rv) {
        // Spacing is computed against the grid's span layout, so it relies on the
        // GridLayoutManager from createGridLayoutManager.
        return SpacingItemDecoration.create((GridLayoutManager) rv.getLayoutManager(),
                getResources().getDimensionPixelOffset(R.dimen.my_list_divider),
                getResources().getDimensionPixelOffset(R.dimen.item_horizontal_divider),
                false
        );
    }

    /**
     * True sizes the carousel from the display; false collapses it to height 0. On phone the
     * height is width squared over height, e.g. 1080x1920 gives 1166400 / 1920 = 607. On tablet
     * the app bar also grows by appBarLayout_height.
     */
    private void adjustCarouselHeight(boolean hasMember) {
        if (hasMember) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            float ratio = width / height;

            if (isTablet) {
                listingCarousel.getLayoutParams().height = (int) (height * ratio);
                appBarLayout.getLayoutParams().height = (int) (height * ratio) + (int) (getResources().getDimension(R.dimen.appBarLayout_height));
            } else {
                int cHeight = (int) (width / ((float)height / (float)width));
                listingCarousel.getLayoutParams().height = cHeight;
            }
        } else {
            listingCarousel.getLayoutParams().height = 0;
        }
    }

    /**
     * Called from onResume to refit the banner image; skipped until bindCarousel has created the
     * adapter and its banner image exists. On phone the ratio is height / width, e.g. 1080x1920
     * gives about 1.78.
     */
    private void updateCarouselAspectRatio() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        float ratio = width / height;

        if (carouselAdapter != null && carouselAdapter.bannerImage!=null) {
            if (isTablet) {
                carouselAdapter.bannerImage.setAspectRatio(ratio + 1);
            } else {
                carouselAdapter.bannerImage.setAspectRatio((float) height / width);
            }
        }
    }

    private void loadProgramList() {
        feedBackLayout.showProgress();
        // Offset 0 also sets pageOffset to 0, so hasMorePages applies the first-page rule to this
        // result.
        Observable<SuperProgram> requestObservable = createProgramsRequest(0, pageSize);
        Observable<SuperProgram> featuredObservable = createFeaturedObservable();

        // Wait for both before showing the Programs and the Carousel View at the same time
        addSubscription(
            Observable.zip(requestObservable, featuredObservable, ProgramBatch::new)
                .retry(3)
                .subscribe(batch -> {
                    // Result arriving after onDestroyView unsubscribed the composite is dropped.
                    if (isSubscriptionInactive()) return;

                    currentBatch = batch;
                    showPrograms(batch.programs);
                    // bindCarousel reads currentBatch.latestPrograms, so currentBatch must be
                    // assigned first.
                    bindCarousel(getView());

                    // Posted so the sticky header relayouts after the carousel height change takes
                    // effect, again only while subscriptions are active.
                    stickyHeader.post(() -> {
                        if (isSubscriptionInactive()) return;
                        stickyHeader.requestLayout();
                    });
                }, throwable -> {
                    // On failure the error is reported and an empty list is shown so the progress
                    // view gives way to content; with offset 0 and no programs, hasMorePages turns
                    // the loading row off unless pageSize is 0.
                    Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                    Crashlytics.logException(throwable);
                    MessageUtils.showSnackbarNoAction("Error loading program list, please check your internet connection.");
                    showPrograms(Collections.emptyList());
                })
        );
    }

    private void loadPrograms(int page, int size){
        int lastPage = pageOffset;
        // Only one page request runs at a time; a request for page 0 replaces one still running.
        // lastPage is captured before createProgramsRequest
        // overwrites pageOffset, so a failed request can restore the previous offset.
        if (loading && page != 0) return;
        // CompositeSubscription.remove also unsubscribes the removed subscription, so a page-0
        // request cancels the one it replaces.
        if (pageSubscription != null) subscriptions.remove(pageSubscription);
        loading = true;
        pageSubscription =
            createProgramsRequest(page, size)
                .subscribe(sp -> {
                    if (isSubscriptionInactive()) return;

                    // currentBatch can still be null here if the first zipped load failed.
                    if (currentBatch == null) currentBatch = new ProgramBatch();
                    // Appends to the list, so after resetPrograms a page-0 result fills the
                    // cleared list and later pages extend it.
                    currentBatch.appendPrograms(sp);
                    showPrograms(currentBatch.programs);
                    loading = false;
                }, throwable -> {
                    // Restores the offset captured before the failed request; showPrograms(null)
                    // keeps the list and only hides the loading row.
                    pageOffset = lastPage;
                    showPrograms(null);
                    loading = false;
                });
        addSubscription(pageSubscription);
    }

    @Override
    public void onResume() {
        // castContext is only set when Play Services were available in initViews.
        if (CastManager.isPlayServicesAvailable(getContext()) && castContext != null) {
            castContext.addCastStateListener(castStateListener);
        }
        super.onResume();
        // Recreates the composite after onDestroyView unsubscribed it, so later loads can add
        // subscriptions.
        initSubscriptions();
        updateCarouselAspectRatio();
        GtmEvent.sendEvent(getScreenName(), getScreenCategory());
        AppStateRepository appState = AuthRepository.getInstance();
        OptionMenuItem omi = appState.getOptionMenuItem();
        // A stored option-menu item is replayed once against the current program and then cleared,
        // only when isSubscribed2 is false.
        if (omi != null && !appState.isSubscribed2()) {
            omi.onOptionMenuItemClicked(getActivity(), appState.getCurrentProgram());
            appState.clearOptionMenu();
        }
    }

    @Override
    public void onDestroyView() {
        if (CastManager.isPlayServicesAvailable(getContext()) && castContext != null) {
            castContext.removeCastStateListener(castStateListener);
        }
        super.onDestroyView();
        // After this isSubscriptionInactive is true, so late callbacks return early; loading is
        // cleared so the next view can page again.
        if (subscriptions != null) subscriptions.unsubscribe();
        loading = false;
    }

    private Observable<SuperProgram> createProgramsRequest(int offset, int size){
        // pageOffset changes when the request is created, not when it is subscribed or completes.
        pageOffset = offset;
        return ThePlatformRepository.getInstance().observeSuperProgram(feedId, buildQueryParams(), offset, size);
    }

    protected void showPrograms(List<? extends BaseProgram> programs) {
        feedBackLayout.showContent();

        // Null means keep the current list and only stop the loading row; the adapter is attached
        // to the RecyclerView on the first non-null list.
        if (programs == null) {
            listAdapter.setLoading(false);
        } else {
            listAdapter.setPrograms(programs);

            if (listView.getAdapter() == null) {
                listView.setAdapter(listAdapter);
            }

            listAdapter.setLoading(hasMorePages());
        }
    }

    private boolean hasMorePages(){
        // On the first page, more pages are expected only when getProgramCount() equals pageSize.
        // After that, any difference from the current offset counts as more.
        if (pageOffset == 0) {
            // With pageSize 20, a first page of 20 means more, 13 means no more. After loading
            // offset 20, a total of 40 means more, while a total still at 20 means the last page
            // was empty.
            return listAdapter.getProgramCount() == pageSize;
        } else {
            return pageOffset != listAdapter.getProgramCount();
        }
    }

    private Observable<SuperProgram> createFeaturedObservable() {
        // Wraps the callback API in a one-item Observable; the fetch starts on each subscribe, so
        // zip's retry repeats it along with the page request.
        return Observable.create((Observable.OnSubscribe<SuperProgram>) observable ->
                ThePlatformRepository.getInstance().getFeedProgram(getCarouselFeed(), false, result -> {
                    observable.onNext(result);
                    observable.onCompleted();
                }));
    }

    /**
     * Null subscriptions are ignored; initSubscriptions must have run first.
     */
    protected void addSubscription(Subscription subscription) {
        if (subscription == null) return;
        subscriptions.add(subscription);
    }

    protected void initSubscriptions() {
        // Only replaces the composite when it is missing or unsubscribed, so subscriptions already
        // running are kept.
        if (isSubscriptionInactive()) {
            subscriptions = new CompositeSubscription();
        }
    }

    protected boolean isSubscriptionInactive() {
        return subscriptions == null || subscriptions.isUnsubscribed();
    }

    /**
     * Clears loaded programs but keeps latestPrograms, so the carousel is not reloaded; offset 0
     * makes hasMorePages use the first-page rule.
     */
    private void resetPrograms(){
        if (currentBatch!=null && currentBatch.programs!=null){
            currentBatch.programs.clear();
        }
        pageOffset = 0;
        listAdapter.setLoading(false);
        feedBackLayout.showProgress();
    }

    public void filterByGenre(String genre) {
        try {
            // Stored URL-encoded, e.g. "Action & Adventure" becomes "Action+%26+Adventure"; if
            // encoding throws, the previous query stays.
            genreQuery = URLEncoder.encode(genre, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        resetPrograms();
        loadPrograms(0, pageSize);
    }

    public void filterByLanguage(String language) {
        try {
            languageQuery = URLEncoder.encode(language, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        resetPrograms();
        loadPrograms(0, pageSize);
    }

    public void changeFeed(String feed) {
        // The next request goes to the new feed, keeping the current genre, language and content
        // tier queries.
        feedId = feed;
        resetPrograms();
        loadPrograms(0, pageSize);
    }

    public void onContentTierSelected(int position) {
        // position indexes AppConstants.langIds, matching the spinner labels built in
        // setupSpinners.
        String selectedContentTier = translate(getString(AppConstants.langIds[position]));
        GtmEvent.builder()
                .userAction()
                .screenName(getScreenName())
                .eventCategory(getScreenCategory())
                .eventAction("Filter | Content")
                .eventLabel(selectedContentTier)
                .send();
        // Position 1 filters by the token's entitlements by region, or by the literal string
        // "null" when there is no token or entitlements; any other position clears the filter and
        // reloads only if one was set.
        if (position == 1) {
            AuthorizationToken token = AuthRepository.getInstance().getAuthorizationToken();
            if (token != null && token.getEntitlements() != null) {
                contentTierQuery = token.getEntitlementsByRegion();
            } else {
                contentTierQuery = "null";
            }
            resetPrograms();
            loadPrograms(0, pageSize);
        } else if (contentTierQuery != null) {
            contentTierQuery = null;
            resetPrograms();
            loadPrograms(0, pageSize);
        }
    }

    /**
     * Example: with contentTierQuery "X" the map holds byCustomValue =
     * {astro$providerContentTiers}{X}; a filter value may be null while its key is set.
     */
    private HashMap<String, String> buildQueryParams(){
        HashMap<String, String> params = new HashMap<>();
        if (languageParamKey!=null)
            params.put(languageParamKey, languageQuery);
        if (genreParamKey!=null)
            params.put(genreParamKey, genreQuery);
        if (contentTierQuery != null) {
            params.put("byCustomValue", "{astro$providerContentTiers}{" + contentTierQuery + "}");
        }
        return params;
    }

    private void bindCarousel(final View view) {
        final CustomTextView episodeTitle = (CustomTextView) view.findViewById(R.id.episode_title);
        final CustomTextView episodeDesc = (CustomTextView) view.findViewById(R.id.episode_desc);
        // Indicator size is taken before the adapter is built, from the same list getRealCount
        // reads.
        int pagerIndicatorSize = (currentBatch.latestPrograms != null) ? currentBatch.latestPrograms.size() : 0;

        carouselView = (AstroPager) view.findViewById(R.id.carousel_view);
        final PagerIndicator pagerIndicator = (PagerIndicator) view.findViewById(R.id.pager_indicator);

        // getRealCount reads currentBatch.latestPrograms live, so it follows the current batch
        // rather than the list passed in.
        carouselAdapter = new ProgramBannerPagerAdapter(getActivity(), currentBatch.latestPrograms) {
            @Override
            public int getRealCount() {
                return (currentBatch.latestPrograms!=null)?currentBatch.latestPrograms.size():0;
            }
        };

        carouselView.setAdapter(carouselAdapter);
        if (carouselAdapter.getRealCount() > 0) {
            // Starts near the middle, rounded down to a multiple of the real count so the first
            // page maps to program 0; e.g. if getCount were 1000 with 3 programs, 500 - 500 % 3 =
            // 498, and 498 % 3 = 0.
            carouselView.setCurrentItem(carouselAdapter.getCount() / 2 - (carouselAdapter.getCount() / 2) % (carouselAdapter.getRealCount()), false);
        }

        carouselView.startAutoScroll();

        pagerIndicator.setIndicatorDrawables(R.drawable.pager_indicator, R.drawable.pager_indicator_selected);

        pagerIndicator.setPageSize(pagerIndicatorSize);

        // The carousel is shown only when there are latest programs; otherwise its height is set
        // to 0.
        if(!currentBatch.latestPrograms.isEmpty()) {
            adjustCarouselHeight(true);
            episodeTitle.setText(currentBatch.latestPrograms.get(0).getTitle());
            episodeDesc.setText(currentBatch.latestPrograms.get(0).getDescription());

            carouselView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int index) {
                    // Pager index wraps modulo the program count to pick the indicator dot and
                    // text.
                    int realPos = index % currentBatch.latestPrograms.size();
                    pagerIndicator.setCurrentItem(realPos);
                    episodeTitle.setText(currentBatch.latestPrograms.get(realPos).getTitle());
                    episodeDesc.setText(currentBatch.latestPrograms.get(realPos).getDescription());
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        }else{
            adjustCarouselHeight(false);
        }
    }

    private void removeDisabledSubMenus() {
        // Iterates backwards so a removal does not shift entries still to be checked.
        for (int i = subMenuElements.size() - 1; i >= 0; i--) {
            SubMenuElement menu = subMenuElements.get(i);
            if (!menu.isEnable()) {
                subMenuElements.remove(menu);
            }
        }
    }

    public void setupFilters(){
        // Ready flags reset so the first selection callbacks after rebuilding are ignored again.
        genreSpinnerReady = false;
        languageSpinnerReady = false;
        showSpinnerReady = false;

        filtersPanel = getView().findViewById(R.id.bottom_filters);
        filterArrow = getView().findViewById(R.id.filter_arrow);
        filterButton = getView().findViewById(R.id.filter_btn);
        filterButton.setOnClickListener(filterToggleListener);
        // Toggles the panel once through filterToggleListener, flipping its visibility from the
        // layout's initial state.
        filterButton.performClick();

        if (currentMenuPage.equals(SideMenuElement.MenuPage.TVSHOW)){
        }

        TextView textFilter = (TextView)getView().findViewById(R.id.filter_txt);
        // Label text comes from the localized string provider, keyed by the btn_filter resource
        // string.
        textFilter.setText(localizedStringProvider.get().translate(context.getResources().getString(R.string.btn_filter)));

        setupSpinners(getView());
    }

    /**
     * Shows the panel with the arrow at 0 degrees when it is gone, else hides it and rotates the
     * arrow to 180.
     */
    View.OnClickListener filterToggleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (filtersPanel.getVisibility()==View.GONE) {
                filtersPanel.setVisibility(View.VISIBLE);
                filterArrow.animate().rotation(0).start();
            }else{
                filtersPanel.setVisibility(View.GONE);
                filterArrow.animate().rotation(180).start();
            }
        }
    };

    private void setupSpinners(View view){
        showSpinner = (Spinner)view.findViewById(R.id.spinner_show);
        showSpinner.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_text, showNames));
        showSpinner.setDropDownWidth((int) context.getResources().getDimension(R.dimen.spinner_genre_width));
        // Selection is set before the listener is attached; the first callback is still swallowed
        // by showSpinnerReady.
        showSpinner.setSelection(showPosition);
        showSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
                    long arg3) {
                if (showSpinnerReady) {
                    //spinner item was selected by user, not by code
                    showPosition = pos;
                    // pos indexes subMenuElements because showNames was built from it in the same
                    // order.
                    String feed = subMenuElements.get(pos).getFeedId();
                    changeFeed(feed);
                    GtmUtils.trackMenu(localizedStringProvider.get().translate(subMenuElements.get(pos).getTitleId()));
                } else
                    showSpinnerReady = true;

                ((BaseNavigationActivity) getActivity()).setToolbarTitle(subMenuElements.get(pos).getPath());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Tapping the arrow icon opens the spinner.
        View arrow = view.findViewById(R.id.recommended_spinner_icon); arrow.setOnClickListener(v -> showSpinner.performClick());

        final Spinner genreSpinner= (Spinner)view.findViewById(R.id.all_genre);
        // The genre icon may be absent and is null-checked, unlike the language icon below.
        View genreSpinnerIconFilter = view.findViewById(R.id.all_genre_spinner_icon); if (genreSpinnerIconFilter != null){genreSpinnerIconFilter.setOnClickListener(v -> genreSpinner.performClick());}
        genreSpinner.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_text, genreNames));
        genreSpinner.setSelection(genrePosition);
        genreSpinner.setDropDownWidth((int) context.getResources().getDimension(R.dimen.spinner_genre_width));
        genreSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
                    long arg3) {
                // pos indexes genreFilter.getValues(), which loadFilterNames used to build
                // genreNames.
                if (genreSpinnerReady && genreFilter!=null) {
                    genrePosition = pos;
                    //spinner item was selected by user, not by code
                    String genre = genreFilter.getValues().get(pos).getQuery();
                    filterByGenre(genre);
                    GtmUtils.trackGenreFilter(localizedStringProvider.get().translate(genreFilter.getValues().get(pos).getTitleId()));
                }else
                    genreSpinnerReady = true;

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        final Spinner langSpinner= (Spinner)view.findViewById(R.id.all_languages);
        View langSpinnerIconFilter = view.findViewById(R.id.all_languages_spinner_icon); langSpinnerIconFilter.setOnClickListener(v -> langSpinner.performClick());

        // Hides each spinner whose name list is empty; with no languages on a TVSHOW page the
        // whole filter button and arrow are hidden too.
        if (languageNames.length == 0 && genreNames.length == 0 ) {
            langSpinner.setVisibility(View.GONE);
            genreSpinner.setVisibility(View.GONE);
            genreSpinnerIconFilter.setVisibility(View.INVISIBLE);
            langSpinnerIconFilter.setVisibility(View.INVISIBLE);
        } else if (languageNames.length == 0) {
            langSpinner.setVisibility(View.GONE);
            langSpinnerIconFilter.setVisibility(View.INVISIBLE);
            if (currentMenuPage.equals(SideMenuElement.MenuPage.TVSHOW)){
                filterArrow.setVisibility(View.INVISIBLE);
                filterButton.setVisibility(View.INVISIBLE);
            }
        } else if (genreNames.length == 0) {
            genreSpinner.setVisibility(View.GONE);
            genreSpinnerIconFilter.setVisibility(View.INVISIBLE);
        }

        langSpinner.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_text, languageNames));
        langSpinner.setDropDownWidth((int) context.getResources().getDimension(R.dimen.spinner_genre_width));
        // Restores the remembered language selection; the first callback is swallowed by
        // languageSpinnerReady.
        langSpinner.setSelection(languagePosition);
        langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
                                       long arg3) {
                if (languageSpinnerReady && languageFilter!=null) {
                    languagePosition = pos;
                    //spinner item was selected by user, not by code
                    String language = languageFilter.getValues().get(pos).getQuery();
                    filterByLanguage(language);
                    GtmUtils.trackLanguageFilter(localizedStringProvider.get().translate(languageFilter.getValues().get(pos).getTitleId()));
                }else
                    languageSpinnerReady = true;

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        Spinner contentTierSpinner = (Spinner) view.findViewById(R.id.content_tier_spinner);
        // Labels follow AppConstants.langIds, so a spinner position is also an index
        // into that array in onContentTierSelected.
        final String[] items = new String[AppConstants.langIds.length];
        for (int i = 0; i < AppConstants.langIds.length; i++) {
            items[i] = localizedStringProvider.get().translate(getString(AppConstants.langIds[i]));
        }
        contentTierSpinner.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_text, items));
        contentTierSpinner.setDropDownWidth((int) context.getResources().getDimension(R.dimen.spinner_genre_width));
        contentTierSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // No ready flag here, so the initial callback also reaches onContentTierSelected;
                // at position 0 with no tier set it only sends the analytics event.
                onContentTierSelected(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        view.findViewById(R.id.content_tier_spinner_icon).setOnClickListener(v -> contentTierSpinner.performClick());
    }

    /**
     * Removes disabled genre, language and sub-menu entries, iterating backwards so removals don't
     * skip entries.
     */
    private void removeDisabledFilters(){
        if (genreFilter!=null){
            List<FilterValue> filters = genreFilter.getValues();
            for (int i=filters.size()-1;i>=0;i--)
            {
                FilterValue filter = filters.get(i);
                if (!filter.isEnable())
                    filters.remove(filter);
            }
        }

        if (languageFilter!=null){
            List<FilterValue> filters = languageFilter.getValues();
            for (int i=filters.size()-1;i>=0;i--)
            {
                FilterValue filter = filters.get(i);
                if (!filter.isEnable())
                    filters.remove(filter);
            }
        }


        for (int i=subMenuElements.size()-1;i>=0;i--)
        {
            SubMenuElement submenu = subMenuElements.get(i);
            if (!submenu.isEnable())
                subMenuElements.remove(submenu);
        }
    }

    /**
     * Returns the first sub-menu whose path equals path and sets showPosition to its index; a null
     * path matches nothing and returns null.
     */
    private SubMenuElement findSubMenuByPath(String path){
        SubMenuElement found = null;
        int n = subMenuElements.size();
        boolean success = false;
        for (int i=0; i<n; i++) {
            found = subMenuElements.get(i);
            if (found.getPath()!=null && found.getPath().equals(path)) {
                showPosition = i;
                success = true;
                break;
            }
        }

        if (success)
            return found;
        else
            return null;
    }

    /**
     * Matches by title id and updates showPosition; selectedSubMenu must be non-null, and
     * showPosition is unchanged when nothing matches.
     */
    private void selectCurrentSubMenu() {
        int n = subMenuElements.size();
        for (int i = 0; i < n; i++) {
            SubMenuElement found = subMenuElements.get(i);
            if (found.getTitleId() != null && found.getTitleId().equals(selectedSubMenu.getTitleId())) {
                showPosition = i;
                break;
            }
        }
    }

    /**
     * Only records the selection and spinner position; it does not change feedId or reload.
     */
    public void setSelectedSubMenu(SubMenuElement submenu) {
        selectedSubMenu = submenu;
        selectCurrentSubMenu();
    }

    /**
     * Builds translated spinner labels; a filter with a single value whose query is empty produces
     * no labels, which makes setupSpinners hide that spinner.
     */
    public void loadFilterNames(){
        if (genreFilter!=null) {

            List<FilterValue> filters = genreFilter.getValues();
            int n = filters.size();
            if (n == 1 && filters.get(0).getQuery().isEmpty()) {
                genreNames = new String[0];
            } else {
                genreNames = new String[n];
                for (int i = 0; i < n; i++) {
                    FilterValue filterValue = filters.get(i);
                    genreNames[i] = localizedStringProvider.get().translate(filterValue.getTitleId());
                }
            }
        }else
            genreNames = new String[0];


        if (languageFilter!=null) {

            List<FilterValue> filters = languageFilter.getValues();
            int n = filters.size();
            if (n == 1 && filters.get(0).getQuery().isEmpty()) {
                languageNames = new String[0];
            } else {
                languageNames = new String[n];
                for (int i = 0; i < n; i++) {
                    FilterValue filterValue = filters.get(i);
                    languageNames[i] = localizedStringProvider.get().translate(filterValue.getTitleId());
                }
            }
        }else
            languageNames = new String[0];


        // showNames stays index-aligned with subMenuElements for the show spinner.
        showNames = new String[subMenuElements.size()];
        for (int i=0; i<subMenuElements.size(); i++){
            SubMenuElement menu = subMenuElements.get(i);
            showNames[i] = localizedStringProvider.get().translate(menu.getTitleId());
        }

    }

    @Override
    public void onProgramClicked(View view, BaseProgram program) {
        // Only records the analytics event; no navigation happens here.
        GtmUtils.trackViewAsset(program);
    }

    @Override
    public void onMenuItemSelected(BaseProgram program, OptionMenuItem menuItem) {
        AppStateRepository appState = AuthRepository.getInstance();
        // The program and item are remembered before the click is handled; when the item does not
        // handle the click itself, its user-list action subscription is tracked so onDestroyView
        // cancels it.
        appState.rememberPendingProgram(menuItem, program);
        if (!menuItem.onOptionMenuItemClicked(getActivity(), program)) {
            // only add the subscription if it was not triggered.
            addSubscription(
                menuItem.getUserListItemActionSubscription(getView(), userListItemService, feedService, program)
            );
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Tracks adding to a playlist only for request code 1001 with RESULT_OK and both the
        // program and item extras present.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                BaseProgram program = (BaseProgram) data.getSerializableExtra("program");
                PlayListItem item = (PlayListItem) data.getSerializableExtra("item");
                if (program != null && item != null) {
                    GtmUtils.programUserActionBuilder(program)
                            .screenName(getScreenName())
                            .eventCategory(getScreenCategory())
                            .eventAction("Add to Playlist")
                            .eventLabel("My Playlists | " + item.getTitle())
                            .eventCategory("Playlist")
                            .send();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requests the next page when scrolling stops within the last row: the last visible position
     * must reach item count minus 2 on phone or minus 4 on tablet, e.g. with 21 items on phone
     * position 19. The next offset is the number of programs already loaded.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() >=
                    recyclerView.getAdapter().getItemCount() - 1 - (isTablet ? 3 : 1) && hasMorePages()) {

                listAdapter.setLoading(true);
                listAdapter.notifyDataSetChanged();
                if (currentBatch!=null && currentBatch.programs!=null){
                    loadPrograms(currentBatch.programs.size(), pageSize);
                }
            }
        }
    }

    /**
     * Pairs the accumulated program list with the carousel's latest programs.
     */
    private static class ProgramBatch {

        private List<BaseProgram> programs;
        private List<? extends BaseProgram> latestPrograms;

        /**
         * Used by loadPrograms when no batch exists yet; latestPrograms starts empty so the
         * carousel code never sees null from this constructor.
         */
        private ProgramBatch() {
            latestPrograms = Collections.emptyList();
        }

        public ProgramBatch(SuperProgram mainBatch, SuperProgram latestBatch) {
            // Carousel programs are taken only when the latest batch reports entries; otherwise an
            // empty list is used.
            latestPrograms = latestBatch.getEntryCount() > 0 ? latestBatch.getPrograms() : Collections.emptyList();
            appendPrograms(mainBatch);
        }

        /**
         * A batch with no entries still creates the list, so programs is non-null after any
         * append.
         */
        public void appendPrograms(SuperProgram batch) {
            List<? extends BaseProgram> newPrograms = Collections.emptyList();
            if (batch.getEntryCount() > 0) {
                newPrograms = batch.getPrograms();
            }

            if (this.programs == null) {
                this.programs = new ArrayList<>();
            }
            this.programs.addAll(newPrograms);
        }
    }

    /**
     * Picks which side-menu entry, sub-menus and genre filter this listing uses.
     */
    protected abstract SideMenuElement.MenuPage getMenuPage();

    protected abstract String getScreenName();

    protected abstract String getScreenCategory();

    /**
     * Feed for the carousel, fetched through createFeaturedObservable.
     */
    protected abstract ThePlatformConfig.Feed getCarouselFeed();
}
