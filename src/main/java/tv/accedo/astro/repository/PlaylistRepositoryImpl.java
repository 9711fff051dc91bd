/*
 * Wraps a lazily injected TribeAuthService in RxJava 1 Observables to list, search, read, create,
 * update and delete playlists and their contents, and to post or delete playlist followers. Most
 * public methods build a relative URL by substituting placeholders, pick an access token and hand
 * off to a small set of private request helpers. The helpers enqueue a Retrofit call when the
 * Observable is subscribed and turn the HTTP status into onNext/onCompleted or onError, with
 * unexpected statuses wrapped in SSOException carrying the status as text. JSON results are mapped
 * into model objects through one Gson instance. The class is a lazy singleton whose constructor
 * asks the application component to inject apiProvider, so the application must be set up before
 * getInstance is first called.
 */
package tv.accedo.astro.repository;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dagger.Lazy;

import okhttp3.Headers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.OnErrorFailedException;
import rx.functions.Action1;
import rx.functions.Func1;

import hu.accedo.commons.callback.ResponseHandler;

import tv.accedo.astro.analytics.gtm.GtmManager;
import tv.accedo.astro.application.ApplicationBase;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.common.model.Tribe.AuthenticationToken;
import tv.accedo.astro.common.model.account.AccountInfo;
import tv.accedo.astro.common.model.playlist.PaginationResponse;
import tv.accedo.astro.common.model.playlist.PlayListContent;
import tv.accedo.astro.common.model.playlist.PlayListContentRelationship;
import tv.accedo.astro.common.model.playlist.PlayListItem;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.network.api.TribeAuthService;
import tv.accedo.astro.sso.SSOException;

public class PlaylistRepositoryImpl extends ApplicationBase implements PlayListRepository {
    /**
     * HTTP 400, which deleteRequest accepts as success alongside 204.
     */
    private final int badRequestCode = 400;
    /**
     * HTTP 422, which sendFollow accepts as success alongside 204.
     */
    private final int unprocessableCode = 422;

    @Override
    public Observable<List<PlayListItem>> fetchPlayList(int pageNo, String sortParam, int object) {
        return Observable.create((Observable.OnSubscribe<List<PlayListItem>>) subscriber -> {

            int items_per_page = object;
            int page = pageNo;
            String sort = sortParam;
            String PAGE_URL = "api/v3/playlists?page={page}&per_page={items_per_page}&sort={sort}";

            PAGE_URL = PAGE_URL.replace("{page}", page + "");
            PAGE_URL = PAGE_URL.replace("{items_per_page}", items_per_page + "");
            PAGE_URL = PAGE_URL.replace("{sort}", sort);

            String url = PAGE_URL + "&include=creator";
            AuthenticationToken token = AuthRepository.getInstance().getAuthenticationToken2();
            if (token == null) {
                // fall back to app level token
                token = AuthRepository.getInstance().getAppAuthenticationToken2();
            }
            // The scheme prefix is the lowercase "bearer " here and in every other request this
            // class sends.
            Call<List<PlayListItem>> getCall = apiProvider.get().getPlaylistItems(url, "bearer " + token.getAccessToken());
            getCall.enqueue(new Callback<List<PlayListItem>>() {
                @Override
                public void onResponse(Call<List<PlayListItem>> call, retrofit2.Response<List<PlayListItem>> response) {
                    int status = response.code();
                    if (status == 200) {
                        List<PlayListItem> playListItems = response.body();
                        // onNext and onCompleted sit inside the try so that an exception thrown by
                        // the downstream subscriber is reported as SSOException("199") instead of
                        // escaping the Retrofit callback.
                        try {
                            subscriber.onNext(playListItems);
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            subscriber.onError(new SSOException("199"));
                        }
                    } else {
                        // Any status other than 200, including other 2xx codes, becomes an error
                        // whose message is the numeric status as text, for example "401".
                        subscriber.onError(new SSOException(status + ""));
                    }
                }

                @Override
                public void onFailure(Call<List<PlayListItem>> call, Throwable t) {
                    // RxJava throws OnErrorFailedException when the subscriber's own error handler
                    // fails; that case is only logged so the exception does not propagate out of
                    // the Retrofit callback.
                    try {
                        subscriber.onError(t);
                    } catch (OnErrorFailedException e) {
                        Log.e("GetAuthN", e.getMessage());

                    }
                }
            });

        });
    }

    /**
     * Sends param through putRequest (updateResource); only a 204 response completes, any other
     * status errors with the status text.
     */
    public Observable<Void> updatePlaylist(int id, String param) {
        String PAGE_URL = "api/v3/playlists/" + id;
        return putRequest(PAGE_URL, param);
    }

    /**
     * Goes through the same putRequest path as updatePlaylist, so success again means exactly a
     * 204 response.
     */
    public Observable<Void> createPlaylistContent(String param) {
        return putRequest("api/v3/playlists_contents", param);
    }

    /**
     * Sends an empty body through deleteRequest; both 204 and 400 complete the Observable.
     */
    public Observable<Void> deletePlaylist(int id) {
        String PAGE_URL = "api/v3/playlists/" + id;
        return deleteRequest(PAGE_URL, "");
    }

    public Observable<Void> deletePlaylistContent(String param) {
        // param is sent as the request body of the delete, so the caller encodes which content to
        // remove.
        return deleteRequest("api/v3/playlists_contents", param);
    }

    /**
     * Posts param to the playlists endpoint through getJsonObject; the 200 response object is
     * deserialised into a PlayListItem by the shared Gson instance.
     */
    public Observable<PlayListItem> createPlaylist(String param) {
        return getJsonObject("api/v3/playlists", param)
                .map(json -> (PlayListItem)
                        fromJson(json, PlayListItem.class)
                );
    }

    /**
     * Shared Gson instance used by every deserialising helper below; created in the constructor.
     */
    private Gson gson;

    /**
     * Initialization-on-demand holder: the instance is built on the first call, and JVM class
     * initialisation guarantees that construction runs once even if threads race.
     */
    public static PlaylistRepositoryImpl getInstance() {
        return PlaylistRepositoryImpl.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final PlaylistRepositoryImpl INSTANCE =
                new PlaylistRepositoryImpl();
    }

    /**
     * Injection must happen here because every request helper calls apiProvider.get(); each
     * constructed instance also gets its own Gson.
     */
    public PlaylistRepositoryImpl() {
        BaseApplication.getInstance().getComponent().inject(this);
        gson = new Gson();
    }


    /**
     * Resolved on its first get(); assigned by PlaylistRepositoryInjector.injectApiProvider.
     */
    public Lazy<TribeAuthService> apiProvider;


    @Override
    public Observable<PlayListItem> fetchPlayListItem(int playlistId) {
        String PAGE_URL = "api/v3/playlists/" + playlistId + "?include=creator";
        AuthenticationToken token = AuthRepository.getInstance().getAuthenticationToken2();
        if (token == null) {
            // fall back to app level token
            token = AuthRepository.getInstance().getAppAuthenticationToken2();
        }
        return getPlaylistItem(PAGE_URL, token.getAccessToken());
    }


    /**
     * Example: playlist_id 7, sort "position", page 1, items_per_page 10 gives
     * api/v3/playlists/7/contents?sort=position&page=1&per_page=10.
     */
    public Observable<PaginationResponse> getPlaylistContents(int playlist_id, String sort, int page, int items_per_page) {
        String PAGE_URL = "api/v3/playlists/{id}/contents?sort={sort}&page={page}&per_page={items_per_page}";
        int id = playlist_id;

        PAGE_URL = PAGE_URL.replace("{id}", id + "");
        PAGE_URL = PAGE_URL.replace("{sort}", sort);
        PAGE_URL = PAGE_URL.replace("{page}", page + "");
        PAGE_URL = PAGE_URL.replace("{items_per_page}", items_per_page + "");

        AuthenticationToken token = AuthRepository.getInstance().getAuthenticationToken2();
        if (token == null) {
            // fall back to app level token
            token = AuthRepository.getInstance().getAppAuthenticationToken2();
        }
        return getPaginatedResponse(PAGE_URL, token.getAccessToken())
                .map(r -> {
                    JsonElement json = r.getJson();
                    // getAsJsonArray throws if the body is not a JSON array; inside map that
                    // exception reaches the subscriber as onError.
                    JsonArray array = json.getAsJsonArray();
                    // toContentList builds its elements as PlayListContent, as its TypeToken
                    // specifies.
                    List<PlayListItem> result = toContentList(array, PlayListItem.class);
                    r.setList(result);
                    r.setJson(null);
                    return r;
                });
    }



    /**
     * url is a caller-supplied template; only {id}, {page} and {items_per_page} are replaced, so
     * any other placeholder stays in the URL as is. The request uses the signed-in account's token
     * through getPaginated, with no app-token fallback.
     */
    public Observable<PaginationResponse> getPlaylistContentsFromUrl(int id, int page, int pageSize, String url) {
        url = url.replace("{id}", id + "");
        url = url.replace("{page}", page + "");
        url = url.replace("{items_per_page}", pageSize + "");
        return getPaginated(url).map(r -> {
            JsonElement json = r.getJson();
            JsonArray array = json.getAsJsonArray();
            // Elements here are parsed as PlayListItem, unlike getPlaylistContents, which builds
            // PlayListContent.
            List<PlayListItem> result = toPlaylistItems(array, PlayListItem.class);
            r.setList(result);
            r.setJson(null);
            return r;
        });
    }


    /**
     * Fetches the profile's watchlist as a single playlist object using only the session token,
     * then marks the result with setWatchList(true) before emitting it.
     */
    public Observable<PlayListItem> getWatchlist(int userId) {
        String PAGE_URL = "api/v3/profiles/{id}/watchlist?include=creator";
        PAGE_URL = PAGE_URL.replace("{id}", userId + "");
        return getWithSession(PAGE_URL).map(pl -> {
            pl.setWatchList(true);
            return pl;
        });
    }



    /**
     * When isNotFull is true the capacity check is skipped and the content is posted at once.
     * Otherwise isPlaylistFull compares item's content count with max; example: a count of 50 with
     * max 50 is full, so the Observable fails with a Throwable whose message is "PLAYLIST_FULL"
     * and nothing is posted. A null item counts as not full.
     */
    public Observable<PlayListContentRelationship> addContentToPlaylist(String param, PlayListItem item, boolean isNotFull, int max) {
        if (isNotFull) {
            return getJsonObject("api/v3/playlists_contents", param)
                    .map(json -> (PlayListContentRelationship)
                            toContentRelationship(json)
                    );
        }
        return isPlaylistFull(item, max)
                .flatMap(new Func1<Boolean, Observable<PlayListContentRelationship>>() {
                    @Override
                    public Observable<PlayListContentRelationship> call(Boolean full) {

                        if (full) {
                            // The error message is the enum constant's name, so a subscriber can
                            // compare getMessage() with ErrorType.PLAYLIST_FULL.name().
                            return Observable.error(new Throwable(ErrorType.PLAYLIST_FULL.name()));
                        }
                        return getJsonObject("api/v3/playlists_contents", param)
                                .map(json -> (PlayListContentRelationship)
                                        toContentRelationship(json)
                                );
                    }
                });
    }

    @Override
    public Observable<Void> removeFromPlayList(int id) {
        String PAGE_URL = "api/v3/playlists/{id}/followers";
        int playlist_id = id;
        PAGE_URL = PAGE_URL.replace("{id}", playlist_id + "");
        return sendFollow(PAGE_URL);
    }

    @Override
    public Observable<Void> addToPlayList(int id) {
        String PAGE_URL = "api/v3/playlists/{id}/followers";
        int playlist_id = id;
        PAGE_URL = PAGE_URL.replace("{id}", playlist_id + "");
        return deleteRequest(PAGE_URL, "");
    }


    /**
     * Subscribes at once and passes each emitted page to handler. searchPlaylists turns every
     * error into an empty PaginationResponse, so handler receives an empty page on failure as
     * well.
     */
    public void fetchPlaylists(final String key, final int page, final int perPage, final ResponseHandler<PaginationResponse> handler, final boolean fireCrashlytic) {
        searchPlaylists(key, page, perPage, handler, fireCrashlytic).doOnNext((Action1<PaginationResponse>) handler::execute).subscribe();
    }

    /**
     * Searches playlists by name, most recently modified content first. Non-positive page or
     * perPage fall back to 1 and 10; example: key "rock", page 0, perPage -5 requests
     * api/v3/playlists?name=rock&page=1&per_page=10&sort=-content_modified_at&include=creator.
     */
    public Observable<PaginationResponse> searchPlaylists(final String key,
                                                   final int page,
                                                   final int perPage,
                                                   final ResponseHandler<PaginationResponse> handler,
                                                   final boolean fireCrashlytic) {

        return Observable.create(new Observable.OnSubscribe<PaginationResponse>() {
            @Override
            public void call(Subscriber<? super PaginationResponse> subscriber) {
                int itemsPerPage = perPage > 0 ? perPage : 10;
                int currentPage = page > 0 ? page : 1;

                String url = "api/v3/playlists?name=" + key
                        + "&page=" + currentPage
                        + "&per_page=" + itemsPerPage
                        + "&sort=-content_modified_at";
                String relationUrl = url+ "&include=creator";
                AuthenticationToken token = AuthRepository.getInstance().getAuthenticationToken2();
                if (token == null) {
                    // fall back to app level token
                    token = AuthRepository.getInstance().getAppAuthenticationToken2();
                }
                // The token is checked for null again because the app-level fallback can be null
                // too; with no valid token the handler gets an empty response directly and the
                // Observable emits nothing.
                if (token == null || !token.isValid()) {
                    handler.execute(new PaginationResponse<>());
                } else {
                    String authKey = "bearer " + token.getAccessToken();
                    apiProvider.get().getPlaylistItems(relationUrl, authKey).enqueue(new retrofit2.Callback<List<PlayListItem>>() {
                        @Override
                        public void onResponse(Call<List<PlayListItem>> call, Response<List<PlayListItem>> response) {
                            if (response.code() == 200) {
                                PaginationResponse paginationResponse = new PaginationResponse<>();
                                paginationResponse.setList(response.body());
                                try {
                                    // Integer.valueOf throws on a missing or non-numeric header,
                                    // so a failure in one header skips the setters after it in
                                    // this try, while the list is still emitted.
                                    paginationResponse.setCurrentPage(Integer.valueOf(response.headers().get("X-Page")));
                                    paginationResponse.setPerpage(Integer.valueOf(response.headers().get("X-Per-Page")));
                                    paginationResponse.setTotal(Integer.valueOf(response.headers().get("X-Total")));
                                } catch (Exception e) {
                                    // missing or malformed pagination headers are ignored
                                }
                                subscriber.onNext(paginationResponse);
                            } else {
                                // A non-200 status errors with an empty message; onErrorResumeNext
                                // below turns it into an empty page.
                                subscriber.onError(new Throwable(""));
                            }
                        }

                        @Override
                        public void onFailure(Call<List<PlayListItem>> call, Throwable t) {
                            // With fireCrashlytic set, transport failures are also logged to
                            // Crashlytics with the current screen name, and an error dialog is
                            // shown.
                            subscriber.onError(t);
                            if (fireCrashlytic) {
                                Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                                Crashlytics.logException(t);
                                DialogHelper.showError();
                            }
                        }
                    });
                }
            }
        }).onErrorResumeNext(error -> {
            // Any error from above is replaced by a single empty PaginationResponse, so
            // subscribers of this Observable never receive onError.
            return Observable.just(new PaginationResponse());
        });
    }


    public Observable<Void> updatePlaylistCover(final int id, String coverPic) {
        // If extractSrcParam throws URISyntaxException, the original coverPic string is kept and
        // sent unchanged.
        try {
            coverPic = ViewUtils.extractSrcParam(coverPic);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // Copied into a final local because the anonymous class below can capture only effectively
        // final variables, and coverPic is reassigned above.
        final String coverValue = coverPic;
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                // The body is a map with the single key "playlist" holding a PlayListItem on which
                // only setCover is called, serialised by AuthUtils.toJson2.
                PlayListItem param = new PlayListItem();
                HashMap data = new HashMap<>();
                param.setCover(coverValue);
                data.put("playlist", param);
                updatePlaylist(id, AuthUtils.toJson2(data)).subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        // The full-screen loading indicator is hidden only on completion, not on
                        // error.
                        DialogHelper.hideFullScreenLoading();
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        subscriber.onError(e);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        subscriber.onNext(aVoid);
                    }
                });
            }
        });
    }

    /**
     * max is inclusive: a content count equal to max already counts as full, and a null item is
     * never full.
     */
    private Observable<Boolean> isPlaylistFull(PlayListItem item, int max) {
        return Observable.just(item)
                .map(i -> i != null && i.getContent_count() >= max);
    }


    /**
     * @param PAGE_URL Request url
     * @return playListItem
     */
    private Observable<PlayListItem> getWithSession(String PAGE_URL) {
        // Uses only the signed-in account's token, with no app-token fallback; any null along the
        // account, token, access-token chain leaves the empty string, which getPlaylistItem
        // reports as SSOException("199").
        AccountInfo account = AuthRepository.getInstance().getAccountInfo();
        String accessToken = "";
        if (account != null && account.getAuthenticationToken() != null && account.getAuthenticationToken().getAccessToken() != null) {
            accessToken = account.getAuthenticationToken().getAccessToken();
        }
        return getPlaylistItem(PAGE_URL, accessToken);
    }

    /**
     * Single-object GET helper: a 200 body must be a JSON object, otherwise getAsJsonObject throws
     * and the subscriber receives SSOException("199") instead.
     */
    private Observable<PlayListItem> getPlaylistItem(String PAGE_URL, String accessToken) {
        return Observable.create(new Observable.OnSubscribe<PlayListItem>() {
            @Override
            public void call(Subscriber<? super PlayListItem> subscriber) {
                Call<JsonElement> getCall = apiProvider.get().getJson(PAGE_URL, "bearer " + accessToken);
                // An empty token fails at once; the Call built above is then never enqueued.
                if (accessToken.equals("")) {
                    subscriber.onError(new SSOException("199"));
                } else {
                    getCall.enqueue(new Callback<JsonElement>() {
                        @Override
                        public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                            int status = response.code();
                            if (status == 200) {
                                try {
                                    JsonObject json = response.body().getAsJsonObject();
                                    PlayListItem item = (PlayListItem) fromJson(json, PlayListItem.class);
                                    subscriber.onNext(item);
                                    subscriber.onCompleted();
                                } catch (Exception e) {
                                    subscriber.onError(new SSOException("199"));
                                }
                            } else {
                                subscriber.onError(new SSOException(status + ""));
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonElement> call, Throwable t) {
                            try {
                                subscriber.onError(t);
                            } catch (OnErrorFailedException e) {
                                Log.e("GetAuthN", e.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Posts an empty body to PAGE_URL with the account token; 204 and 422 both emit one null value
     * and complete, and any other status errors with the status text.
     */
    private Observable<Void> sendFollow(String PAGE_URL) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                // The account, its token and access token are dereferenced without null checks, so
                // this request needs a signed-in account; getJsonObject, putRequest, deleteRequest
                // and getPaginated share this precondition.
                apiProvider.get().postResource(PAGE_URL, "bearer " + AuthRepository.getInstance().getAccountInfo().getAuthenticationToken().getAccessToken(), "").enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        int status = response.code();
                        if (status == 204 || status == unprocessableCode) {
                            try {
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            } catch (Exception e) {
                                subscriber.onError(new SSOException("199"));
                            }
                        } else {
                            subscriber.onError(new SSOException(status + ""));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        try {
                            subscriber.onError(t);
                        } catch (OnErrorFailedException e) {
                            Log.e("GetAuthN", e.getMessage());
                        }
                    }
                });
            }
        });
    }


    /**
     * Posts param to PAGE_URL and emits the 200 response body as a JsonObject; any other status
     * errors with the status text.
     */
    private Observable<JsonObject> getJsonObject(String PAGE_URL, String param) {
        return Observable.create(new Observable.OnSubscribe<JsonObject>() {
            @Override
            public void call(Subscriber<? super JsonObject> subscriber) {
                apiProvider.get().postResource(PAGE_URL, "bearer " + AuthRepository.getInstance().getAccountInfo().getAuthenticationToken().getAccessToken(), param).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        int status = response.code();
                        if (status == 200) {
                            JsonObject json = response.body();
                            try {
                                subscriber.onNext(json);
                                subscriber.onCompleted();
                            } catch (Exception e) {
                                subscriber.onError(new SSOException("199"));
                            }
                        } else {
                            subscriber.onError(new SSOException(status + ""));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        try {
                            subscriber.onError(t);
                        } catch (OnErrorFailedException e) {
                            Log.e("GetAuthN", e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends param through updateResource; only 204 completes, emitting one null first because a
     * Void stream has no other value to deliver.
     */
    private Observable<Void> putRequest(String PAGE_URL, String param) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                apiProvider.get().updateResource(PAGE_URL, "bearer " + AuthRepository.getInstance().getAccountInfo().getAuthenticationToken().getAccessToken(), param).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        int status = response.code();
                        if (status == 204) {
                            try {
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            } catch (Exception e) {
                                subscriber.onError(new SSOException("199"));
                            }
                        } else {
                            subscriber.onError(new SSOException(status + ""));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        try {
                            subscriber.onError(t);
                        } catch (OnErrorFailedException e) {
                            Log.e("GetAuthN", e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends param as the body of a delete through deleteHttpWithBody; 204 and 400 both complete
     * with one null value.
     */
    private Observable<Void> deleteRequest(String PAGE_URL, String param) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                apiProvider.get().deleteHttpWithBody(PAGE_URL, "bearer " + AuthRepository.getInstance().getAccountInfo().getAuthenticationToken().getAccessToken(), param).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        int status = response.code();
                        if (status == 204 || status == badRequestCode) {
                            try {
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            } catch (Exception e) {
                                subscriber.onError(new SSOException("199"));
                            }
                        } else {
                            subscriber.onError(new SSOException(status + ""));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        try {
                            subscriber.onError(t);
                        } catch (OnErrorFailedException e) {
                            Log.e("GetAuthN", e.getMessage());
                        }
                    }
                });
            }
        });
    }


    /**
     * Unlike getPlaylistContents there is no app-token fallback, so this needs a signed-in
     * account.
     */
    private Observable<PaginationResponse> getPaginated(String PAGE_URL) {
        return getPaginatedResponse(PAGE_URL, AuthRepository.getInstance().getAccountInfo().getAuthenticationToken().getAccessToken());
    }


    /**
     * Emits the raw JSON body together with the total from X-Total; callers map the JSON into a
     * typed list and clear it afterwards.
     */
    private Observable<PaginationResponse> getPaginatedResponse(String PAGE_URL, String accessToken) {
        return Observable.create(new Observable.OnSubscribe<PaginationResponse>() {
            @Override
            public void call(Subscriber<? super PaginationResponse> subscriber) {
                apiProvider.get().getJson(PAGE_URL, "bearer " + accessToken).enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                        int status = response.code();
                        if (status == 200) {
                            JsonElement json = response.body();
                            try {
                                Headers headers = response.headers();
                                String total = headers.get("X-Total");
                                PaginationResponse result = new PaginationResponse<>();
                                // A missing X-Total header sets the total to 1; a non-numeric one
                                // makes Integer.valueOf throw inside the try, which becomes
                                // SSOException("199").
                                if (total == null) {
                                    result.setTotal(1);
                                } else result.setTotal(Integer.valueOf(headers.get("X-Total")));
                                result.setJson(json);

                                subscriber.onNext(result);
                                subscriber.onCompleted();
                            } catch (Exception e) {
                                subscriber.onError(new SSOException("199"));
                            }
                        } else {
                            subscriber.onError(new SSOException(status + ""));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        try {
                            subscriber.onError(t);
                        } catch (OnErrorFailedException e) {
                            Log.e("GetAuthN", e.getMessage());
                        }
                    }
                });
            }
        });
    }


    private PlayListContentRelationship toContentRelationship(JsonObject json) {
        // The anonymous TypeToken subclass captures the target type so Gson knows what to build
        // from the object.
        Type type = new TypeToken<PlayListContentRelationship>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    private <T> T fromJson(JsonObject json, Class<T> tClass) {
        return gson.fromJson(json, tClass);
    }

    private <T> List<T> toContentList(JsonArray json, Class<T> tClass) {
        // The element type comes from this TypeToken, so every element is built as
        // PlayListContent.
        Type type = new TypeToken<ArrayList<PlayListContent>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Parses each array element into a PlayListItem; used by getPlaylistContentsFromUrl.
     */
    private List<PlayListItem> toPlaylistItems(JsonArray json, Class<PlayListItem> tClass) {
        Type type = new TypeToken<ArrayList<PlayListItem>>() {
        }.getType();
        return gson.fromJson(json, type);
    }
}
