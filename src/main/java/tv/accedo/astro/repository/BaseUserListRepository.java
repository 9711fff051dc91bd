/*
 * Keeps a user's server-side list of program items in memory and keeps it in step with remote list
 * services. The latest list lives in a behavior subject that every read, search and observer uses.
 * Three publish subjects, for removed ids, updated programs and refresh requests, feed back into
 * that list through subscriptions made in the constructor. A refresh first finds or creates the
 * list id, then fetches the items and emits them; add and remove calls hit the remote service and
 * then patch the local list. Subclasses supply the services, list name and profile id.
 */
package tv.accedo.astro.repository;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;
import rx.subjects.AsyncSubject;
import rx.subjects.BehaviorSubject;

import tv.accedo.astro.application.ApplicationBase;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.error.ThePlatformException;
import tv.accedo.astro.common.model.ThePlatformList;
import tv.accedo.astro.common.model.account.AccountInfo;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.userlist.UserList;
import tv.accedo.astro.common.model.userlist.UserListItem;
import tv.accedo.astro.common.utils.ReactiveUtils;
import tv.accedo.astro.common.utils.StringUtils;
import tv.accedo.astro.network.GsonProvider;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.network.api.UserListService;
import tv.accedo.astro.network.request.CreateUserListBody;
import tv.accedo.astro.network.request.UserListItemBody;
import tv.accedo.astro.network.responses.ThePlatformExceptionResponse;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.userlist.ProgramUserItemPair;

public abstract class BaseUserListRepository extends ApplicationBase implements ContentListRepository {
    /**
     * Until the first load or clear emits, hasValue is false, so containsItem returns false and
     * findItem returns null.
     */
    protected BehaviorSubject<List<UserListItem>> userListSubject = BehaviorSubject.create();
    /**
     * Carries lists of id endings; the constructor's subscriber drops the matching items from the
     * local list.
     */
    private Subject<List<String>, List<String>> removedIdsSubject;
    /**
     * Carries programs whose item id and progress were just set; the constructor's subscriber
     * prepends a matching item to the local list.
     */
    private  Subject<BaseProgram, BaseProgram> programUpdateSubject;
    /**
     * Every refresh request passes through here and leads to loadUserList after a 500 ms delay.
     */
    private Subject<UserListItemService,UserListItemService> refreshRequestSubject;
    /**
     * Subscription of the latest load; loadUserList cancels it before starting another, and null
     * means no load has run yet.
     */
    protected Subscription refreshSubscription;
    /**
     * Holds running remove calls; each one is taken out again when it unsubscribes.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Raised by strict adds when the list already has 300 or more items.
     */
    public static class UserListOversizedException extends RuntimeException {
        private static final long serialVersionUID = -8746271436374697263L;
    }

    /**
     * Raised when the program being added is already in the list.
     */
    public static class UserListItemAlreadyAddedException extends RuntimeException {
        private static final long serialVersionUID = -8746271436374693695L;
    }

    public BaseUserListRepository() {
        removedIdsSubject = PublishSubject.create();
        programUpdateSubject = PublishSubject.create();
        refreshRequestSubject = PublishSubject.create();
        // RxJava's delay runs loadUserList on the computation scheduler, not the caller's thread.
        // Requests close together each still start a load, and each load cancels the one before
        // it.
        refreshRequestSubject
                .delay(500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<UserListItemService>() {
                    @Override
                    public void call(UserListItemService userListService) {
                        // The service carried by the request is not passed on; loadUserList uses
                        // getUserListApi and getUserItemApi.
                        loadUserList();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        removedIdsSubject.subscribe(new Action1<List<String>>() {
            @Override
            public void call(List<String> strings) {
                // Removals that arrive before the first list are ignored.
                if (userListSubject.hasValue()) {
                    // A copy is edited and emitted, so the list that observers already received is
                    // not changed in place.
                    List<UserListItem> value = new ArrayList<>(userListSubject.getValue());
                    for (String id : strings) {
                        ListIterator<UserListItem> iter = value.listIterator();
                        while(iter.hasNext()){
                            // Matching is by suffix: the id "g1" removes every item whose full id
                            // ends with "g1", so a bare guid matches a full item id.
                            if(iter.next().getId().endsWith(id)){
                                iter.remove();
                            }
                        }
                    }
                    // The copy is emitted even when nothing matched, so observers get a new, equal
                    // list.
                    userListSubject.onNext(value);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });

        programUpdateSubject.subscribe(new Action1<BaseProgram>() {
            @Override
            public void call(BaseProgram program) {
                if (userListSubject.hasValue()) {
                    List<UserListItem> value = new ArrayList<>(userListSubject.getValue());
                    // Episodes record their season id; any other program type stores the literal
                    // "na".
                    String seasonId = program.getProgramType() == AppConstants.ProgramType.EPISODE ? program.getTvSeasonId() : "na";
                    // The new item goes to index 0, built from the program's item id,
                    // getProfileId, the program guid, its progress as a string and the season id,
                    // so the newest entry comes first.
                    value.add(0, new UserListItem(
                            program.getUserListItemId(),
                            getProfileId(),
                            program.getGuid(),
                            String.valueOf(program.getProgress()),seasonId));
                    // An exception raised while emitting is printed here and not rethrown.
                    try {
                        userListSubject.onNext(value);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Queues a refresh on both the watch list and bookmark singletons with the same item service;
     * each one loads after its own 500 ms delay.
     */
    public static void updateLocalLists(UserListItemService userListService) {
        WatchListRepository instance = WatchListRepository.getInstance();
        instance.requestRefresh(userListService);
        BookmarkRepository instance2 = BookmarkRepository.getInstance();
        instance2.requestRefresh(userListService);
    }
    public Observable<UserList> createUserList(final UserListService userListService) {
        // The blocking create call runs only when subscribed. Its JSON response is mapped to a
        // UserList, and then the shared scheduler transformer is applied.
        return Observable .create(new Observable.OnSubscribe<JsonObject>() {
            @Override
            public void call(Subscriber<? super JsonObject> subscriber) {
                try {
                    Response<JsonObject> response = userListService.createUserList(
                            getAccountId(),
                            getAuthToken(),
                            new CreateUserListBody(getListName(), getAccountId())
                    ).execute();

                    ReactiveUtils.handleResponse(response, subscriber);

                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException from execute reaches the subscriber wrapped in
                    // UserListManagerException.
                    subscriber.onError(new UserListManagerException(e));
                }
            }
        }).map(new Func1<JsonObject, UserList>() {
            @Override
            public UserList call(JsonObject userList) {
                Gson gson = new Gson();
                return gson.fromJson(userList, UserList.class);
            }
        }).compose(ReactiveUtils.<UserList>schedulersTransformer());
    }

    /**
     * Clears all items in the list.
     */
    public void clear() {
        if (userListSubject != null) {
            // Emitting an empty list, not completing, keeps the subject open for later loads. It
            // also makes hasValue true, so lookups then search an empty list.
            userListSubject.onNext(new ArrayList<UserListItem>());
        }
    }

    public Observable<List<UserListItem>> asObservable() {
        // This is the subject itself: a new subscriber gets the latest list at once if there is
        // one, and then every later change.
        return userListSubject;
    }

    /**
     * Returns an observable which emits event to the observer when the subject is ready.
     *
     * @return Observable which will emit an event when ready.
     */
    public Observable<List<UserListItem>> getUserListItems() {
        return ReactiveUtils.deferredFromSubject(userListSubject);
    }

    private ThePlatformList<UserListItem> parseUserList(JsonObject nameValuePairs) {
        Gson gson = GsonProvider.createGson();

        // Uses the configured Gson and typed list type so the body maps to a list of UserListItem,
        // unlike the plain Gson used for single items.
        return gson.fromJson(nameValuePairs, GsonProvider.userListItemListType());
    }


    /**
     * Returns an observable which emits the ids that've been removed.
     * This does not care about adds and updating.
     *
     * @return String observable.
     */
    @Override
    public Observable<List<String>> getNames() {
        // Callers receive each list that removeFromList publishes, including the caller's own
        // guids when the server reports the items already gone.
        return removedIdsSubject.compose(ReactiveUtils.<List<String>>schedulersTransformer());
    }

    /**
     * Returns the observable which emits the updated featuredProgram.
     *
     * @return BaseProgram observable
     */
    @Override
    public Observable<BaseProgram> getFeaturedProgram() {
        // Emits each program published by updateProgramProgress, which addItemWithProgram calls
        // once per added item.
        return programUpdateSubject
                .compose(ReactiveUtils.<BaseProgram>schedulersTransformer());
    }

    private void emitRemovedIds(List<String> names) {
        removedIdsSubject.onNext(names);
    }

    private void updateProgramProgress(BaseProgram program, String userItemId, long progress) {
        // The program object is changed in place before it is published, so every holder of it
        // sees the new item id and progress.
        program.setUserListItemId(userItemId);
        program.setProgress(progress);
        programUpdateSubject.onNext(program);
    }


    public void requestRefresh(UserListItemService service) {
        // Nothing loads here; the constructor's delayed subscriber calls loadUserList.
        refreshRequestSubject.onNext(service);
    }


    public boolean isNotSubscribed() {
        // True until loadUserList has run once; this class never sets the field back to null.
        return refreshSubscription == null;
    }


    protected void loadUserList() {
        // Cancelling first keeps an older, slower response from overwriting the list emitted by a
        // newer load.
        ReactiveUtils.unsubscribeQuietly(refreshSubscription);
        refreshSubscription = ensureBookmarkListId(getUserListApi())
                .flatMap(new Func1<String, Observable<List<UserListItem>>>() {
                    @Override
                    public Observable<List<UserListItem>> call(final String listId) {
                        // An empty id, which ensureBookmarkListId returns without an
                        // authentication token, ends the load with no emission, so the list keeps
                        // its current value.
                        if (TextUtils.isEmpty(listId))
                            return Observable.empty();//means no list id.
                        return Observable
                                .fromCallable(new Callable<List<UserListItem>>() {
                                    @Override
                                    public List<UserListItem> call() throws Exception {
                                        // fromCallable runs the blocking fetch only on
                                        // subscription, and any exception it throws becomes
                                        // onError.
                                        return fetchItems();
                                    }

                                    private List<UserListItem> fetchItems() throws Exception {
                                        try {
                                            Response<JsonObject> nameValuePairsResponse = getUserItemApi().getUserListItems(
                                                    getAccountId(),
                                                    getAuthToken(),
                                                    listId
                                            ).execute();
                                            if (nameValuePairsResponse == null) {
                                                throw new UserListManagerException("null response");
                                            }

                                            // A successful response is still checked three ways
                                            // before parsing: for a missing body, for a
                                            // responseCode of "403" inside the JSON, and for a
                                            // body that parses as an exception response.
                                            if (nameValuePairsResponse.isSuccessful()) {
                                                if (nameValuePairsResponse.body() == null) {
                                                    throw new UserListManagerException("null response body");
                                                }
                                                Gson gson = new Gson();
                                                try {
                                                    JsonObject json = nameValuePairsResponse.body();
                                                    // Failure can be reported inside an HTTP success,
                                                    // e.g. a body of {"responseCode":"403"} fails the
                                                    // load with message "403".
                                                    if (json != null && json.get("responseCode") != null && json.get("responseCode").getAsString().equals("403") ) {
                                                        throw new UserListManagerException("403");
                                                    }
                                                    // The body is read here only to detect an exception
                                                    // payload; a body that does not fit that shape
                                                    // yields an object whose isException decides.
                                                    ThePlatformExceptionResponse tpeResponse = gson.fromJson(nameValuePairsResponse.body(), ThePlatformExceptionResponse.class);

                                                    if (tpeResponse != null && tpeResponse.isException()) {
                                                        throw new UserListManagerException(new ThePlatformException(tpeResponse));
                                                    }
                                                } catch (JsonSyntaxException ex) {
                                                    throw new UserListManagerException("JSON Syntax Exception");
                                                }

                                                // The same body is parsed a second time as the typed
                                                // item list, and its entries become the new list.
                                                ThePlatformList<UserListItem> favouriteItems = parseUserList(nameValuePairsResponse.body());

                                                return favouriteItems.getEntries();
                                            } else {
                                                // A non-success HTTP status fails with the status
                                                // code and the error body in the message.
                                                throw new UserListManagerException(
                                                        nameValuePairsResponse.code() + " "
                                                                + nameValuePairsResponse.errorBody());
                                            }
                                        } catch (IOException e) {
                                            throw e;
                                        }
                                    }
                                })
                                .compose(ReactiveUtils.<List<UserListItem>>schedulersTransformer())
                                .unsubscribeOn(Schedulers.io());
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<UserListItem>>>() {
                    @Override
                    public Observable<? extends List<UserListItem>> call(Throwable throwable) {
                        // This only logs and rethrows, so the error handler of the subscriber
                        // below still receives the failure.
                        Log.e("BaseUserListRepository", "onErrorResumeNext " + throwable.getMessage());
                        return Observable.error(throwable);

                    }
                })
                .compose(ReactiveUtils.<List<UserListItem>>schedulersTransformer())
                .subscribe(new Action1<List<UserListItem>>() {
                    @Override
                    public void call(List<UserListItem> loaded) {
                        // A null entry list is replaced by an empty one, so the subject never
                        // holds null.
                        userListSubject.onNext(loaded == null ? new ArrayList<UserListItem>()
                                : loaded);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        // A load failure is logged; the list keeps its last value so later
                        // updates still reach observers.
                        Log.e("BaseUserListRepository", "loadUserList failed", throwable);
                    }
                });
    }

    public Observable<List<String>> removeFromList(final UserListItemService service, final List<String> guids) {
        // The caller gets this AsyncSubject; it emits the removed ids only when the call finishes,
        // and a late subscriber still receives them.
        final AsyncSubject<List<String>> subject = AsyncSubject.create();
        final Set<String> guidsToRemove = new HashSet<>();
        final List<String> idsToRemove = new ArrayList<>();
        // The first pass collects the programs behind the given guids. The second selects every
        // item about the same program, so all of them go. E.g. guid "g1" matches item ".../g1"
        // about program P, and item ".../g2" about P is removed too.
        Set<String> aboutIds = new HashSet<>();
        for (String guid : guids) {
            for (UserListItem item : userListSubject.getValue()) {
                if (guid != null && item.getId().endsWith(guid)) {
                    aboutIds.add(item.getAboutId());
                }
            }
        }
        for (UserListItem item : userListSubject.getValue()) {
            for (String aboutId : aboutIds) {
                if (StringUtils.toProgramId(item.getAboutId()).equals(StringUtils.toProgramId(aboutId))) {
                    idsToRemove.add(item.getId());
                    // The server delete takes program ids built from the last path segment of each
                    // item id, joined by commas; local removal uses the full item ids.
                    guidsToRemove.add(StringUtils.toProgramId(StringUtils.getLastPathSegment(item.getId())));
                    break;
                }
            }
        }

        // The subscription exists only after subscribe returns, so the unsubscribe hook reads it
        // through this reference and removes nothing if it is still null.
        final AtomicReference<Subscription> current = new AtomicReference<>();
        Subscription s = Observable.create(new Observable.OnSubscribe<JsonObject>() {
            @Override
            public void call(Subscriber<? super JsonObject> subscriber) {
                try {
                    Response<JsonObject> response = service.deleteUserListItems(
                            TextUtils.join(",", guidsToRemove.toArray()),
                            getAccountId(),
                            getAuthToken()).execute();

                    ReactiveUtils.handleResponse(response, subscriber);
                } catch (IOException e) {
                    // An IOException goes straight to the returned subject, so no removed ids are
                    // published for it.
                    subject.onError(e);
                }
            }

        }).map(new Func1<JsonObject, List<String>>() {
            @Override
            public List<String> call(JsonObject jsonObject) {
                // Any successful response maps to the full ids chosen above, whatever the JSON
                // contains.
                return idsToRemove;
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<? extends List<String>>>() {
            @Override
            public Observable<? extends List<String>> call(Throwable throwable) {
                ThePlatformException cause = ThePlatformException.findInCauseChain(throwable);

                // A 404 anywhere in the cause chain counts as already removed, and the chain
                // continues with the caller's guids in place of the computed ids.
                if (cause != null && cause.getResponseCode() == 404) {//No Item Found==Removed Already

                    return Observable.just(guids);
                }
                return Observable.error(throwable);
            }
        }).doOnNext(new Action1<List<String>>() {
            @Override
            public void call(List<String> noItemsMatched) {
                // Publishing here patches the local list and informs getNames observers before the
                // caller's subject completes.
                emitRemovedIds(noItemsMatched);
            }
        })
                .compose(ReactiveUtils.<List<String>>schedulersTransformer())
                .doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        Subscription done = current.get();
                        if (done != null) {
                            subscriptions.remove(done);
                        }
                    }
                })
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> names) {
                        subject.onNext(names);
                        subject.onCompleted();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        subject.onError(throwable);
                    }
                });
        current.set(s);
        // The composite tracks the call until the unsubscribe hook above removes it.
        subscriptions.add(s);
        return subject;
    }

    /**
     * Adds the item (strict: refused at 300 items, otherwise the last one makes room), then builds
     * a pair from the new item and the program given by observeProgram(id). It copies the bookmark
     * progress and the new item id onto that program and publishes it, which prepends the item
     * locally.
     */
    protected Observable<UserListItem> addItemWithProgram(final UserListItemService service, final String id, final String userListName, final String ownerId, final boolean strict) {
        // zip pairs the first added item with the first program emission; if either source ends
        // without emitting, no pair and no progress update follow.
        return Observable
                .zip(
                        addItem(service, id, userListName, ownerId, strict),
                        ThePlatformRepository
                                .getInstance()
                                .observeProgram(id),
                        new Func2<UserListItem, BaseProgram, ProgramUserItemPair>() {
                            @Override
                            public ProgramUserItemPair call(UserListItem userListItem, BaseProgram baseProgram) {
                                return new ProgramUserItemPair(baseProgram, userListItem);
                            }
                        })
                .doOnNext(new Action1<ProgramUserItemPair>() {
                    @Override
                    public void call(ProgramUserItemPair pair) {
                        // Progress always comes from the bookmark repository, whichever subclass
                        // runs the add. Its description is read as a number: "1200" gives 1200,
                        // while a missing item or text that is null or not a number gives 0.
                        UserListItem userListItem = BookmarkRepository.getInstance().findItem(id);
                        long progress;
                        if (userListItem != null) {
                            try {
                                progress = Long.valueOf(userListItem.getDescription());
                            } catch (NumberFormatException e) {
                                progress = 0;
                            }
                        } else {
                            progress = 0;
                        }
                        // This publishes the program, and the constructor's subscriber then puts
                        // the new item at the top of the local list.
                        updateProgramProgress(pair.getProgram(),
                                pair.getUserListItem().getId(),
                                progress);
                    }
                })
                .map(new Func1<ProgramUserItemPair, UserListItem>() {
                    @Override
                    public UserListItem call(ProgramUserItemPair pair) {
                        return pair.getUserListItem();
                    }
                })
                .compose(ReactiveUtils.<UserListItem>schedulersTransformer());
    }

    /**
     * The list is read when the check runs, once it has a value. A program already
     * present fails with UserListItemAlreadyAddedException. At 300 or more items, strict mode
     * fails with UserListOversizedException; otherwise the last entry is dropped.
     */
    private Observable<UserListItem> addItem(
            final UserListItemService service,
            final String id,
            final String userListName,
            final String ownerId,
            final boolean throwExceptionOnOver300Items) {
        return containsItemAsync(id)
                .flatMap(new Func1<Boolean, Observable<? extends UserListItem>>() {
                    @Override
                    public Observable<? extends UserListItem> call(Boolean hasItem) {
                        // The list is read again inside the flatMap, so trimming and size checks
                        // use its value at this moment.
                        final List<UserListItem> userItems = userListSubject.getValue();
                        if (hasItem) {
                            return Observable.error(new UserListItemAlreadyAddedException());
                        } else if (throwExceptionOnOver300Items) {
                            if (userItems.size() >= 300) {
                                return Observable.error(new UserListOversizedException());
                            }
                        } else {
                            // E.g. a non-strict add with 300 items emits a 299-item copy without
                            // the last entry before the add request is sent.
                            if (userItems.size() >= 300) {
                                // A copy without the last entry is emitted.
                                List<UserListItem> trimmed = new ArrayList<>(userItems);
                                trimmed.remove(trimmed.size() - 1);
                                userListSubject.onNext(trimmed);
                            }
                        }

                        return Observable.create(new Observable.OnSubscribe<JsonObject>() {
                            @Override
                            public void call(Subscriber<? super JsonObject> subscriber) {
                                try {
                                    // The id is turned into a program URN for the request body.
                                    String validPid = StringUtils.toProgramUrn(id);
                                    Response<JsonObject> response = service.addUserListItem(
                                            getAccountId(),
                                            getAuthToken(),
                                            new UserListItemBody(userListName, ownerId, getProfileId(), validPid)
                                    ).execute();

                                    ReactiveUtils.handleResponse(response, subscriber);
                                } catch (IOException e) {
                                    subscriber.onError(new UserListManagerException(e));
                                }
                            }
                        })
                        .map(new Func1<JsonObject, UserListItem>() {
                            @Override
                            public UserListItem call(JsonObject userListItemJsonObject) {
                                Gson gson = new Gson();
                                // Plain Gson maps the response to the new item; the local list is
                                // not changed by this method.
                                UserListItem newItem = gson.fromJson(userListItemJsonObject, UserListItem.class);

                                return newItem;
                            }
                        })
                        .compose(ReactiveUtils.<UserListItem>schedulersTransformer());
                    }
                });
    }

    protected Observable<UserListItem> updateItem(
            final UserListItemService service,
            final String id,
            final String itemDescription) {
        return Observable.create(new Observable.OnSubscribe<JsonObject>() {
            @Override
            public void call(Subscriber<? super JsonObject> subscriber) {
                try {
                    // Only the last path segment of the item id is sent, and the body carries just
                    // the description and profile id, with the other fields null.
                    String guid = StringUtils.getLastPathSegment(id);
                    Response<JsonObject> response = service.updateUserListItem(
                            guid,
                            getAccountId(),
                            getAuthToken(),
                            new UserListItemBody(null, itemDescription, getProfileId(), null)
                    ).execute();

                    ReactiveUtils.dispatchResponse(response, subscriber, true);
                } catch (IOException e) {
                    subscriber.onError(new UserListManagerException(e));
                }
            }
        }).map(new Func1<JsonObject, UserListItem>() {
            @Override
            public UserListItem call(JsonObject userListItemJsonObject) {
                Gson gson = new Gson();

                return gson.fromJson(userListItemJsonObject, UserListItem.class);
            }
        }).compose(ReactiveUtils.<UserListItem>schedulersTransformer());
    }

    public Observable<String> fetchBookmarkListId(final UserListService service) {
        return Observable.create(new Observable.OnSubscribe<JsonObject>() {
            @Override
            public void call(Subscriber<? super JsonObject> subscriber) {
                try {
                    Response<JsonObject> response = service.getUserLists(
                            getAccountId(),
                            getAuthToken(),
                            getListName()
                    ).execute();

                    ReactiveUtils.handleResponse(response, subscriber);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(new UserListManagerException(e));
                }
            }
        }).map(new Func1<JsonObject, String>() {
            @Override
            public String call(JsonObject userListJsonObject) {
                Gson gson = GsonProvider.createGson();
                try {
                    ThePlatformList<UserList> tpUserList = gson.fromJson(userListJsonObject,
                            GsonProvider.userListType()
                    );

                    // No result or zero entries gives null, which ensureBookmarkListId takes as a
                    // sign to create a list; a JSON syntax error also gives null.
                    if (tpUserList == null || tpUserList.getEntryCount() <= 0) return null;

                    // Only the first entry's id is used.
                    UserList mainUserList = tpUserList.getEntries().get(0);

                    String id = mainUserList.getId();

                    return id;
                } catch (JsonSyntaxException ex) {
                }
                return null;
            }
        }).compose(ReactiveUtils.<String>schedulersTransformer());

    }

    /**
     * Returns false until the list has a value. An item matches when its program id equals the
     * requested program id. The async and find variants below use the same rule.
     */
    public boolean containsItem(String itemId) {
        if (userListSubject.hasValue()) {
            for (UserListItem item : userListSubject.getValue()) {
                // Both sides go through toProgramId, so differently shaped ids of the same program
                // compare equal.
                if (StringUtils.toProgramId(item.getAboutId()).equals(StringUtils.toProgramId(itemId))) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }
    public Observable<Boolean> containsItemAsync(String itemId) {
        // Unlike containsItem, this waits on getUserListItems, so it is not answered as false
        // before a list exists.
        return getUserListItems().map(new Func1<List<UserListItem>,Boolean>() {
            @Override
            public Boolean call(List<UserListItem> userListItems) {
                for (UserListItem item : userListItems) {
                    if (StringUtils.toProgramId(item.getAboutId()).equals(StringUtils.toProgramId(itemId))) {
                        return true;
                    }
                }
                return false;
            }
        })
        .compose(ReactiveUtils.<Boolean>schedulersTransformer());
    }

    public UserListItem findItem(String itemId) {
        if (userListSubject.hasValue()) {
            for (UserListItem item : userListSubject.getValue()) {
                if (StringUtils.toProgramId(item.getAboutId()).equals(StringUtils.toProgramId(itemId))) {
                    return item;
                }
            }
        }
        return null;
    }
    public Observable<UserListItem> findItemAsync(final String itemId) {
        // It is built on the subject itself, so it emits again on every list change and never
        // completes by itself; a miss emits null instead of nothing.
        return userListSubject
                .flatMap(new Func1<List<UserListItem>, Observable<UserListItem>>() {
                    @Override
                    public Observable<UserListItem> call(List<UserListItem> userListItems) {
                        for (UserListItem item : userListItems) {
                            if (StringUtils.toProgramId(item.getAboutId()).equals(StringUtils.toProgramId(itemId))) {
                                return Observable.just(item);
                            }
                        }
                        return Observable.just((UserListItem)null);
                    }
                });
    }

    private String getAccountId() {
        // The account id comes from a configuration value keyed "account", not from the signed-in
        // account.
        return AppConfig.getInstance().getWidevineValue("account");
    }


    protected Observable<String> ensureBookmarkListId(final UserListService service) {
        // When the profile id already has a last path segment, that segment is the list id and no
        // network call is made.
        String lastPathSegment = StringUtils.getLastPathSegment(getProfileId());
        if (lastPathSegment != null) {
            return Observable.just(lastPathSegment);
        }
        final AccountInfo info;
        // Without an authentication token the result is an empty id, which makes loadUserList skip
        // the fetch.
        if ((info = AuthRepository.getInstance().getAccountInfo()).getAuthenticationToken() != null) {
        final boolean isFirebaseDisabledForGuestUser = AppConfig.getInstance().isGuestEnabled();
            return Observable.just(true)
                    .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                        @Override
                        public Observable<Boolean> call(Boolean aBoolean) {
                            // With the flag from isGuestEnabled set and nobody logged in, the
                            // lookup is skipped and true is passed on, so the next step reads the
                            // profile id directly.
                            if (isFirebaseDisabledForGuestUser&&!AuthRepository.getInstance().isLoggedIn()) {
                                return Observable.just(true);
                            }
                            return fetchBookmarkListId(service)
                                    .map(new Func1<String, Boolean>() {
                                        @Override
                                        public Boolean call(String listId) {
                                            // A found id is stored first, so that the next step
                                            // can read it back through getProfileId.
                                            if (listId != null) {
                                                storeListId(info, listId);
                                                return true;
                                            } else {
                                                return false;
                                            }
                                        }
                                    });
                        }
                    })
                    .flatMap(new Func1<Boolean, Observable<String>>() {
                        @Override
                        public Observable<String> call(Boolean hasListId) {
                            if (hasListId) {
                                return Observable.just(StringUtils.getLastPathSegment(
                                        getProfileId()));
                            } else {
                                // No list was found, so one is created and its id stored on the
                                // account info read at this moment before it is returned through
                                // getProfileId.
                                final AccountInfo info = AuthRepository
                                        .getInstance()
                                        .getAccountInfo();
                                return createUserList(service)
                                        .map(new Func1<UserList, String>() {
                                            @Override
                                            public String call(UserList userList) {
                                                storeListId(info, userList.getId());
                                                return StringUtils.getLastPathSegment(getProfileId());
                                            }
                                        })
                                        .doOnNext(new Action1<String>() {
                                            @Override
                                            public void call(String listId) {
                                                AuthRepository
                                                        .getInstance()
                                                        .onStop();
                                            }
                                        });
                            }
                        }
                    });
        } else {
            return Observable.just("");
        }
    }

    private String getAuthToken() {
        // A missing account or token gives an empty string, so requests are still sent, with an
        // empty token value.
        if (AuthRepository.getInstance().getAccountInfo() == null
                || AuthRepository.getInstance().getAccountInfo().getAuthorizationToken() == null) {
            return "";
        }
        return AuthRepository.getInstance().getAccountInfo().getAuthorizationToken().getToken();
    }

    protected abstract UserListService getUserListApi();

    protected abstract UserListItemService getUserItemApi();

    protected abstract String getListName();

    /**
     * ensureBookmarkListId and loadUserList take the last path segment of this value as the list
     * id.
     */
    protected abstract String getProfileId();

    /**
     * Keeps the list id found or created by ensureBookmarkListId on the account, where getProfileId
     * reads it back.
     */
    protected void storeListId(AccountInfo info, String listId) {
        info.setBookmarkListId(listId);
    }

    public static class UserListManagerException extends RuntimeException {
        private static final long serialVersionUID = -8430032287400509775L;

        public UserListManagerException() {
            super();
        }

        public UserListManagerException(String detailMessage) {
            super(detailMessage);
        }

        public UserListManagerException(Throwable throwable) {
            super(throwable);
        }
    }
}
