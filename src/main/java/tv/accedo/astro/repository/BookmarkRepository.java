/*
 * Keeps the bookmark user list, whose item descriptions hold a playback timestamp as a string, and
 * publishes recently watched entries. saveProgress is the main path. After an optional list sync
 * it checks whether the program is bookmarked, updates that item or adds a new one, and then
 * pushes a WatchedEntry into recentlyWatchedSubject. The constructor's own subscriber to that
 * subject moves the matching item to the front of userListSubject with the new timestamp, so list
 * observers see it first. Each save stays in progressSaveSubscriptions while it runs.
 */
package tv.accedo.astro.repository;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.common.model.userlist.UserListItem;
import tv.accedo.astro.common.utils.StringUtils;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.network.api.UserListService;
import tv.accedo.astro.recentlywatch.WatchedEntry;
import tv.accedo.astro.userlist.UserListHelper;

public class BookmarkRepository extends BaseUserListRepository implements ProgramRepository {

    UserListService userListApi;
    UserListItemService bookmarkApi;
    /**
     * A PublishSubject replays nothing, so a subscriber sees only the entries emitted after it
     * subscribes.
     */
    private Subject<WatchedEntry, WatchedEntry> recentlyWatchedSubject = PublishSubject.create();
    /**
     * Holds each saveProgress subscription; the doOnUnsubscribe step removes an entry once its
     * save ends or is unsubscribed.
     */
    private CompositeSubscription progressSaveSubscriptions = new CompositeSubscription();
    private int retryCount = 0;

    /**
     * Returns the holder's shared instance, which is created the first time this method loads
     * InstanceHolder.
     */
    public static final BookmarkRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public BookmarkRepository() {
        BaseApplication.getInstance().getComponent().inject(this);
        // Moves the matching bookmark to the front of the list with its new timestamp
        recentlyWatchedSubject.subscribe(new Action1<WatchedEntry>() {
            @Override
            public void call(final WatchedEntry entry) {
                // There is nothing to reorder until the user list has received a value.
                if (userListSubject.hasValue()) {
                    // Works on a copy of the list, so the list held by userListSubject keeps its
                    // order until the reordered copy is emitted.
                    List<UserListItem> updateList = new ArrayList<>(userListSubject.getValue());
                    for (UserListItem item : updateList) {
                        // After toProgramId on both sides, a match needs the item id to equal
                        // the entry id. For example, item id 99123 does not match entry id 123.
                        if (StringUtils.toProgramId(item.getAboutId()).equals(StringUtils.toProgramId(entry.getTitle()))) {
                            item.setDescription(String.valueOf(entry.getTimestamp()));
                            // Removing the item and inserting it at index 0 moves it to the front.
                            // For example, [A, B, C] with B matching becomes [B, A, C].
                            updateList.remove(item);

                            updateList.add(0, item);
                            userListSubject.onNext(updateList);
                            // The loop stops at the first match. The for-each iterator must not
                            // advance after the list was changed, because ArrayList's iterator can
                            // then throw ConcurrentModificationException.
                            break;
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    @Override
    public UserListService getUserListApi() {
        return userListApi;
    }

    @Override
    public UserListItemService getUserItemApi() {
        return bookmarkApi;
    }

    @Override
    protected String getProfileId() {
        // Reads the bookmark list id from the current account info, so the account info must
        // already be loaded.
        return AuthRepository.getInstance().getAccountInfo().getBookmarkListId();
    }

    public Observable<WatchedEntry> getRecentlyWatched() {
        // Callers receive the entries that saveProgress records as they happen; entries emitted
        // before they subscribed are not replayed.
        return recentlyWatchedSubject;
    }

    private void emitRecentlyWatched(String title, long timestamp) {
        recentlyWatchedSubject.onNext(new WatchedEntry(title, timestamp));
    }

    private Observable<UserListItem> addBookmark(UserListItemService userListItemService, String id, long timestamp) {
        // Adds a new item under the list name "bookmark", with the timestamp as a decimal string
        // for its description; for example, 125000 becomes "125000".
        return addItemWithProgram(userListItemService, id, "bookmark", String.valueOf(timestamp), false);
    }

    private Observable<UserListItem> removeBookmark(UserListItemService userListItemService, String id, long timestamp) {
        // Passes the given item id and the new timestamp string to updateItem.
        return updateItem(userListItemService, id, String.valueOf(timestamp));
    }

    public void saveProgress(final UserListItemService userListItemService, final String id, final long timestamp, final String aboutId) {
        // A user who is not logged in saves nothing and emits no recently watched entry.
        if (!AuthRepository.getInstance().isLoggedIn()) {
            return;
        }
        // When aboutId is known, the chain starts at once from a single placeholder value.
        Observable<?> trigger = Observable.just((Object) true);
        // Without an aboutId, the bookmark list is synced first and UserListHelper.refreshAll runs
        // on each emission. This way the contains check and findItem below work on the synced
        // list, once per emission of the sync.
        if (aboutId == null) {
            trigger = AuthRepository.getInstance().syncBookmarkList().doOnNext(new Action1<Object>() {
                @Override
                public void call(Object list) {
                    UserListHelper.refreshAll(userListItemService);
                }
            });
        }

        // The doOnUnsubscribe callback is created before s exists, so it reaches the subscription
        // through this reference, which is set once subscribe returns.
        final AtomicReference<Subscription> current = new AtomicReference<>();
        Subscription s = trigger.flatMap(new Func1<Object, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(final Object item) {
                return BookmarkRepository.getInstance().containsItemAsync(id);
            }
        }).flatMap(new Func1<Boolean, Observable<UserListItem>>() {
            @Override
            public Observable<UserListItem> call(final Boolean contains) {
                if (contains) {
                    // With a null aboutId the item id comes from findItem(id); otherwise aboutId
                    // is used directly as the item id.
                    if (aboutId == null) {
                        UserListItem item = BookmarkRepository.getInstance().findItem(id);
                        if (item != null) {
                            return removeBookmark(userListItemService, item.getId(), timestamp);
                        }
                        // Programs may not found in bookmark repository and this
                        // results in null listItem -> cannot remove bookmark
                        return Observable.empty();
                    }
                    return removeBookmark(userListItemService, aboutId, timestamp);
                }
                return addBookmark(userListItemService, id, timestamp);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                Subscription done = current.get();
                if (done != null) {
                    progressSaveSubscriptions.remove(done);
                }
            }
        }).subscribe(new Action1<UserListItem>() {
            @Override
            public void call(final UserListItem item) {
                // Each emitted item records the program at the new timestamp. The Observable.empty
                // branch emits nothing, so no entry is recorded on that path.
                emitRecentlyWatched(id, timestamp);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                // An error whose message is exactly "403" records the entry with timestamp 0. Any
                // other error, including one with a null message, still records the given
                // timestamp, so the recently watched view is updated even when the save fails.
                if (error != null && error.getMessage() != null && error.getMessage().equals(String.valueOf(403))) {
                    emitRecentlyWatched(id, 0);
                } else {
                    emitRecentlyWatched(id, timestamp);
                }
            }
        });
        current.set(s);
        progressSaveSubscriptions.add(s);
    }

    @Override
    protected String getListName() {
        // The same name that addBookmark passes to addItemWithProgram.
        return "bookmark";
    }

    private static class InstanceHolder {
        private static final BookmarkRepository INSTANCE = new BookmarkRepository();
    }

}
