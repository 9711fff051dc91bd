/*
 * Keeps the app's sign-in state in one shared AuthRepository and wraps each login, token and
 * account request in an RxJava Observable built on Retrofit callbacks. Accounts live in an
 * AccountList keyed by activeAccountId and are kept in SecurePrefs under "accounts_list" and
 * "account_id". onStop saves the list and onPause drops the active account, which is why most
 * token setters are followed by onStop. Logins run as chains: an authentication token is stored
 * first, either app-level from requestAuthentication or user-level from a password, token or SSO
 * ticket. fetchAuthorization then exchanges it for an authorization token, and fetchProfile loads
 * the profile cached in currentProfile. The subscription, purchase and content-tier queries all
 * read the stored authorization token, and the SSO calls share one result-code scheme in which
 * only "01" counts as success.
 */
package tv.accedo.astro.repository;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dagger.Lazy;
import com.tribe.mytribe.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.exceptions.OnErrorFailedException;
import rx.functions.Action1;
import rx.functions.Func1;

import tv.accedo.astro.analytics.account.AccountLogger;
import tv.accedo.astro.analytics.clevertap.CleverTapEvents;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.application.BaseNavigationActivity;
import tv.accedo.astro.auth.AuthException;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.error.ErrorActivity;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.common.error.type.GeoBlockException;
import tv.accedo.astro.common.model.Tribe.AuthenticationToken;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.Tribe.Subscription;
import tv.accedo.astro.common.model.TribeMiddleware.GuestUser;
import tv.accedo.astro.common.model.account.AccountInfo;
import tv.accedo.astro.common.model.account.AccountList;
import tv.accedo.astro.common.model.appgrid.CMS.ContentTierEntry;
import tv.accedo.astro.common.model.appgrid.TribeInfo;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.sso.SSOUserInfo;
import tv.accedo.astro.common.model.sso.SigningBody;
import tv.accedo.astro.common.model.sso.SigningInfo;
import tv.accedo.astro.common.model.userlist.UserList;
import tv.accedo.astro.common.utils.AppUtils;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.ErrorHandler;
import tv.accedo.astro.common.utils.SecurePrefs;
import tv.accedo.astro.common.utils.StringUtils;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.iab.IabManager;
import tv.accedo.astro.network.api.AdminService;
import tv.accedo.astro.network.api.BundlePurchaseService;
import tv.accedo.astro.network.api.CouponService;
import tv.accedo.astro.network.api.SsoService;
import tv.accedo.astro.network.api.TribeAuthService;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.network.api.UserListService;
import tv.accedo.astro.programslisting.OptionMenuItem;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.config.CmsService;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;
import tv.accedo.astro.sso.SSOException;
import tv.accedo.astro.sso.ServerException;
import tv.accedo.astro.userlist.UserListHelper;

/**
 * The AppStateRepository methods are backed by plain fields here: isReady reads loginInProgress,
 * isGuest reads isAutoRefreshEnabled, isSubscribed2 reads hasPendingSync and getSelectedIndex
 * reads retryCount. Each of these getters returns whatever its paired setter last stored, with no
 * other logic.
 */
public class AuthRepository implements AppStateRepository {

    /**
     * Dagger Lazy wrappers, here and on the service fields below, build the wrapped object on the
     * first get() call. Constructing the singleton therefore does not create any network client
     * until a request actually needs one.
     */
    public Lazy<GuestAuthService> guestLoginApi;

    /**
     * Starts as an empty string rather than null, so getLastLoginSource has a value before
     * setLastLoginSource is ever called.
     */
    private String lastLoginSource = "";

    /**
     * Holder idiom: SingletonHolder is only loaded on the first getInstance call, and class
     * initialization builds the instance exactly once, including its injection and account load.
     */
    private static class SingletonHolder {

        private static final AuthRepository instance = new AuthRepository();
    }

    public static AuthRepository getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Used for every SecurePrefs access through getPrefs, for string resources, for tablet and
     * network checks, and for the generated guest credentials.
     */
    Context context;

    /**
     * Supplies the client id and secret, the ISP value, the SSO partner key and the geo-block flag
     * used by the requests below.
     */
    AppConfig tribeService;

    public Lazy<LocalizedStringProvider> localizedStringProvider;

    public Lazy<AdminService> adminService;

    public Lazy<CouponService> couponService;

    public Lazy<BundlePurchaseService> bundlePurchaseService;

    public Lazy<LogRepository2> logRepository;

    public Lazy<TribeAuthService> authApi;

    public Lazy<SsoService> ssoApi;

    public Lazy<UserListService> bookmarkApi;

    public Lazy<UserListItemService> userListApi;

    /**
     * Set to true by startLoginFlow and startWatchFlow and to false by refreshToken; setLoggedIn
     * writes it and isReady reports it.
     */
    private boolean loginInProgress;

    /**
     * Cache for the "AstroUserType" preference read by getDeviceId; null means it has not been
     * read yet, and logout resets it to null.
     */
    private String astroUserType;

    private boolean hasPendingSync;

    /**
     * Defaults to true; setPlaying writes it, isGuest reports it, and logout puts it back to true.
     */
    private boolean isAutoRefreshEnabled = true;

    private boolean isRegistering;

    private boolean fromSideMenu;

    private String enjoyTitle;
    private String footerMessage;
    private String generalMessage;

    private String externalServiceId;

    /**
     * In-memory copy of the profile stored under "current_user_profile". Null makes
     * loadCurrentProfile reload it from preferences or from the authorization token.
     */
    private Profile currentProfile;

    /**
     * pendingMenuItem and pendingProgram are written only by rememberPendingProgram and read back
     * through getOptionMenuItem and getCurrentProgram.
     */
    private OptionMenuItem pendingMenuItem;

    private BaseProgram pendingProgram;

    private int retryCount = 0;

    private String sessionKey;

    /**
     * Key of the active entry in accountList, mirrored in preferences as "account_id". onPause
     * clears both, so lookups have no account id until addAccount sets one again.
     */
    private String activeAccountId;

    /**
     * Every stored account with its tokens; loaded lazily by loadAccounts and written back whole
     * by onStop.
     */
    private AccountList accountList;

    /**
     * Injection runs first, so the members it supplies are in place before loadAccounts reads the
     * stored accounts and the active id.
     */
    public AuthRepository() {
        BaseApplication.getInstance().getAppComponent().inject(this);
        loadAccounts();
    }

    /**
     * isReady and setLoggedIn both work on loginInProgress, the same flag that startLoginFlow,
     * startWatchFlow and refreshToken change.
     */
    @Override
    public boolean isReady() {
        return loginInProgress;
    }

    @Override
    public void setLoggedIn(boolean isLoggedIn) {
        loginInProgress = isLoggedIn;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public boolean isRegistering() {
        return isRegistering;
    }

    public void setRegistering(boolean isRegistering) {
        this.isRegistering = isRegistering;
    }

    /**
     * Marks that the next program was opened from the side menu.
     */
    public void setFromSideMenu(boolean fromSideMenu) {
        this.fromSideMenu = fromSideMenu;
    }

    private SecurePrefs getPrefs() {
        return SecurePrefs.getInstance(context);
    }

    /**
     * Returns the value stored under "AstroUserType" and caches it in astroUserType. It returns ""
     * rather than null when nothing is stored, and rereads the preference on each call until a
     * value turns up.
     */
    @Override
    public String getDeviceId() {
        if (astroUserType == null) {
            astroUserType = getPrefs().getString("AstroUserType");
        }

        return astroUserType != null ? astroUserType : "";
    }

    /**
     * Marks the flow as in progress and then loads the welcome strings plus the login variant of
     * the general message through resetSession.
     */
    public void startLoginFlow() {
        loginInProgress = true;
        resetSession();
    }

    /**
     * Same as startLoginFlow, except that the general message comes from the watch text instead of
     * the login text.
     */
    public void startWatchFlow() {
        loginInProgress = true;
        loadWatchMessages();
    }

    /**
     * Only clears loginInProgress; no token is requested here.
     */
    @Override
    public void refreshToken() {
        loginInProgress = false;
    }

    /**
     * Stores the menu item and program only when an authorization token exists but the "tribeUser"
     * flag is off. When either condition fails, the earlier pending values stay as they were.
     */
    public void rememberPendingProgram(OptionMenuItem optionMenuItem, BaseProgram program) {
        if (getAuthorizationToken() != null && !isSsoLoggedIn()) {
            this.pendingMenuItem = optionMenuItem;
            this.pendingProgram = program;
        }
    }

    /**
     * Joins the ids of the user's subscriptions with commas; for subscriptions with ids s1 and s2
     * the result is "s1,s2". A null token, user or subscription array, or an empty array, gives
     * "".
     */
    @Override
    public String getTokenString(AuthorizationToken authorizationToken) {
        ArrayList<String> tokenList = new ArrayList<>();
        if(authorizationToken!=null&&authorizationToken.getUser()!=null&&authorizationToken.getUser().getSubscriptions()!=null&&authorizationToken.getUser().getSubscriptions().length > 0) {
            for(Subscription token:authorizationToken.getUser().getSubscriptions()) {
                tokenList.add(token.getId());
            }
        }
        return TextUtils.join(",", tokenList);
    }

    public void setCurrentProfile(Profile profile) {
        this.currentProfile = profile;
    }

    /**
     * Logs an account error with the request URL, or with "No URL" when the call, its request or
     * its URL is missing, so the callbacks can pass whatever call they were given.
     */
    private void reportCallError(Call call, String errorCode) {
        AccountLogger.logAccountCreationError(call == null || call.request() == null || call.request().url() == null ? "No URL" : call.request().url().toString(), errorCode, logRepository.get());
    }

    /**
     * Gets the app-level token through a client-credentials grant, or reuses a cached one;
     * loadMsisdn, isAuthorizationValid and loginAsGuest start from this token.
     */
    @Override
    public Observable<AuthenticationToken> requestAuthentication() {
        return Observable.create((Observable.OnSubscribe<AuthenticationToken>) subscriber -> {

            // A cached app token that is still valid is emitted without any network call.
            AuthenticationToken cachedToken = getAppAuthenticationToken2();
            if (cachedToken != null && cachedToken.isValid()) {
                subscriber.onNext(cachedToken);
                return;
            }

            // The client id and secret come from the app configuration; "client_credentials"
            // selects the grant that needs no user.
            TribeInfo info = tribeService.getTribeInfo();
            authApi.get().requestClientToken(info.getClientId(), info.getClientSecret(), "app", "client_credentials").enqueue(new Callback<AuthenticationToken>() {
                @Override
                public void onResponse(Call<AuthenticationToken> call, Response<AuthenticationToken> response) {
                    // On a 401, the WWW-Authenticate header picks the error: "outside_region" or
                    // "Not authenticated" text is passed on as an AuthException of that name, and
                    // anything else, or no header, becomes "authFailed".
                    String authHeader = response.raw().header("WWW-Authenticate");
                    int responseCode = response.raw().code();

                    if (responseCode == 401) { // Unauthorised
                        reportCallError(call, Integer.toString(responseCode));
                        if (authHeader != null) {
                            if (authHeader.contains("outside_region")) {
                                subscriber.onError(new AuthException("outside_region"));
                            } else if (authHeader.contains("Not authenticated")) {
                                subscriber.onError(new AuthException("Not authenticated"));
                            } else {
                                subscriber.onError(new AuthException("authFailed"));
                            }
                        } else {
                            subscriber.onError(new AuthException("authFailed"));
                        }
                    } else if (response.body() != null) {
                        AuthenticationToken authToken = response.body();
                        subscriber.onNext(authToken);
                        subscriber.onCompleted();
                    } else {
                        reportCallError(call, Integer.toString(responseCode));
                        subscriber.onError(new AuthException("authFailed"));
                    }
                }

                @Override
                public void onFailure(Call<AuthenticationToken> call, Throwable t) {
                    // onError can itself throw OnErrorFailedException when the subscriber's error
                    // handler fails. That is caught and logged here so it does not escape the
                    // Retrofit callback.
                    try {
                        reportCallError(call, t.getMessage());
                        subscriber.onError(t);
                    } catch (OnErrorFailedException e) {
                        Log.e("GetAuthN", e.getMessage());
                    }
                }
            });
        }).doOnNext(authenticationToken -> {
            getAccountInfo().setAppAuthenticationToken(authenticationToken);
            onStop();
        });
    }

    /**
     * Password grant on the given MSISDN together with the configured ISP. The token is stored as
     * the user authentication token, not as the app token.
     */
    public Observable<AuthenticationToken> loginWithPassword(String username, boolean checkResponseHeader) {
        return Observable.create((Observable.OnSubscribe<AuthenticationToken>) subscriber -> {
            authApi.get().requestTokenByMsisdn(username, "password", tribeService.getIsp()).enqueue(new Callback<AuthenticationToken>() {
                @Override
                public void onResponse(Call<AuthenticationToken> call, Response<AuthenticationToken> response) {

                    int responseCode = response.raw().code();

                    // With checkResponseHeader set, a 401 becomes "invalid_msisdn". Without it,
                    // 401 and 404 become errors named by their code, so a 404 gives
                    // SSOException("404"). A success without a body also fails with its status
                    // code.
                    if (responseCode == 401 && checkResponseHeader) { // Unauthorised
                            subscriber.onError(new SSOException("invalid_msisdn"));
                    } else if (responseCode == 401 || responseCode == 404) {
                        subscriber.onError(new SSOException(String.valueOf(responseCode)));
                    } else if (response.body() != null) {
                        AuthenticationToken authToken = response.body();
                        subscriber.onNext(authToken);
                    } else {
                        subscriber.onError(new SSOException(String.valueOf(responseCode)));
                    }
                }

                @Override
                public void onFailure(Call<AuthenticationToken> call, Throwable t) {
                    subscriber.onError(t);
                }
            });
        }).doOnNext(authenticationToken -> {
            getAccountInfo().setAuthenticationToken(authenticationToken);
            onStop();
        });
    }

    /**
     * Password grant on either an external service id or generated guest credentials; the 401 and
     * failure handling matches requestAuthentication.
     */
    public Observable<AuthenticationToken> loginWithToken(String token, boolean isAndroidGuest) {
        return Observable.create((Observable.OnSubscribe<AuthenticationToken>) subscriber -> {

            Map<String, String> body = new HashMap<>();
            body.put("grant_type", "password");

            // A real user is identified by the external service id. A guest sends an email and
            // password that StringUtils derives from the context.
            if (!isAndroidGuest) {
                body.put("external_service_id", token);
                // Records the id on the singleton so getExternalServiceId can return it later,
                // even if the grant then fails.
                AuthRepository.getInstance().setExternalServiceId(token);
            } else {
                body.put("email", StringUtils.generateRandomEmail(context));
                body.put("password", StringUtils.generateEmailHash(context));
            }

            // The form values are sent as one JSON body built from the map.
            authApi.get().requestToken(AuthUtils.toJson2(body)).enqueue(new Callback<AuthenticationToken>() {
                @Override
                public void onResponse(Call<AuthenticationToken> call, Response<AuthenticationToken> response) {

                    String authHeader = response.raw().header("WWW-Authenticate");
                    int responseCode = response.raw().code();

                    if (responseCode == 401) { // Unauthorised
                        reportCallError(call, Integer.toString(responseCode));
                        if (authHeader != null) {
                            if (authHeader.contains("outside_region")) {
                                subscriber.onError(new AuthException("outside_region"));
                            } else if (authHeader.contains("Not authenticated")) {
                                subscriber.onError(new AuthException("Not authenticated"));
                            } else {
                                subscriber.onError(new AuthException("authFailed"));
                            }
                        } else {
                            subscriber.onError(new AuthException("authFailed"));
                        }
                    } else if (responseCode == 404) {
                        reportCallError(call, Integer.toString(responseCode));
                        subscriber.onError(new AuthException("getAuthenticationToken failed"));
                    } else if (response.body() != null) {
                        AuthenticationToken authToken = response.body();
                        subscriber.onNext(authToken);
                        subscriber.onCompleted();
                    } else {
                        reportCallError(call, Integer.toString(responseCode));
                        subscriber.onError(new AuthException("authFailed"));
                    }
                }

                @Override
                public void onFailure(Call<AuthenticationToken> call, Throwable t) {
                    try {
                        reportCallError(call, t.getMessage());
                        subscriber.onError(t);
                    } catch (OnErrorFailedException e) {
                        Log.e("GetAuthN", e.getMessage());
                    }
                }
            });
        }).doOnNext(authenticationToken -> {
            getAccountInfo().setAuthenticationToken(authenticationToken);
            onStop();
        });
    }

    /**
     * Clears bookmarks at call time, before any subscription. It then resolves the ticket to SSO
     * user info, logs in with the portal user id, loads authorization and profile, sets the SSO
     * flag and checks in-app entitlements. A failure at any step ends the chain with that error.
     */
    public Observable<Profile> loginWithSsoTicket(String ticket) {
        BookmarkRepository.getInstance().clear();
        return fetchSsoUserInfo(ticket).flatMap(new Func1<SSOUserInfo, Observable<AuthenticationToken>>() {
            @Override
            public Observable<AuthenticationToken> call(SSOUserInfo ssoUserInfo) {
                return loginWithToken(ssoUserInfo.getSigningBody().getPortaluserid(), false);
            }
        }).flatMap(new Func1<AuthenticationToken, Observable<Profile>>() {
            @Override
            public Observable<Profile> call(AuthenticationToken authenticationToken) {
                return fetchProfileWithToken(authenticationToken.getAccessToken());
            }
        }).doOnNext(profile1 -> {
                    // Setting "tribeUser" here makes isSsoLoggedIn() return true and stops
                    // rememberPendingProgram until onPause clears it.
                    SecurePrefs.getInstance(context).putBoolean("tribeUser", true);
                }
        ).flatMap(new Func1<Profile, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Profile profile) {
                return IabManager.getInstance().checkEntitlements(false);
            }
        }).flatMap(new Func1<Boolean, Observable<Profile>>() {
            @Override
            public Observable<Profile> call(Boolean result) {
                // When the entitlement check returns true, authorization and profile are fetched
                // again with the stored user token. A false result emits the cached profile
                // unchanged.
                if(result) {
                    return fetchProfileWithToken(getAuthenticationToken2().getAccessToken());
                } else {
                    return Observable.just(getCurrentProfile());
                }
            }
        });
    }

    /**
     * Links an account through "api/facebook/linkfbidtouser". Only result code "01" emits the user
     * info. An empty or null access token fails with SSOException("199") without any request.
     */
    public Observable<SSOUserInfo> linkFacebookId(String accessToken) {
        return Observable.create((Observable.OnSubscribe<SSOUserInfo>) subscriber -> {
                    if (accessToken == null || accessToken.isEmpty()) {
                        subscriber.onError(new SSOException("199"));
                    } else {
                        ssoApi.get().sendRequest("api/facebook/linkfbidtouser", accessToken).enqueue(new Callback<SSOUserInfo>() {
                            @Override
                            public void onResponse(Call<SSOUserInfo> call, Response<SSOUserInfo> response) {
                                SSOUserInfo fbUserInfo = response.body();
                                // A missing body or signing body throws inside this block, and the
                                // catch turns it into "199"; any result code other than "01",
                                // "201" included, becomes an SSOException carrying that code.
                                try {
                                    if ("201".equals(fbUserInfo.getSigningBody().getResultcode())) {
                                        subscriber.onError(new SSOException(fbUserInfo.getSigningBody().getResultcode()));
                                    } else if (!"01".equals(fbUserInfo.getSigningBody().getResultcode())) {
                                        subscriber.onError(new SSOException(fbUserInfo.getSigningBody().getResultcode()));
                                    } else {
                                        subscriber.onNext(fbUserInfo);
                                        subscriber.onCompleted();
                                    }
                                } catch (Exception ex) {
                                    subscriber.onError(new SSOException("199"));
                                }
                            }

                            @Override
                            public void onFailure(Call<SSOUserInfo> call, Throwable t) {
                                try {
                                    subscriber.onError(t);
                                } catch (OnErrorFailedException e) {
                                    subscriber.onError(new SSOException("199"));
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * Same result-code handling as linkFacebookId, but success emits null because the caller only
     * needs completion. There is no up-front check of the access token here.
     */
    public Observable<SSOUserInfo> unlinkFacebookId(String accessToken) {
        return Observable.create((Observable.OnSubscribe<SSOUserInfo>) subscriber -> {
                    ssoApi.get().sendRequest("api/facebook/unlinkfbidfromuser", accessToken).enqueue(new Callback<SSOUserInfo>() {
                        @Override
                        public void onResponse(Call<SSOUserInfo> call, Response<SSOUserInfo> response) {
                            SSOUserInfo fbUserInfo = response.body();
                            try {
                                if (!"01".equals(fbUserInfo.getSigningBody().getResultcode())) {
                                    subscriber.onError(new SSOException(fbUserInfo.getSigningBody().getResultcode()));
                                } else {
                                    subscriber.onNext(null);
                                    subscriber.onCompleted();
                                }
                            } catch (Exception ex) {
                                subscriber.onError(new SSOException("199"));
                            }
                        }

                        @Override
                        public void onFailure(Call<SSOUserInfo> call, Throwable t) {
                            try {
                                subscriber.onError(t);
                            } catch (OnErrorFailedException e) {
                                subscriber.onError(new SSOException("199"));
                            }
                        }
                    });
                }
        );
    }

    /**
     * The email is sent as the request body, and a "01" result emits the tbtticketid from the
     * reply.
     */
    public Observable<String> sendForgotPasswordEmail(String email) {
        return Observable.create((Observable.OnSubscribe<String>) subscriber -> {
                    ssoApi.get().sendRequest("api/sso/ssosendforgotpasswordemail", email).enqueue(new Callback<SSOUserInfo>() {
                        @Override
                        public void onResponse(Call<SSOUserInfo> call, Response<SSOUserInfo> response) {
                            SSOUserInfo userInfo = response.body();
                            try {
                                // An unreadable reply falls into the catch and becomes "199";
                                // other codes travel as the SSOException message.
                                if (!"01".equals(userInfo.getSigningBody().getResultcode())) {
                                    subscriber.onError(new SSOException(userInfo.getSigningBody().getResultcode()));
                                } else {
                                    subscriber.onNext(userInfo.getSigningBody().getTbtticketid());
                                    subscriber.onCompleted();
                                }
                            } catch (Exception ex) {
                                subscriber.onError(new SSOException("199"));
                            }
                        }

                        @Override
                        public void onFailure(Call<SSOUserInfo> call, Throwable t) {
                            try {
                                subscriber.onError(t);
                            } catch (OnErrorFailedException e) {
                                Log.e("GetAuthN", e.getMessage());
                            }
                        }
                    });
                }
        );
    }

    //
    // Network call to login via Facebook id
    //
    public Observable<Profile> loginWithFacebookId(String fbID) {
        // Resolves the account id to a portal user id and logs in with it, then runs the same
        // authorization, profile, SSO-flag and entitlement steps as loginWithSsoTicket. On success
        // it also syncs bookmarks and refreshes the user lists.
        return getUserByFacebookId(fbID).flatMap(new Func1<String, Observable<AuthenticationToken>>() {
            @Override
            public Observable<AuthenticationToken> call(String id) {
                return loginWithToken(id, false);
            }
        }).flatMap(new Func1<AuthenticationToken, Observable<Profile>>() {
            @Override
            public Observable<Profile> call(AuthenticationToken authenticationToken) {
                return fetchProfileWithToken(authenticationToken.getAccessToken());
            }
        }).doOnNext(profile1 -> {
                    SecurePrefs.getInstance(context).putBoolean("tribeUser", true);
                }
        ).flatMap(new Func1<Profile, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Profile profile) {
                return IabManager.getInstance().checkEntitlements(false);
            }
        }).flatMap(new Func1<Boolean, Observable<Profile>>() {
            @Override
            public Observable<Profile> call(Boolean result) {
                if(result) {
                    return fetchProfileWithToken(getAuthenticationToken2().getAccessToken());
                } else {
                    return Observable.just(getCurrentProfile());
                }
            }
        }).doOnNext(profile1 -> {
            // Fire-and-forget: the sync is subscribed separately with empty handlers, so its
            // errors are dropped and the emitted profile does not wait for it.
            syncBookmarkList().subscribe(o -> {}, e -> {});
        }).doOnNext(profile1 -> UserListHelper.refreshAll(this.userListApi.get()));
    }

    //
    // Network call to validate ticket
    //
    public Observable<String> validateSsoTicket(String ticketBody) {
        // Posts an already signed ticket body and emits the portal user id on "01";
        // fetchSsoUserInfo builds that body.
        return Observable.create((Observable.OnSubscribe<String>) subscriber -> {
                    ssoApi.get().sendRequest("api/sso/validatessoticket", ticketBody).enqueue(new Callback<SSOUserInfo>() {
                        @Override
                        public void onResponse(Call<SSOUserInfo> call, Response<SSOUserInfo> response) {
                            SSOUserInfo userInfo = response.body();
                            try {
                                if (!"01".equals(userInfo.getSigningBody().getResultcode())) {
                                    subscriber.onError(new SSOException(userInfo.getSigningBody().getResultcode()));
                                } else {
                                    subscriber.onNext(userInfo.getSigningBody().getPortaluserid());
                                    subscriber.onCompleted();
                                }
                            } catch (Exception ex) {
                                subscriber.onError(new SSOException("199"));
                            }
                        }

                        @Override
                        public void onFailure(Call<SSOUserInfo> call, Throwable t) {
                            try {
                                subscriber.onError(t);
                            } catch (OnErrorFailedException e) {
                                Log.e("GetAuthN", e.getMessage());
                            }
                        }
                    });
                }
        );
    }

    //
    // Network call to get user info
    //
    public Observable<SSOUserInfo> getUserInfo(String ticketBody) {
        // Posts a signed body carrying a portal user id and emits the whole SSOUserInfo on "01",
        // so callers can read any signing-body field.
        return Observable.create((Observable.OnSubscribe<SSOUserInfo>) subscriber -> {
                    ssoApi.get().sendRequest("api/userinfo/getsomeuserinfo", ticketBody).enqueue(new Callback<SSOUserInfo>() {
                        @Override
                        public void onResponse(Call<SSOUserInfo> call, Response<SSOUserInfo> response) {
                            SSOUserInfo userInfo = response.body();
                            try {
                                if (!"01".equals(userInfo.getSigningBody().getResultcode())) {
                                    subscriber.onError(new SSOException(userInfo.getSigningBody().getResultcode()));
                                } else {
                                    subscriber.onNext(userInfo);
                                    subscriber.onCompleted();
                                }
                            } catch (Exception ex) {
                                subscriber.onError(new SSOException("199"));
                            }

                        }

                        @Override
                        public void onFailure(Call<SSOUserInfo> call, Throwable t) {
                            try {
                                subscriber.onError(t);
                            } catch (OnErrorFailedException e) {
                                Log.e("GetAuthN", e.getMessage());
                            }
                        }
                    });
                }
        );
    }

    /**
     * Three requests in sequence: the login request returns a ticket id, which is validated into a
     * portal user id, which is then used to fetch the user info. Each later request carries its
     * own signature over the current time.
     */
    public Observable<SSOUserInfo> fetchSsoUserInfo(String facebookId) {
        return requestSsoLogin(facebookId).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(String ticket) {
                // The signature covers the date plus "Eng", the partner key and the ticket id
                // concatenated in that order. The same date appears formatted in SigningInfo so
                // both parts describe one moment.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                Date date = Calendar.getInstance().getTime();
                String dateString = sdf.format(date);
                String partnerKey = tribeService.getSso().getPartnerKey();

                String token = AuthUtils.buildPartnerSignature(date, "Eng" + partnerKey + ticket);

                SigningBody signingBody = new SigningBody();
                signingBody.setLanguage("Eng");
                signingBody.setPartnerkey(partnerKey);
                signingBody.setTbtticketid(ticket);

                SigningInfo signingInfo = new SigningInfo(dateString, token);
                String jsonString = AuthUtils.toJson2(new SSOUserInfo(signingInfo, signingBody));
                return validateSsoTicket(jsonString);
            }
        }).flatMap(new Func1<String, Observable<SSOUserInfo>>() {
            @Override
            public Observable<SSOUserInfo> call(String ticketId) {
                // The second body signs the portal user id rather than the ticket and puts it in
                // portaluserid, the field getUserInfo reads.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                Date date = Calendar.getInstance().getTime();
                String dateString = sdf.format(date);
                String partnerKey = tribeService.getSso().getPartnerKey();

                String token = AuthUtils.buildPartnerSignature(date, "Eng" + partnerKey + ticketId);

                SigningBody signingBody = new SigningBody();
                signingBody.setLanguage("Eng");
                signingBody.setPartnerkey(partnerKey);
                signingBody.setPortaluserid(ticketId);

                SigningInfo signingInfo = new SigningInfo(dateString, token);
                String jsonString = AuthUtils.toJson2(new SSOUserInfo(signingInfo, signingBody));

                return getUserInfo(jsonString);
            }
        });
    }

    /**
     * Sends the value as the body of "api/sso/login" and emits the tbtticketid on "01". Failing
     * codes and unreadable replies are both reported through reportCallError before the error goes
     * out.
     */
    public Observable<String> requestSsoLogin(String facebookId) {
        return Observable.create((Observable.OnSubscribe<String>) subscriber -> {
                    ssoApi.get().sendRequest("api/sso/login", facebookId).enqueue(new Callback<SSOUserInfo>() {
                        @Override
                        public void onResponse(Call<SSOUserInfo> call, Response<SSOUserInfo> response) {
                            try {
                                SSOUserInfo userInfo = response.body();
                                String code = userInfo.getSigningBody().getResultcode();
                                if (!"01".equals(userInfo.getSigningBody().getResultcode())) {
                                    reportCallError(call, code);
                                    subscriber.onError(new SSOException(userInfo.getSigningBody().getResultcode()));
                                } else {
                                    subscriber.onNext(userInfo.getSigningBody().getTbtticketid());
                                    subscriber.onCompleted();
                                }
                            } catch (Exception ex) {
                                reportCallError(call, ex.getMessage());
                                subscriber.onError(new SSOException("199"));
                            }
                        }

                        @Override
                        public void onFailure(Call<SSOUserInfo> call, Throwable t) {
                            try {
                                reportCallError(call, t.getMessage());
                                subscriber.onError(t);
                            } catch (OnErrorFailedException e) {
                                Log.e("GetAuthN", e.getMessage());
                            }
                        }
                    });
                }
        );
    }

    // Converts facebook Id to SSO Id
    public Observable<String> getUserByFacebookId(String facebookId) {
        // Emits the portal user id on "01". The code "200" is renamed "F200" so callers can tell
        // this lookup's failure apart from the same code elsewhere.
        return Observable.create((Observable.OnSubscribe<String>) subscriber -> {
                    ssoApi.get().sendRequest("api/facebook/getuserbyfbid", facebookId).enqueue(new Callback<SSOUserInfo>() {
                        @Override
                        public void onResponse(Call<SSOUserInfo> call, Response<SSOUserInfo> response) {
                            SSOUserInfo userInfo = response.body();
                            try {
                                // A null result code fails on code.equals inside the try and is
                                // therefore reported as "199".
                                String code = userInfo.getSigningBody().getResultcode();
                                if (!"01".equals(code)) {
                                    if (code.equals("200")) {
                                        code = "F200";
                                    }
                                    subscriber.onError(new SSOException(code));
                                } else {
                                    subscriber.onNext(userInfo.getSigningBody().getPortaluserid());
                                    subscriber.onCompleted();
                                }
                            } catch (Exception ex) {
                                subscriber.onError(new SSOException("199"));
                            }
                        }

                        @Override
                        public void onFailure(Call<SSOUserInfo> call, Throwable t) {
                            try {
                                subscriber.onError(t);
                            } catch (OnErrorFailedException e) {
                                Log.e("GetAuthN", e.getMessage());
                            }
                        }
                    });
                }
        );
    }

    /**
     * Goes through loadCurrentProfile, so this may return a profile read from preferences or from
     * the authorization token; it is null only when all three sources are empty.
     */
    @Override
    public Profile getCurrentProfile() {
        loadCurrentProfile();
        return currentProfile;
    }

    /**
     * Reloads the account list if needed and returns the entry for activeAccountId, or null.
     * Callers that chain .set... on the result rely on an active account existing.
     */
    @Override
    public AccountInfo getAccountInfo() {

        loadAccounts();

        if (accountList.getAccount(activeAccountId) != null) {
            return accountList.getAccount(activeAccountId);
        }

        return null;
    }

    /**
     * Saves currentProfile, null included, under the key that loadCurrentProfile and onStart use.
     */
    public void saveCurrentProfile() {
        getPrefs().putObject("current_user_profile", currentProfile);
    }

    /**
     * Clears both the stored and the cached profile, so the next getCurrentProfile falls back to
     * the authorization token's profile.
     */
    @Override
    public void onStart() {
        getPrefs().putObject("current_user_profile", null);
        currentProfile = null;
    }

    /**
     * Lookup order: memory, then the "current_user_profile" preference, then the profile inside
     * the authorization token's user. A later source is used only when the earlier ones gave null.
     */
    private void loadCurrentProfile() {
        if (currentProfile == null) {
            currentProfile = getPrefs().getObject("current_user_profile", Profile.class);
            AuthorizationToken authorizationToken = getAuthorizationToken();
            if (currentProfile == null && authorizationToken != null
                    && authorizationToken.getUser() != null) {
                currentProfile = authorizationToken.getUser().getProfile();
            }
        }
    }

    /**
     * Nothing runs until the returned Observable is subscribed, because fromCallable defers the
     * work.
     */
    public Observable<Object> logout(){
        return Observable.fromCallable(() -> {
                    // onPause removes the active account and the login flags before onStart clears
                    // the profile. The user type preference and its cache are then reset so
                    // getDeviceId rereads the preference.
                    onPause();
                    onStart();
                    getPrefs().remove("AstroUserType");
                    getPrefs().remove("FbProfileLinkerPref");
                    astroUserType = null;
                    AuthRepository.getInstance().setPlaying(true);
                    return null;
                });
    }

    /**
     * Saves the whole account list; every token change in this class is followed by this call so
     * it survives a restart.
     */
    @Override
    public void onStop() {
        getPrefs().putObject("accounts_list", accountList);
    }

    /**
     * Drops both tokens of the active account, saves the list, and then removes the account and
     * the login flags (onPause), so a restarted app begins without the previous session.
     */
    public void clearSession() {
        AccountInfo accountInfo = getAccountInfo();
        if (accountInfo != null) {
            accountInfo.setAuthorizationToken(null);
            accountInfo.setAuthenticationToken(null);
        }
        onStop();
        onPause();
    }

    /**
     * Drops the authorization token of the active account and saves the account list; the
     * authentication token stays, so the authorization can be fetched again.
     */
    public void invalidateSession() {
        AccountInfo accountInfo = getAccountInfo();
        if (accountInfo != null) {
            accountInfo.setAuthorizationToken(null);
            onStop();
        }
    }

    /**
     * Removes the active account from the list and saves the list before clearing the id. The
     * order matters: once activeAccountId is null, the account can no longer be found to remove.
     */
    @Override
    public void onPause() {
        accountList.removeAccount(activeAccountId);
        onStop();
        activeAccountId = null;

        getPrefs().putString("account_id", null);

        getPrefs().putBoolean("tribeUser", false);
        getPrefs().putBoolean("guestUser", false);
    }

    /**
     * Reads the "tribeUser" flag, which the SSO and Facebook login chains set and onPause clears.
     */
    public boolean isSsoLoggedIn() {
        return getPrefs().getBoolean("tribeUser");
    }

    /**
     * A user session: an authorization token and the "tribeUser" flag that the SSO, Facebook and
     * registration logins set (a guest session keeps its own "guestUser" flag).
     */
    @Override
    public boolean isLoggedIn() {
        return getAuthorizationToken() != null && isSsoLoggedIn();
    }

    @Override
    public boolean isTablet() {
        return ViewUtils.isTablet(context);
    }

    /**
     * Needs both a stored authorization token and the "guestUser" preference flag, which onPause
     * clears.
     */
    public boolean hasSession() {
        return getAuthorizationToken() != null && getPrefs().getBoolean("guestUser");
    }

    /**
     * Each step runs only when its value is missing: the list is read from preferences, an empty
     * list is created if none was stored, and the active id is read from "account_id", where it
     * may stay null.
     */
    private void loadAccounts() {
        if (accountList == null) {
            accountList = getPrefs().getObject("accounts_list", AccountList.class);
        }

        if (accountList == null) {
            accountList = new AccountList();
        }

        if (activeAccountId == null) {
            activeAccountId = getPrefs().getString("account_id");
        }
    }

    /**
     * Makes the name the active id, both in memory and in preferences, before adding it, so the
     * saved list and the saved id stay consistent.
     */
    private void addAccount(String userName) {
        activeAccountId = userName;

        getPrefs().putString("account_id", userName);
        accountList.addNewAccount(userName);

        onStop();
    }

    /**
     * Delegates with forceRefresh false, so a still-valid stored token is returned without a
     * request.
     */
    @Override
    public Observable<AuthenticationToken> login(String userName, String token) {
        return refreshAuthenticationToken(userName, token, false);
    }

    /**
     * Emits the stored authentication token when it is valid and forceRefresh is false; otherwise
     * it runs the refresh_token grant. The result is written back to the account either way.
     */
    public Observable<AuthenticationToken> refreshAuthenticationToken(String userName, String refreshToken, boolean forceRefresh) {
        return Observable.create((Observable.OnSubscribe<AuthenticationToken>) subscriber -> {

                    if (getAccountInfo().getAuthenticationToken() != null && getAccountInfo().getAuthenticationToken().isValid() && !forceRefresh) {
                        subscriber.onNext(getAccountInfo().getAuthenticationToken());
                    } else {
                        // The first argument becomes the bearer header. fetchAuthorization passes
                        // the current access token here, not a user name.
                        authApi.get().refreshToken("bearer " + userName, refreshToken, "refresh_token").enqueue(new Callback<AuthenticationToken>() {
                            @Override
                            public void onResponse(Call<AuthenticationToken> call, Response<AuthenticationToken> response) {
                                int responseCode = response.raw().code();
                                // Only a 200 with a body counts; any other status becomes an
                                // AuthException named by that code, for example "401".
                                if (responseCode == 200 && response.body() != null) {
                                    AuthenticationToken authToken = response.body();
                                    subscriber.onNext(authToken);
                                    subscriber.onCompleted();
                                } else {
                                    subscriber.onError(new AuthException(String.valueOf(responseCode)));
                                }
                            }

                            @Override
                            public void onFailure(Call<AuthenticationToken> call, Throwable t) {
                                Log.e("RefreshToken", "Emitting Fallback Error");
                                subscriber.onError(t);
                            }
                        });
                    }
                }
        ).doOnNext(authenticationToken -> {
            getAccountInfo().setAuthenticationToken(authenticationToken);
            onStop();
        });
    }

    /**
     * Emits the stored authentication token or null. With no active account, getAccountInfo
     * returns null, the chained call throws, and the catch emits null instead of an error.
     */
    public Observable<AuthenticationToken> getTokenObservable() {
        return Observable.create((Observable.OnSubscribe<AuthenticationToken>) subscriber -> {
                    try {
                        AuthenticationToken authenticationToken = AuthRepository.getInstance().getAccountInfo().getAuthenticationToken();
                        if (authenticationToken != null) {
                            subscriber.onNext(authenticationToken);
                        } else {
                            subscriber.onNext(null);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        subscriber.onNext(null);
                    }
                }
        );
    }
    //
    // Network calls for authentication
    //

    public Observable<String> fetchMsisdn(String sso) {
        // Looks up the MSISDN for an access token. With AppConstants.defaultEnabled it fails at
        // once with SSOException("404") and makes no request.
        return Observable.create((Observable.OnSubscribe<String>) subscriber -> {
            if(AppConstants.defaultEnabled){
                subscriber.onError(new SSOException(String.valueOf("404")));
            } else {
                authApi.get().getMsisdn("bearer " + sso).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // A successful reply must contain an "msisdn" field; its string value is
                        // emitted as the result.
                        if(response.isSuccessful()) {
                            subscriber.onNext(response.body().get("msisdn").getAsString());
                        } else if (response.code() == 404) { // Not found
                            subscriber.onError(new SSOException(String.valueOf(response.code())));
                        } else if (response.code() == 500) { // Internal Server Error
                            String error = String.valueOf(response.code());
                            try {
                                error = new JsonParser().parse(response.errorBody().string()).getAsJsonObject().get("error").getAsString();
                            } catch (Exception e) {
                                Log.e("GetMsisdn", String.valueOf(e.getMessage()));
                            }
                            subscriber.onError(new Throwable(error));
                        } else {
                            subscriber.onError(new Throwable(String.valueOf(response.code())));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Network-type failures are wrapped in ServerException so callers can tell
                        // connectivity problems from server answers; other failures pass through
                        // unchanged.
                        if (ErrorHandler.isNetworkException(new Exception(t))) {
                            subscriber.onError(new ServerException(t));
                        } else {
                            subscriber.onError(t);
                        }
                    }
                });
            }
        });
    }

    /**
     * Never emits an error. It emits null when defaultEnabled is set, when the status is not 204
     * and on failure; only a 204 yields the "X-MSISDN" header, and that value may itself be null.
     */
    public Observable<String> fetchMsisdnFromHeader(String sso) {
        return Observable.create((Observable.OnSubscribe<String>) subscriber -> {
            if(AppConstants.defaultEnabled){
                subscriber.onNext(null);
            } else {
                authApi.get().checkOnNet("bearer " + sso, tribeService.getIsp()).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if(String.valueOf(response.code()).equals("204")) {
                            String msisdn = response.headers().get("X-MSISDN");
                            subscriber.onNext(msisdn);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onNext(null);
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        subscriber.onNext(null);
                    }
                });
            }
        });
    }

    /**
     * The MSISDN that loadMsisdn stored, or null when none was stored.
     */
    public String getPhoneNumber() {
        return getPrefs().getString("MSISDN");
    }

    /**
     * Gets the app token first, because fetchMsisdn needs a bearer token, then stores the MSISDN
     * under "MSISDN", where getPhoneNumber reads it.
     */
    public Observable<String> loadMsisdn() {
        return requestAuthentication().flatMap(new Func1<AuthenticationToken, Observable<String>>() {
            @Override
            public Observable<String> call(AuthenticationToken authenticationToken) {
                return fetchMsisdn(authenticationToken.getAccessToken());
            }
        }).doOnNext(ssoTicket -> {
            SecurePrefs.getInstance(context).putString("MSISDN", ssoTicket);
        });
    }

    /**
     * MSISDN, then password login, then authorization. Each step's doOnNext stores its token
     * before the next step reads it.
     */
    public Observable<AuthorizationToken> loginAndFetchAuthorization() {
        return loadMsisdn().flatMap(new Func1<String, Observable<AuthenticationToken>>() {
            @Override
            public Observable<AuthenticationToken> call(String msisdn) {
                return loginWithPassword(msisdn, false);
            }
        }).flatMap(new Func1<AuthenticationToken, Observable<AuthorizationToken>>() {
            @Override
            public Observable<AuthorizationToken> call(AuthenticationToken authenticationToken) {
                return fetchAuthorization(authenticationToken.getAccessToken());
            }
        }).doOnNext(authToken -> {
            // Runs only after loginWithPassword has stored the user token, which
            // getAuthenticationToken2 reads here. The profile request is a separate subscription
            // that does not delay the emitted authorization token.
            fetchProfile(getAuthenticationToken2().getAccessToken()).subscribe(profile -> {
                currentProfile = profile;
                saveCurrentProfile();
            });
        });
    }

    /**
     * Same MSISDN and password steps, but with checkResponseHeader set, so a 401 surfaces as
     * "invalid_msisdn". It ends with the profile instead of the authorization token.
     */
    public Observable<Profile> loginWithMsisdnProfile() {
        return loadMsisdn().flatMap(new Func1<String, Observable<AuthenticationToken>>() {
            @Override
            public Observable<AuthenticationToken> call(String msisdn) {
                return loginWithPassword(msisdn, true);
            }
        }).flatMap(new Func1<AuthenticationToken, Observable<Profile>>() {
            @Override
            public Observable<Profile> call(AuthenticationToken authenticationToken) {
                return fetchProfileWithToken(authenticationToken.getAccessToken());
            }
        });
    }

    /**
     * Authorization is fetched first, which stores the token. Only then is the profile loaded,
     * cached in currentProfile and saved.
     */
    public Observable<Profile> fetchProfileWithToken(String accessToken) {
        return fetchAuthorization(accessToken).flatMap(new Func1<AuthorizationToken, Observable<Profile>>() {
            @Override
            public Observable<Profile> call(AuthorizationToken authorizationToken) {
                return fetchProfile(accessToken).doOnNext(new Action1<Profile>() {
                    @Override
                    public void call(Profile profile) {
                        currentProfile = profile;
                        saveCurrentProfile();
                        // Non-subscribers are tracked whenever a profile is loaded through this
                        // path.
                        if (authorizationToken != null && !authorizationToken.isTribeUserSubscribed()) {
                            CleverTapEvents.trackNonSubscriberProfile();
                        }
                    }
                });
            }
        });
    }

    /**
     * Any HTTP response emits its body. Retrofit leaves the body null for non-2xx statuses, so a
     * failed status arrives as a null profile rather than an error.
     */
    public Observable<Profile> fetchProfile(String accessToken) {
        return Observable.create((Observable.OnSubscribe<Profile>) subscriber -> {
                    authApi.get().getProfile("api/v3/profiles/me?include=external_services", "bearer " + accessToken).enqueue(new Callback<Profile>() {
                        @Override
                        public void onResponse(Call<Profile> call, Response<Profile> response) {
                            subscriber.onNext(response.body());
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onFailure(Call<Profile> call, Throwable t) {
                            reportCallError(call, t.getMessage());
                            subscriber.onError(t);
                        }
                    });
                }
        );
    }

    /**
     * The access token is read when this method is called, not on subscription, so there must be
     * an active account with an authentication token at that moment.
     */
    public Observable<Map> fetchLoginServices(String profileId, String include) {
        String accessToken = AuthRepository.getInstance().getAccountInfo().getAuthenticationToken().getAccessToken();
        return Observable.create((Observable.OnSubscribe<Map>) subscriber -> {
                    // Fills the profile id into the path template.
                    String url = "api/v3/profiles/{profile_id}/login_services".replace("{profile_id}", profileId);
                    authApi.get().postProfileData(url, "bearer " + accessToken, include).enqueue(new Callback<Map>() {
                        @Override
                        public void onResponse(Call<Map> call, Response<Map> response) {
                            subscriber.onNext(response.body());
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onFailure(Call<Map> call, Throwable t) {
                            subscriber.onError(t);
                        }
                    });
                }
        );
    }

    /**
     * Success needs both a 2xx status and result code "01"; anything else, including an unusable
     * body, becomes "199" only when the check itself does not throw.
     */
    public Observable<String> fetchPortalUserId(String hemisphereId) {
        return Observable.create((Observable.OnSubscribe<String>) subscriber -> {
                    ssoApi.get().getPortalUserIdByHemisphereId(hemisphereId).enqueue(new Callback<SSOUserInfo>() {
                        @Override
                        public void onResponse(Call<SSOUserInfo> call, Response<SSOUserInfo> response) {
                            if (response.isSuccessful() && response.body().getSigningBody().getResultcode().equals("01")) {
                                subscriber.onNext(response.body().getSigningBody().getPortaluserid());
                            } else {
                                subscriber.onError(new SSOException("199"));
                            }
                        }

                        @Override
                        public void onFailure(Call<SSOUserInfo> call, Throwable t) {
                            subscriber.onError(t);
                        }
                    });
                }
        );
    }

    /**
     * Both ids are filled into the path, and the access token is read when this method is called.
     * Only a 204 counts, and it emits the loginService name passed in so the caller knows which
     * service was removed.
     */
    public Observable<String> unlinkLoginService(String profileId, String id, String loginService) {
        String accessToken = AuthRepository.getInstance().getAccountInfo().getAuthenticationToken().getAccessToken();
        return Observable.create((Observable.OnSubscribe<String>) subscriber -> {
                    String url = "api/v3/profiles/{profile_id}/login_services/{id}".replace("{profile_id}", profileId).replace("{id}", id);
                    authApi.get().deleteResource(url, "bearer " + accessToken).enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (response.code() == 204) {
                                subscriber.onNext(loginService);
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
        );
    }

    /**
     * The public form always allows one refresh-and-retry after a non-auth failure.
     */
    public Observable<AuthorizationToken> fetchAuthorization(String accessToken) {
        return fetchAuthorization(accessToken, true);
    }

    private Observable<AuthorizationToken> fetchAuthorization(String accessToken, boolean refreshOnError) {
        return Observable.create((Observable.OnSubscribe<AuthorizationToken>) subscriber -> {
                    authApi.get().getMpxToken("bearer " + accessToken, "user,user.subscriptions").enqueue(new Callback<AuthorizationToken>() {
                        @Override
                        public void onResponse(Call<AuthorizationToken> call, Response<AuthorizationToken> response) {
                            // Only a 200 emits. Other statuses are reported and become a plain
                            // Throwable, unless the subscriber has already unsubscribed.
                            if (response.code() == 200) {
                                subscriber.onNext(response.body());
                                subscriber.onCompleted();
                            } else if (!subscriber.isUnsubscribed()) {
                                reportCallError(call, Integer.toString(response.code()));
                                subscriber.onError(new Throwable());
                            }
                        }

                        @Override
                        public void onFailure(Call<AuthorizationToken> call, Throwable t) {
                            try {
                                reportCallError(call, t.getMessage());
                                subscriber.onError(t);
                            } catch (OnErrorFailedException e) {
                                Log.e("GetAuthZ", e.getMessage());
                            }
                        }
                    });
                }
        ).doOnNext(authorizationToken -> {
            // The creation time is set before the token is stored and saved, so the saved copy
            // carries it.
            authorizationToken.setCreationTime(new Date().getTime());
            getAccountInfo().setAuthorizationToken(authorizationToken);
            onStop();

            // Subscribers have each subscription tracked and non-subscribers a no-subscription
            // event. Both are limited to one send per user per day by shouldTrackUser.
            if(authorizationToken.getUser().isSubscribed()) {
                if (shouldTrackUser(authorizationToken.getUserId())) {
                    for (Subscription subscription : authorizationToken.getSubscriptionForAllRegion()) {
                        CleverTapEvents.trackSubscription(subscription);
                    }
                }
            } else {
                if (shouldTrackUser(authorizationToken.getUserId())) {
                    CleverTapEvents.trackNoSubscription();
                }
            }
        }).onErrorResumeNext(new Func1<Throwable, Observable<? extends AuthorizationToken>>() {
            @Override
            public Observable<? extends AuthorizationToken> call(Throwable throwable) {
                // AuthException is rethrown and skips the refresh. Errors from this request itself
                // are plain Throwables, so they take the refresh path when refreshOnError is set.
                if (throwable instanceof AuthException) { // auth errors are propagated as they are
                    throw (AuthException) throwable;
                } else if (!refreshOnError) {
                    return Observable.error(throwable);
                } else {
                    // Forces a refresh with the stored token pair, then retries the authorization
                    // with the new access token.
                    AuthenticationToken authToken = AuthRepository.getInstance().getAuthenticationToken2();
                    return refreshAuthenticationToken(authToken.getAccessToken(), authToken.getRefreshToken(), true).flatMap(new Func1<AuthenticationToken, Observable<AuthorizationToken>>() {
                        @Override
                        public Observable<AuthorizationToken> call(AuthenticationToken authenticationToken) {
                            // The nested call skips the refresh fallback, so a second non-auth
                            // failure reaches the subscriber.
                            return fetchAuthorization(authenticationToken.getAccessToken(), false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Makes "release" the active account, adding it to the list and saving, and emits that
     * account's info; the work runs on subscription.
     */
    public Observable<AccountInfo> switchToReleaseAccount() {
        return Observable.fromCallable((Callable<AccountInfo>) () -> {
            addAccount("release");
            return getInstance().getAccountInfo();
        });
    }

    /**
     * Emits true when both the app token and an authorization can be fetched. A failure arrives as
     * an error, not as false.
     */
    public Observable<Boolean> isAuthorizationValid() {
        return requestAuthentication().flatMap(new Func1<AuthenticationToken, Observable<AuthorizationToken>>() {
            @Override
            public Observable<AuthorizationToken> call(AuthenticationToken authenticationToken) {
                return fetchAuthorization(authenticationToken.getAccessToken());
            }
        }).map(new Func1<AuthorizationToken, Boolean>() {
            @Override
            public Boolean call(AuthorizationToken authorizationToken) {
                return true;
            }
        });
    }

    /**
     * Returns "" when no authorization token is stored, so callers can concatenate it safely.
     */
    @Override
    public String getUserId() {

        AuthorizationToken token = getAuthorizationToken();

        if (token == null) {
            return "";
        } else {
            return token.getUserId();
        }
    }

    /**
     * Same fallback as getUserId, but for the public id that buildSigningRequest signs.
     */
    private String getUserPublicId() {
        AuthorizationToken token = getAuthorizationToken();

        if (token == null) {
            return "";
        } else {
            return token.getPublicId();
        }
    }

    /**
     * The three token getters share one shape: they return the token held by the active account,
     * or null when there is no active account.
     */
    @Override
    public AuthorizationToken getAuthorizationToken() {
        loadAccounts();

        if (getAccountInfo() != null) {
            return getAccountInfo().getAuthorizationToken();
        }

        return null;
    }

    public AuthenticationToken getAuthenticationToken2() {
        loadAccounts();

        if (getAccountInfo() != null) {
            return getAccountInfo().getAuthenticationToken();
        }

        return null;
    }

    public AuthenticationToken getAppAuthenticationToken2() {
        loadAccounts();

        if (getAccountInfo() != null) {
            return getAccountInfo().getAppAuthenticationToken();
        }

        return null;
    }

    /**
     * Reads the stored access token when called, so an authentication token must already be
     * present.
     */
    public Observable<AuthorizationToken> refreshAuthorization() {

        return fetchAuthorization(getInstance().getAccountInfo().getAuthenticationToken().getAccessToken());
    }

    /**
     * A network that is still connecting counts as available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * The account is taken when the method is called. A found list id is set on it; when no id is
     * found, a new list is created and its id is stored instead.
     */
    public Observable<?> syncBookmarkList() {

        AccountInfo accountInfo = getInstance().getAccountInfo();

        return BookmarkRepository.getInstance().fetchBookmarkListId(bookmarkApi.get())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String id) {
                        if (id != null) {
                            accountInfo.setBookmarkListId(id);
                            return true;
                        } else {
                            return false;
                        }
                    }
                }).flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean success) {
                        // Creation saves the account list afterwards through onStop, so the new id
                        // is kept.
                        if (!success) {
                            AccountInfo accountInfo = getInstance().getAccountInfo();

                            return BookmarkRepository.getInstance().createUserList(bookmarkApi.get())
                                    .map(new Func1<UserList, Boolean>() {
                                        @Override
                                        public Boolean call(UserList s) {
                                            accountInfo.setBookmarkListId(s.getId());
                                            return true;
                                        }
                                    }).doOnNext(aBoolean -> AuthRepository.getInstance().onStop());
                        } else {
                            return Observable.just(true);
                        }
                    }
                });
    }

    /**
     * Opens the error screen first and then finishes the calling activity, which leaves the error
     * screen in front.
     */
    public void showAuthError(Activity activity, String errorMessage) {
        ErrorActivity.start(activity, ErrorType.AUTH_TOKEN_FAILED, errorMessage);
        activity.finish();
    }

    /**
     * Resolves the localized welcome title and footer; both flows share these, and only the
     * general message differs.
     */
    private void loadWelcomeTitles() {
        enjoyTitle = localizedStringProvider.get().translate(context.getString(R.string.txtEnjoyTribeTitle));
        footerMessage = localizedStringProvider.get().translate(context.getString(R.string.txtLoginCreateFooterMessage));
    }

    @Override
    public void resetSession() {
        loadWelcomeTitles();

        generalMessage = localizedStringProvider.get().translate(context.getString(R.string.txtLoginCreateGeneralMessage));
    }

    public void loadWatchMessages() {
        loadWelcomeTitles();
        generalMessage = localizedStringProvider.get().translate(context.getString(R.string.txtLoginCreateWatchMessage));
    }

    /**
     * Clears the three cached strings; getEnjoyTitle returns null until resetSession or
     * loadWatchMessages runs again.
     */
    @Override
    public void clearCache() {
        enjoyTitle = null;
        footerMessage = null;
        generalMessage = null;
    }

    public void setExternalServiceId(String externalServiceId) {
        this.externalServiceId = externalServiceId;
    }

    public String getEnjoyTitle() {
        return enjoyTitle;
    }

    public String getExternalServiceId() {
        return externalServiceId;
    }

    public String getLastLoginSource() {
        return lastLoginSource;
    }

    public void setLastLoginSource(String lastLoginSource) {
        this.lastLoginSource = lastLoginSource;
    }

    @Override
    public boolean isGuest() {
        return isAutoRefreshEnabled;
    }

    @Override
    public void setPlaying(boolean isAutoRefreshEnabled) {
        this.isAutoRefreshEnabled = isAutoRefreshEnabled;
    }

    /**
     * Builds a signed SSO body that identifies the user by the public id of the authorization
     * token. The public id is "" when no token is stored.
     */
    public String buildSigningRequest() {
        String partnerKey = tribeService.getSso().getPartnerKey();
        Date currentDate = AuthUtils.currentDate();
        String isoDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(currentDate);
        String publicId = getInstance().getUserPublicId();

        // The signed text here is public id, then "Eng", then partner key, while the ticket bodies
        // in fetchSsoUserInfo put the ticket last. The order must match the body sent.
        String token = AuthUtils.buildPartnerSignature(currentDate, publicId + "Eng" + partnerKey);

        SigningBody signingBody = new SigningBody();
        signingBody.setLanguage("Eng");
        signingBody.setPartnerkey(partnerKey);
        signingBody.setHemisphereid(publicId);

        SigningInfo signingInfo = new SigningInfo(isoDate, token);
        return AuthUtils.toJson2(new SSOUserInfo(signingInfo, signingBody));
    }

    /**
     * Runs on a new thread because GoogleCloudMessaging.register is a blocking call. Returns early
     * without a profile.
     */
    public void registerDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Profile currentUser = getInstance().getCurrentProfile();
                if (currentUser == null) return;

                JSONObject data = new JSONObject();
                try {
                    JSONObject device = new JSONObject();
                    device.put("enabled", true);
                    device.put("identity", BaseNavigationActivity.getCleverTapInstance().getCleverTapID());
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    // If the identity lookup or registration throws, the exception is printed and
                    // data may lack "device". The request below is still sent with whatever was
                    // filled in.
                    device.put("token", gcm.register(AppConstants.GCM_SENDER_ID));

                    data.put("device", device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The device is created only when an active account holds an authentication token;
                // the result of the call is not used.
                AccountInfo accountInfo = AuthRepository.getInstance().getAccountInfo();
                if (accountInfo != null && accountInfo.getAuthenticationToken() != null) {
                    String auth = accountInfo.getAuthenticationToken().getAccessToken();
                    authApi.get().createDevice(String.valueOf(currentUser.getId()), "bearer " + auth, data.toString()).enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            response.isSuccessful();
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Claims a coupon with the signed SSO body. Only the "01" result emits true; any other result
     * code becomes an SSOException carrying that code, and a reply that cannot be read becomes
     * "199".
     */
    public Observable<Boolean> checkTicket(String ticketBody) {
        return Observable.create((Observable.OnSubscribe<Boolean>) subscriber -> {
                    couponService.get().claimCoupon(ticketBody).enqueue(new Callback<SSOUserInfo>() {
                        @Override
                        public void onResponse(Call<SSOUserInfo> call, Response<SSOUserInfo> response) {
                            SSOUserInfo couponInfo = response.body();
                            try {
                                String code = couponInfo.getSigningBody().getResultcode();
                                if (!"01".equals(code)) {
                                    reportCallError(call, code);
                                    subscriber.onError(new SSOException(code));
                                } else {
                                    subscriber.onNext(true);
                                    subscriber.onCompleted();
                                }
                            } catch (Exception ex) {
                                reportCallError(call, Integer.toString(response.code()));
                                subscriber.onError(new SSOException("199"));
                            }
                        }

                        @Override
                        public void onFailure(Call<SSOUserInfo> call, Throwable t) {
                            try {
                                reportCallError(call, t.getMessage());
                                subscriber.onError(t);
                            } catch (OnErrorFailedException e) {
                                Log.e("CheckTicket", e.getMessage());
                            }
                        }
                    });
                }
        );
    }

    /**
     * Checks the account status for a ticket. "01" emits true, another result code becomes a
     * Throwable carrying that code, and a non-2xx status or failure becomes "199".
     */
    public Observable<Boolean> checkGeoBlock(String ssoTicket) {
        return Observable.create((Observable.OnSubscribe<Boolean>) subscriber -> {
                    adminService.get().checkAccountStatus(ssoTicket).enqueue(new Callback<SSOUserInfo>() {
                        @Override
                        public void onResponse(Call<SSOUserInfo> call, Response<SSOUserInfo> response) {
                            if (response.isSuccessful()) {
                                if (response.body().getSigningBody().getResultcode().equals("01")) { //success
                                    subscriber.onNext(true);
                                } else {
                                    subscriber.onError(new Throwable(response.body().getSigningBody().getResultcode()));
                                }
                            } else {
                                subscriber.onError(new Throwable("199"));
                            }
                        }

                        @Override
                        public void onFailure(Call<SSOUserInfo> call, Throwable t) {
                            subscriber.onError(new Throwable("199"));
                        }
                    });
                }
        );
    }

    /**
     * Purely local: the geo-block flag from configuration gives GeoBlockException, otherwise it
     * emits true without a request.
     */
    public Observable<Boolean> checkGeoBlock() {
        return Observable.create((Observable.OnSubscribe<Boolean>) subscriber -> {
            if (tribeService.isGeoBlocked()) {
                subscriber.onError(new GeoBlockException(""));
            } else {
                subscriber.onNext(true);
            }
        });
    }

    /**
     * Patches the user named in the authorization token. Without a token or user it fails with
     * "199" and makes no request.
     */
    public Observable<Void> updateUserData(String dataBody) {
        return Observable.create((Observable.OnSubscribe<Void>) subscriber -> {
            AuthorizationToken authorizationToken = getAuthorizationToken();
            if (authorizationToken != null && authorizationToken.getUser() != null) {
                // The bearer here is the app authentication token, not the user token. Only a 204
                // emits, and its body is null.
                authApi.get().patchUser(String.valueOf(authorizationToken.getUser().getId()), "bearer " + getAppAuthenticationToken2().getAccessToken(), dataBody).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response != null && response.code() == 204) {
                            subscriber.onNext(response.body());
                        } else {
                            subscriber.onError(new Throwable("199"));
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        subscriber.onError(new Throwable("199"));
                    }
                });
            } else {
                subscriber.onError(new Throwable("199"));
            }
        });
    }

    /**
     * With no authorization token the user counts as not subscribed.
     */
    public boolean isNotSubscribed() {
        AuthorizationToken authorizationToken = getAuthorizationToken();
        if (authorizationToken != null) {
            return !authorizationToken.isTribeUserSubscribed();
        } else {
            return true;
        }
    }

    /**
     * True when an authorization token is stored but no longer valid.
     */
    public boolean isSessionExpired() {
        AuthorizationToken authorizationToken = getAuthorizationToken();
        return authorizationToken != null && !authorizationToken.isValid();
    }

    /**
     * Plain negation, so it is false when no token is stored.
     */
    public boolean isSubscriber() {
        return !isNotSubscribed();
    }

    /**
     * True as soon as one subscription in the region has type "free_trial".
     */
    public boolean hasFreeTrial() {
        AuthorizationToken authorizationToken = getAuthorizationToken();
        if (authorizationToken != null) {
            Subscription[] subscriptions = authorizationToken.getSubscriptionByRegion();
            if (subscriptions != null) {
                for (Subscription subscription : subscriptions) {
                    if ("free_trial".equals(subscription.getType())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Every non-null package name is followed by a comma, so names A and B give "A,B," and no
     * names give "".
     */
    public String getSubscriptionNames() {
        StringBuilder builder = new StringBuilder("");
        AuthorizationToken authorizationToken = getAuthorizationToken();
        if (authorizationToken != null) {
            Subscription[] subscriptions = authorizationToken.getSubscriptionByRegion();
            if (subscriptions != null) {
                for (Subscription subscription : subscriptions) {
                    if (subscription.getPackage().getName() != null) {
                        builder.append(subscription.getPackage().getName() + ",");
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * True only when a token exists and the region has no subscriptions. With no token at all the
     * result is false.
     */
    public boolean isSubscriptionExpired() {
        AuthorizationToken authorizationToken = getAuthorizationToken();
        if (authorizationToken != null) {
            Subscription[] subscriptions = authorizationToken.getSubscriptionByRegion();
            if (subscriptions == null || subscriptions.length == 0) {
                return true;
            }
        }

        return false;

    }

    /**
     * Also records today's date when it returns true, so a second call on the same day for the
     * same user returns false.
     */
    public boolean shouldTrackUser(String userId) {
        Date today = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String lastSentDate = SecurePrefs.getInstance(context).getString(userId + "SubsEventDate");
        // The yyyyMMdd format makes string order match date order, so compareTo above zero means
        // today is later than the stored day.
        if (lastSentDate == null || sdf.format(today).compareTo(lastSentDate) > 0) {
            SecurePrefs.getInstance(context).putString(userId + "SubsEventDate", sdf.format(today));
            return true;
        } else if (sdf.format(today).compareTo(lastSentDate) <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Splits the region entitlements on "|" and returns the first content tier, scanning from the
     * end of the tier list, whose key is among them. For tiers a, b, c and entitlements "a|c", the
     * result is c.
     */
    public ContentTierEntry getMatchingContentTier() {
        AuthorizationToken authorizationToken = getAuthorizationToken();

        List<ContentTierEntry> contentTiers = CmsService.getInstance().getContentTiers();
        if (authorizationToken != null && contentTiers != null) {
            String entitlement = authorizationToken.getEntitlementsByRegion();
            String[] entitlementsArray = entitlement.split("\\|");
            for (int i = contentTiers.size() - 1; i >= 0; i--) {
                ContentTierEntry cte = contentTiers.get(i);

                for (String entitlementEntry : entitlementsArray) {
                    if (cte.getKey().equals(entitlementEntry)) {
                        return cte;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the first region subscription whose package has a tier and a country code and whose
     * content tier key equals the key picked by getMatchingContentTier; otherwise null.
     */
    public Subscription getMatchingSubscription() {
        AuthorizationToken authorizationToken = getAuthorizationToken();
        ContentTierEntry selectedContentTier = getMatchingContentTier();
        if (authorizationToken != null && selectedContentTier != null) {
            Subscription[] subscriptions = authorizationToken.getSubscriptionByRegion();
            if (subscriptions != null && subscriptions.length > 0) {
                for (Subscription subscription : subscriptions) {
                    if (subscription != null) {
                        Subscription.Package aPackage = subscription.getPackage();
                        if (aPackage != null) {
                            if (aPackage.getTier() != null && aPackage.getCountryCode() != null && aPackage.getTier() != null) {
                                if (selectedContentTier.getKey().equals(aPackage.getContentTierKey())) {
                                    return subscription;
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Never sees null, because getAndroidPurchases returns an empty list on every failure path.
     */
    public boolean hasAndroidPurchases() {
        List<Subscription> subscriptions = getAndroidPurchases();
        return !subscriptions.isEmpty();
    }

    /**
     * Collects the region subscriptions with a package that isAndroidPurchase marks; an exception
     * returns what was collected up to that point.
     */
    public List<Subscription> getAndroidPurchases() {
        List<Subscription> lisOfSubs = new ArrayList<>();
        try {
            AuthorizationToken authorizationToken = getAuthorizationToken();
            if (authorizationToken != null) {
                Subscription[] subscriptions = authorizationToken.getSubscriptionByRegion();
                if (subscriptions != null && subscriptions.length > 0) {
                    for (Subscription subscription : subscriptions) {
                        if (subscription != null && subscription.getPackage() != null) {
                            if (subscription.isAndroidPurchase()) lisOfSubs.add(subscription);
                        }
                    }
                }
            }
        } catch (Exception e) {
            return lisOfSubs;
        }
        return lisOfSubs;
    }

    /**
     * True at the first region subscription with a package that isIOSPurchase marks; an exception
     * gives false.
     */
    public boolean hasIosPurchase() {
        try {
            AuthorizationToken authorizationToken = getAuthorizationToken();
            if (authorizationToken != null) {
                Subscription[] subscriptions = authorizationToken.getSubscriptionByRegion();
                if (subscriptions != null && subscriptions.length > 0) {
                    for (Subscription subscription : subscriptions) {
                        if (subscription != null && subscription.getPackage() != null) {
                            if (subscription.isIOSPurchase()) return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * A SKU counts as disabled when findProductPurchase finds it.
     */
    public boolean isSkuDisabled(String productId) {
        return findProductPurchase(productId) != null;
    }

    /**
     * Returns the Android purchase whose package product id matches case-insensitively, or null
     * when there is none or a lookup throws.
     */
    public Subscription findProductPurchase(String productId) {
        try {
            AuthorizationToken authorizationToken = getAuthorizationToken();
            if (authorizationToken != null) {
                Subscription[] subscriptions = authorizationToken.getSubscriptionByRegion();
                if (subscriptions != null && subscriptions.length > 0) {
                    for (Subscription subscription : subscriptions) {
                        if (subscription != null && subscription.getPackage() != null) {
                            if (subscription.isAndroidPurchase()) {
                                String subscriptionProductId = subscription.getPackage().getProductId();
                                if (subscriptionProductId != null && subscriptionProductId.equalsIgnoreCase(productId)) {
                                    return subscription;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }


    /**
     * hasPendingSync is written only through setPaused.
     */
    @Override
    public boolean isSubscribed2() {
        return hasPendingSync;
    }

    @Override
    public void setPaused(boolean isSyncEnabled) {
        this.hasPendingSync = isSyncEnabled;
    }

    /**
     * The program kept by rememberPendingProgram.
     */
    @Override
    public BaseProgram getCurrentProgram() {
        return pendingProgram;
    }

    @Override
    public int getSelectedIndex() {
        return retryCount;
    }

    @Override
    public void setSelectedIndex(int selectedIndex) {
        this.retryCount = selectedIndex;
    }

    @Override
    public OptionMenuItem getOptionMenuItem() {
        return pendingMenuItem;
    }

    /**
     * Clears only the menu item; the pending program keeps its value.
     */
    @Override
    public void clearOptionMenu() {
        pendingMenuItem = null;
    }

    /**
     * The device id and timestamp are taken when this method is called and reused on every
     * subscription.
     */
    public Observable<AuthorizationToken> loginAsGuest(){
        String deviceId = AppUtils.getAndroidId(context);
        long timestamp = System.currentTimeMillis();
        // The app token is fetched first. The key request and the guest-user request both use the
        // same device id and timestamp, and the guest user is mapped into an authorization token
        // that is time-stamped, stored on the active account and saved.
        return getInstance().requestAuthentication().flatMap( authenticationToken ->
                guestLoginApi.get().fetchKey(deviceId, timestamp).flatMap(key ->
                guestLoginApi.get().fetchGuestUser(deviceId, timestamp, key).flatMap(user->
                Observable.just(GuestUser.mapToAuthorizationToken(user)).doOnNext(authorizationToken -> {
                    authorizationToken.setCreationTime(new Date().getTime());
                    getAccountInfo().setAuthorizationToken(authorizationToken);
                    onStop();
                }))));
    }
}
