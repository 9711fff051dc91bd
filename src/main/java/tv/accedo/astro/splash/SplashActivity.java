/*
 * Runs the app's startup sequence each time the activity starts. It waits for the in-app billing
 * helper, checks connectivity, then runs one RxJava chain: remote configuration, language, auth
 * settings, update check, content tiers and packages, tablet entitlements, geo check, session
 * reset, account load, guest or stored-token login, profile or MSISDN login, a carrier network
 * check and an app auth token. A token leads to initAccount, which reloads the account and channel
 * stations before goToMainApp checks the signature and root status and opens onboarding or home.
 * Failures become an ErrorActivity screen, a logout then continue, or plain continuation. Both
 * subscription fields are created on start and cancelled in onStop.
 */
package tv.accedo.astro.splash;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import bolts.AppLinks;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.JsonObject;
import com.tribe.mytribe.R;

import hu.accedo.commons.appgrid.model.AppGridException;

import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func2;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

import tv.accedo.astro.analytics.clevertap.CleverTapEvents;
import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.analytics.gtm.GtmManager;
import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.application.BaseFragment;
import tv.accedo.astro.auth.AuthException;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.error.AppInitException;
import tv.accedo.astro.common.error.ErrorActivity;
import tv.accedo.astro.common.error.type.ErrorType;
import tv.accedo.astro.common.error.type.GeoBlockException;
import tv.accedo.astro.common.model.Telkomsel.Status;
import tv.accedo.astro.common.model.ThePlatformList;
import tv.accedo.astro.common.model.Tribe.AuthenticationToken;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.account.AccountInfo;
import tv.accedo.astro.common.model.appgrid.CMS.CMSProductEntry;
import tv.accedo.astro.common.model.appgrid.CMS.LanguageOption;
import tv.accedo.astro.common.model.appgrid.Version;
import tv.accedo.astro.common.model.programs.ChannelStation;
import tv.accedo.astro.common.utils.AppUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.ReactiveUtils;
import tv.accedo.astro.common.utils.RootDetector;
import tv.accedo.astro.common.utils.SecurePrefs;
import tv.accedo.astro.config.LanguageManager;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.iab.IabManager;
import tv.accedo.astro.iab.lib.IabHelper;
import tv.accedo.astro.onboarding.OnBoardingActivity;
import tv.accedo.astro.onboarding.SsoOnboardingManager;
import tv.accedo.astro.repository.AppStateRepository;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.ChannelScheduleRepository;
import tv.accedo.astro.service.AppEnvManager;
import tv.accedo.astro.service.AppGridManager;
import tv.accedo.astro.service.AppGridService;
import tv.accedo.astro.service.Telkomsel.TelkomselManager;
import tv.accedo.astro.service.crash.CrashReporter;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.config.CmsService;
import tv.accedo.astro.splash.status.CriticalUpdateFragment;
import tv.accedo.astro.splash.status.InitStatusFragment;
import tv.accedo.astro.userlist.UserListHelper;

public class SplashActivity extends BaseActivity{
    /**
     * Holds the account-loading subscription from initAccount. It is rebuilt on every onStart
     * because an RxJava CompositeSubscription, once unsubscribed in onStop, would at once
     * unsubscribe anything added to it later.
     */
    private CompositeSubscription subscriptions;
    /**
     * Created once in initialize and reused by showFragment for the SPLASH type and any type other
     * than CRITICAL_UPDATE.
     */
    private InitStatusFragment splashFragment;
    /**
     * Stamped when startSplash begins; goToMainApp subtracts it from the current time to report
     * how long startup took.
     */
    private long launchStartTime = 0L;
    /**
     * The whole startup chain. Cancelling it in onStop stops the steps and callbacks from running
     * against a stopped activity; the next onStart starts a new chain from the beginning.
     */
    private Subscription autoLoginSubscription;
    /**
     * Filled inside initAccount's flatMap once the release account is loaded; goToMainApp and the
     * "403" error path read it, so both depend on that step having run first.
     */
    private AccountInfo currentAccount;

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        splashFragment = InitStatusFragment.newInstance();
        showFragment(ViewType.SPLASH);
    }

    /**
     * Replaces whatever sits in fragment_container, so only one status fragment is shown at a
     * time; unknown types fall through to the splash fragment.
     */
    private void showFragment(ViewType type) {
        FragmentManager manager = getSupportFragmentManager();
        BaseFragment fragment;

        switch (type) {
            case CRITICAL_UPDATE:
                fragment = CriticalUpdateFragment.newInstance();
                break;
            case SPLASH:
            default:
                fragment = splashFragment;
                break;
        }

        manager.beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * Applies the language to the translation service and then saves it with the isDefault flag.
     * When the service holder or its value is null, neither step runs, so nothing is saved either.
     */
    private void saveLanguage(String language,boolean isDefault) {
        LanguageManager languageManager = new LanguageManager(this);

        if(translationService != null
                && translationService.get() != null) {
            translationService.get().setLanguage(language);
            languageManager.saveDefaultLanguage(language,isDefault);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkNetworkAndStart();
    }

    private void checkNetworkAndStart() {

        // Connectivity is read once, before waiting on the billing helper, and that value is used
        // whenever the helper answers. A network still connecting counts as connected.
        final ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        final boolean connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        // reset CMS service
        CmsService.reset();

        // Fresh composite for this run; see the field comment for why the old one can't be reused.
        subscriptions = new CompositeSubscription();
        // Success and failure of the billing helper both lead to onNetworkChecked, so a billing
        // failure never blocks startup; the wait only makes sure startup begins after the helper
        // has answered.
        IabManager.getInstance().observeHelper().subscribe(new Action1<IabHelper>() {
            @Override
            public void call(IabHelper iabHelper) {
                onNetworkChecked(connected);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onNetworkChecked(connected);
            }
        });
    }

    private void onNetworkChecked(boolean connected) {
        if(connected) {
            startSplash();
        } else {
            // No network skips the whole chain and replaces the splash with the NETWORK error
            // screen.
            showErrorAndFinish(ErrorType.NETWORK, "NoNetwork " + " => " + "SplashActivity.startSplash");
        }
    }

    private void startSplash() {
        launchStartTime = System.currentTimeMillis();

        // Each step starts only after the one before emits. An error anywhere skips every later
        // step and goes straight to onError at the end, which decides between an error screen and
        // continuing.
        autoLoginSubscription = fetchAppGridData()
                .doOnNext(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // initialize services
                        networkServiceHLazy.get();
                        networkServiceJLazy.get();
                        translationService.get();
                        networkServiceKLazy.get();
                        networkServiceLLazy.get();
                        configRepository.get();
                        Log.d("SplashActivity", "App grid ready") ;
                    }
                })
                .flatMap(new Func1<Void, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Void aVoid) {
                        // load language
                        return setupLanguage();
                    }
                })
                .flatMap(new Func1<Boolean, Observable<JsonObject>>() {
                    @Override
                    public Observable<JsonObject> call(Boolean aBoolean) {
                        // fetch auth settings
                        return CmsService.getInstance().fetchAuthSettings();
                    }
                })
                .flatMap(new Func1<JsonObject, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(JsonObject jsonObject) {
                        // check update
                        return checkAppUpdate();
                    }
                })
                .flatMap(new Func1<Boolean, Observable<JsonObject>>() {
                    @Override
                    public Observable<JsonObject> call(Boolean aBoolean) {
                        // fetch content tiers
                        return CmsService.getInstance().fetchContentTiers();
                    }
                })
                .flatMap(new Func1<JsonObject, Observable<List<CMSProductEntry>>>() {
                    @Override
                    public Observable<List<CMSProductEntry>> call(JsonObject jsonObject) {
                        // fetch packages
                        return CmsService.getInstance().getPackages();
                    }
                })
                .flatMap(new Func1<List<CMSProductEntry>, Observable<Boolean>>() {
                    // Only tablets check entitlements; phones pass true straight through.
                    @Override
                    public Observable<Boolean> call(List<CMSProductEntry> products) {
                        //only check entitlements for tablet
                        return configRepository.get().isTablet() ?
                                IabManager.getInstance().checkEntitlements(false) :
                                Observable.just(true);
                    }
                })
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean checked) {
                        // check geo
                        return AuthRepository.getInstance().checkGeoBlock();
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean b) {
                        resetSession(b);
                    }

                    private void resetSession(Boolean checked) {
                        AppStateRepository appState = configRepository.get();
                        AccountInfo account = appState.getAccountInfo();
                        if(!appState.isTablet() && account != null) {
                            account.setAuthenticationToken(null);
                            account.setAuthorizationToken(null);
                            account.setAppAuthenticationToken(null);
                            account.setBookmarkListId(null);
                            appState.onStart();
                        }
                        SecurePrefs.getInstance(context).putBoolean("guestUser", false);
                        appState.setPlaying(true);
                        appState.setSelectedIndex(0);
                    }
                })
                .flatMap(new Func1<Boolean, Observable<AccountInfo>>() {
                    @Override
                    public Observable<AccountInfo> call(Boolean checked) {
                        // load account
                        return AuthRepository.getInstance().switchToReleaseAccount();
                    }
                })
                .flatMap(new Func1<AccountInfo, Observable<AuthorizationToken>>() {
                    // Emits a null token instead of skipping, so the next step still runs when
                    // guest login is off or on a tablet.
                    @Override
                    public Observable<AuthorizationToken> call(AccountInfo accountInfo) {
                        // login as guest if guest is enabled on the config and this is not the tablet app
                        return AppConfig.getInstance().isGuestEnabled() && !configRepository.get().isTablet() ?
                                SsoOnboardingManager.getInstance().loginAsGuest() :
                                Observable.just((AuthorizationToken) null);
                    }
                })
                .flatMap(new Func1<AuthorizationToken, Observable<AuthenticationToken>>() {
                    // Uses the stored authentication token's access and refresh values. With no
                    // stored token it emits null, which sends the next step down its MSISDN
                    // branch.
                    @Override
                    public Observable<AuthenticationToken> call(AuthorizationToken authorizationToken) {
                        // log in with the stored auth token
                        AuthenticationToken authToken = configRepository.get().getAccountInfo().getAuthenticationToken();
                        return authToken != null ? configRepository.get().login(authToken.getAccessToken(),authToken.getRefreshToken()) : Observable.just((AuthenticationToken)null);
                    }
                })
                .flatMap(new Func1<AuthenticationToken, Observable<?>>() {
                    // With a token, a tablet fetches the profile and a phone emits null. Without a
                    // token the MSISDN login is wrapped so that it always lets the chain go on.
                    @Override
                    public Observable<?> call(final AuthenticationToken authenticationToken) {
                        // fetch profile or fall back to MSISDN login
                        if (authenticationToken != null) {
                            return  configRepository.get().isTablet() ?
                                    AuthRepository.getInstance().fetchProfileWithToken(authenticationToken.getAccessToken()) :
                                    Observable.just((Object) null);
                        }

                        // The wrapper turns an MSISDN login failure into a null item, so startup
                        // continues either way. registerDevice runs only after a profile arrives.
                        return Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(final Subscriber<? super String> subscriber) {
                                AuthRepository.getInstance().loginWithMsisdnProfile().subscribe(new Subscriber<Profile>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // continue the chain even if the MSISDN login fails
                                        subscriber.onNext(null);
                                    }

                                    @Override
                                    public void onNext(Profile profile) {
                                        AuthRepository.getInstance().registerDevice();
                                        subscriber.onNext(null);
                                    }
                                });

                            }
                        });
                    }
                })
                .flatMap(new Func1<Object, Observable<Status>>() {
                    @Override
                    public Observable<Status> call(Object o) {
                        // check Telkomsel network
                        return TelkomselManager.getInstance().checkNetwork();
                    }
                })
                .flatMap(new Func1<Status, Observable<AuthenticationToken>>() {
                    @Override
                    public Observable<AuthenticationToken> call(Status telkomselStatus) {
                        // select app auth token
                        Log.v("SplashActivity", "\uD83D\uDD35 Telkomsel Status > "+ telkomselStatus);
                        if (isFirstAppLaunch()) {
                            TelkomselManager telkomselManager = TelkomselManager.getInstance();

                            // For example, isOnVideoMax true gives "VideoMax"; anything else gives
                            // "Not Set".
                            String packageName = (telkomselManager.isOnVideoMax()) ? "VideoMax" : "Not Set";

                            // The operator name is replaced by a fixed label when on that carrier.
                            // A null or empty name becomes "Not Set", because TextUtils.isEmpty
                            // treats both as empty.
                            String telco = telkomselManager.getNetworkOperatorName();
                            if (telkomselManager.isOnTelkomsel())
                                telco = "Telkomsel";
                            else if (TextUtils.isEmpty(telco))
                                telco = "Not Set";

                            logFirstAppLaunch(packageName, telco);
                            markFirstLaunchDone();
                        }

                        AuthenticationToken appAuthToken = AuthRepository.getInstance().getAccountInfo().getAppAuthenticationToken();

                        if(appAuthToken != null && appAuthToken.isValid()){
                            return Observable.just(appAuthToken);
                        }
                        else{
                            return configRepository.get().requestAuthentication();
                        }

                    }
                })
                .subscribe(new Subscriber<AuthenticationToken>() {

                    // Saves the remote caching flag under "app_grid" before handing off to
                    // initAccount.
                    public void onAuthSuccess(AuthenticationToken token) {
                        SecurePrefs.getInstance(context).putBoolean("app_grid", AppConfig.getInstance().getCustomConfig().isAppGridCaching());
                        initAccount();
                    }

                    @Override
                    public void onCompleted() {

                    }
                    // Errors are sorted in order: AppGridManager.AppGridException in maintenance
                    // mode gives MAINTENANCE. Other AppGridException and TimeoutException errors
                    // give NETWORK. All remaining errors go to the branch below, and some of those
                    // still reach initAccount.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Log.v("SplashActivity", "\uD83D\uDD34 DoAutoLogin > "+ e.getMessage());
                        //check if it is an app grid exception to handle the special cases
                        if(e instanceof AppGridManager.AppGridException && ((AppInitException) e.getCause()).statusCode == AppInitException.StatusCode.MAINTENANCE_MODE){
                            showErrorAndFinish(ErrorType.MAINTENANCE, "AppGrid Maintenance" + " => " + "SplashActivity.doAutoLogin");
                        }
                        else if(!(e instanceof AppGridManager.AppGridException) && !(e instanceof TimeoutException )) {
                            if(e instanceof AuthException) {
                                Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                                Crashlytics.logException(e);
                                // clear auth token before navigating to onboarding
                                AuthRepository.getInstance().logout().subscribe(new Action1() {
                                    @Override
                                    public void call(Object o) {
                                        initAccount();
                                    }
                                }, new Action1() {
                                    @Override
                                    public void call(Object o) {
                                        initAccount();
                                    }
                                });
                            } else if (e instanceof GeoBlockException) {
                                showErrorAndFinish(ErrorType.OUTSIDE_REGION, "AppGrid GeoBlockException => " + "SplashActivity.doAutoLogin");
                            } else if(e instanceof Exception && "error_generic".equals(e.getMessage())) {
                                AppGridManager.getInstance().reset();
                                showErrorAndFinish(ErrorType.AUTH_TOKEN_FAILED, "AuthException => " + (e != null && e.getClass() != null ? e.getClass().getSimpleName() : "") + ": " + (e != null ? e.getMessage() : "") + " => " + "SplashActivity.doAutoLogin");
                            } else {
                                Crashlytics.logException(e);
                                initAccount();
                            }
                        } else {
                            Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                            Crashlytics.logException(e);
                            AppGridManager.getInstance().reset();
                            showErrorAndFinish(ErrorType.NETWORK, "AppGrid TimeoutException => " + "SplashActivity.doAutoLogin");
                        }
                    }

                    @Override
                    public void onNext(AuthenticationToken authenticationToken) {
                        // The final auth token only starts the handoff; the token value itself is
                        // not used there.
                        onAuthSuccess(authenticationToken);
                    }
                });
    }


    @Override
    protected boolean shouldLoadUserList() {
        return false;
    }

    /**
     * True until markFirstLaunchDone has stored true under FIRST_APP_LAUNCHED.
     */
    private boolean isFirstAppLaunch(){
        return !SecurePrefs.getInstance(context).getBoolean(AppConstants.FIRST_APP_LAUNCHED);
    }

    private void markFirstLaunchDone(){
        SecurePrefs.getInstance(context).putBoolean(AppConstants.FIRST_APP_LAUNCHED, true);
    }

    /**
     * Sends a Facebook SDK app event with the package and telco labels. APP_EVENTS logging is
     * added while debug mode is kept off.
     */
    private void logFirstAppLaunch(String packageName, String telco) {

        Bundle parameters = new Bundle();
        parameters.putString("EVENT_PARAM_PACKAGE", packageName);
        parameters.putString("EVENT_PARAM_TELCO", telco);

        FacebookSdk.setIsDebugEnabled(false);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent("EVENT_NAME_FIRST_APP_LAUNCHED",parameters);
        Log.v("SplashActivity", "\uD83D\uDD35 Log First App Launched Facebook with Package Name > "+ packageName);
    }

    /**
     * First pushes an analytics profile keyed by the saved language's title key: a user profile on
     * tablet, an anonymous one on phone, and nothing if no language option is saved. It then
     * reloads the release account and waits for the channel stations before opening the main app.
     */
    private void initAccount(){
        LanguageManager lm = new LanguageManager(this);
        if(AuthRepository.getInstance().isTablet()){
            if(lm.getLanguageOption() != null )
            CleverTapEvents.pushUserProfile("", lm.getLanguageOption().getTitleKey());
        }else{
            if(lm.getLanguageOption() != null )
            CleverTapEvents.pushAnonymousProfile(lm.getLanguageOption().getTitleKey());
        }
        Subscription accountSubscription =
                AuthRepository.getInstance().switchToReleaseAccount()
                .flatMap(new Func1<AccountInfo, Observable<?>>() {
                    @Override
                    public Observable<?> call(AccountInfo accountInfo) {
                        currentAccount = accountInfo;
                        // accountReady emits a single item, so zip emits at most once, pairing it
                        // with the first stations result. Its only role is to hold back the
                        // handoff until the stations are in.
                        Observable<Object> accountReady = Observable.just(true);
                        Observable stations = ChannelScheduleRepository.getInstance().loadStations();

                        return Observable.zip(stations, accountReady, new Func2<ThePlatformList<ChannelStation>, Object, Object>() {
                            @Override
                            public Object call(ThePlatformList<ChannelStation> channelStationThePlatformList, Object o) {
                                Log.d("SplashActivity","stations ready");
                                return true;
                            }
                        });
                    }
                })
                .compose(ReactiveUtils.schedulersTransformer())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object result) {
                        Log.d("SplashActivity", "go to home now");
                        // AppGridManager is reset on both the success and the error path before
                        // leaving.
                        AppGridManager.getInstance().reset();
                        goToMainApp();
                    }
                },new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        AppGridManager.getInstance().reset();
                        // A "403" message still opens the app, after clearing the bookmark list ID
                        // and stopping the repository. Any other error clears the auth tokens and
                        // shows the error type mapped from the message.
                        if( e.getMessage() != null && e.getMessage().equals("403") ){
                            currentAccount.setBookmarkListId(null);
                            AuthRepository.getInstance().onStop();
                            goToMainApp();
                        } else {
                            clearAuthTokens();
                            showErrorAndFinish(ErrorType.fromErrorMessage(e.getMessage()), "AuthFail => " + (e != null && e.getClass() != null ? e.getClass().getSimpleName() : "") + ": " + (e != null ? e.getMessage() : "") + " => " + "SplashActivity.startInitFlow -> initAccountObservable.onError");
                        }
                    }
                });

        // Added so that onStop can cancel the account load along with everything else.
        subscriptions.add(accountSubscription);

    }

    /**
     * First step of the startup chain; the doOnNext after it runs only once this emits.
     */
    private Observable<Void> fetchAppGridData(){
        Log.d("SplashActivity","start fetch appgrid data") ;
        return AppGridManager.getInstance().init();
    }

    /**
     * Finishing right after starting the error screen keeps the splash out of the back stack.
     */
    private void showErrorAndFinish(ErrorType errType, String errorDetails){
        ErrorActivity.start(this, errType, errorDetails);
        finish();
    }

    @Override
    protected void onStop() {
        if(autoLoginSubscription != null ){
            autoLoginSubscription.unsubscribe();
        }
        if( subscriptions != null && subscriptions.hasSubscriptions()){
            subscriptions.unsubscribe();
        }
        super.onStop();
    }


    /**
     * Shows onboarding only when the stored "should_show_onboarding" flag is false and the remote
     * config enables onboarding. For example, stored false and config true gives
     * OnBoardingActivity; stored true gives home whatever the config says.
     */
    private void launchNextScreen() {
        CrashReporter.updateCrashUser();
        try {
            AppGridService.getInstance(this).getClient().onApplicationStart(this);
        } catch (AppGridException e) {
            e.printStackTrace();
        }

        boolean isOnboardingCompleted = SecurePrefs.getInstance(this).getBoolean("should_show_onboarding");
        boolean isOnBoardingFlag = !isOnboardingCompleted && AppConfig.getInstance().getCustomConfig().isShowOnBoarding();
        if(isOnBoardingFlag){
            OnBoardingActivity.start(this);
        } else {
            openHome();
        }
        AppUtils.storeAppBuild(this);
        finish(); // remove splash activity from the stack

    }


    /**
     * A failed signature check and a rooted device both call finish. The isFinishing guard below
     * then stops navigation after either of them, even though the code carries on past the checks.
     */
    private void goToMainApp() {

        GtmEvent.builder().openScreen("Splash Screen").eventCategory("").send();
        if(!verifySignature()){
            finish();
        }

        if(RootDetector.isRooted()) {
            showErrorAndFinish(ErrorType.ROOTED, "Device Rooted => SplashActivity.goToMainAppWhenReady");
        }

        if (isFinishing()) return;

        long end = System.currentTimeMillis();
        // For example, a start stamp of 1000 and an end of 3500 gives 2500, sent as the label
        // "2500".
        long delta = end - launchStartTime;

        GtmEvent.builder().timingAction().eventCategory("App Start").eventAction("App Start Time").eventLabel(String.valueOf(delta)).send();

        AuthorizationToken token  = currentAccount.getAuthorizationToken();
        // isLogin mirrors isTablet, so user lists are refreshed only on tablets that hold an
        // authorization token.
        boolean isLogin = AuthRepository.getInstance().isTablet();
        if(token != null && isLogin) {
            UserListHelper.refreshAll(networkServiceLLazy.get());
        }
        launchNextScreen();
    }

    /**
     * A forced update shows the UPDATE error screen and never signals the subscriber, so the chain
     * stays pending until onStop. For an optional update, Update opens the store and completes
     * without an item, so no later step runs and the activity finishes; Cancel emits true and
     * startup goes on.
     */
    private void showUpdateDialog(boolean isUpdateForced, final Uri storeUri, final Subscriber subscriber) {
        if (isUpdateForced) {
            ErrorActivity.start(this, ErrorType.UPDATE, "AppGrid " + "CriticalUpdate " + " => " + "SplashActivity.onUpdatesAvailable");
            finish();
        } else {
            Resources resources = getResources();
            DialogHelper.showConfirmDialogDefault(
                    translationService.get().translate(resources.getString(R.string.err_update_message_title)),
                    translationService.get().translate(resources.getString(R.string.err_update_message_body)),
                    translationService.get().translate(resources.getString(R.string.btn_update_now)),
                    translationService.get().translate(resources.getString(R.string.btnCancel)),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openStoreUrl(storeUri);
                            subscriber.onCompleted();
                        }
                    },new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            subscriber.onNext(true);
                        }
                    });
        }
    }


    /**
     * When no activity can handle the store link, the cause is logged and the splash still closes.
     */
    private void openStoreUrl(Uri storeUrl) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, storeUrl));
            finish();
        } catch (ActivityNotFoundException anfe) {
            Crashlytics.logException(anfe);
            finish();
        }
    }

    /**
     * Clears only the authorization and authentication tokens; the app authentication token and
     * bookmark list ID stay. It then stops and pauses the repository.
     */
    private void clearAuthTokens(){
        AppStateRepository appStateRepository = AuthRepository.getInstance();
        if (appStateRepository.getAccountInfo() != null) {
            appStateRepository.getAccountInfo().setAuthorizationToken(null);
            appStateRepository.getAccountInfo().setAuthenticationToken(null);
        }
        appStateRepository.onStop();
        appStateRepository.onPause();
    }


    /**
     * Hashes each signing certificate with SHA (SHA-1), Base64-encodes it and trims the trailing
     * newline that Base64.DEFAULT adds. Every signature must equal AppEnvManager.getSignature().
     * Any mismatch or any exception, such as a missing package, returns false.
     */
    private boolean verifySignature(){

        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String verSig = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
                Log.e("MYKEYHASH:", verSig);
                if(!AppEnvManager.getSignature().equals(verSig))
                    return false;
            }
        } catch (Exception e) {

            e.printStackTrace();
            return false;
        }

        return true;
    }

    private Uri getDeepLinkUri(){
        Uri data = getIntent().getData();
        Uri parsedUri = null;
        if (data != null && data.isHierarchical()){
            String uri = getIntent().getDataString();
            parsedUri = Uri.parse(uri);
            Log.i("MyApp", "Deep link clicked " + uri);
        }
        return parsedUri;
    }

    /**
     * A Facebook App Links target wins and sets isFromFB; otherwise a plain deep link is used. In
     * both cases the "app_link" extra carries the intent's raw data string, not targetUrl.
     */
    private void openHome(){
        boolean isFromFB = false;
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            isFromFB = true;
        } else {
            targetUrl = getDeepLinkUri();
        }
        if (targetUrl != null) {
            Uri deepLinkData = getIntent().getData();
            Intent shopIntent = new Intent(this, HomeActivity.class);
            shopIntent.putExtra("app_link", deepLinkData.toString());
            shopIntent.putExtra("isFromFB", isFromFB);
            HomeActivity.start(this, shopIntent);
        } else {
            HomeActivity.start(this);
        }
    }

    /**
     * Debug builds skip the check and emit true. Otherwise nothing is emitted until the update
     * dialog decides, as described in showUpdateDialog.
     */
    private Observable<Boolean> checkAppUpdate(){
        // skip if running a dev build
        if(AppConstants.Environment.DEBUG.equals(AppEnvManager.getAppEnv())){
            return Observable.just(true);
        }

        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                AppConfig appConfig = AppConfig.getInstance();
                Version version = appConfig.getVersion();
                if (appConfig.isUpdateAvailable()) {
                    showUpdateDialog(version.isenforceUpdate(), Uri.parse(version.getstoreUrl()),subscriber);
                } else {
                    subscriber.onNext(true);
                }
            }
        });
    }

    /**
     * Picks the language in this order: device locale, replaced by the saved option when the
     * default language is forced, then matched against the configured options, with "en" as the
     * last resort. For example, a device locale of "in" with nothing forced becomes "id", and if
     * "id" is configured saveLanguage("id", false) runs.
     */
    private Observable<Boolean> setupLanguage(){

        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                String langCode = Locale.getDefault().getLanguage() ;
                AppConfig appConfig = AppConfig.getInstance() ;
                List<LanguageOption> languageOptions = appConfig.getLanguageOptions() ;
                // With no configured options, the chain fails here and its onError decides the
                // screen.
                if(languageOptions == null || languageOptions.isEmpty()){
                    subscriber.onError(new Exception(ErrorType.AUTH_TOKEN_FAILED.getErrorImageId()));
                    subscriber.onCompleted();
                    return ;
                }

                //check if there are saved default language first
                LanguageManager languageManager = new LanguageManager(SplashActivity.this) ;
                LanguageOption languageOption =  languageManager.getLanguageOption() ;
                boolean isDefaultLanguageForced = languageManager.isDefaultLanguageForced() ;
                String savedCode = null ;
                boolean useSavedLanguage = false ;
                if(isDefaultLanguageForced && languageOption != null){
                    savedCode = languageOption.getCode() ;
                    useSavedLanguage = true ;
                }
                if(savedCode != null){
                    langCode = savedCode ;
                }

                boolean languageSet = false ;
                for(LanguageOption languageOpt: languageOptions ) {
                    // Java reports Indonesian with the legacy code "in"; it is rewritten to "id"
                    // to match the option codes. After the first pass the rewrite changes nothing.
                    if(langCode.equals("in")){
                        langCode = "id";
                    }
                    if (langCode.equals(languageOpt.getCode())) {
                        saveLanguage(languageOpt.getCode(), useSavedLanguage);
                        languageSet = true;
                        break;
                    }
                }

                if(!languageSet){
                    // "en" is saved even if it is not among the configured options.
                    saveLanguage("en", useSavedLanguage);
                }

                subscriber.onNext(true);
            }
        }) ;

    }

    /**
     * Status screens that showFragment can put in the fragment container.
     */
    enum ViewType {
        SPLASH,
        CRITICAL_UPDATE
    }

}
