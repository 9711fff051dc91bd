/*
 * Wraps the onboarding network calls for single sign-on, the Tribe service and passcodes as RxJava
 * 1 Observables, and chains the login steps that follow them. Each fetch, confirm and passcode
 * method builds a Retrofit call only when subscribed and enqueues it. It then maps HTTP codes or
 * SSO result codes either to onNext or to SSOException, ServerException or plain Throwable errors,
 * and several of these methods log failures through AccountLogger. State is shared outside the
 * instance. SecurePrefs holds the guest and tribe flags and the Tribe user and profile ids that
 * fetchTribeUser writes and submitPasscode reads. AuthRepository holds the external service id
 * that fetchSsoUserInfo or fetchPortalUserId set and that confirmSsoUser and loginWithExternalId
 * read. The buildSignedJson variants produce Gson-serialized SSOUserInfo strings with a timestamp
 * and a partner signature.
 */
package tv.accedo.astro.onboarding;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import dagger.Lazy;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

import tv.accedo.astro.analytics.account.AccountLogger;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.common.model.Tribe.AuthenticationToken;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.Tribe.TribeUser;
import tv.accedo.astro.common.model.sso.SSOUserInfo;
import tv.accedo.astro.common.model.sso.SigningBody;
import tv.accedo.astro.common.model.sso.SigningInfo;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.SecurePrefs;
import tv.accedo.astro.network.api.AdminService;
import tv.accedo.astro.network.api.SsoService;
import tv.accedo.astro.network.api.TribeAuthService;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.network.api.UserListService;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.GuestAuthService;
import tv.accedo.astro.repository.LogRepository2;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.sso.SSOException;
import tv.accedo.astro.sso.ServerException;
import tv.accedo.astro.userlist.UserListHelper;

public class SsoOnboardingManager {

    /**
     * Mode values 1 to 4 pick the SsoService call in fetchSsoUser. Because they are final fields
     * with constant initializers, they are constant expressions and can serve as case labels.
     */
    final int MODE_EMAIL = 1;
    final int MODE_MOBILE = 2;
    final int MODE_SOCIAL = 3;
    final int MODE_TOKEN = 4;
    /**
     * Set through SsoOnboardingInjector; every SecurePrefs access below uses it.
     */
    Context context;
    public Lazy<TribeAuthService> tribeService;
    public Lazy<SsoService> ssoUserService;
    public Lazy<AdminService> ssoAccountService;
    public Lazy<UserListService> ssoPasscodeService;
    public Lazy<UserListItemService> userListService;
    public Lazy<GuestAuthService> profileRepository;
    public Lazy<LogRepository2> accountRepository;
    /**
     * Written only through setGuest, which submitPasscode calls on the singleton when a guest's
     * profile update returns 422.
     */
    private boolean guest = false;

    /**
     * Construction asks the application component to inject this instance, so BaseApplication and
     * its component must exist before getInstance is first called.
     */
    private SsoOnboardingManager() {
        BaseApplication.getInstance().getAppComponent().inject(this);
    }

    /**
     * Returns the one instance created when SingletonHolder is first loaded.
     */
    public static SsoOnboardingManager getInstance() {
        return SsoOnboardingManager.SingletonHolder.INSTANCE;
    }

    /**
     * Mode 2 calls checkEmailPolicy, 3 calls checkEmailUnique, 4 calls checkPasswordPolicy and 1
     * calls checkUsernamePolicy, each with serData. Any other mode builds no call, so the
     * Observable never emits an item, an error or a completion.
     */
    public Observable<SSOUserInfo> fetchSsoUser(String serData, int mode) {

        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                // The raw OnSubscribe receives an untyped subscriber. This cast forwards it to the
                // typed subscribe below, the same pattern every Observable.create in this class
                // uses.
                subscribe((Subscriber<? super SSOUserInfo>) o);
            }

            // Runs once per subscription, so each subscriber builds and enqueues its own Call, and
            // subscribing again sends a new request.
            public void subscribe(final Subscriber<? super SSOUserInfo> subscriber) {

                final Call<SSOUserInfo> call;

                switch (mode) {
                    case MODE_MOBILE:
                        call = ssoUserService.get().checkEmailPolicy(serData);
                        break;
                    case MODE_SOCIAL:
                        call = ssoUserService.get().checkEmailUnique(serData);
                        break;
                    case MODE_TOKEN:
                        call = ssoUserService.get().checkPasswordPolicy(serData);
                        break;
                    case MODE_EMAIL:
                        call = ssoUserService.get().checkUsernamePolicy(serData);
                        break;
                    default:
                        call = null;
                        break;
                }

                if (call != null) {
                    call.enqueue(new Callback<SSOUserInfo>() {
                        @Override
                        public void onResponse(Call<SSOUserInfo> call, Response<SSOUserInfo> response) {
                            // Only 5xx codes become errors, as a ServerException carrying the
                            // code. Any other code, including 4xx, emits response.body() and
                            // completes. Retrofit leaves that body null for non-2xx responses, so
                            // a 404 yields onNext(null).
                            if (response.code() >= 500) {
                                reportError(call, Integer.toString(response.code()));
                                subscriber.onError(new ServerException(String.valueOf(response.code())));
                            } else {
                                SSOUserInfo userInfo = response.body();
                                subscriber.onNext(userInfo);
                                subscriber.onCompleted();
                            }
                        }

                        @Override
                        public void onFailure(Call<SSOUserInfo> call, Throwable t) {
                            reportError(call, t.getMessage());
                            subscriber.onError(t);
                        }
                    });
                }
            }
        });
    }

    /**
     * statusCode is either an HTTP code or a Throwable message, and the message may be null. The
     * URL falls back to No URL when the call, its request or the request URL is null.
     */
    private void reportError(Call call, String statusCode) {
        String url = "No URL";
        if (call != null) {
            if (call.request() != null) {
                if (call.request().url() != null) {
                    url = call.request().url().toString();
                }
            }
        }

        AccountLogger.logAccountCreationError(url, statusCode, accountRepository.get());
    }

    /**
     * Any error from AuthRepository.loginAsGuest is replaced by a single null token followed by
     * completion. Subscribers therefore never see onError and must handle a null item. The flag
     * writes come before the error handler in the chain, so they run only for real tokens and not
     * for that null.
     */
    public Observable<AuthorizationToken> loginAsGuest() {

        // Flags the stored session as a guest session whenever a token passes through; the guest
        // token replaces any user session, so the user flag the logins set is cleared.
        return AuthRepository.getInstance().loginAsGuest().doOnNext((Action1<AuthorizationToken>) (token) -> {
            SecurePrefs.getInstance(context).putBoolean("guestUser", true);
            SecurePrefs.getInstance(context).putBoolean("tribeUser", false);
        }).onErrorResumeNext((error) -> Observable.just((AuthorizationToken) null));
    }

    Observable<TribeUser> fetchTribeUser(String portalUserId) {
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribe((Subscriber<? super TribeUser>) o);
            }

            public void subscribe(final Subscriber<? super TribeUser> subscriber) {
                // Requires AuthRepository to already hold account info with an app authentication
                // token. Its access token is sent as a bearer header together with portalUserId.
                Call<TribeUser> getTribeUserCall = tribeService.get().createUser("bearer " + AuthRepository.getInstance().getAccountInfo().getAppAuthenticationToken().getAccessToken(), portalUserId);
                getTribeUserCall.enqueue(new Callback<TribeUser>() {
                    @Override
                    public void onResponse(Call<TribeUser> call, Response<TribeUser> response) {
                        // Every code except 200, 201 and 422 is reported. A 422 still ends in an
                        // error below, but it is not logged.
                        if (response.code() != 200 && response.code() != 201 && response.code() != 422) {
                            reportError(call, Integer.toString(response.code()));
                        }
                        // Success stores the HTTP code on the user, which lets callers tell 200
                        // from 201.
                        if (response.code() == 200 || response.code() == 201) {
                            TribeUser tribeUser = response.body();
                            tribeUser.setCode(response.code());
                            subscriber.onNext(tribeUser);
                        } else {
                            // 403 is turned into an SSOException with message 410 and 422 into
                            // E201. Any other code becomes an SSOException carrying that code, so
                            // 500 gives 500.
                            if (response.code() == 403) {
                                subscriber.onError(new SSOException(Integer.toString(410)));
                            } else if (response.code() == 422) {
                                subscriber.onError(new SSOException("E201"));
                            } else {
                                subscriber.onError(new SSOException(String.valueOf(response.code())));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<TribeUser> call, Throwable t) {
                        reportError(call, t.getMessage());
                        subscriber.onError(t);
                    }
                });
            }
        }).doOnNext(new Action1<TribeUser>() {
            @Override
            public void call(TribeUser tribeUser) {
                // Runs before subscribers see the user and stores the user id and the profile id
                // as strings in SecurePrefs. submitPasscode later builds its request path from
                // these two values.
                saveTribeIds(tribeUser);
            }

            public void saveTribeIds(TribeUser tribeUser) {
                SecurePrefs.getInstance(context).putString("tribeUserId", String.valueOf(tribeUser.getId()));
                SecurePrefs.getInstance(context).putString("tribeUserProfileId", String.valueOf(tribeUser.getProfile().getId()));
            }
        });
    }

    Observable<SSOUserInfo> fetchSsoUserInfo(String nxGuid) {
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribe((Subscriber<? super SSOUserInfo>) o);
            }

            public void subscribe(final Subscriber<? super SSOUserInfo> subscriber) {
                // Creates the SSO user from nxGuid. A 2xx body is emitted, and doOnNext then
                // stores its portal user id as the external service id.
                final Call<SSOUserInfo> call = ssoUserService.get().createUser(nxGuid);
                call.enqueue(new Callback<SSOUserInfo>() {
                    @Override
                    public void onResponse(Call<SSOUserInfo> call, Response<SSOUserInfo> response) {
                        if (response.isSuccessful()) {
                            subscriber.onNext(response.body());
                        } else {
                            reportError(call, Integer.toString(response.code()));
                            // Non-2xx responses are reported and end in a Throwable with no
                            // message, so the caller cannot see the code.
                            subscriber.onError(new Throwable());
                        }
                    }

                    @Override
                    public void onFailure(Call<SSOUserInfo> call, Throwable t) {
                        reportError(call, t.getMessage());
                        subscriber.onError(t);
                    }
                });
            }
        }).doOnNext(new Action1<SSOUserInfo>() {
            @Override
            public void call(SSOUserInfo ssoUserInfo) {
                saveExternalServiceId(ssoUserInfo);
            }

            public void saveExternalServiceId(SSOUserInfo ssoUserInfo) {
                // This stored id is what confirmSsoUser emits and what loginWithExternalId logs in
                // with.
                AuthRepository.getInstance().setExternalServiceId(ssoUserInfo.getSigningBody().getPortaluserid());
            }
        });
    }

    Observable<String> fetchPortalUserId(String nxAccessToken) {
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribe((Subscriber<? super String>) o);
            }

            public void subscribe(final Subscriber<? super String> subscriber) {
                final Call<SSOUserInfo> call = ssoUserService.get().createFacebookUser(nxAccessToken);
                call.enqueue(new Callback<SSOUserInfo>() {
                    @Override
                    public void onResponse(Call<SSOUserInfo> call, Response<SSOUserInfo> response) {
                        // A missing body is reported with its HTTP code and surfaces as
                        // SSOException 199. When there is a body, the SSO result code inside it
                        // decides the outcome, not the HTTP code.
                        if (response != null && response.body() != null) {
                            String resultcode = response.body().getSigningBody().getResultcode();
                            // Result code 01 is the only success. It emits the portal user id,
                            // which doOnNext then stores as the external service id.
                            if (resultcode.equals("01")) {
                                String portalUserId = response.body().getSigningBody().getPortaluserid();
                                subscriber.onNext(portalUserId);
                            } else if ("203".equals(resultcode)) {
                                subscriber.onError(new SSOException("E201"));
                            } else if ("F204".equals("F" + resultcode)) {
                                subscriber.onError(new SSOException("F204"));
                            } else if ("202".equals(resultcode)) {
                                subscriber.onError(new SSOException("E200"));
                            } else {
                                // Only codes other than 01, 202, 203 and 204 reach this branch and
                                // are reported. 202 maps to E200 and 203 to E201, and neither is
                                // logged.
                                reportError(call, resultcode);
                                subscriber.onError(new SSOException(resultcode));
                            }
                        } else {
                            reportError(call, Integer.toString(response.code()));
                            subscriber.onError(new SSOException("199"));
                        }
                    }

                    @Override
                    public void onFailure(Call<SSOUserInfo> call, Throwable t) {
                        reportError(call, t.getMessage());
                        subscriber.onError(t);
                    }
                });
            }
        }).doOnNext(new Action1<String>() {
            @Override
            public void call(String portalUserId) {
                saveExternalId(portalUserId);
            }

            public void saveExternalId(String portalUserId) {
                AuthRepository.getInstance().setExternalServiceId(portalUserId);
            }
        });
    }

    Observable<String> confirmSsoUser(final String nxOauthToken) {
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribe((Subscriber<? super String>) o);
            }

            public void subscribe(final Subscriber<? super String> subscriber) {
                // Sends a validation request with nxOauthToken. Result code 01 emits the external
                // service id already stored in AuthRepository, not anything from the response, so
                // fetchSsoUserInfo or fetchPortalUserId must have run first.
                final Call<SSOUserInfo> call = ssoUserService.get().sendValidationEmail(nxOauthToken);

                call.enqueue(new Callback<SSOUserInfo>() {
                    @Override
                    public void onResponse(Call<SSOUserInfo> call, Response<SSOUserInfo> response) {
                        SSOUserInfo ssoUserInfo = response.body();
                        // A null body (any non-2xx, or an empty 2xx) is reported with its HTTP
                        // code, and any result code other than 01 is reported with that code. Both
                        // end in a Throwable with no message.
                        if (ssoUserInfo == null) {
                            reportError(call, Integer.toString(response.code()));
                            subscriber.onError(new Throwable());
                        } else if (ssoUserInfo.getSigningBody().getResultcode().equals("01")) {
                            subscriber.onNext(AuthRepository.getInstance().getExternalServiceId());
                        } else {
                            reportError(call, ssoUserInfo.getSigningBody().getResultcode());
                            subscriber.onError(new Throwable());
                        }
                    }

                    @Override
                    public void onFailure(Call<SSOUserInfo> call, Throwable t) {
                        reportError(call, t.getMessage());
                        subscriber.onError(t);
                    }
                });
            }
        });
    }

    Observable<String> submitPasscode(final String data, final String nxGuid, boolean isGuest) {
        // The path is built when submitPasscode is called, not on subscription, so fetchTribeUser
        // must already have stored the ids. For example, tribeUserId 42 and profile id 7 give
        // /api/v3/users/42/profiles/7.
        final String path = "/api/v3/users/" + SecurePrefs.getInstance(context).getString("tribeUserId") + "/profiles/" + SecurePrefs.getInstance(context).getString("tribeUserProfileId");
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribe((Subscriber<? super String>) o);
            }

            public void subscribe(final Subscriber<? super String> subscriber) {
                final Call<JsonObject> call = tribeService.get().updateResource(path
                        , "bearer " + AuthRepository.getInstance().getAccountInfo().getAppAuthenticationToken().getAccessToken(), data);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // 204 emits the nxGuid passed in, and 403 becomes SSOException 410. Any
                        // 5xx is reported with its real code, but the error always carries 500: a
                        // 503 logs 503 and raises ServerException 500.
                        if (response.code() == 204) {
                            subscriber.onNext(nxGuid);
                        } else if (response.code() == 403) {
                            reportError(call, Integer.toString(response.code()));
                            subscriber.onError(new SSOException(Integer.toString(410)));
                        } else if (response.code() >= 500) {
                            reportError(call, Integer.toString(response.code()));
                            subscriber.onError(new ServerException(String.valueOf(500)));
                        } else {
                            // For a guest, a 422 counts as success: the singleton's guest flag is
                            // set and nxGuid is emitted without logging. Every other remaining
                            // code is reported and ends in a Throwable whose message is the code.
                            if (isGuest && response.code() == 422) {
                                SsoOnboardingManager.getInstance().setGuest(isGuest);
                                subscriber.onNext(nxGuid);
                            } else {
                                reportError(call, Integer.toString(response.code()));
                                subscriber.onError(new Throwable(String.valueOf(response.code())));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        reportError(call, t.getMessage());
                        subscriber.onError(t);
                    }
                });
            }
        });
    }

    Observable<JsonObject> requestPasscode(String data) {
        // The body {"passcode":{"msisdn":data,"isp_id":isp}} is built once, when the method is
        // called. A JSONException is only printed, and the request then goes out with whatever was
        // put before the failure.
        JSONObject jsonBodyObj = new JSONObject();
        JSONObject passcodeObj = new JSONObject();
        try {
            passcodeObj.put("msisdn", data);
            passcodeObj.put("isp_id", AppConfig.getInstance().getIsp());
            jsonBodyObj.put("passcode", passcodeObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribe((Subscriber<? super JsonObject>) o);
            }

            public void subscribe(final Subscriber<? super JsonObject> subscriber) {
                Call<JsonObject> call = tribeService.get().requestPasscode("bearer " + AuthRepository.getInstance().getAccountInfo().getAppAuthenticationToken().getAccessToken(), jsonBodyObj.toString());
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        // Only 202 emits the response body. 5xx gives a ServerException and other
                        // codes an SSOException, each with the real code, and nothing in this
                        // method goes through reportError.
                        if (response.code() == 202) {
                            subscriber.onNext(response.body());
                        } else if (response.code() >= 500) {
                            subscriber.onError(new ServerException(String.valueOf(response.code())));
                        } else {
                            subscriber.onError(new SSOException(String.valueOf(response.code())));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // A socket timeout is raised as ServerException with message 502, the same
                        // type used for 5xx responses; other failures pass through unchanged.
                        if (t instanceof SocketTimeoutException) {
                            subscriber.onError(new ServerException(String.valueOf(502)));
                        } else {
                            subscriber.onError(t);
                        }
                    }
                });
            }
        });
    }

    Observable<Boolean> verifyPasscode(final String data, final String code) {
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribe((Subscriber<? super Boolean>) o);
            }

            public void subscribe(final Subscriber<? super Boolean> subscriber) {
                Call<Void> call = tribeService.get().verifyPasscode("bearer " + AuthRepository.getInstance().getAccountInfo().getAppAuthenticationToken().getAccessToken(), data, code);
                call.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // Only 204 emits true and completes, and false is never emitted because
                        // every other outcome is an error. 5xx collapses to ServerException 500,
                        // and the rest become SSOException with the code.
                        if (String.valueOf(response.code()).equals("204")) {
                            subscriber.onNext(true);
                            subscriber.onCompleted();
                        } else if (response.code() >= 500) {
                            subscriber.onError(new ServerException(String.valueOf(500)));
                        } else {
                            subscriber.onError(new SSOException(String.valueOf(response.code())));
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

    Observable<SSOUserInfo> fetchPortalUser(final String externalServiceId) {
        return Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribe((Subscriber<? super SSOUserInfo>) o);
            }

            public void subscribe(final Subscriber<? super SSOUserInfo> subscriber) {
                // Checks the account status for externalServiceId. Any 2xx emits the body and
                // completes, 5xx becomes ServerException 500, and other codes become SSOException
                // with the code; none of them is logged.
                Call<SSOUserInfo> call = ssoAccountService.get().checkAccountStatus(externalServiceId);
                call.enqueue(new Callback<SSOUserInfo>() {
                    @Override
                    public void onResponse(Call<SSOUserInfo> call, Response<SSOUserInfo> response) {
                        if (response.isSuccessful()) {
                            subscriber.onNext(response.body());
                            subscriber.onCompleted();
                        } else if (response.code() >= 500) {
                            subscriber.onError(new ServerException(String.valueOf(500)));
                        } else {
                            subscriber.onError(new SSOException(String.valueOf(response.code())));
                        }
                    }

                    @Override
                    public void onFailure(Call<SSOUserInfo> call, Throwable t) {
                        subscriber.onError(t);
                    }

                });
            }
        });
    }

    /**
     * Each step starts only when the previous one emits. The authentication token feeds
     * requestPortalToken, its string feeds loginWithExternalId, and the resulting token feeds
     * loadProfile. For each profile the four doOnNext side effects run in this order before
     * subscribers see it. An error at any step skips everything after it.
     */
    Observable<?> onboardUser() {

        return AuthRepository.getInstance().requestAuthentication()
                .flatMap((tokenStep1) -> {
                    return requestPortalToken(tokenStep1);
                })
                .flatMap((String externalToken) -> {
                    return loginWithExternalId(externalToken);
                })
                // Load the profile
                .flatMap((AuthenticationToken tokenStep3) -> {
                    return loadProfile(tokenStep3);
                })
                .doOnNext((profile -> {
                    markTribeUser(profile);
                }))
                // sync bookmarks
                .doOnNext((profile -> {
                    syncBookmarks(profile);
                }))
                .doOnNext((profile -> {
                    refreshLists(profile);
                }))
                .doOnNext((profile) -> {
                    registerDeviceAfterLogin(profile);
                });
    }

    Observable<String> requestPortalToken(AuthenticationToken tokenStep1) {
        // Passes the first token's access token to AuthRepository.fetchMsisdnFromHeader, and
        // onboardUser hands the resulting string on as the external token.
        return AuthRepository.getInstance().fetchMsisdnFromHeader(tokenStep1.getAccessToken());
    }

    Observable<AuthenticationToken> loginWithExternalId(String externalToken) {
        // The incoming string is stored only as the last login source. The login itself uses the
        // external service id already held in AuthRepository.
        AuthRepository.getInstance().setLastLoginSource(externalToken);
        return AuthRepository.getInstance().loginWithToken(AuthRepository.getInstance().getExternalServiceId(), false);
    }

    Observable<Profile> loadProfile(AuthenticationToken tokenStep3) {
        // The access token is passed as is, without the bearer prefix that the Tribe calls in this
        // class add.
        String authHeader = tokenStep3.getAccessToken();
        return AuthRepository.getInstance().fetchProfileWithToken(authHeader);
    }

    private void markTribeUser(Profile profile) {
        // Sets the flag that loginAsGuest clears; the profile is not read.
        SecurePrefs.getInstance(context).putBoolean("tribeUser", true);
    }

    private void syncBookmarks(final Profile result) {
        // This subscription is separate from the onboarding stream, so onboarding neither waits
        // for the sync nor fails when the sync fails, and its results are dropped.
        AuthRepository.getInstance().syncBookmarkList().subscribe(new Action1<Object>() {
            @Override
            public void call(Object syncResult) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // ignore sync error
            }
        });
    }

    private void refreshLists(Profile profile) {
        // Calling get() creates the Lazy-provided service on first use.
        UserListHelper.refreshAll(userListService.get());
    }

    private void registerDeviceAfterLogin(final Profile fullProfile) {
        AuthRepository.getInstance().registerDevice();
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    /**
     * The timestamp and the signature come from the same Date, so they agree. The password goes
     * through AuthUtils.hashWithPartnerPassword only when it is non-empty; otherwise it stays
     * null. Non-null parts are joined in the order userEmail, externalServiceEmail, appId, hashed
     * password, userId. For example, a null email, external email a@x, app id K, no password and
     * user id 9 give a@xK9. The same values fill the SigningBody, and Gson's default settings
     * leave null fields out of the JSON.
     */
    private String buildSignedJsonFull(SimpleDateFormat fullExtDateFormat, String externalServiceEmail, String userId, String userEmail, String md5HashPassword) {
        String appId = AppConfig.getInstance().getSso().getPartnerKey();
        Date serverTime = AuthUtils.currentDate();
        String timestamp = fullExtDateFormat.format(serverTime);

        String md5HashPasswordFixed = null;
        if (md5HashPassword != null && !md5HashPassword.isEmpty()) {
            md5HashPasswordFixed = AuthUtils.hashWithPartnerPassword(md5HashPassword);
        }
        String signatureInput1 = concatNonNull(userEmail, externalServiceEmail, appId, md5HashPasswordFixed, userId);
        String signedKey = AuthUtils.buildPartnerSignature(
                serverTime,
                signatureInput1
        );

        SigningBody signingBody = new SigningBody(userId,
                appId,
                userEmail,
                externalServiceEmail,
                md5HashPasswordFixed);

        SigningInfo signingInfo = new SigningInfo(timestamp, signedKey);
        SSOUserInfo ssoUserInfo = new SSOUserInfo(signingInfo, signingBody);
        return new Gson().toJson(ssoUserInfo);
    }

    /**
     * Fills userId and the password and leaves the user email null. This overload takes the
     * password before userId.
     */
    public String buildSignedJson(SimpleDateFormat fullExtDateFormat, String externalServiceEmail, String md5HashPassword, String userId) {
        return buildSignedJsonFull(fullExtDateFormat, externalServiceEmail, userId, null, md5HashPassword);
    }

    /**
     * Places updatedEmail in the user email slot, which comes first in the signature input, with
     * no user id and no password.
     */
    public String buildSignedJson(SimpleDateFormat fullExtDateFormat, String externalServiceEmail, String updatedEmail) {
        return buildSignedJsonFull(fullExtDateFormat, externalServiceEmail, null, updatedEmail, null);
    }

    /**
     * Signs only the external email, the app id and userId.
     */
    public String buildSignedJson2(SimpleDateFormat fullExtDateFormat, String externalServiceEmail, String userId) {
        return buildSignedJsonFull(fullExtDateFormat, externalServiceEmail, userId, null, null);
    }

    /**
     * Combines updatedEmail with a password and no user id.
     */
    public String buildSignedJson2(SimpleDateFormat fullExtDateFormat, String externalServiceEmail, String updatedEmail, String md5HashPassword) {
        return buildSignedJsonFull(fullExtDateFormat, externalServiceEmail, null, updatedEmail, md5HashPassword);
    }

    public String buildEngSignedJson(SimpleDateFormat fullExtDateFormat, String externalServiceEmail) {
        String appId = AppConfig.getInstance().getSso().getPartnerKey();
        String md5HashPassword = null;
        String userEmail = null;
        String userId = null;
        Date serverTime = AuthUtils.currentDate();
        String timestamp = fullExtDateFormat.format(serverTime);

        // The signature input is the given value, then Eng, then the app id, so tok, Eng and K
        // give tokEngK. The body carries Eng in the external email slot and the given value as its
        // business token, with user id, user email and password left null.
        String signedKey = AuthUtils.buildPartnerSignature(
                serverTime,
                externalServiceEmail + "Eng" + appId
        );

        SigningBody signingBody = new SigningBody(userId,
                appId,
                userEmail,
                "Eng",
                md5HashPassword);

        signingBody.setBusinesstoken(externalServiceEmail);
        SigningInfo signingInfo = new SigningInfo(timestamp, signedKey);
        SSOUserInfo ssoUserInfo = new SSOUserInfo(signingInfo, signingBody);
        return new Gson().toJson(ssoUserInfo);
    }

    private String concatNonNull(String first, String second, String third, String fourth, String fifth) {
        StringBuilder builder = new StringBuilder();
        // Null arguments are skipped, so absent fields add nothing while the remaining values keep
        // their fixed order.
        for (String value : Arrays.asList(new String[]{first, second, third, fourth, fifth})) {
            if (value != null) {
                builder.append(value);
            }
        }
        return builder.toString();
    }

    private static class SingletonHolder {
        /**
         * Created when getInstance first loads the holder class; JVM class initialization makes
         * this happen once.
         */
        private static final SsoOnboardingManager INSTANCE = new SsoOnboardingManager();
    }
}
