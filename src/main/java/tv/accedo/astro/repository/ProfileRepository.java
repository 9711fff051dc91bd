/*
 * Wraps the profile HTTP API and a Facebook friends query in RxJava Observables. Most methods
 * return an Observable whose subscription enqueues a Retrofit call on the lazily resolved
 * TribeAuthService. That call sends "bearer " plus the current access token from AuthRepository as
 * its Authorization value, and the status code becomes onNext/onCompleted or an SSOException or
 * ServerException carrying a short code. Fields are injected in the constructor, so the
 * application component must exist before getInstance is first used. uploadAvatar runs a blocking
 * OkHttp call instead, and fetchProfiles answers through a ResponseHandler after making sure the
 * token is valid.
 */
package tv.accedo.astro.repository;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.HttpMethod;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.exceptions.OnErrorFailedException;
import rx.functions.Func1;

import dagger.Lazy;
import hu.accedo.commons.callback.ResponseHandler;
import tv.accedo.astro.analytics.gtm.GtmManager;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.common.model.Tribe.AuthenticationToken;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.facebook.FriendsList;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.network.HttpClientFactory;
import tv.accedo.astro.network.api.TribeAuthService;
import tv.accedo.astro.network.responses.ProfileResponse;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.sso.SSOException;
import tv.accedo.astro.sso.ServerException;

public class ProfileRepository implements ProfileRepository2 {

    /**
     * Injected. uploadAvatar reads the Tribe domain from it to build an absolute URL, because that
     * upload uses OkHttp directly rather than the Retrofit service.
     */
    protected AppConfig serviceManager;
    public Context context;
    /**
     * Injected. Being a Lazy, the TribeAuthService is only created on the first api.get(), which
     * each request method calls when its Observable is subscribed.
     */
    public Lazy<TribeAuthService> api;
    /**
     * HTTP status codes compared against response.code(). What each one means differs per method:
     * 204 is success for follow, unfollow and updateProfile but "name taken" for checkUsername.
     */
    private final int statusNoContent = 204;
    private final int statusNotFound = 404;
    private final int statusUnprocessable = 422;

    /**
     * Holder idiom: the JVM creates INSTANCE when InstanceHolder is first touched, which is the
     * first getInstance call, and class initialization guarantees this happens once.
     */
    private static class InstanceHolder {
        private static final ProfileRepository INSTANCE = new ProfileRepository();
    }

    public static ProfileRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Fields come from the application's component rather than from parameters. BaseApplication's
     * component must therefore be ready before any instance, including the shared one, is built.
     */
    public ProfileRepository() {
        BaseApplication.getInstance().getComponent().inject(this);
    }

    /**
     * Reads the access token from AuthRepository on every call, so a token refreshed elsewhere is
     * picked up by the next request. Most Observables here call it inside their OnSubscribe, that
     * is, when subscribed rather than when created.
     */
    private String getAuthorization() {
        return toBearer(AuthRepository.getInstance().getAccountInfo().getAuthenticationToken().getAccessToken());
    }

    /**
     * Prefixes the token with lower-case "bearer ", e.g. "abc" gives "bearer abc".
     */
    private String toBearer(String token) {
        StringBuilder sb = new StringBuilder();
        sb.append("bearer ");
        sb.append(token);

        return sb.toString();
    }

    /**
     * Form-encodes a query value as UTF-8, e.g. "ann lee&co" becomes "ann+lee%26co". Every Java
     * platform must support UTF-8, so the fallback to the raw value is not expected to run.
     */
    private static String encodeQuery(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Makes the current profile follow profile id. The POST body is {"followee":{"id":id}}. Status
     * 204 and 422 both complete without emitting; any other status fails with SSOException("199");
     * a transport failure passes its Throwable through.
     */
    public Observable<Void> follow(final int id) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                // The current profile is read at subscription time, and its id, not the
                // followee's, forms the URL path.
                Profile profile = AuthRepository.getInstance().getCurrentProfile();

                JSONObject jsonObject = new JSONObject();
                JSONObject followee = new JSONObject();

                // Putting an int and a JSONObject is not expected to throw. If it did, the stack
                // trace is printed and whatever was built is still sent.
                try {
                    followee.put("id", id);
                    jsonObject.put("followee", followee);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                api.get().postProfileItem("api/v3/profiles/" + profile.getId() + "/followees",
                        getAuthorization(),
                        jsonObject.toString()).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        int code = response.code();

                        if (code == statusNoContent || code == statusUnprocessable) {
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new SSOException("199"));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        subscriber.onError(t);
                    }
                });
            }
        });
    }

    /**
     * Mirror of follow, using a DELETE on .../followees/{id}. Here 204 and 404 both complete, so
     * unfollowing a profile that is not followed still succeeds.
     */
    public Observable<Void> unfollow(final int id) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                Profile profile = AuthRepository.getInstance().getCurrentProfile();

                api.get().deleteResource("api/v3/profiles/" + profile.getId() + "/followees/" + id,
                        getAuthorization()).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        int code = response.code();

                        if (code == statusNoContent || code == statusNotFound) {
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new SSOException("199"));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        subscriber.onError(t);
                    }
                });
            }
        });
    }

    //get profile
    @Override
    public Observable<Profile> fetchProfile(final int id) {
        // Emits the profile body and completes only on 200. Every other status, including other
        // 2xx codes, fails with SSOException("199").
        return Observable.create(new Observable.OnSubscribe<Profile>() {
            @Override
            public void call(final Subscriber<? super Profile> subscriber) {

                api.get().getProfile("api/v3/profiles/" + id, getAuthorization()).enqueue(new Callback<Profile>() {
                    @Override
                    public void onResponse(Call<Profile> call, Response<Profile> response) {
                        int code = response.code();

                        if (code == 200) {
                            Profile profile = response.body();
                            subscriber.onNext(profile);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new SSOException("199"));
                        }
                    }

                    @Override
                    public void onFailure(Call<Profile> call, Throwable t) {
                        subscriber.onError(t);
                    }
                });

            }
        });
    }

    //check username
    public Observable<Void> checkUsername(final String name) {
        // Checks whether a name is available with a HEAD on api/v3/profiles/username, passing the
        // name to headUser. A 404 means no profile has the name, so it emits the body (null for a
        // Void response) and completes. A 204 means the name is taken and fails with
        // SSOException("U204"). Any 5xx gives ServerException("997"), and any other status gives
        // SSOException("199").
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                api.get().headUser("api/v3/profiles/username", getAuthorization(), name)
                        .enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                int statusCode = response.code();
                                if (statusCode == statusNotFound) {

                                    subscriber.onNext(response.body());
                                    subscriber.onCompleted();
                                } else if (statusCode == statusNoContent) {

                                    subscriber.onError(new SSOException("U204"));
                                } else {
                                    if (statusCode >= 500) {
                                        subscriber.onError(new ServerException("997"));
                                    } else {
                                        subscriber.onError(new SSOException("199"));
                                    }

                                }
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                subscriber.onError(t);
                            }
                        });
            }
        });
    }


    /**
     * Sends data as the PATCH body for profile id. Only 204 succeeds, emitting the null Void body
     * and then completing. A 5xx becomes ServerException("997"); any other code becomes an
     * SSOException carrying the status itself, e.g. 409 becomes "409".
     */
    public Observable<Void> updateProfile(final int id, final String data) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                api.get().patchProfile("api/v3/profiles/" + id,
                        getAuthorization(), data)
                        .enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                int statusCode = response.code();
                                if (statusCode == statusNoContent) {

                                    subscriber.onNext(response.body());
                                    subscriber.onCompleted();
                                } else {
                                    if (statusCode >= 500) {
                                        subscriber.onError(new ServerException("997"));
                                    } else {
                                        subscriber.onError(new SSOException(String.valueOf(statusCode)));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                subscriber.onError(t);
                            }
                        });
            }
        });
    }

    /**
     * Unlike the other methods, the URL, multipart body and Authorization header are all built
     * when this method is called, not on subscription. The token and domain used are therefore the
     * ones current at call time.
     */
    public Observable<String> uploadAvatar(String id, File file) {

        String domain = serviceManager.getTribeInfo().getDomain();

        //MediaType
        String IMAGE_TYPE = "image/jpeg";
        MediaType MEDIA_TYPE_PNG = MediaType.parse(IMAGE_TYPE);

        // Builds an absolute URL as domain + "/api/v3/profiles/" + id + "/avatar"; id is a String
        // here rather than an int.
        String targetAPI = domain + "/api/v3/profiles/" + id + "/avatar";

        // A single form part named "avatar", typed image/jpeg, with a filename built from the
        // current time in milliseconds (e.g. "1234567.jpeg"). OkHttp streams the file from disk
        // when the request is written.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("avatar", System.currentTimeMillis() + ".jpeg",
                        RequestBody.create(MEDIA_TYPE_PNG, file))
                .build();

        final Request request = new Request.Builder()
                .addHeader("Authorization", getAuthorization())
                .url(targetAPI)
                .post(requestBody)
                .build();

        // A new OkHttpClient from HttpClientFactory is built for each upload.
        final OkHttpClient mClient = HttpClientFactory.buildClient();

        return Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    // execute() blocks, so the upload runs on whichever thread subscribes.
                    okhttp3.Response response = mClient.newCall(request).execute();
                    // Only 201 counts as success: the reply is parsed as JSON and its "avatar"
                    // string is emitted. A missing key makes getString throw JSONException, which
                    // the catch below turns into SSOException("199").
                    if (response.code() == 201) {

                        String responseString = response.body().string();
                        JSONObject responseObject = new JSONObject(responseString);

                        if (responseObject.getString("avatar") != null) {                            subscriber.onNext(responseObject.getString("avatar"));
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new SSOException("199"));
                        }

                    } else {
                        // The unread body is closed before the status is mapped, releasing the
                        // connection.
                        response.body().close();
                        if (response.code() >= 500) {
                            subscriber.onError(new ServerException("997"));

                        } else {
                            subscriber.onError(new SSOException("199"));

                        }
                    }

                } catch (Exception e) {
                    // Any exception here, whether from the network or from parsing, is reported as
                    // SSOException("199"), and the original exception is not passed on.
                    subscriber.onError(new SSOException("199"));
                }
            }
        });

    }

    /**
     * Emits one empty ProfileResponse whatever the arguments.
     */
    public Observable<ProfileResponse> getProfileResponse(int id, int page, int size) {
        return Observable.just(new ProfileResponse());
    }

    public Observable<ProfileResponse> searchByExternalIds(final String externalIds) {
        return Observable.create(new Observable.OnSubscribe<ProfileResponse>() {
            @Override
            public void call(final Subscriber<? super ProfileResponse> subscriber) {

                // Always asks for page 0 with 20 per page. externalIds is appended as given,
                // without URL encoding, so it must already be fit for a query string.
                String path = "api/v3/profiles?page=0&per_page=20&include=external_services&external_ids=" + externalIds;

                String authorskey = getAuthorization();

                Log.e("res Code", path);
                api.get().getProfileList(path, authorskey).enqueue(new Callback<List<Profile>>() {
                    @Override
                    public void onResponse(Call<List<Profile>> call, Response<List<Profile>> response) {
                        int code = response.code();

                        ProfileResponse profileResponse;

                        // On 200 the list body is wrapped in a ProfileResponse without pagination
                        // fields. A 5xx maps to ServerException("997") and other codes to
                        // SSOException("199").
                        if (code == 200) {
                            profileResponse = new ProfileResponse();
                            profileResponse.setProfiles(response.body());
                            subscriber.onNext(profileResponse);
                        } else {
                            if (code >= 500) {
                                subscriber.onError(new ServerException("997"));
                            } else {
                                subscriber.onError(new SSOException("199"));
                            }
                            subscriber.onNext(new ProfileResponse());
                        }
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFailure(Call<List<Profile>> call, Throwable t) {
                        // RxJava 1 throws OnErrorFailedException when the subscriber's own onError
                        // fails. Catching it keeps it out of the Retrofit callback, and it is only
                        // logged.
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
     * Asks the Graph API, using the current Facebook access token, for /me/friends with the
     * installed field, and emits the parsed data list. Any exception while parsing, such as a
     * response with no JSON object after a failed request, ends in an empty list and completion
     * instead of onError.
     */
    public Observable<List<FriendsList.Data>> getFacebookFriends(int id, final int page) {
        return Observable.create(new Observable.OnSubscribe<List<FriendsList.Data>>() {
            @Override
            public void call(final Subscriber<? super List<FriendsList.Data>> subscriber) {
                GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                        "/me/friends?fields=installed", null, HttpMethod.GET, new GraphRequest.Callback() {

                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {

                            FriendsList fbFriendList = new Gson().fromJson(response.getJSONObject().toString(), FriendsList.class);
                            subscriber.onNext(fbFriendList.getData());
                            subscriber.onCompleted();
                        } catch (Exception e) {
                            subscriber.onNext(new ArrayList<FriendsList.Data>());
                            subscriber.onCompleted();
                        }
                    }
                });
                // executeAsync returns at once; the callback above delivers the result later.
                request.executeAsync();
            }
        });
    }

    public Observable<ProfileResponse> getFollowees(int id, int page, int size) {
        // A non-positive page or size falls back to 1 and 10. E.g. getFollowees(7, 0, 0) requests
        // "api/v3/profiles/7/followees/?page=1&per_page=10&sort=-updated_at", most recently
        // updated first.
        final int pageNo = page > 0 ? page : 1;
        final int perPage = size > 0 ? size : 10;
        return Observable.create(new Observable.OnSubscribe<ProfileResponse>() {
            @Override
            public void call(final Subscriber<? super ProfileResponse> subscriber) {

                String path = "api/v3/profiles/" + id + "/followees/?page=" + pageNo +
                        "&per_page=" + perPage + "&sort=-updated_at";

                String authorskey = getAuthorization();

                api.get().getProfileItems(path, authorskey).enqueue(new Callback<List<Profile>>() {
                    @Override
                    public void onResponse(Call<List<Profile>> call, Response<List<Profile>> response) {
                        int code = response.code();

                        ProfileResponse profileResponse;

                        if (code == 200) {
                            profileResponse = new ProfileResponse();
                            profileResponse.setProfiles(response.body());
                            // Pagination comes from the X-Page, X-Per-Page and X-Total headers. A
                            // missing or non-numeric header makes Integer.valueOf throw, and that
                            // exception is reported through onError.
                            try {
                                profileResponse.setPage(Integer.valueOf(response.headers().get("X-Page")));
                                profileResponse.setPerpage(Integer.valueOf(response.headers().get("X-Per-Page")));
                                profileResponse.setTotal(Integer.valueOf(response.headers().get("X-Total")));
                            } catch (Exception e) {
                                subscriber.onError(e);
                            }

                            subscriber.onNext(profileResponse);
                        } else {
                            // For a non-200 status, a 5xx becomes ServerException("997") and any
                            // other code becomes SSOException("199").
                            if (code >= 500) {
                                subscriber.onError(new ServerException("997"));
                            } else {
                                subscriber.onError(new SSOException("199"));
                            }
                            subscriber.onNext(new ProfileResponse());
                        }
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFailure(Call<List<Profile>> call, Throwable t) {
                        subscriber.onError(t);
                    }
                });
            }
        });
    }

    /**
     * Same paging defaults, pagination headers and error mapping as getFollowees, but for the
     * followers path and through getProfileList.
     */
    public Observable<ProfileResponse> getFollowers(int id, int page, int size) {
        final int pageNo = page > 0 ? page : 1;
        final int perPage = size > 0 ? size : 10;
        return Observable.create(new Observable.OnSubscribe<ProfileResponse>() {
            @Override
            public void call(final Subscriber<? super ProfileResponse> subscriber) {

                String path = "api/v3/profiles/" + id + "/followers/?page=" + pageNo +
                        "&per_page=" + perPage + "&sort=-updated_at";

                String authorskey = getAuthorization();

                api.get().getProfileList(path, authorskey).enqueue(new Callback<List<Profile>>() {
                    @Override
                    public void onResponse(Call<List<Profile>> call, Response<List<Profile>> response) {
                        int code = response.code();

                        ProfileResponse profileResponse;

                        if (code == 200) {
                            profileResponse = new ProfileResponse();
                            profileResponse.setProfiles(response.body());
                            try {
                                profileResponse.setPage(Integer.valueOf(response.headers().get("X-Page")));
                                profileResponse.setPerpage(Integer.valueOf(response.headers().get("X-Per-Page")));
                                profileResponse.setTotal(Integer.valueOf(response.headers().get("X-Total")));
                            } catch (Exception e) {
                                subscriber.onError(e);
                            }

                            subscriber.onNext(profileResponse);
                        } else {
                            if (code >= 500) {
                                subscriber.onError(new ServerException("997"));
                            } else {
                                subscriber.onError(new SSOException("199"));
                            }
                            subscriber.onNext(new ProfileResponse());
                        }
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFailure(Call<List<Profile>> call, Throwable t) {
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
     * type selects the list: 1 means followers, 2 means followees, and 3 returns an empty
     * ProfileResponse at once without a request. query is URL-encoded into a name filter, e.g.
     * getFollowList(5, 1, "ann lee", 0, 0) gives
     * "api/v3/profiles/5/followers/?page=1&per_page=10&sort=-updated_at&name=ann+lee".
     */
    public Observable<ProfileResponse> getFollowList(int id, int type, String query, int page, int size) {
        final int pageType = type;
        if (type == 3) {
            return Observable.just(new ProfileResponse());
        }
        final int perPage = size > 0 ? size : 10;
        final int pageNo = page > 0 ? page : 1;

        return Observable.create(new Observable.OnSubscribe<ProfileResponse>() {
            @Override
            public void call(final Subscriber<? super ProfileResponse> subscriber) {

                String path = "";
                switch (pageType) {
                    case 1:
                        try {
                            path = "api/v3/profiles/" + id + "/followers/?page=" + pageNo +
                                    "&per_page=" + perPage + "&sort=-updated_at&name="
                                    + URLEncoder.encode(query, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            path = "api/v3/profiles/" + id + "/followees/?page=" + pageNo +
                                    "&per_page=" + perPage + "&sort=-updated_at&name="
                                    + URLEncoder.encode(query, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            path = "api/v3/profiles/" + id + "/followees/new?page=" + pageNo +
                                    "&per_page=" + perPage + "&sort=-updated_at&name="
                                    + URLEncoder.encode(query, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        break;
                    default:
                        //do nothing
                        break;
                }

                String authorskey = getAuthorization();


                api.get().getProfileEntries(path, authorskey).enqueue(new Callback<List<Profile>>() {
                    @Override
                    public void onResponse(Call<List<Profile>> call, Response<List<Profile>> response) {
                        int code = response.code();

                        ProfileResponse profileResponse;

                        // Success is handled as in getFollowees: the body plus pagination headers,
                        // with a header parse failure sent to onError.
                        if (code == 200) {
                            profileResponse = new ProfileResponse();
                            profileResponse.setProfiles(response.body());
                            try {
                                profileResponse.setPage(Integer.valueOf(response.headers().get("X-Page")));
                                profileResponse.setPerpage(Integer.valueOf(response.headers().get("X-Per-Page")));
                                profileResponse.setTotal(Integer.valueOf(response.headers().get("X-Total")));
                            } catch (Exception e) {
                                subscriber.onError(e);
                            }

                            subscriber.onNext(profileResponse);
                        } else {
                            if (code >= 500) {
                                subscriber.onError(new ServerException("997"));
                            } else {
                                subscriber.onError(new SSOException("199"));
                            }
                            subscriber.onNext(new ProfileResponse());
                        }
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFailure(Call<List<Profile>> call, Throwable t) {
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
     * Callback-based search for profiles by name, sorted by follower count descending. A missing
     * login, no current profile or a null name gets an empty ProfileResponse at once. Otherwise
     * the token is checked first and the request is sent with it. HTTP failures and non-200 codes
     * also give an empty ProfileResponse; only a failure to get or refresh the token gives null.
     */
    public void fetchProfiles(String name, int page, int size, final ResponseHandler<ProfileResponse> responseHandler, final boolean showToast) {
        if (!AuthRepository.getInstance().isLoggedIn() || AuthRepository.getInstance().getCurrentProfile() == null) {
            responseHandler.execute(new ProfileResponse());
            return;
        }

        // Uses the same defaults as the other list calls, e.g. fetchProfiles("jo", 2, 0, ...)
        // requests "api/v3/profiles/?name=jo&page=2&per_page=10&sort=-follower_count".
        final int perPage = size > 0 ? size : 10;
        final int pageNo = page > 0 ? page : 1;
        if (name == null) {
            responseHandler.execute(new ProfileResponse());
            return;
        }
        final String path = "api/v3/profiles/?name=" + encodeQuery(name) + "&page=" + pageNo +
                "&per_page=" + perPage + "&sort=-follower_count";

        // An invalid token is refreshed first, with true passed through to
        // refreshAuthenticationToken. A valid token is used as is, and a null token is forwarded
        // as null so fetchProfilesWithToken can answer with an empty result.
        AuthRepository.getInstance().getTokenObservable().flatMap(new Func1<AuthenticationToken, Observable<AuthenticationToken>>() {
            @Override
            public Observable<AuthenticationToken> call(AuthenticationToken authenticationToken) {
                if (authenticationToken != null) {
                    if (authenticationToken.isValid())
                        return Observable.just(authenticationToken);
                    else {
                        return AuthRepository.getInstance().refreshAuthenticationToken(authenticationToken.getAccessToken(), authenticationToken.getRefreshToken(), true);
                    }
                }
                return Observable.just((AuthenticationToken) null);
            }
        }).subscribe(new Subscriber<AuthenticationToken>() {
            @Override
            public void onNext(AuthenticationToken authenticationToken) {
                // Each emitted token starts its own request, so the handler is called once per
                // emission.
                fetchProfilesWithToken(authenticationToken);
            }

            @Override
            public void onError(Throwable e) {
                // A token failure hands null to the handler and records the exception in
                // Crashlytics along with the current screen name. An error dialog is shown only
                // when showToast is true.
                responseHandler.execute(null);
                Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                Crashlytics.logException(e);
                if (showToast)
                    DialogHelper.showError();
            }

            @Override
            public void onCompleted() {
                // do nothing
            }

            void fetchProfilesWithToken(AuthenticationToken authenticationToken) {
                if (authenticationToken == null) {
                    responseHandler.execute(new ProfileResponse());
                    return;
                }
                // Uses the token just obtained rather than getAuthorization, so a refreshed token
                // takes effect for this request.
                String authorskey = toBearer(authenticationToken.getAccessToken());


                api.get().getProfiles(path, authorskey).enqueue(new Callback<List<Profile>>() {
                    @Override
                    public void onResponse(Call<List<Profile>> call, Response<List<Profile>> response) {

                        ProfileResponse profileResponse;

                        if (response.code() == 200) {
                            profileResponse = new ProfileResponse();
                            profileResponse.setProfiles(response.body());
                            // Pagination headers are optional here: if parsing fails, the profiles
                            // are still delivered, with only the fields parsed before the failure
                            // set.
                            try {
                                profileResponse.setPage(Integer.valueOf(response.headers().get("X-Page")));
                                profileResponse.setPerpage(Integer.valueOf(response.headers().get("X-Per-Page")));
                                profileResponse.setTotal(Integer.valueOf(response.headers().get("X-Total")));
                            } catch (Exception e) {
                                //do nothing
                            }

                            responseHandler.execute(profileResponse);
                        } else {
                            responseHandler.execute(new ProfileResponse());
                        }

                    }


                    @Override
                    public void onFailure(Call<List<Profile>> call, Throwable t) {
                        responseHandler.execute(new ProfileResponse());
                    }
                });
            }
        });


    }
}
