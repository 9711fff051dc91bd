/*
 * Shows a user's saved programs in three tabs (all content, TV shows, movies) and lets the user
 * select and remove them. Each page starts from the cached user list items: the matching programs
 * are fetched from ThePlatformRepository, each is tagged with its list item id and stored
 * progress, and unmatched or already removed programs are dropped. The selection is a set of list
 * item ids shared by every tab, and refreshItems re-applies it to all adapters whenever
 * refreshPending is set. Removals are sent to the server, and rows leave the lists when the
 * repository's names stream emits their ids.
 */
package tv.accedo.astro.userlist;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.analytics.gtm.GtmManager;
import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.decoration.OnItemDeselectedListener;
import tv.accedo.astro.common.decoration.OnItemSelectedListener;
import tv.accedo.astro.common.decoration.SelectionAdapter;
import tv.accedo.astro.common.decoration.SpacingItemDecoration;
import tv.accedo.astro.common.error.ErrorActivity;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.common.error.type.SSOErrorType;
import tv.accedo.astro.common.model.appgrid.SideMenuElement;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.userlist.UserListItem;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.ReactiveUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.navigation.NavigationRouter;
import tv.accedo.astro.programslisting.OnProgramItemListener;
import tv.accedo.astro.programslisting.OptionMenuItem;
import tv.accedo.astro.recentlywatch.WatchedEntry;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.BaseUserListRepository;
import tv.accedo.astro.repository.BookmarkRepository;
import tv.accedo.astro.repository.PageRepository;
import tv.accedo.astro.repository.ThePlatformRepository;
import tv.accedo.astro.tablisting.ProgramTypeTab;
import tv.accedo.astro.tablisting.ProgressListingAdapter;
import tv.accedo.astro.tablisting.TabItem;
import tv.accedo.astro.tablisting.TabListingActivity;
import tv.accedo.astro.watchlist.WatchlistActivity;

/**
 * Base activity for user list screens.
 * <p>
 * Functionality: This activity controls a list of programs allowing the user to select and remove programs. Each
 * program is related to a UserListItem.
 */
public abstract class UserListActivity<ListAdapter extends ProgressListingAdapter> extends TabListingActivity<BaseProgram, RecyclerView.Adapter<RecyclerView.ViewHolder>> {
    /**
     * Tab definitions in display order. A tab's index is also its pager position and its key in
     * itemsByTab, so onCreate must add them in the order onPageSelected expects.
     */
    private List<ProgramTypeTab> tabs = new ArrayList<>();
    /**
     * Last loaded user list items
     */
    private List<UserListItem> userListItems;
    /**
     * Pager position of the visible tab, updated on scroll and on selection; the select-all button
     * acts on this tab.
     */
    private int currentTab;
    /**
     * Holds the menu that must appear for selection mode
     */
    private View removeBar;
    /**
     * Whether selection mode is active
     */
    protected boolean selectMode = false;
    /**
     * Binds the views of the selection bar
     */
    private UserListActivity.Holder holder;
    /**
     * Allows forwarding list actions
     */
    protected ProgramActionListener actionListener = new ProgramActionListener();
    /**
     * Queues work on the main thread so it runs after the current call has finished updating the
     * adapters.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Tracks the visible tab, re-applies pending selection changes while pages scroll and sends
     * one analytics event for each selected tab.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
            currentTab = i;
            // A non-zero offset means a neighbouring page is coming into view, so any pending
            // selection change is applied to all adapters before it shows.
            if (v > 0) {
                pageScrolling = true;
                refreshItems();
            } else {
                pageScrolling = false;
            }
        }

        @Override
        public void onPageSelected(int i) {
            currentTab = i;
            String title = "";
            // The labels follow the tab order from onCreate; any other index sends an empty label.
            switch (i) {
                case 0:
                    title = "All Content";
                    break;
                case 1:
                    title = "TV Shows";
                    break;
                case 2:
                    title = "Movies";
                    break;
            }

            GtmEvent.builder().userAction().eventCategory("Menu").eventLabel(title).send();
            refreshItems();
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
    private boolean pageScrolling = false;
    /**
     * Set when selectedIds changes. refreshItems re-applies the selection only while this is true,
     * and it clears the flag when it does.
     */
    private boolean refreshPending = false;
    /**
     * Set by removeSelectedItems. When true, removeItemsById shows the removal toast for the last
     * program it removed.
     */
    private boolean pendingRemove = false;
    /**
     * List item ids of the selected programs, shared by all tabs, so a program selected in one tab
     * also shows as selected in the others.
     */
    private Set<String> selectedIds = new HashSet<>();
    /**
     * Ids reported by getNames. loadPrograms drops programs with these ids so later pages don't
     * bring them back. Ids are only ever added here.
     */
    private Set<String> removedIds = new HashSet<>();
    /**
     * Last program taken out by removeItemsById, read when the removal toast is shown.
     */
    private BaseProgram removedProgram;

    protected abstract SideMenuElement.MenuPage getMenuPage();

    protected abstract String getScreenName();

    protected abstract String getScreenCategory();

    protected abstract String getPageTitle();

    /**
     * Hook that updateRecentlyWatched calls with a tab's list and the programs that matched the
     * entry; it does nothing here.
     */
    protected void filterPrograms(List<BaseProgram> itemsByTab, List<BaseProgram> newItems) {
    }

    @Override
    protected int getItemCountOf(RecyclerView.Adapter adapter) {
        // Counts rows without the trailing footer row, which getLastPosition subtracts.
        return getLastPosition((ListAdapter) adapter);
    }

    @Override
    protected void bindPage(RecyclerView.Adapter adapter, int page, List items) {
        // Forwards to the typed bindPage, which removes duplicates and decides whether to load the
        // next page.
        bindPage((ListAdapter) adapter, page, (List<BaseProgram>) items);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen is reported on every resume, while the open-screen event in onCreate is sent
        // once per creation.
        GtmManager.getInstance().setScreen(getScreenName(), getScreenCategory());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GtmEvent.builder()
                .openScreen(getScreenName())
                .send();

        // Inflated without attaching, added to the toolbar container by hand and hidden.
        // enterSelectionMode shows it and exitSelectionMode hides it again.
        removeBar = LayoutInflater.from(this).inflate(R.layout.removeitem_bar, getToolbarContainer(), false);
        getToolbarContainer().addView(removeBar);
        removeBar.setVisibility(View.GONE);

        // Must follow the inflation, because Holder binds its buttons from removeBar.
        holder = new UserListActivity.Holder(removeBar);

        // A null type means no filter. This order fixes the tab indices 0, 1 and 2 used by
        // onPageSelected and by the featured-program insertion.
        addTab(R.string.tab_title_all_content, null);
        addTab(R.string.tab_title_all_tv_shows, AppConstants.ProgramType.EPISODE);
        addTab(R.string.tab_title_movies, AppConstants.ProgramType.MOVIE);
        tabLayout.getPager().addOnPageChangeListener(pageChangeListener);

        setToolbarTitle(getPageTitle());

        // Each emitted id list is recorded in removedIds and those rows are dropped from every
        // loaded tab. Errors are ignored, which ends the stream without any message.
        addSubscription(
                getUserListRepository().getNames()
                        .subscribe(new Action1<List<String>>() {
                            @Override
                            public void call(List<String> list) {
                                onNamesLoaded(list);
                            }

                            public void onNamesLoaded(List<String> ids) {
                                removedIds.addAll(ids);
                                removeItemsById(ids);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onNamesError(throwable);
                            }

                            public void onNamesError(Throwable e) {
                                // do nothing on error
                            }
                        })
        );

        // Each new program is inserted at the top of every tab whose type is null or matches the
        // program's type.
        addSubscription(getUserListRepository().getFeaturedProgram()
                .subscribe(new Action1<BaseProgram>() {
                    @Override
                    public void call(BaseProgram baseProgram) {
                        onProgramAdded(baseProgram);
                    }

                    public void onProgramAdded(final BaseProgram dbP) {

                        // key counts tabs in order, so it always equals the tab index. For
                        // example, a MOVIE program is added to tab 0 and tab 2 but not to tab 1.
                        int key = 0;

                        for (ProgramTypeTab tab : tabs) {
                            if (tab.getProgramType() == null || tab.getProgramType() == dbP.getProgramType()) {
                                List<BaseProgram> items = itemsByTab.get(key);
                                items.add(0, dbP);
                                bindPage((ListAdapter) getAdapterAt(key), key, items);
                            }
                            key++;
                        }

                        checkEmptyTabs((RecyclerView.Adapter) null);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onProgramError(throwable);
                    }

                    public void onProgramError(Throwable e) {
                        // do nothing on error
                    }
                }));

        // Progress changes from recently watched entries are applied to the matching listed
        // programs.
        addSubscription(BookmarkRepository.getInstance().getRecentlyWatched()
                .subscribe(new Action1<WatchedEntry>() {
                    @Override
                    public void call(WatchedEntry watchedEntry) {
                        onWatchedUpdated(watchedEntry);
                    }

                    public void onWatchedUpdated(WatchedEntry entry) {
                        updateRecentlyWatched(entry);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onWatchedError(throwable);
                    }

                    public void onWatchedError(Throwable e) {
                        // do nothing on error
                    }
                }));


    }

    /**
     * Updates the progress of listed programs matching a recently watched entry.
     */
    protected void updateRecentlyWatched(WatchedEntry entry) {
        // The entry's timestamp becomes the new progress value of every program whose guid equals
        // the entry title.
        long timestamp = entry.getTimestamp();
        // Walks every loaded tab, so each tab that holds the program gets the update.
        for (int j = 0; j < itemsByTab.size(); j++) {
            int key = itemsByTab.keyAt(j);
            List<BaseProgram> items = itemsByTab.get(key);
            List<BaseProgram> filtered = new ArrayList<BaseProgram>();
            for (int i = 0; i < items.size(); i++) {
                BaseProgram item = items.get(i);
                if (item.getGuid() != null && item.getGuid().equals(entry.getTitle())) {
                    item.setProgress(timestamp);
                    filtered.add(item);
                }
            }
            // Subclasses may prune the tab's list using the matched programs before it is rebound.
            filterPrograms(items, filtered);
            // Rebinding repeats the de-duplication and the paging check in bindPage.
            bindPage((ListAdapter) getAdapters().get(j), j, itemsByTab.get(j));
        }
    }

    protected int getLastPosition(ListAdapter adapter) {
        // The adapter's last row is the footer, so this equals the number of program rows; for
        // example, 5 programs plus the footer give 6 rows and return 5.
        return adapter.getItemCount() - 1;
    }

    @Override
    protected void setPageLoading(boolean loading, int tab) {
        // The pager holds only the tabs near the current one; each list view carries its tab.
        for (int ii = 0; ii < getAdapters().size(); ii++) {
            // Integer.valueOf makes equals compare the tab index with the boxed tag by value.
            if (Integer.valueOf(tab).equals(getListView(ii).getTag(R.id.listView))) {
                ((ListAdapter) getAdapterAt(ii)).setLoading(loading);
            }
        }
    }

    @Override
    protected Observable<List<BaseProgram>> fetchPageWithSize(int tabIndex, int offset, int pageSize) {
        // Later pages reuse the list items that fetchPage cached instead of fetching the list
        // again, so this relies on userListItems having already been set by fetchPage.
        return loadPrograms(Observable.<List<UserListItem>>just(userListItems), tabIndex, offset, pageSize);
    }

    /**
     * Re-applies the current selection to all adapters when it changed.
     */
    protected void refreshItems() {

        // Does nothing unless a selection change is pending, so repeated calls while scrolling
        // cost little.
        if (refreshPending) {
            refreshPending = false;

            for (RecyclerView.Adapter listAdapter : getAdapters()) {
                ListAdapter adapter = (ListAdapter) listAdapter;
                // Each adapter is cleared and rebuilt from selectedIds, which keeps all tabs
                // consistent with one another.
                adapter.clearSelection();

                for (String itemId : selectedIds) {
                    // Only the first program carrying each id is selected. The getProgramCount
                    // check skips the footer row; for example, 5 programs give 6 rows, and index 5
                    // fails the check.
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        if (adapter.getProgramCount() > i && adapter.getProgramAt(i) != null && adapter.getProgramAt(i).getUserListItemId() != null && adapter.getProgramAt(i).getUserListItemId().equals(itemId)) {
                            adapter.selectItem(i);
                            break;
                        }
                    }
                }

                // Full rebind so every visible row shows its new selection state.
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected Observable<List<String>> removeFromServer(List<String> ids) {
        // Delegates to the subclass's repository, passing the network service obtained through the
        // lazy holder.
        return getUserListRepository().removeFromList(networkServiceLLazy.get(), ids);
    }

    protected AppConstants.ProgramType getProgramType(int position) {
        // Returns null for the all-content tab.
        return tabs.get(position).getProgramType();
    }


    @Override
    protected Observable<List<? extends TabItem>> createTabsObservable() {
        // Deferred so the tabs list is read at subscription time, after onCreate has filled it.
        return Observable.defer(new Func0<Observable<List<? extends TabItem>>>() {
            @Override
            public Observable<List<? extends TabItem>> call() {
                return createTabs();
            }

            public Observable<List<? extends TabItem>> createTabs() {
                // Emits the same list object that addTab fills, not a copy.
                return Observable.<List<? extends TabItem>>just(tabs);
            }
        });
    }

    private void addTab(int titleRes, AppConstants.ProgramType type) {
        // The title is translated once, when the tab is created.
        tabs.add(new ProgramTypeTab(getTranslatedString(titleRes), type));
    }

    /**
     * Turns a list of user list items into one page of programs. It fetches a slice by offset and
     * limit, tags and filters the results, and updates the tab's loaded state along the way.
     */
    private Observable<List<BaseProgram>> loadPrograms(Observable<List<UserListItem>> userListItems, final int tabIndex, final int offset,
                                                final int limit) {
        return userListItems
                .flatMap(new Func1<List<UserListItem>, Observable<List<BaseProgram>>>() {
                    @Override
                    public Observable<List<BaseProgram>> call(List<UserListItem> userListItems) {
                        return fetchProgramsFor(userListItems);
                    }

                    public Observable<List<BaseProgram>> fetchProgramsFor(final List<UserListItem> items) {
                        // Restricts the request to the program type of the tab
                        String filter = null;
                        // SERIES shares the episode filter. The all-content tab has no type and
                        // sends a null filter.
                        if (getProgramType(tabIndex) != null) {
                            switch (getProgramType(tabIndex)) {
                                case EPISODE:
                                case SERIES:
                                    filter = "episode";
                                    break;
                                case MOVIE:
                                    filter = "movie";
                                    break;
                            }
                        }
                        // An offset equal to the list size means every item has already been
                        // requested, so the tab is marked fully loaded; for example, 20 items with
                        // offset 20.
                        if (offset == items.size()) {
                            setLoadedState(tabIndex, true);
                        }
                        // getAboutIds collects the ids to query, and the offset, limit and type
                        // filter pick the page.
                        return ThePlatformRepository.getInstance()
                                .observeMergedPrograms(UserListHelper.getAboutIds(items, true),
                                        offset, limit, filter).map(
                                        new Func1<List<BaseProgram>, List<BaseProgram>>() {
                                            @Override
                                            public List<BaseProgram> call(List<BaseProgram> programs) {
                                                return mapPrograms(programs);
                                            }

                                            public List<BaseProgram> mapPrograms(List<BaseProgram> programs) {
                                                // Each program matched to a list item gets that
                                                // item's id, which later steps use for
                                                // de-duplication, selection and removal.
                                                UserListHelper.matchPrograms(items, programs,
                                                        new UserListHelper.ProgramMatchListener() {
                                                            @Override
                                                            public void onMatched(
                                                                    UserListItem userListItem, BaseProgram baseProgram) {
                                                                baseProgram.setUserListItemId(userListItem.getId());

                                                                try {
                                                                    // The list item description holds the stored
                                                                    // progress as a number: "123.9" becomes 123, and
                                                                    // text that isn't a number gives 0.
                                                                    baseProgram.setProgress((long) Double
                                                                            .parseDouble(userListItem.getDescription()));
                                                                } catch (NumberFormatException e) {
                                                                    baseProgram.setProgress(0L);
                                                                }

                                                            }
                                                        });


                                                // Programs the helper didn't match have no list item
                                                // id and are dropped, so only listed programs reach
                                                // the adapter.
                                                if (programs != null) {
                                                    ListIterator<BaseProgram> iterator = programs.listIterator();
                                                    while (iterator.hasNext()) {
                                                        BaseProgram item = iterator.next();
                                                        if (item.getUserListItemId() == null) {
                                                            iterator.remove();
                                                        }
                                                    }
                                                } else {
                                                    // A null result becomes an empty list, so the later
                                                    // steps can iterate it.
                                                    programs = new ArrayList<BaseProgram>();
                                                }
                                                return programs;
                                            }
                                        })
                                .flatMap(
                                        new Func1<List<BaseProgram>, Observable<List<BaseProgram>>>() {
                                            @Override
                                            public Observable<List<BaseProgram>> call(List<BaseProgram> programs) {
                                                return onlyUnremoved(programs);
                                            }

                                            public Observable<List<BaseProgram>> onlyUnremoved(List<BaseProgram> remove) {
                                                // Drops programs whose id was reported as removed,
                                                // then gathers the rest back into one list.
                                                return Observable.from(remove)
                                                        .filter(new Func1<BaseProgram, Boolean>() {
                                                            @Override
                                                            public Boolean call(BaseProgram baseProgram) {
                                                                return isNotRemoved(baseProgram);
                                                            }

                                                            public Boolean isNotRemoved(BaseProgram item) {
                                                                return !removedIds.contains(item.getUserListItemId());
                                                            }
                                                        })
                                                        .toList();
                                            }
                                        })
                                .doOnNext(
                                        new Action1<List<BaseProgram>>() {
                                            @Override
                                            public void call(List<BaseProgram> list) {
                                                onProgramsLoaded(list);
                                            }

                                            public void onProgramsLoaded(final List<BaseProgram> list) {
                                                // An empty page means this tab has nothing more to
                                                // load.
                                                if (list.size() == 0) {
                                                    setLoadedState(tabIndex, true);
                                                }

                                                // New rows need the current selection applied while
                                                // selection mode is on.
                                                if (selectMode) {
                                                    refreshItems();
                                                }
                                            }
                                        });
                    }
                });
    }


    @Override
    protected Observable<List<BaseProgram>> fetchPage(final int tabIndex, int pageSize) {

        // The first page fetches the list items, caches them for fetchPageWithSize, then loads
        // programs from offset 0.
        Observable<List<BaseProgram>> dbResults = loadPrograms(
                getUserListSource().doOnNext(new Action1<List<UserListItem>>() {
                    @Override
                    public void call(List<UserListItem> userListItems) {
                        onUserListFetched(userListItems);
                    }

                    public void onUserListFetched(List<UserListItem> userListItems) {
                        UserListActivity.this.userListItems = userListItems;
                    }
                }), tabIndex, 0, pageSize);
        // Cached programs for this screen's menu page, if the page repository holds any.
        List<BaseProgram> recentlyPrograms = PageRepository.getInstance().getPage(getMenuPage());
        // Only the all-content tab uses the cached list. It is emitted first and followed by the
        // freshly loaded page.
        if (tabs.get(tabIndex).getProgramType() == null && recentlyPrograms != null && recentlyPrograms.size() > 0) {
            return Observable.concat(Observable.<List<BaseProgram>>just(recentlyPrograms), dbResults);
        }

        return dbResults;
    }

    protected abstract BaseUserListRepository getUserListRepository();

    /**
     * Supplies the full list of user list items; fetchPage caches whatever it emits.
     */
    protected abstract Observable<List<UserListItem>> getUserListSource();

    protected void bindPage(ListAdapter adapter, final int tabIndex, List<BaseProgram> programs) {

        // Keeps the first program for each list item id and drops later duplicates, so A, B, A
        // gives A, B. Programs without an id share the null key, so only the first of those stays.
        List<BaseProgram> baseProgram = new ArrayList<BaseProgram>();
        Set<String> uniqueIds = new HashSet<String>();
        if (programs != null) {
            for (BaseProgram program : programs) {
                if (uniqueIds.add(program.getUserListItemId())) {
                    baseProgram.add(program);
                }
            }
        }
        adapter.setPrograms(baseProgram);
        // Progress display follows selection mode.
        adapter.setProgressVisible(selectMode);

        // Posted so the layout queries run after the adapter update.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final RecyclerView recycler = getListView(tabIndex);
                LinearLayoutManager manager = (LinearLayoutManager) recycler.getLayoutManager();

                // A missing or false loaded flag means more pages may exist. The next page is
                // requested when the last row, the footer, is completely visible, and the tab's
                // loader is shown.
                if (loadedPages.get(tabIndex) == null || !loadedPages.get(tabIndex)) {
                    if (manager.findLastCompletelyVisibleItemPosition() == recycler.getAdapter().getItemCount() - 1) {
                        loadPage(tabIndex, (ListAdapter) getAdapterAt(tabIndex));
                    }

                    setPageLoading(true, tabIndex);
                }

                // One row or fewer means only the footer is left, so the empty state is shown.
                if (((ListAdapter) getAdapterAt(tabIndex)).getItemCount() <= 1) {
                    showEmptyState(tabIndex);
                }
            }
        });
    }


    private void enterSelectionMode() {
        // Shows the remove bar at once and turns on progress display in all adapters on the bar's
        // next post.
        selectMode = true;
        removeBar.setVisibility(View.VISIBLE);
        removeBar.post(new Runnable() {
            @Override
            public void run() {
                // Every tab, not only the visible one, shows progress while selecting.
                for (RecyclerView.Adapter adapter : getAdapters()) {
                    ((ListAdapter) adapter).setProgressVisible(true);
                }
            }
        });
    }

    private void showRemovedToast(BaseProgram removedProgram) {
        // Only watchlist screens show this toast; other subclasses get none.
        if(this instanceof WatchlistActivity) {
            String feedbackMsg = translate(getString(R.string.toastRemovedFromWatchlistTitle));
            String programTitle = removedProgram.getTitle();
            // The {title} placeholder is replaced with the program title when present; otherwise
            // the text is used as it is.
            if (feedbackMsg != null && feedbackMsg.contains("{title}"))
                feedbackMsg = feedbackMsg.replace("{title}", programTitle);
            UserListHelper.showFeedback(removeBar, feedbackMsg, true);
        }
    }

    private void exitSelectionMode() {
        // Clears the per-tab select-all flags and the shared selection and hides the bar, then
        // resets every adapter's selection and progress on the bar's next post.
        selectMode = false;
        for (ProgramTypeTab tab : tabs) {
            tab.setSelected(false);
        }
        removeBar.setVisibility(View.GONE);
        selectedIds.clear();

        removeBar.post(new Runnable() {
            @Override
            public void run() {
                for (RecyclerView.Adapter listAdapter : getAdapters()) {
                    ListAdapter adapter = (ListAdapter) listAdapter;
                    adapter.clearSelection();
                    adapter.setProgressVisible(false);
                }
            }
        });
    }

    /**
     * Drops every row whose list item id is in ids from every loaded tab, then rebinds each tab.
     */
    protected void removeItemsById(List<String> ids) {

        for (int j = 0; j < itemsByTab.size(); j++) {
            int key = itemsByTab.keyAt(j);
            List<BaseProgram> items = itemsByTab.get(key);

            for (int i = 0; i < items.size(); i++) {
                for (int j1 = 0; j1 < ids.size(); j1++) {
                    // Null ids never match. After a match, i is stepped back so the element that
                    // shifted into slot i is checked too; removing index 2 of 5 rechecks the new
                    // index 2.
                    if (items.get(i).getUserListItemId() != null && ids.get(j1) != null && items.get(i).getUserListItemId().equals(ids.get(j1))) {
                        removedProgram = items.get(i);
                        items.remove(i);
                        i--;
                        break;
                    }
                }
            }
            bindPage((ListAdapter) getAdapters().get(j), j, itemsByTab.get(j));
        }

        // Runs after the rebinds. It shows the toast only when pendingRemove is set, then asks the
        // tab base to load the visible pages, which may have become shorter.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (removedProgram != null && pendingRemove) {
                    showRemovedToast(removedProgram);
                }

                loadVisiblePages();
            }
        });
    }

    protected void removeItem(String id) {
        // A single removal sets pendingRemove, so the toast follows once the row has been dropped.
        removeSelectedItems(Arrays.asList(id), true);
    }

    protected void removeSelectedItems(List<String> ids, boolean shouldShowLoader) {
        // The flag only decides the removal toast in removeItemsById; the loader is shown in every
        // case.
        pendingRemove = shouldShowLoader;
        showLoading();

        // Success only hides the loader. Rows leave the lists only when removeItemsById runs from
        // the getNames subscription.
        addSubscription(removeFromServer(ids)
                .compose(ReactiveUtils.<List<String>>schedulersTransformer())
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> ids) {
                        onRemoved(ids);
                    }

                    public void onRemoved(List<String> ids) {
                        hideLoading();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        onRemoveError(e);
                    }

                    public void onRemoveError(Throwable e) {

                        // Any error not classed as a network error opens the error screen with the
                        // exception class, its message and the call site, then closes this screen.
                        if (ErrorType.fromErrorMessage(e.getMessage()) != ErrorType.NETWORK) {
                            StringBuffer errorMessageBuffer = new StringBuffer("");
                            errorMessageBuffer
                                    .append((e != null && e.getClass() != null) ? e.getClass().getName() : "")
                                    .append(" => ")
                                    .append(e != null ? e.getMessage() : "")
                                    .append(" => UserListActivity.removeSelectedItems.onError");
                            ErrorActivity.start((Activity) context,
                                    ErrorType.fromErrorMessage(e.getMessage()),
                                    errorMessageBuffer.toString());
                            ((Activity) context).finish();
                        } else {
                            hideLoading();
                            // Network errors keep the screen open and show the SSO error dialog
                            // that AuthUtils maps from code "199".
                            SSOErrorType errorType = AuthUtils.toSsoErrorType("199");
                            DialogHelper.showMessageDialog(UserListActivity.this.getTranslatedString(errorType.getErrorTitleResId()),
                                    UserListActivity.this.getTranslatedString(errorType.getErrorDescResId()),
                                    UserListActivity.this.getTranslatedString(R.string.txt_Ok));
                        }
                    }
                }));

        // Selection mode ends as soon as the request starts, not when it completes.
        exitSelectionMode();
    }

    private void selectAllInTab(int position) {
        // Has no effect outside selection mode.
        if (selectMode) {
            refreshPending = true;
            tabs.get(position).setSelected(true);

            if (position >= 0 && getAdapterAt(position) != null) {
                // Stops before the last row, the footer: 4 programs plus the footer give 5 rows,
                // and indices 0 to 3 are added.
                for (int j = 0; j < ((ListAdapter) getAdapterAt(position)).getItemCount() - 1; j++) {
                    selectedIds.add(((ListAdapter) getAdapterAt(position)).getProgramAt(j).getUserListItemId());
                }
            }
            refreshItems();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode and closes the screen only when nothing is being
        // selected.
        if (!selectMode) {
            super.onBackPressed();
        } else {
            exitSelectionMode();
        }
    }

    @Override
    protected LinearLayoutManager createLayoutManager() {
        // Three columns on tablets and one otherwise. It is returned as a LinearLayoutManager,
        // which GridLayoutManager extends.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, isTablet2 ? 3 : 1, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer spans the whole row on tablets
                if (layoutManager.getItemCount() - 1 == position) {
                    // On a tablet with 7 programs, the footer at position 7 takes all 3 columns.
                    return isTablet2 ? 3 : 1;
                }
                return 1;
            }
        });
        return layoutManager;
    }

    @Override
    protected SpacingItemDecoration createItemDecoration(RecyclerView listRecycler) {
        // The cast holds because createLayoutManager always builds a GridLayoutManager.
        return SpacingItemDecoration.create((GridLayoutManager) listRecycler.getLayoutManager(),
                getResources().getDimensionPixelOffset(R.dimen.my_list_divider),
                getResources().getDimensionPixelOffset(R.dimen.item_horizontal_divider),
                false);
    }

    protected boolean onProgramMenuItem(final BaseProgram program, OptionMenuItem item) {
        // Returns whether the menu item handled the click.
        return item.onOptionMenuItemClicked(this, program);
    }

    private void openProgram(View view, final BaseProgram program) {

        // The registering flag is set before navigation starts.
        AuthRepository.getInstance().setRegistering(true);
        NavigationRouter.openProgram(this, program, false);

        GtmUtils
                .programUserActionBuilder(program)
                .eventCategory("View Asset")
                .send();
    }

    protected void onItemDeselected(SelectionAdapter<?, BaseProgram> adapter, int position, BaseProgram item) {
        // Removing the last selected id ends selection mode.
        selectedIds.remove(item.getUserListItemId());

        refreshPending = true;
        holder.updateSelectedCount();
        if (selectedIds.size() == 0) {
            exitSelectionMode();
        }
    }

    protected void onItemSelected(SelectionAdapter<?, BaseProgram> adapter, int sectionposition, final BaseProgram item) {

        // refreshPending is set only for a new id, so selecting an already selected program
        // triggers no refresh.
        if (!selectedIds.contains(item.getUserListItemId())) {
            refreshPending = true;
        }
        selectedIds.add(item.getUserListItemId());

        // The first selection turns on selection mode.
        if (!selectMode) {
            enterSelectionMode();
        }

        holder.updateSelectedCount();
    }

    /**
     * Holder for the remove bar; its buttons act on the activity's shared selection state.
     */
    class Holder {
        @BindView(R.id.btn_close)
        View btnClose;
        @BindView(R.id.btn_selectAll)
        View btnSelectAll;
        @BindView(R.id.btn_trash)
        View btnTrash;
        @BindView(R.id.selectedCount)
        CustomTextView selectedCount;

        public Holder(View view) {
            ButterKnife.bind(this, view);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitSelectionMode();
                }
            });
            btnSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAllInTab(currentTab);
                }
            });
            btnTrash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Passes a copy, because exitSelectionMode clears selectedIds right after
                        // the request starts.
                        removeSelectedItems(new ArrayList<>(selectedIds), false);
                }

            });
        }

        public void updateSelectedCount() {
            // With 3 ids selected, this shows "3 " followed by the translated "selected" label.
            selectedCount.setText(selectedIds.size() + " " + getTranslatedString(R.string.txt_selected));
        }
    }

    /**
     * Adapter callbacks cast the item data to BaseProgram and forward it to the activity's
     * overridable handlers.
     */
    private class ProgramActionListener implements OnItemDeselectedListener, OnItemSelectedListener, OnProgramItemListener {

        @Override
        public void onItemSelected(SelectionAdapter adapter, int position, Object data) {
            forwardSelect(adapter, position, (BaseProgram) data);
        }

        @Override
        public void onItemDeselected(SelectionAdapter adapter, int position, Object data) {
            forwardDeselect(adapter, position, (BaseProgram) data);
        }

        public void forwardDeselect(SelectionAdapter<?, BaseProgram> adapter, int position, BaseProgram item) {
            UserListActivity.this.onItemDeselected(adapter, position, item);
        }

        public void forwardSelect(SelectionAdapter<?, BaseProgram> adapter, int position, BaseProgram item) {
            UserListActivity.this.onItemSelected(adapter, position, item);
        }

        @Override
        public void onMenuItemSelected(final BaseProgram program, OptionMenuItem item) {
            onProgramMenuItem(program, item);
        }

        @Override
        public void onProgramClicked(View view, BaseProgram program) {
            openProgram(view, program);
        }
    }

}
