/*
 * Keeps a local copy of one user's remote list items and runs the create, find, load, add, update
 * and delete requests for that list. The constructor subscribes handlers to three internal
 * streams: refresh requests lead to loadItems, removed id lists prune the cached list, and added
 * programs are put at its front. Each request is built from the AppConfig account, the AuthManager
 * session token, and the profile and user ids that a subclass supplies. Deletes run in the
 * background and report through a subject that is returned at once; a failure whose message is
 * "403" refreshes the token and reruns the delete once. About-id lookups compare normalised ids
 * whole or after the last "/".
 */
package tv.accedo.astro.userlist;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import retrofit.s;
import retrofit.u;

import rx.a_2;
import rx.b.b_2;
import rx.b.e;
import rx.g_2;
import rx.h;
import rx.subjects.d;

import tv.accedo.astro.auth.AuthManager;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.error.ThePlatformException;
import tv.accedo.astro.common.model.ThePlatformList;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.userlist.UserList;
import tv.accedo.astro.common.model.userlist.UserListItem;
import tv.accedo.astro.common.utils.CrashReporter;
import tv.accedo.astro.common.utils.IdUtils;
import tv.accedo.astro.common.utils.ReactiveUtils;
import tv.accedo.astro.network.GsonFactory;
import tv.accedo.astro.network.api.ProgramRequest;
import tv.accedo.astro.network.api.UserListEndpoint;
import tv.accedo.astro.network.api.UserListRequest;
import tv.accedo.astro.network.request.CreateUserListBody;
import tv.accedo.astro.network.request.UserListItemBody;
import tv.accedo.astro.network.responses.ThePlatformExceptionResponse;
import tv.accedo.astro.recenlywatch.RecentlyWatchedManager;
import tv.accedo.astro.service.core.AppConfig;
import tv.accedo.astro.service.core.ProgramService;
import tv.accedo.astro.watchlist.WatchlistManager;

/**
 * Subclasses supply only getProfileId and getUserId; every request, cache update and lookup is
 * shared code in this class.
 */
public abstract class UserListManager {

    /**
     * Handle of the load started last by loadItems. A new load unsubscribes it before replacing
     * it, and isIdle reports whether it is null.
     */
    protected h subscription;
    /**
     * Cached item list that observers and lookups read. The removal and add handlers in the
     * constructor synchronize on this object while they build and publish a new list.
     */
    protected rx.subjects.b_2<List<UserListItem>> userListItems = rx.subjects.b_2.l();
    /**
     * Lists of item ids that a delete has removed on the server; the constructor's handler removes
     * matching entries from the cache.
     */
    private d<List<String>, List<String>> removeIds = rx.subjects.c_2.l();
    /**
     * Programs passed on by updateProgramProgress; the constructor's handler turns each one into a
     * UserListItem at the front of the cache.
     */
    private d<BaseProgram, BaseProgram> addedPrograms = rx.subjects.c_2.l();
    /**
     * Endpoints queued by requestRefresh; the constructor's handler runs loadItems with each
     * endpoint that reaches it.
     */
    private d<UserListEndpoint, UserListEndpoint> refreshRequests = rx.subjects.c_2.l();
    /**
     * Holds each delete subscription created in deleteItemsByAboutIds.
     */
    protected rx.g.b_2 subscriptions = new rx.g.b_2();

    /**
     * Emitted by addItemChecked when observeContains finds the about-id already in the cache.
     */
    public static class UserListItemAlreadyAddedException extends RuntimeException {
        private static final long serialVersionUID = -8746271436374693695L;
    }

    /**
     * Emitted by addItemChecked only when forceAdd is true and the cache holds 300 or more items.
     */
    public static class UserListOversizedException extends RuntimeException {
        private static final long serialVersionUID = -8746271436374697263L;

    }

    /**
     * Wraps I/O failures, unsuccessful or empty responses and platform errors. loadItems creates
     * one with the message "403", and deleteItemsByAboutIds retries only on that exact message.
     */
    public static class UserListManagerException extends RuntimeException {
        private static final long serialVersionUID = -8430032287400509775L;

        public UserListManagerException() {
        }

        public UserListManagerException(String detailMessage) {
            super(detailMessage);
        }

        public UserListManagerException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * UserListManager is responsible for providing a consistent cache of the remote userlist info
     * and an interface to initiate the add and remove, load actions
     */
    public UserListManager() {
        // Endpoints from requestRefresh go through a step timed at 500 milliseconds before
        // loadItems runs. An error in this stream only prints its stack trace.
        refreshRequests.b(500, TimeUnit.MILLISECONDS).a(new b_2<UserListEndpoint>() {
            @Override
            public void a(UserListEndpoint userListEndpoint) {
                loadItems(userListEndpoint);
            }
        }, new b_2<Throwable>() {
            @Override
            public void a(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        // Removal works on a copy of the cached list. Each id is checked against every remaining
        // item, so one id can drop several entries. The copy is then published as a whole. When
        // userListItems.m() is false, the ids are dropped and nothing changes.
        removeIds.a(new b_2<List<String>>() {
            @Override
            public void a(List<String> strings) {
                synchronized (userListItems) {
                if (userListItems.m()) {
                    List<UserListItem> updatedList = new ArrayList<>(userListItems.o());
                    for (String removeId : strings) {
                        ListIterator<UserListItem> iter = updatedList.listIterator();
                        while (iter.hasNext()) {
                            UserListItem item = iter.next();
                            // Ids are matched whole or after the last "/". A remove id of "45"
                            // drops an item whose id is ".../45" but not one whose id is
                            // ".../12345".
                            if (idMatches(item.getId(), removeId)) {
                                iter.remove();
                            }
                        }
                    }
                    userListItems.a_(updatedList);
                }
                }
            }
        }, new b_2<Throwable>() {
            @Override
            public void a(Throwable throwable) {

            }
        });

        // The new item takes its id from the program's user-list item id and its owner from
        // getUserId. The parent is "na" unless the program is an episode, in which case it is the
        // season id. Progress is stored as a decimal string: a progress of 1200 becomes "1200".
        addedPrograms.a(new b_2<BaseProgram>() {
            @Override
            public void a(BaseProgram baseProgram) {
                synchronized (userListItems) {
                if (userListItems.m()) {
                    List<UserListItem> currentItems = new ArrayList<>(userListItems.o());
                    String parentId = "na";
                    if (baseProgram.getProgramType() == AppConstants.ProgramType.EPISODE) {
                        parentId = baseProgram.getTvSeasonId();
                    }

                    UserListItem convertedItem = new UserListItem(
                            baseProgram.getUserListItemId(),
                            getUserId(),
                            baseProgram.getGuid(),
                            String.valueOf(baseProgram.getProgress()),
                            parentId);
                    // Index 0 puts the newest addition first, so front-to-back lookups such as
                    // findByAboutId see it before older entries.
                    currentItems.add(0, convertedItem);
                    try {
                        // An exception thrown while publishing is caught and printed, so it does
                        // not reach this subscription.
                        userListItems.a_(currentItems);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                }
            }
        }, new b_2<Throwable>() {
            @Override
            public void a(Throwable throwable) {

            }
        });
    }


    /**
     * Removes nothing itself. It only asks the watchlist and recently-watched singletons to
     * refresh from the given endpoint, which reloads their caches through their own
     * requestRefresh.
     */
    public static void removeFromCaches(UserListEndpoint endpoint) {
        WatchlistManager.getInstance().requestRefresh(endpoint);
        RecentlyWatchedManager.getInstance().requestRefresh(endpoint);
    }


    /**
     * Creates a list for the current profile and account name. The JSON reply is mapped to
     * UserList with a default Gson, not the GsonFactory one. A blocking I/O failure becomes a
     * UserListManagerException.
     */
    public a_2<UserList> fetchUserList(final UserListRequest request) {
        return a_2.a(new a_2.b_2<JsonObject>() {

            @Override
            public void a(final g_2<? super JsonObject> subscriber) {
                try {
                    ReactiveUtils.emitResponse(
                            request.createUserList(getAccountName(), getAuthToken(), new CreateUserListBody(getProfileId(), getAccountName())).a(),
                            subscriber);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.a_(new UserListManagerException(e));
                }
            }
        }).c(new e<JsonObject, UserList>() {
            @Override
            public UserList call(JsonObject jsonObject) {
                final Gson gson = new Gson();
                return gson.fromJson(jsonObject, UserList.class);
            }
        }).a(ReactiveUtils.applySchedulers());
    }


    /**
     * Publishes an empty list instead of leaving the old one, so observers and lookups see no
     * items until the next load.
     */
    public void clearItems() {
        if (userListItems != null) {
            userListItems.a_(new ArrayList<UserListItem>());
        }
    }


    /**
     * Returns the cache subject itself. observeItemsCopy gives the ReactiveUtils.asObservable
     * wrapping of it instead.
     */
    public a_2<List<UserListItem>> observeItems() {
        return userListItems;
    }

    public a_2<List<UserListItem>> observeItemsCopy() {
        return ReactiveUtils.asObservable(userListItems);
    }

    /**
     * Uses the GsonFactory Gson and its list type for user-list items, which the server's entry
     * list needs; other parsers here use a plain Gson.
     */
    private ThePlatformList<UserListItem> parseEntryList(JsonObject jsonObject) {
        final Gson gson = GsonFactory.getGson();
        final Type listType = GsonFactory.getUserListItemListType();
        return gson.fromJson(jsonObject, listType);
    }

    public a_2<List<String>> observeRemoveIds() {
        return removeIds.a(ReactiveUtils.applySchedulers());
    }

    public a_2<BaseProgram> observeAddedPrograms() {
        return addedPrograms.a(ReactiveUtils.applySchedulers());
    }

    /**
     * The id lists passed here reach the removal handler set up in the constructor.
     */
    private void emitRemoveIds(List<String> list) {
        removeIds.a_(list);
    }

    /**
     * Changes the program passed in: it is given the new item id and the progress, then queued so
     * the add handler puts a matching item at the front of the cache.
     */
    private void updateProgramProgress(BaseProgram program, String itemId, long progress) {
        program.setUserListItemId(itemId);
        program.setProgress(progress);
        addedPrograms.a_(program);
    }


    public void requestRefresh(final UserListEndpoint endpoint) {
        refreshRequests.a_(endpoint);
    }


    /**
     * True only while no load subscription is stored.
     */
    public boolean isIdle() {
        return subscription == null;
    }


    /**
     * Unsubscribing the previous load first means an older response that arrives late cannot
     * overwrite the cache after a newer request has started.
     */
    protected void loadItems(final UserListEndpoint endpoint) {
        ReactiveUtils.unsubscribe(subscription);
        subscription = a_2.a(new a_2.b_2<List<UserListItem>>() {

            @Override
            public void a(final g_2<? super List<UserListItem>> subscriber) {
                // The response is checked in order: a null response, an unsuccessful one, a null
                // body, a "403" responseCode, a body that parses as a platform exception, and only
                // then the entry list. Each failure goes to the subscriber as an error and stops
                // there.
                retrofit.e<JsonObject> callback = new retrofit.e<JsonObject>() {
                    @Override
                    public void a(s<JsonObject> response, u retrofit) {
                        if (response != null) {
                            if (response.e()) {
                                if (response.f() != null) {
                                    final Gson gson = new Gson();
                                    try {
                                        JsonObject body = response.f();
                                        // A body such as {"responseCode":"403"} or
                                        // {"responseCode":403} gives getAsString() "403" and
                                        // becomes an exception whose message is exactly "403".
                                        if (body != null && body.get("responseCode") != null && body.get("responseCode").getAsString().equals("403")) {
                                            subscriber.a_(new UserListManagerException("403"));
                                            return;
                                        } else {
                                            // Any successful body is first read as a platform
                                            // exception response. Only one that reports
                                            // isException() is treated as an error.
                                            ThePlatformExceptionResponse exceptionResponse = gson.fromJson(response.f(), ThePlatformExceptionResponse.class);
                                            if (exceptionResponse != null && exceptionResponse.isException()) {
                                                subscriber.a_(new UserListManagerException(new ThePlatformException(exceptionResponse)));
                                                return;
                                            }
                                        }

                                    } catch (JsonSyntaxException e) {
                                        // Ignore if it's not a ThePlatform error, let's continue
                                    }
                                    // The same body is parsed again as a list of entries, and its
                                    // entries are the result of the load.
                                    ThePlatformList<UserListItem> itemList = parseEntryList(response.f());
                                    subscriber.a_(itemList.getEntries());
                                } else {
                                    subscriber.a_(new UserListManagerException("null response body"));
                                }
                            } else {
                                // The error message is response.b() and response.g() joined by a
                                // space.
                                subscriber.a_(new UserListManagerException(response.b() + " " + response.g()));
                            }
                        } else {
                            subscriber.a_(new UserListManagerException("null response"));
                        }
                    }

                    @Override
                    public void a(Throwable t) {
                        subscriber.a_(t);
                    }
                };
                // Unlike the other requests, this one is started with a callback object instead of
                // a blocking call. The encoded user key selects whose items are read.
                endpoint.getItems(
                        getAccountName(),
                        getAuthToken(),
                        getEncodedUserKey()
                ).a(callback);
            }
        }).d(new e<Throwable, a_2<? extends List<UserListItem>>>() {
            @Override
            public a_2<? extends List<UserListItem>> call(Throwable throwable) {
                Log.e("UserListManager", "onErrorResumeNext " + throwable.getMessage());
                return a_2.a(throwable);
            }
        }).a(ReactiveUtils.applySchedulers()).a(new b_2<List<UserListItem>>() {
            @Override
            public void a(List<UserListItem> userListItems) {
                // A null entry list is stored as an empty list, so the cache holds a list after
                // any successful load.
                UserListManager.this.userListItems.a_(userListItems == null ? new ArrayList<UserListItem>() : userListItems);
            }
        }, new b_2<Throwable>() {
            @Override
            public void a(Throwable t) {
                // A failed load is only logged. The cache keeps its previous list.
                Log.e("UserListManager", "loadItems " + t.getMessage());
            }
        });
    }

    /**
     * Public entry point. The first attempt may retry once after a token refresh.
     */
    public a_2<List<String>> deleteItemsByAboutIds(final UserListEndpoint endpoint, final List<String> aboutIds) {
        return deleteItemsByAboutIds(endpoint, aboutIds, true);
    }

    /**
     * Items are matched in two passes. Pass one collects the about-ids of items whose id ends with
     * a given value. Pass two selects every item whose normalised about-id equals one of them. For
     * example, with aboutIds ["45"] and items ".../45" and ".../46" that share about-id X, both
     * items are deleted, since they share X.
     */
    private a_2<List<String>> deleteItemsByAboutIds(final UserListEndpoint endpoint, final List<String> aboutIds, final boolean allowRetry) {

            // Returned to the caller before any request runs. It receives the result or error of
            // the first attempt, or of the rerun after a token refresh.
            final rx.subjects.a_2<List<String>> subject = rx.subjects.a_2.l();

            //Get all cloud AboutId of item being Deleted
            final Set<String> encodedIds = new HashSet<>();
            final List<String> matchedIds = new ArrayList<>();
            Set<String> uniqueAboutIds = new HashSet<>();
            for (String sample : aboutIds) {
                for (UserListItem item : userListItems.o()) {
                    if (sample != null) {
                        if (item.getId().endsWith(sample)) {
                            uniqueAboutIds.add(item.getAboutId());
                        }
                    }
                }
            }
            for (UserListItem item : userListItems.o()) {
                for (String filtered : uniqueAboutIds) {
                    if (IdUtils.normalizeId(item.getAboutId()).equals(IdUtils.normalizeId(filtered))) {
                        matchedIds.add(item.getId());
                        encodedIds.add(IdUtils.normalizeId(IdUtils.encodeId(item.getId())));
                        break;
                    }
                }
            }



        // The encoded ids come from a HashSet, so their order in the comma-joined list is not
        // fixed.
        h s = a_2.a(new a_2.b_2<JsonObject>() {
            @Override
            public void a(g_2<? super JsonObject> subscriber) {
                try {
                    ReactiveUtils.emitResponse(
                            endpoint.deleteItems(
                                    TextUtils.join(",", encodedIds.toArray()),
                                    getAccountName(),
                                    getAuthToken()
                            ).a(),
                            subscriber);
                } catch (IOException e) {
                    // An I/O failure goes straight to the subject or to the retry and is never
                    // sent to this subscriber. The 404 mapping and emitRemoveIds further down the
                    // chain never see it.
                    e.printStackTrace();
                    final AuthManager mAuthManager = AuthManager.getInstance();
                    final ThePlatformException exception = ThePlatformException.from(e);
                    if (exception != null && exception.getResponseCode() == 403) {
                        mAuthManager.handleForbidden();
                    }
                    // Only an exception whose message is exactly "403" starts the retry. It clears
                    // the token, refreshes it, and on completion runs the whole delete once more,
                    // without a further retry. The
                    // rerun matches against whatever the cache holds then, and its result or error
                    // is passed to this same subject. This check is separate from the
                    // handleForbidden check above, so both can run for one failure.
                    if (allowRetry && e.getMessage() != null && e.getMessage().equals("403")) {

                        // Clearing the session token makes getAuthToken return "" until a new
                        // token is stored.
                        mAuthManager.getSession().setAuthorizationToken(null);
                        mAuthManager.refreshAuthorizationToken(mAuthManager.getCredentials().getAccessToken())
                                .b(new g_2<AuthorizationToken>() {
                                    @Override
                                    public void a_(AuthorizationToken authorizationToken) {
                                        Log.i("repsonse", "On next");
                                    }

                                    @Override
                                    public void a_(Throwable e) {
                                        // A failed token refresh is reported and passed to the
                                        // caller's subject. No delete is rerun.
                                        CrashReporter.report();
                                        Log.i("repsonse", "On error");
                                        subject.a_(e);
                                    }

                                    @Override
                                    public void a() {
                                        // The rerun passes allowRetry false, so a second "403"
                                        // reaches the subject as an error with no further refresh.
                                        deleteItemsByAboutIds(endpoint, aboutIds, false)
                                                .a(new b_2<List<String>>() {
                                                    @Override
                                                    public void a(List<String> aboutIds) {
                                                        subject.a_(aboutIds);
                                                        subject.a();
                                                    }
                                                }, new b_2<Throwable>() {
                                                    @Override
                                                    public void a(Throwable throwable) {
                                                        subject.a_(throwable);
                                                    }
                                                });
                                    }
                                });
                    }
                    else {
                        // Any other I/O failure, or a "403" during the rerun, goes to the caller
                        // as an error.
                        subject.a_(e);
                    }
                }
            }
        }).c(new e<JsonObject, List<String>>(){
            @Override
            public List<String> call(JsonObject jsonObject) {
                return matchedIds;
            }
        }).d(new e<Throwable, a_2<? extends List<String>>>() {

            @Override
            public a_2<? extends List<String>> call(Throwable throwable) {
                final ThePlatformException exception = ThePlatformException.from(throwable);
                // A 404 counts as success. The caller's aboutIds are returned as given, not the
                // matched item ids, and they go on to emitRemoveIds, where the id match prunes
                // whatever cached ids equal them or end with "/" followed by them.
                if (exception != null && exception.getResponseCode() == 404) {

                    return a_2.<List<String>>a(aboutIds);
                }

                return a_2.a(throwable);
            }
        }).b(new b_2<List<String>>() {
            @Override
            public void a(List<String> list) {
                // Every result list is passed to emitRemoveIds, which feeds the constructor's
                // removal step, so the cache is pruned by id with these values.
                emitRemoveIds(list);
            }
        })
                .a(ReactiveUtils.applySchedulers())
                .a(new b_2<List<String>>() {
                    // Passes the list to the caller and then completes the subject, so each caller
                    // gets one result.
                    @Override
                    public void a(List<String> list) {
                        subject.a_(list);
                        subject.a();
                    }
                }, new b_2<Throwable>() {
                    // Errors that reach the end of the chain, including non-404 platform errors,
                    // get the same 403 handling and single retry as the I/O failure branch above.
                    @Override
                    public void a(Throwable throwable) {

                        final AuthManager mAuthManager = AuthManager.getInstance();
                        final ThePlatformException exception = ThePlatformException.from(throwable);
                        if (exception != null && exception.getResponseCode() == 403) {
                            mAuthManager.handleForbidden();
                        }
                        if (allowRetry && throwable.getMessage() != null && throwable.getMessage().equals("403")) {

                            mAuthManager.getSession().setAuthorizationToken(null);
                            mAuthManager.refreshAuthorizationToken(mAuthManager.getCredentials().getAccessToken())
                                    .b(new g_2<AuthorizationToken>() {
                                        @Override
                                        public void a_(AuthorizationToken authorizationToken) {
                                            Log.i("repsonse", "On next");
                                        }

                                        @Override
                                        public void a_(Throwable e) {
                                            CrashReporter.report();
                                            Log.i("repsonse", "On error");
                                            subject.a_(e);
                                        }

                                        @Override
                                        public void a() {
                                            deleteItemsByAboutIds(endpoint, aboutIds, false)
                                                    .a(new b_2<List<String>>() {
                                                        @Override
                                                        public void a(List<String> aboutIds) {
                                                            subject.a_(aboutIds);
                                                            subject.a();
                                                        }
                                                    }, new b_2<Throwable>() {
                                                        @Override
                                                        public void a(Throwable throwable) {
                                                            subject.a_(throwable);
                                                        }
                                                    });
                                        }
                                    });
                        }
                        else {
                            // Errors that do not trigger a retry go to the caller unchanged.
                            subject.a_(throwable);
                        }
                    }
                });

        // The subscription is kept in the shared holder, not returned; callers only see the
        // subject.
        subscriptions.a(s);
        return subject;
    }


    /**
     * Waits for both the add request and the program lookup, then pairs their results. The
     * program's progress is taken from the recently-watched item with the same about-id; a
     * description of "3600" gives 3600, and a missing or non-numeric one gives 0. The program then
     * goes to updateProgramProgress, which puts it at the front of the cache.
     */
    protected a_2<UserListItem> addItemWithProgram(final ProgramRequest request, final UserListEndpoint endpoint, final String aboutId, final String type, final String parentId) {
        // forceAdd is false here, so a full list makes room instead of failing with
        // UserListOversizedException.
        return a_2.b(addItemChecked(endpoint, aboutId, type, parentId, false), ProgramService.getInstance().getProgram(request, aboutId), new rx.b.f<UserListItem, BaseProgram, ProgramItemPair>() {
            @Override
            public ProgramItemPair a(final UserListItem item, final BaseProgram program) {
                return new ProgramItemPair(program, item);
            }
        }).b(new b_2<ProgramItemPair>() {
            @Override
            public void a(ProgramItemPair pair) {
                long progress = 0;
                final UserListItem item = RecentlyWatchedManager.getInstance().findByAboutId(aboutId);
                if (item != null) {
                    try {
                        progress = Long.valueOf(item.getDescription());
                    } catch (NumberFormatException e) {

                    }
                }
                updateProgramProgress(pair.getProgram(), pair.getItem().getId(), progress);
            }
        }).c(new e<ProgramItemPair, UserListItem>() {
            @Override
            public UserListItem call(ProgramItemPair pair) {
                return pair.getItem();
            }
        }).a(ReactiveUtils.applySchedulers());
    }


    /**
     * currentItems is read once, when this method is called, not when observeContains emits. For
     * each Boolean from observeContains the result is an error or a new add request. With 300
     * cached items and forceAdd false, one item is removed and the add goes ahead; with forceAdd
     * true it fails.
     */
    private a_2<UserListItem> addItemChecked(final UserListEndpoint endpoint, final String aboutId, final String programType, final String parentID, final boolean forceAdd) {
        final List<UserListItem> currentItems = userListItems.o();
        return observeContains(aboutId).b(new e<Boolean, a_2<UserListItem>>() {
            @Override
            public a_2<UserListItem> call(Boolean contains) {

                if (contains) {
                    return a_2.a(new UserListItemAlreadyAddedException());
                } else {

                    if (forceAdd) {
                        if (currentItems.size() >= 300) {
                            return a_2.a(new UserListOversizedException());
                        }
                    } else if (currentItems.size() >= 300) {
                        // Make room by dropping the last item of the cached list
                        currentItems.remove(currentItems.size() - 1);
                    }

                    return a_2.a(new a_2.b_2<JsonObject>() {

                        @Override
                        public void a(final g_2<? super JsonObject> subscriber) {
                            try {


                                // The about-id is encoded before it goes into the request body,
                                // together with the type, parent and user id.
                                String encAboutId = IdUtils.encodeAboutId(aboutId);

                                UserListItemBody itemBody = new UserListItemBody(programType, parentID, getUserId(), encAboutId);
                                ReactiveUtils.emitResponse(
                                        endpoint.addItem(getAccountName(),
                                                getAuthToken(),
                                                itemBody).a(),
                                        subscriber);
                            } catch (IOException e) {
                                subscriber.a_(new UserListManagerException(e));
                            }
                        }
                    }).c(new e<JsonObject, UserListItem>() {
                        // The server's reply to the add is parsed as the new item, and its id is
                        // what addItemWithProgram stores on the program.
                        @Override
                        public UserListItem call(JsonObject jsonObject) {
                            final Gson gson = new Gson();
                            return gson.fromJson(jsonObject, UserListItem.class);
                        }
                    }).a(ReactiveUtils.applySchedulers());
                }
            }
        });
    }


    /**
     * Sends an update for one item, found by its encoded id, with the description and user id in
     * the body. The reply goes through emitResponseWithFlag with true, unlike the other requests,
     * and is parsed as the updated item.
     */
    protected a_2<UserListItem> updateItem(final UserListEndpoint endpoint, final String id, final String description) {
        return a_2.a(new a_2.b_2<JsonObject>() {

            @Override
            public void a(final g_2<? super JsonObject> subscriber) {
                try {

                    String encId = IdUtils.encodeId(id);
                    UserListItemBody itemBody = new UserListItemBody(null, description, getUserId(), null);
                    ReactiveUtils.emitResponseWithFlag(
                            endpoint.updateItem(
                                    encId,
                                    getAccountName(),
                                    getAuthToken(),
                                    itemBody).a(),
                            subscriber, true);
                } catch (IOException e) {
                    subscriber.a_(new UserListManagerException(e));
                }
            }
        }).c(new e<JsonObject, UserListItem>() {
            @Override
            public UserListItem call(JsonObject jsonObject) {
                final Gson gson = new Gson();
                return gson.fromJson(jsonObject, UserListItem.class);
            }
        }).a(ReactiveUtils.applySchedulers());
    }

    /**
     * Searches the profile's lists and gives the id of the first entry. It gives null when there
     * are no entries or the reply does not parse as a list, so callers must handle a null id.
     */
    public a_2<String> fetchUserListId(final UserListRequest request) {
        return a_2.a(new a_2.b_2<JsonObject>() {
            @Override
            public void a(g_2<? super JsonObject> subscriber) {
                try {
                    ReactiveUtils.emitResponse(
                            request.findUserLists(getAccountName(), getAuthToken(), getProfileId()).a(),
                            subscriber);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.a_(new UserListManagerException(e));
                }
            }
        }).c(new e<JsonObject, String>() {
            @Override
            public String call(JsonObject str) {
                final Gson gson = GsonFactory.getGson();
                String userId = null;
                try {
                    final Type type = GsonFactory.getUserListListType();
                    ThePlatformList<UserList> list = gson.fromJson(str, type);

                    // For example, entryCount 0 gives null, and entries [A, B] give A's id.
                    userId = list == null || list.getEntryCount() <= 0 ? null : list.getEntries().get(0).getId();

                } catch (JsonSyntaxException e) {

                }
                return userId;
            }
        }).a(ReactiveUtils.applySchedulers());
    }

    /**
     * Gives false both when the cache has no list and when no item matches.
     */
    public boolean containsAboutId(String aboutId) {
        if (userListItems.m()) {
            for (UserListItem item : userListItems.o()) {

                // Both sides go through normalizeId and are compared whole or after the last "/".
                // A query "123" matches a stored ".../123", but "23" does not. The same rule is
                // used in observeContains, findByAboutId and observeItemByAboutId.
                if (idMatches(IdUtils.normalizeId(item.getAboutId()), IdUtils.normalizeId(aboutId))) {
                    return true;
                }
            }

            return false;
        }
        return false;
    }

    /**
     * Checks the about-id against each list from the copied cache stream and emits one Boolean per
     * list, so it emits again after every cache change.
     */
    public a_2<Boolean> observeContains(final String aboutId) {
        return observeItemsCopy().c(new e<List<UserListItem>, Boolean>() {
            @Override
            public Boolean call(List<UserListItem> userListItems) {
                for (UserListItem item : userListItems) {
                    if (idMatches(IdUtils.normalizeId(item.getAboutId()), IdUtils.normalizeId(aboutId))) {
                        return true;
                    }
                }
                return false;
            }
        }).a(ReactiveUtils.applySchedulers());
    }

    /**
     * Returns the first match in list order, which is the newest addition when the add handler has
     * just put an item at the front; null when nothing matches or there is no list.
     */
    public UserListItem findByAboutId(String aboutId) {
        if (userListItems.m()) {
            for (UserListItem item : userListItems.o()) {
                if (idMatches(IdUtils.normalizeId(item.getAboutId()), IdUtils.normalizeId(aboutId))) {
                    return item;
                }
            }
        }
        return null;
    }


    /**
     * Gives one result for each cached list: the first matching item, or a null item when there is
     * none.
     */
    public a_2<UserListItem> observeItemByAboutId(final String aboutId) {
        return userListItems.b(new e<List<UserListItem>, a_2<UserListItem>>() {
            @Override
            public a_2<UserListItem> call(List<UserListItem> userListItems) {
                for (UserListItem item : userListItems) {
                    if (idMatches(IdUtils.normalizeId(item.getAboutId()), IdUtils.normalizeId(aboutId))) {
                        return a_2.a(item);
                    }
                }
                return a_2.a((UserListItem) null);
            }
        });
    }

    /**
     * The id must not be null. ("a/45", "45") and ("45", "45") match; ("12345", "45") does not,
     * because a "/" must come just before the query.
     */
    private static boolean idMatches(String id, String query) {
        return id.equals(query) || id.endsWith("/" + query);
    }

    /**
     * Account name read from AppConfig under the key "account"; every request sends it.
     */
    private String getAccountName() {
        return AppConfig.getInstance().getValue("account");
    }

    /**
     * Gives "" when there is no session or no token, so requests are still sent, just without a
     * token.
     */
    private String getAuthToken() {
        return AuthManager.getInstance().getSession() != null
                && AuthManager.getInstance().getSession().getAuthorizationToken() != null
                ? AuthManager.getInstance().getSession().getAuthorizationToken().getToken() : "";
    }

    /**
     * The user id encoded with IdUtils.encodeId; loadItems uses it to select whose items are read.
     */
    protected String getEncodedUserKey() {
        return IdUtils.encodeId(getUserId());
    }


    /**
     * Used when creating and finding the user's lists.
     */
    protected abstract String getProfileId();

    /**
     * Stored as the owner of items built by the add handler, sent in add and update bodies, and
     * encoded as the key for loading items.
     */
    protected abstract String getUserId();
}
