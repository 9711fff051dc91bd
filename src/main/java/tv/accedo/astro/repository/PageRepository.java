/*
 * Keeps one program list per side-menu page (the watchlist and recently watched) in a
 * BehaviorSubject, so a late subscriber first gets the latest list. refresh() cancels the streams
 * of the previous refresh, builds a fresh subject map and calls loadPage for each page. loadPage
 * turns user-list updates into fetched programs, drops programs whose item ids arrive from
 * getNames(), and prepends featured programs. A recently-watched stream then writes progress into
 * matching programs and reorders the recently watched page. refresh() must run before
 * fetchPrograms or getPage, because both read the map it creates.
 */
package tv.accedo.astro.repository;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

import tv.accedo.astro.application.ApplicationBase;
import tv.accedo.astro.analytics.clevertap.CleverTapEvents;
import tv.accedo.astro.common.model.appgrid.SideMenuElement;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.userlist.UserListItem;
import tv.accedo.astro.common.utils.ReactiveUtils;
import tv.accedo.astro.network.NetworkComponent;
import tv.accedo.astro.recentlywatch.WatchedEntry;
import tv.accedo.astro.userlist.UserListHelper;

public class PageRepository extends ApplicationBase implements MenuProgramRepository {

    /**
     * Only used by fetchUserList, which passes its resolver provider to the bookmark refresh.
     */
    private NetworkComponent networkApi = new NetworkComponent();
    /**
     * Holds only the two pages registered by loadPage and is replaced on every refresh; any other
     * page maps to null.
     */
    private Map<SideMenuElement.MenuPage, BehaviorSubject<List<BaseProgram>>> pageSubjects;
    /**
     * Owns every stream started by refresh and loadPage, so a single unsubscribe on the next
     * refresh stops them all.
     */
    private CompositeSubscription subscriptions;

    /**
     * The holder idiom builds the instance on first access to InstanceHolder, with class loading
     * making that creation happen once.
     */
    public static PageRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void refresh() {
        // Cancelling first stops old streams from pushing into subjects of the map that is
        // replaced next.
        ReactiveUtils.unsubscribeQuietly(subscriptions);

        // A new map means observers of the old subjects get no further lists, so callers must call
        // fetchPrograms again after a refresh.
        pageSubjects = new HashMap<>();
        subscriptions = new CompositeSubscription();

        // The recently watched page takes progress from its own list items (syncProgress); the
        // watchlist page takes it from the bookmarks.
        loadPage(SideMenuElement.MenuPage.WATCHLIST, WatchListRepository.getInstance(), false);
        loadPage(SideMenuElement.MenuPage.RECENTLY_WATCHED, BookmarkRepository.getInstance(), true);
        // Entries may arrive at any time after refresh, including before a page has its first
        // list.
        subscriptions.add(
                BookmarkRepository.getInstance().getRecentlyWatched()
                        .subscribe(new Action1<WatchedEntry>() {
                                @Override
                                public void call(WatchedEntry watchedEntry) {
                                    // A bad entry is logged and skipped, so later entries still arrive.
                                    try {
                                        handleWatched(watchedEntry);
                                    } catch (RuntimeException e) {
                                        e.printStackTrace();
                                    }
                                }

                                public void handleWatched(WatchedEntry entry) {
                                    // Only pages that already hold a list are updated, so an entry
                                    // that arrives before a page's first list is not applied
                                    // there.
                                    for (SideMenuElement.MenuPage page : pageSubjects.keySet()) {
                                        if (pageSubjects.get(page).hasValue()) {

                                            // Copying the list lets the subject emit a new list
                                            // object, but the programs inside are shared, so
                                            // setProgress also changes the list held before.
                                            List<BaseProgram> list = new ArrayList<>(pageSubjects.get(page).getValue());
                                            for (BaseProgram program : list) {
                                                // Matching is by suffix, and break stops at the
                                                // first match: with guids "a/42" and "b/42" and
                                                // title "42", only "a/42" is updated.
                                                if (program.getGuid().endsWith(entry.getTitle())) {
                                                    program.setProgress(entry.getTimestamp());
                                                    // Most recently watched program moves to the top
                                                    if (page == SideMenuElement.MenuPage.RECENTLY_WATCHED) {
                                                        // Example: page [A, B, C] with an entry matching C
                                                        // becomes [C, A, B].
                                                        list.remove(program);
                                                        list.add(0, program);
                                                    }
                                                    break;
                                                }
                                            }
                                            // The copy is emitted even when nothing matched, so
                                            // subscribers can receive an unchanged list.
                                            pageSubjects.get(page).onNext(list);
                                        }
                                    }
                                }
                            },
                                Throwable::printStackTrace
                        )
        );
    }



    @Override
    public boolean isAvailable() {
        return pageSubjects == null;
    }

    /**
     * Called when a page falls below three programs, asking the bookmarks to reload from the
     * network.
     */
    private void fetchUserList() {
        BookmarkRepository.getInstance().requestRefresh(networkApi.getResolverProvider());
    }

    private void loadPage(final SideMenuElement.MenuPage page,
                          final BaseUserListRepository baseListRepository,
                          final boolean syncProgress) {
        // The subject is put in the map before any subscription below, because all three
        // subscribers look it up by page.
        pageSubjects.put(page, BehaviorSubject.create());

        // Each item list from the repository is mapped to fetched programs, and results are moved
        // through the shared schedulers transformer; an error goes to the subject's onError, which
        // terminates it for its subscribers.
        subscriptions.add(baseListRepository.asObservable().flatMap(
                new Func1<List<UserListItem>, Observable<List<BaseProgram>>>() {
                    @Override
                    public Observable<List<BaseProgram>> call(List<UserListItem> userListItems) {
                        return fetchAndMerge(userListItems);
                    }

                    public Observable<List<BaseProgram>> fetchAndMerge(final List<UserListItem> userListItems) {

                        // A page that already holds enough programs is not fetched again
                        if (pageSubjects.get(page).hasValue() && pageSubjects.get(page).getValue().size() >= 3) {
                            // An empty observable means the flatMap emits nothing: a page holding
                            // 3 programs keeps them even if the new item list has 5 entries.
                            return Observable.empty();
                        }

                        // One id per item, in item order, sent to the platform in a single fetch.
                        List<String> placeIds = new ArrayList<>();

                        for (UserListItem item : userListItems) {
                            placeIds.add(item.getAboutId());
                        }

                        Observable progObservable =
                                ThePlatformRepository.getInstance().fetchProgramsByIds(placeIds.toArray(new String[placeIds.size()]), 0, 24, null);
                        // Wrapping the items as a one-shot observable lets zip pair them with the
                        // first fetched program list.
                        Observable listObservable = Observable.just((Object) userListItems);

                        Observable<List<BaseProgram>> mergedObservable = Observable.zip(listObservable, progObservable,
                                new Func2<List<UserListItem>, List<BaseProgram>, List<BaseProgram>>() {
                                    @Override
                                    public List<BaseProgram> call(List<UserListItem> userListItems, List<BaseProgram> baseProgram) {
                                        // matchPrograms calls onMatched for each matched item and
                                        // program; the item id stored here is what the getNames
                                        // removal compares against.
                                        UserListHelper.matchPrograms(userListItems, baseProgram, new UserListHelper.ProgramMatchListener() {
                                            @Override
                                            public void onMatched(UserListItem item, BaseProgram program) {
                                                program.setUserListItemId(item.getId());
                                                if (syncProgress) {
                                                    try {
                                                        // The description is parsed as a double and
                                                        // truncated: "1234.9" gives 1234, and a non-numeric
                                                        // text gives 0.
                                                        program.setProgress((long) Double.parseDouble(item.getDescription()));
                                                        // Each program with a progress percentage strictly
                                                        // between 5 and 85 adds one to the app-state
                                                        // selected index; 50 counts, but 5 and 85 do not.
                                                        if (program.getProgressPercentage() > 5 && program.getProgressPercentage() < 85) {
                                                            AppStateRepository lAppState = AuthRepository.getInstance();
                                                            lAppState.setSelectedIndex(lAppState.getSelectedIndex() + 1);

                                                        }
                                                    } catch (NumberFormatException e) {
                                                        program.setProgress(0);
                                                    }
                                                }
                                            }
                                        });



                                        AppStateRepository lAppState = AuthRepository.getInstance() ;

                                        // For guests, the counter value is sent as the
                                        // incomplete-video count and playing is cleared, once per
                                        // merged list.
                                        if (lAppState.isGuest()) {

                                            CleverTapEvents.trackIncompleteVideoCount(lAppState.getSelectedIndex());
                                            android.util.Log.d("Counter", lAppState.getSelectedIndex()+"")  ;
                                            lAppState.setPlaying(false);
                                        }
                                        else {
                                            android.util.Log.d("Counter", "Not Logged")  ;
                                        }
                                        return baseProgram;
                                    }
                                });

                        // For the watchlist, zip waits for a bookmark list as well, so that page
                        // emits only after the bookmarks have emitted, and its progress comes from
                        // bookmark descriptions.
                        if (!syncProgress) {
                            return Observable.zip(mergedObservable, BookmarkRepository.getInstance().asObservable(),
                                    new Func2<List<BaseProgram>, List<UserListItem>, List<BaseProgram>>() {
                                        @Override
                                        public List<BaseProgram> call(List<BaseProgram> baseProgram, List<UserListItem> userListItems) {
                                            UserListHelper.matchPrograms(userListItems, baseProgram, new UserListHelper.ProgramMatchListener() {
                                                @Override
                                                public void onMatched(UserListItem item, BaseProgram program) {
                                                    try {
                                                        program.setProgress((long) Double.parseDouble(item.getDescription()));
                                                    } catch (NumberFormatException e) {
                                                        program.setProgress(0);
                                                    }
                                                }
                                            });
                                            return baseProgram;
                                        }
                                    });
                        } else {
                            return mergedObservable;
                        }
                    }
                }
        ).compose(ReactiveUtils.schedulersTransformer())
                .subscribe(
                        list -> pageSubjects.get(page).onNext(list), e -> pageSubjects.get(page).onError(e)
                )
        );

        // getNames emits item ids; a program whose userListItemId equals one of them is removed
        // from a copy of the page.
        subscriptions.add(baseListRepository.getNames().subscribe(
                list -> {
                    BehaviorSubject subject = pageSubjects.get(page);

                    if (subject.hasValue()) {
                        List<BaseProgram> list2 = new ArrayList<>((List<BaseProgram>) subject.getValue());
                        // After a removal, i-- makes the loop check the element that moved into
                        // slot i: removing A from [A, B, C] sets i back to -1, so B at index 0 is
                        // checked next.
                        for (int i = 0; i < list2.size(); i++) {
                            BaseProgram p = list2.get(i);
                            for (String id : list) {
                                Log.d("", "check::" + id);
                                Log.d("", "check1::" + p.getUserListItemId());
                                if (p.getUserListItemId() != null && p.getUserListItemId().equals(id)) {
                                    list2.remove(i);
                                    i--;
                                    break;
                                }
                            }

                        }
                        subject.onNext(list2);
                        // Three matches the guard in fetchAndMerge, so once a page drops below it,
                        // a reloaded item list is fetched again.
                        if (list2.size() < 3) {
                            fetchUserList();
                        }
                    }

                },
                Throwable::printStackTrace
        ));

        // Each featured program is put at index 0 of a copy of the page, or of a new list if none
        // exists; duplicates are not filtered.
        subscriptions.add(baseListRepository.getFeaturedProgram().subscribe(
                program -> {
                    BehaviorSubject subject = pageSubjects.get(page);
                    List<BaseProgram> list;
                    if (subject.hasValue()) {
                        list = new ArrayList<>((List<BaseProgram>) subject.getValue());
                    } else {
                        list = new ArrayList<>();
                    }
                    list.add(0, program);
                    subject.onNext(list);
                },
                Throwable::printStackTrace
        ));
    }

    @Override
    public Observable<List<BaseProgram>> fetchPrograms(SideMenuElement.MenuPage page) {
        // A page with no subject, or a call before refresh, fails with NullPointerException.
        return pageSubjects.get(page).compose(ReactiveUtils.schedulersTransformer());
    }

    public List<BaseProgram> getPage(SideMenuElement.MenuPage page) {
        // Returns the latest emitted list, or null if the page has not emitted yet.
        return pageSubjects.get(page).getValue();
    }

    private static class InstanceHolder {
        private static final PageRepository INSTANCE = new PageRepository();
    }
}
