package tv.accedo.astro.tablisting;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;
import rx.subjects.PublishSubject;

import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.common.decoration.SpacingItemDecoration;
import tv.accedo.astro.common.error.ThePlatformException;
import tv.accedo.astro.common.utils.ReactiveUtils;
import tv.accedo.astro.common.view.FeedbackLayout;
import tv.accedo.astro.common.view.TabViewsLayout;
import tv.accedo.astro.network.responses.ThePlatformExceptionResponse;

/**
 * An Activity containing tabs and lists.
 *
 * @param <T>           The type of item in the list.
 * @param <ListAdapter> The type of the list adapter that shows the items.
 */
public abstract class TabListingActivity<T, ListAdapter extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder>> extends BaseNavigationActivity {
    private TabPagerAdapter pagerAdapter = new TabPagerAdapter();
    /**
     * Items loaded so far per tab index; no entry means the first page has not arrived, which
     * makes loadTabContent fetch it.
     */
    protected SparseArray<List<T>> itemsByTab = new SparseArray<>();
    /**
     * Per-tab flag that stops loadPage from starting a second request while one is running.
     */
    private SparseArray<Boolean> loadingTabs = new SparseArray<>();
    /**
     * Last page number requested by loadPage per tab; no entry means only the first page is
     * loaded.
     */
    private SparseArray<Integer> pageNumbers = new SparseArray<>();
    /**
     * Page size for every request; page n starts at offset 24 * n.
     */
    private int pageSize = 24;
    /**
     * First-page subscription per tab, ended when the tab is destroyed, reloaded, or the activity
     * is destroyed.
     */
    private SparseArray<Subscription> pendingSubscriptions = new SparseArray<>();
    //tracks tabs that are already fully loaded
    protected SparseArray<Boolean> loadedPages = new SparseArray<>();

    protected TabViewsLayout tabLayout;

    // Overlay that results when no data is loaded or error occurs.
    private FeedbackLayout feedbackLayout;

    // Composite reference containing all managed subscriptions.
    private CompositeSubscription subscriptions;


    /**
     * The feedback layout and subscription holder must exist before updateMiniControllerHeight,
     * which shows loading and adds a subscription.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_tablistings);
        tabLayout = (TabViewsLayout) findView(R.id.tablayout);
        feedbackLayout = (FeedbackLayout) findView(R.id.feedback_layout);
        subscriptions = new CompositeSubscription();

        updateMiniControllerHeight();
    }

    @Override
    protected void onDestroy() {
        // Ends every subscription added through addSubscription.
        subscriptions.unsubscribe();

        // Also unsubscribe the tab observables.
        for (int i = 0; i < pendingSubscriptions.size(); i++) {
            ReactiveUtils.unsubscribeQuietly(pendingSubscriptions.get(pendingSubscriptions.keyAt(i)));
        }
        super.onDestroy();
    }

    /**
     * Shows loading, fetches the tabs and installs them in the pager; failures go to showError.
     */
    protected void updateMiniControllerHeight() {
        showLoading();
        addSubscription(createTabsObservable()
                .compose(ReactiveUtils.<List<? extends TabItem>>schedulersTransformer())
                .subscribe(new Action1<List<? extends TabItem>>() {
                    @Override
                    public void call(List<? extends TabItem> tabItems) {
                        // Clears per-tab state before setTabs, because creating tab views reads
                        // itemsByTab and would rebind lists cached for the previous tabs.
                        resetTabs();
                        pagerAdapter.setTabs(tabItems);
                        tabLayout.setTabViewsAdapter(pagerAdapter);

                        hideLoading();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showError(throwable);
                    }
                }));
    }

    /**
     * Add a subscription to managed subscriptions.
     *
     * @param subscription A subscription.
     */
    protected void addSubscription(Subscription subscription) {
        // Everything added here is ended together in onDestroy.
        subscriptions.add(subscription);
    }

    /**
     * Show a loading signal to signify data is being fetched.
     */
    protected void showLoading() {
        feedbackLayout.showProgress();
    }

    /**
     * Hide the loading signal.
     */
    protected void hideLoading() {
        feedbackLayout.showContent();
    }

    protected void showError(Throwable throwable) {
        feedbackLayout.showError(getTranslatedString(getEmptyMessageResId()));
    }

    protected void showError(String errorMessage) {
        feedbackLayout.showError(getTranslatedString(getEmptyMessageResId()));
    }

    /**
     * Supplies the value passed to getLocalizedString for error and empty-state messages.
     */
    protected abstract int getEmptyMessageResId();

    /**
     * Creates a list observable that fetches the tabs.
     *
     * @return An observable that fetches the tabs
     */
    protected abstract Observable<List<? extends TabItem>> createTabsObservable();

    /**
     * Creates the layout manager that the list view uses.
     *
     * @return LinearLayoutManager
     */
    protected abstract LinearLayoutManager createLayoutManager();

    /**
     * Creates an observable that fetches the first page.
     *
     * @param tab  The index of the tab that needs to be loaded
     * @param size The page size
     * @return An observable that emits results.
     */
    protected abstract Observable<List<T>> fetchPage(int tab, int size);

    /**
     * Creates an observable that fetches the page with specific page size.
     *
     * @param tab    The index of the tab that needs to be loaded
     * @param offset The offset of the first item of the page
     * @param size   The page size
     * @return An observable that emits results.
     */
    protected abstract Observable<List<T>> fetchPageWithSize(int tab, int offset, int size);


    /**
     * Creates the item decoration for the list.
     *
     * @param listView List that requires the item decoration
     * @return SpacingItemDecoration
     */
    protected abstract SpacingItemDecoration createItemDecoration(RecyclerView listView);

    /**
     * Binds the list of items of {@code T} to the list view adapter.
     *
     * @param adapter The adapter attached to the list view.
     * @param tab     The tab index.
     * @param items   List of all items loaded for the tab.
     */
    protected abstract void bindPage(ListAdapter adapter,final int tab, List<T> items);

    /**
     * Sets the loading indicator for the list view.
     *
     * @param visible Whether to show it or not.
     * @param tab     The tab index.
     */
    protected abstract void setPageLoading(boolean visible, int tab);

    /**
     * Returns the size of the data items.
     *
     * @param adapter The adapter attached to the list view.
     * @return The number of data items.
     */
    protected abstract int getItemCountOf(ListAdapter adapter);

    /**
     * Creates the adapter that will be attached to the list view.
     *
     * @param tab the index of the tab in which the adapter will be attached
     * @return The created adapter.
     */
    protected abstract ListAdapter createAdapter(int tab);

    /**
     * Helper to show the empty state of the tabs.
     *
     * @param adapter The adapter to check, or null to check all tabs.
     * @return Whether an empty tab was found.
     */
    protected boolean checkEmptyTabs(RecyclerView.Adapter adapter) {
        boolean isEmpty = false;
        // The pager child index is used as the tab index here and in the helpers below.
        for (int ii = 0; ii < tabLayout.getPager().getChildCount(); ii++) {
            ListAdapter listAdapter = getAdapterAt(ii);
            if (adapter == null || listAdapter == adapter) {
                // One item or none counts as empty.
                if (listAdapter.getItemCount() <= 1) {
                    showEmptyState(ii);

                    // A specific adapter matches one tab only, so the first hit ends the loop.
                    if (adapter != null) {
                        return true;
                    }
                    isEmpty = true;
                } else {
                    hideEmptyState(ii);
                }
            }
        }

        return isEmpty;
    }

    protected void showEmptyState(int tab) {
        FeedbackLayout feedbackLayout = (FeedbackLayout) tabLayout.getPager().getChildAt(tab).findViewById(R.id.feedback);
        feedbackLayout.showError(getTranslatedString(getEmptyMessageResId()));
    }

    protected void hideEmptyState(int tab) {
        FeedbackLayout feedbackLayout = (FeedbackLayout) tabLayout.getPager().getChildAt(tab).findViewById(R.id.feedback);
        feedbackLayout.showContent();
    }

    /**
     * Helper method to scroll all list views to position 0.
     */
    protected void scrollToTop() {
        for (int ii = 0; ii < tabLayout.getPager().getChildCount(); ii++) {
            RecyclerView tabListingView = ((RecyclerView) tabLayout.getPager().getChildAt(ii).findViewById(R.id.listView));
            tabListingView.scrollToPosition(0);
        }
    }

    /**
     * Gets all the adapters for each of the tab's list view.
     *
     * @return A list of adapters in the same order as its
     * corresponding list views in each tab.
     */
    protected List<ListAdapter> getAdapters() {
        ViewPager pager = tabLayout.getPager();
        List<ListAdapter> adapters = new ArrayList<>();
        for (int ii = 0; ii < pager.getChildCount(); ii++) {
            RecyclerView tabListingView = (RecyclerView) pager.getChildAt(ii).findViewById(R.id.listView);
            adapters.add((ListAdapter) tabListingView.getAdapter());
        }

        return adapters;
    }

    /**
     * Gets the list view at the specified index.
     *
     * @param tab The specified index.
     * @return The list view that corresponds to the index.
     */
    protected RecyclerView getListView(int tab) {
        ViewPager pager = tabLayout.getPager();
        RecyclerView listView = (RecyclerView) pager.getChildAt(tab).findViewById(R.id.listView);
        return listView;
    }

    /**
     * Gets the corresponding adapter of the list view at the specified index.
     *
     * @param tab The index specified.
     * @return The corresponding adapter.
     */
    protected ListAdapter getAdapterAt(int tab) {
        ViewPager pager = tabLayout.getPager();
        RecyclerView tabListingView = (RecyclerView) pager.getChildAt(tab).findViewById(R.id.listView);
        return (ListAdapter) tabListingView.getAdapter();
    }

    /**
     * Drops items, loading flags, loaded marks and page numbers, and scrolls every list to the
     * top.
     */
    protected void resetTabs() {
        resetPages();
        loadedPages = new SparseArray<>();
        itemsByTab = new SparseArray<>();
        loadingTabs = new SparseArray<>();
    }


    protected void resetPages() {
        pageNumbers = new SparseArray<>();
        scrollToTop();
    }

    /**
     * Load the pages for each tab.
     */
    protected void loadVisiblePages() {
        // Relies on adapters and list views sharing the same child index as the tab counter.
        List<ListAdapter> adapters = getAdapters();
        int tab = 0;
        for (ListAdapter adapter : adapters) {
            RecyclerView listView = getListView(tab);
            LinearLayoutManager listLayoutManager = (LinearLayoutManager) listView.getLayoutManager();
            int lastVisibleItem = listLayoutManager.findLastCompletelyVisibleItemPosition();
            // Loads when the list holds at most one item, or when the last fully visible position
            // is one before the end: with 25 items, that is position 23. -1 means nothing is fully
            // visible.
            if (getItemCountOf(adapter) <= 1 ||
                (lastVisibleItem != -1 && lastVisibleItem == getItemCountOf(adapter) - 2)) {
                // Last item.
                loadPage((Integer) listView.getTag(R.id.listView), adapter);
            }
            tab++;
        }
    }

    /**
     * Any stored value, false included, stops network loads for the tab, since loadPage only tests
     * for null.
     */
    protected void setLoadedState(int tab, boolean setOrRemove) {
        loadedPages.put(tab, setOrRemove);
    }

    /**
     * Loads more items for the list view at the specified tab index.
     *
     * @param tab     The index of the tab.
     * @param adapter The adapter attached to the tab's list view.
     */
    protected void loadPage(final int tab, final ListAdapter adapter) {
        // Unboxes the stored flag, so the tab needs an entry; loadTabContent puts false when the
        // tab view is created.
        if (loadingTabs.get(tab) || itemsByTab.get(tab) == null) {
            return;
        }

        loadingTabs.put(tab, true);

        Integer currentPage = pageNumbers.get(tab);
        // The first call for a tab gives page 1; the first page itself comes from fetchPage.
        final int pageNumber = (currentPage == null ? 0 : currentPage) + 1;
        pageNumbers.put(tab, pageNumber);

        // Example: page 1 starts at offset 24, page 2 at 48.
        final int offset = pageSize * pageNumber;
        Observable<List<T>> observable;
        //if already fully loaded then don't do any network calls
        if (loadedPages.get(tab) != null) {
            // A fully loaded tab gets an empty list, so the success path still clears the loading
            // flag and rebinds without a request.
            setPageLoading(false, tab);
            observable = Observable.<List<T>>just(new ArrayList<T>());
        } else {
            setPageLoading(true, tab);
            observable = fetchPageWithSize(tab, offset, pageSize);
        }
        addSubscription(observable
                        .compose(ReactiveUtils.<List<T>>schedulersTransformer())
                        .subscribe(new Action1<List<T>>() {
                            @Override
                            public void call(List<T> items) {
                                // Appends to the tab's list and rebinds the whole list.
                                itemsByTab.get(tab).addAll(items);
                                loadingTabs.put(tab, false);
                                setPageLoading(false, tab);

                                bindPage(adapter, tab, itemsByTab.get(tab));

                                checkEmptyTabs(adapter);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                setPageLoading(false, tab);
                                loadingTabs.put(tab, false);
                                // Rolls back the page number so the next call requests the same
                                // offset again.
                                pageNumbers.put(tab, pageNumber - 1);
                            }
                        })
        );
    }

    /**
     * Per-tab scroll listener: when scrolling stops after a downward move, it checks whether the
     * end is near and calls loadPage.
     */
    private class ScrollPaginationListener extends RecyclerView.OnScrollListener {
        private boolean scrolledDown;
        private PublishSubject<RecyclerView> scrollSubject = PublishSubject.create();
        private int page;

        public ScrollPaginationListener(int page) {
            this.page = page;
            addSubscription(scrollSubject
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(createScrollSubscriber()));
        }

        private Subscriber<RecyclerView> createScrollSubscriber() {
            return new Subscriber<RecyclerView>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(RecyclerView recyclerView) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastItemPosition = layoutManager.findLastVisibleItemPosition();

                    // Tablets start loading 3 items earlier than phones. With 25 items, a phone
                    // loads from position 23, a tablet from 21.
                    int lowThreshold = isTablet2 ? 3 : 1;
                    if (lastItemPosition >= (recyclerView.getAdapter().getItemCount() - lowThreshold - 1)) {
                        loadPage(page, (ListAdapter) recyclerView.getAdapter());
                    }
                }
            };
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only an idle state after a downward scroll triggers a check, so upward scrolls never
            // load more.
            if (RecyclerView.SCROLL_STATE_IDLE == newState && scrolledDown) {
                scrollSubject.onNext(recyclerView);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Reflects only the most recent scroll delta.
            scrolledDown = dy > 0;
        }
    }

    /**
     * Creates one list per tab; the tab index passed in keys all per-tab state.
     */
    private class TabPagerAdapter extends TabViewsLayout.TabViewsAdapter {
        private List<? extends TabItem> tabs = Collections.emptyList();

        @Override
        public int getTabCount() {
            return tabs.size();
        }

        public void setTabs(List<? extends TabItem> tabs) {
            this.tabs = tabs;
            notifyTabsChanged();
        }

        @Override
        public String getTabTitle(int ii) {
            return tabs.get(ii).getTitle();
        }

        /**
         * Only the first-page request is tracked per tab; loadPage requests stay in the
         * activity-wide set until onDestroy.
         */
        @Override
        public void onTabDestroyed(int ii) {
            // Unsubscribe from queries.
            ReactiveUtils.unsubscribeQuietly(pendingSubscriptions.get(ii));
        }

        @Override
        public View createTabView(LayoutInflater layoutInflater, ViewGroup viewGroup, final int tab) {
            View view = layoutInflater.inflate(R.layout.tab_listing, viewGroup, false);
            RecyclerView listView = (RecyclerView) view.findViewById(R.id.listView);
            listView.setTag(R.id.listView, tab);
            listView.setHasFixedSize(true);
            listView.setItemViewCacheSize(20);
            listView.setDrawingCacheEnabled(true);

            final FeedbackLayout feedbackLayout = (FeedbackLayout) view.findViewById(R.id.feedback);

            listView.setLayoutManager(createLayoutManager());

            listView.addItemDecoration(createItemDecoration(listView));

            final ListAdapter adapter = createAdapter(tab);

            // The listener's page is the tab index it passes to loadPage.
            listView.addOnScrollListener(new ScrollPaginationListener(tab));

            listView.setAdapter(adapter);

            feedbackLayout.showProgress();

            // Runs after setAdapter, since checkEmptyTabs finds adapters through the list views.
            loadTabContent(feedbackLayout, adapter, tab);

            return view;
        }

        /**
         * Load the content of the specified tab.
         *
         * @param feedbackLayout FeedbackLayout for the tab
         * @param adapter        ListAdapter attached to the tab's list view
         * @param tab            The tab index
         */
        private void loadTabContent(final FeedbackLayout feedbackLayout, final ListAdapter adapter, final int tab) {
            // Ends any earlier first-page request for this tab so only one can deliver, and resets
            // the loading flag so loadPage can run.
            ReactiveUtils.unsubscribeQuietly(pendingSubscriptions.get(tab));
            loadingTabs.put(tab, false);
            // Cached items are rebound without a request; otherwise the first page is fetched.
            if (itemsByTab.get(tab) == null) {
                pendingSubscriptions.put(tab, fetchPage(tab, pageSize)
                        .subscribe(new Action1<List<T>>() {
                            @Override
                            public void call(List<T> items) {
                                // A null result is stored as an empty list so the tab counts as
                                // loaded.
                                itemsByTab.put(tab, items != null ? new ArrayList<T>(items) : new ArrayList<T>());

                                bindPage(adapter, tab, itemsByTab.get(tab));
                                feedbackLayout.showContent();

                                checkEmptyTabs(adapter);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A platform error with a response shows the empty state for 404
                                // and an error for other codes; any other failure shows an error.
                                if (throwable instanceof ThePlatformException) {
                                    ThePlatformExceptionResponse response = ((ThePlatformException) throwable).getExceptionResponse();
                                    if (response != null) {
                                        if (response.getResponseCode() == 404) {
                                            feedbackLayout.showError(getTranslatedString(getEmptyMessageResId()));
                                        } else {
                                            showError(response.getDescription());
                                        }
                                        return;
                                    }
                                }

                                showError(throwable.getMessage());
                            }
                        })
                );
            } else {
                feedbackLayout.showContent();
                bindPage(adapter, tab, itemsByTab.get(tab));
                checkEmptyTabs(adapter);
            }
        }

    }
}
