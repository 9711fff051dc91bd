/*
 * Works out whether a device on mobile data, in country code "id" and without an active
 * subscription, gets an MSISDN from the BundlePurchaseService client, and if so validates a bundle
 * purchase with the same client and may sign the user in through AuthRepository. checkNetwork
 * chains these as Rx steps: checkHeader, then getBundlePurchaseBody and requestBundlePurchase,
 * then autoLogin. Outcomes are kept in SecurePrefs flags (telkomselUser, telkomselVideoMaxUser,
 * telkomselFirstTime). isOnTelkomsel, isOnVideoMax and showDialog later read those flags without a
 * network call, so checkNetwork has to run first for them to be set. Network and body-building
 * failures surface as emitted null or Status.ERROR values rather than Rx errors, and each step is
 * logged through print.
 */
package tv.accedo.astro.service.Telkomsel;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import hu.accedo.commons.callback.ResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Completable;
import rx.CompletableSubscriber;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.model.Telkomsel.Status;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.sso.SSOTelkomselUserInfo;
import tv.accedo.astro.common.model.sso.SSOUserInfo;
import tv.accedo.astro.common.model.sso.SigningBody;
import tv.accedo.astro.common.model.sso.SigningInfo;
import tv.accedo.astro.common.model.sso.SigningTelkomselBody;
import tv.accedo.astro.common.utils.AppUtils;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.SecurePrefs;
import tv.accedo.astro.network.api.BundlePurchaseService;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.AppEnvManager;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.userlist.UserListHelper;

public class TelkomselManager {

    /**
     * Created lazily by getInstance, so every caller of getInstance shares one instance and its
     * injected fields.
     */
    private static TelkomselManager INSTANCE;

    @Inject Context mContext;
    /**
     * One client serves both calls: getMsisdnInfo in checkHeader and validateBundlePurchase in
     * requestBundlePurchase.
     */
    @Inject BundlePurchaseService mTribeTelkomselMWClent;

    public static TelkomselManager getInstance()
    {
        // The first call builds the instance, and its constructor pulls the app component from
        // BaseApplication, so the application has to be set up before this is reached.
        if(INSTANCE == null) {
            INSTANCE = new TelkomselManager();
        }
        return INSTANCE;
    }

    /**
     * Injection happens here rather than in getInstance, so a directly constructed instance is
     * injected as well.
     */
    public TelkomselManager()
    {
        //Inject Objects
        BaseApplication.getInstance().getAppComponent().inject(this);
    }

    /**
     * Checks The Connection And The Stored Telkomsel Flag Without Reaching Out To The Server
     * @return Boolean true = User Is On Telkomsel Network
     */
    public Boolean isOnTelkomsel() {

        //Start
        Log.v("TelkomselManager", "⚪️ isOnTelkomsel > Start");

        //Check User Connection State
        if(!isOnData()) {
            // The data check runs before the stored flag is read, so a flagged user who is off
            // mobile data still gets false.
            return false;
        }

        //Check If User Is Telkomsel
        if(!isTelkomselUser()) {
            // The flag is set only by a successful checkHeader inside checkNetwork and is removed
            // when that lookup yields no MSISDN, so false is returned until checkNetwork has found
            // one.
            Log.v("TelkomselManager", "\uD83D\uDD34️ isOnTelkomsel > Not header was found !");
            return false;
        }

        //Return Result
        Log.v("TelkomselManager", "⚪️ isOnTelkomsel > True");
        return true;
    }

    /**
     * Reads The Stored VideoMax Flag Without Reaching Out To The Server
     * @return Boolean true = User Is Flagged As VideoMax Bundle User
     */
    public Boolean isOnVideoMax() {
        // setAsVideoMaxUser is the only writer of this key in the class and only ever writes true;
        // nothing here removes it, so once set it stays true across later checks.
        boolean isUser = SecurePrefs.getInstance(mContext).getBoolean(AppConstants.telkomselVideoMaxUser);
        Log.v("TelkomselManager", "⚪️ isOnVideoMax > " + isUser);
        return isUser;
    }

    /**
     * Runs In Order :
     * 1. Validate User (On Data, In Indonesia, Not Subscribed)
     * 2. Check header
     * 3. Validate Bundle Purchase
     * 4. Auto Login
     * @return Observable emits Indicate Of What Happened
     */
    public Observable<Status> checkNetwork() {

        print("⚪️ CheckNetwork > Start");

        //Validate User (Data, Indo, Subscription)
        if(!validateUser()) {
            // Returns before any request is made, and the stored telkomselUser and
            // telkomselFirstTime flags are left as they were.
            print("\uD83D\uDD34 CheckNetwork > User Is Not Validated");
            return Observable.just(Status.NOT_USER);
        } else {
            print("\uD83D\uDD35️ CheckNetwork > User Is Validated");
        }

        //Valid User -> Check Header
        return checkHeader().flatMap(new Func1<String, Observable<User>>() {
            @Override
            public Observable<User> call(String msisdn) {
                //Invalid User -> After Check Header
                if (msisdn == null) {
                    // Removing the flag makes isOnTelkomsel return false until a later lookup
                    // finds an MSISDN again.
                    SecurePrefs.getInstance(mContext).remove(AppConstants.telkomselUser);
                    // The Status-only User keeps shouldLogin and shouldShowMessage false, so the
                    // next step neither logs in nor flags the welcome dialog.
                    return Observable.just(new User(Status.NOT_USER));
                }
                //Valid User ->  After Check Header
                else {
                    SecurePrefs.getInstance(mContext).putBoolean(AppConstants.telkomselUser, true);
                    // Emits User(Status.ERROR) if the request body could not be built or the
                    // response was unusable; otherwise it emits the status mapped from the
                    // response codes.
                    return validateBundlePurchase(msisdn);
                }
            }
        }).flatMap(new Func1<User, Observable<Status>>() {
            @Override
            public Observable<Status> call(User res) {

                //Update Status
                print("\uD83D\uDD35️ CheckNetwork > " + res.getStatus());

                //Show Message
                if (res.getShouldShowMessage()) {
                    // telkomselFirstTime is the flag showDialog reads. It is set only for the
                    // NEW_USER case (1/200/1) and the free-trial case (1/200/2), and it is cleared
                    // for every other outcome.
                    SecurePrefs.getInstance(mContext).putBoolean(AppConstants.telkomselFirstTime, true);
                } else {
                    SecurePrefs.getInstance(mContext).remove(AppConstants.telkomselFirstTime);
                }

                //Auto Login
                if (res.getShouldLogin() && AuthRepository.getInstance().isReady()) {
                    // The emitted Status then comes from autoLogin (NEW_USER or ERROR), not from
                    // the validation result.
                    return autoLogin(res.getEmail(), res.getPassword());
                }

                else {
                    print("\uD83D\uDD34 CheckNetwork > Not Auto Login");
                    if(res.getStatus() == Status.NOT_USER) {
                        // NOT_USER has no email, because the Status-only constructor sets it to an
                        // empty string, so only the status is reported.
                        Crashlytics.logException(new TelkomselDebugException("User Is Not Auto Login > NOT USER"));
                    } else {
                        Crashlytics.logException(new TelkomselDebugException("User Is Not Auto Login > " + res.getEmail()));
                    }
                }

                // For example, a 0/301/-1 response reaches here as NO_ACTION and is emitted as-is.
                return Observable.just(res.getStatus());
            }
        });
    }

    public Observable<String> getMSISDN() {
        // The dialog is shown only on subscription, and each press of its button passes the typed
        // text to onNext.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                DialogHelper.showInputDialog(null, "Hey", "Insert Msisdn", "MSISDN HERE", "Hit It!", new ResponseHandler<String>() {

                    @Override
                    public void execute(String msisdn) {
                        subscriber.onNext(msisdn);
                    }
                });
            }
        });
    }

    /**
     * Clears telkomselFirstTime and completes at once when the country is not "id" or the flag is
     * unset. Otherwise the image dialog is shown when the Completable is subscribed, and it
     * completes on tap.
     */
    public Completable showDialog(final Activity activity) {

        //Start
        print("⚪️ ShowDialog > Start");

        //Not Indonesia
        if(!isInIndonesia()) {
            // The flag is cleared here too, so a stale flag from an earlier session does not show
            // the dialog later in another country.
            SecurePrefs.getInstance(mContext).remove(AppConstants.telkomselFirstTime);
            return Completable.complete();
        }

        //Show Dialog Only When Flagged
        if(!shouldShowMessage()) {
            print("\uD83D\uDD34️ ShowDialog > Shouldn't Show Message !");
            SecurePrefs.getInstance(mContext).remove(AppConstants.telkomselFirstTime);
            return Completable.complete();
        }

        // Deferred to subscription, so building the Completable shows nothing until it is
        // subscribed.
        return Completable.create(new Completable.OnSubscribe() {
            @Override
            public void call(final CompletableSubscriber completableSubscriber) {

                //Show Dialog
                print("\uD83D\uDD35 ShowDialog > Show Message !");

                //Set Default Image Url
                String imageUrl = AppConstants.defaultImageUrl;

                //Set Remote Image Url
                if (AppConfig.getInstance().getCustomConfig().getString("telkomsel_welcome_popup") != null) {
                    // The remote config value "telkomsel_welcome_popup" replaces the default image
                    // only when it is non-null; it is read twice, once to test and once to use.
                    imageUrl = AppConfig.getInstance().getCustomConfig().getString("telkomsel_welcome_popup");
                }

                //Show Image Dialog
                DialogHelper.setActivity(activity);
                // setActivity is called just before this so the dialog is attached to the caller's
                // activity.
                DialogHelper.showImageDialog(imageUrl, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        //Dismiss Dialog
                        print("\uD83D\uDD35 ShowDialog > Dismiss !");

                        //Update Should Show Message
                        SecurePrefs.getInstance(mContext).remove(AppConstants.telkomselFirstTime);

                        // The flag is removed before completing, so a later call shows nothing
                        // until checkNetwork sets the flag again.
                        completableSubscriber.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * The checks run in a fixed order (data, country, subscription). The first one that fails is
     * reported to Crashlytics as a non-fatal and ends validation, so only one reason is logged per
     * call.
     */
    private boolean validateUser() {

        if(!isOnData()) {
            Crashlytics.logException(new TelkomselDebugException("User Is Not Validated > Not On Data"));
            return false;
        }

        if(!isInIndonesia()) {
            Crashlytics.logException(new TelkomselDebugException("User Is Not Validated > Not In Indonesia"));
            return false;
        }

        if(!isWithoutSubscription()) {
            Crashlytics.logException(new TelkomselDebugException("User Is Not Validated > Already Have Subscription"));
            return false;
        }

        return true;
    }

    private boolean isInIndonesia() {

        //Check If Is INDONESIA
        if(!"id".equals(getCountryCode())) {
            //Not In Indonesia
            print("\uD83D\uDD34 ValidateUser > Not in indonesia!");
            return false;
        }

        return true;
    }

    private String getCountryCode() {
        return AppConfig.getInstance().getCountryCode().toLowerCase();
    }

    private boolean isWithoutSubscription() {
        // Fails only when the user is subscribed and has no free trial. For example,
        // isNotSubscribed false with hasFreeTrial true still passes, so free-trial users go on to
        // the header check.
        if(!AuthRepository.getInstance().isNotSubscribed() && !AuthRepository.getInstance().hasFreeTrial()) {
            //User Already Have Subscription
            print("\uD83D\uDD34 ValidateUser > User already have subscription!");
            return false;
        }
        return true;
    }

    private String getSubscriptionNames() {
        // Sent to getMsisdnInfo as the skuCode parameter.
        return AuthRepository.getInstance().getSubscriptionNames();
    }

    private boolean isTelkomselUser() {
        // Any exception while reading the preference is treated as "not flagged", so isOnTelkomsel
        // degrades to false.
        try {
            return SecurePrefs.getInstance(mContext).getBoolean(AppConstants.telkomselUser);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean shouldShowMessage() {
        try {
            // Same fallback as isTelkomselUser: a read failure means the dialog is not shown.
            return SecurePrefs.getInstance(mContext).getBoolean(AppConstants.telkomselFirstTime);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isOnData() {
        // Any network type other than NetworkType.DATA fails this check.
        if(AppConstants.NetworkType.DATA != AppUtils.getNetworkType(mContext)) {
            print("\uD83D\uDD34️ isOnData > User is not on data !");
            return false;
        }
        return true;
    }

    private String getNetworkType() {
        //For MW
        return AppUtils.getNetworkType(mContext).toString();
    }

    private void print(String value) {
        // Also written with Crashlytics.log so these messages travel as breadcrumbs with the
        // non-fatals logged by this class.
        Log.v("TelkomselManager", value);
        Crashlytics.log(0, "TelkomselManager", value);
    }

    private Observable<String> checkHeader() {

        //Start
        print("⚪️ CheckHeader > Start");

        // The request is sent only on subscription, and each subscription makes a new request.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {

                //Parameters For WebService
                final String deviceId = AppUtils.getAndroidId(mContext);
                final String network  = getNetworkType();
                final String skuCode  = getSubscriptionNames();
                final String country  = getCountryCode();
                // A fresh random UUID per request, passed as the first argument of getMsisdnInfo.
                final String uid      = UUID.randomUUID().toString();

                //Fetch Required Data For Telkomsel Header
                mTribeTelkomselMWClent.getMsisdnInfo(uid, deviceId, network, country, skuCode).enqueue(new Callback<MsisdnResponseBody>(){

                    @Override
                    public void onResponse(Call<MsisdnResponseBody> call, Response<MsisdnResponseBody> response) {

                        // The try also covers a null body, such as from a non-2xx response: the
                        // NullPointerException from getMsisdn lands in the catch and null is
                        // emitted.
                        try {
                            //Pretty Log
                            GsonBuilder builder = new GsonBuilder();
                            builder.serializeNulls();
                            Gson gson = builder.create();
                            print("\uD83D\uDD35 CheckHeader > " + call.request().toString());
                            print("\uD83D\uDD35 CheckHeader > " + gson.toJson(response.body()));

                            //Telkomsel Header - isMsisdnAvailble = false
                            String msisdn = response.body().getMsisdn();
                            // A null or empty MSISDN both count as "not a user" and reset the
                            // hashMsisdnLabel Crashlytics key to an empty string.
                            if(msisdn == null || msisdn.isEmpty() || "".equals(msisdn)) {
                                Crashlytics.setString(AppConstants.hashMsisdnLabel, "");
                                print("\uD83D\uDD34 CheckHeader > Not Telkomsel User!");
                                Crashlytics.logException(new TelkomselException("Check Header > Not Telkomsel User > " + response.raw().toString()));
                                subscriber.onNext(null);
                                // The return keeps the later onNext(msisdn) from firing, so one
                                // value is emitted per response.
                                return;
                            }

                            //Telkomsel Header - isMsisdnAvailble = true
                            else {
                                // Stored as a Crashlytics key so later reports from this session
                                // carry the value.
                                Crashlytics.setString(AppConstants.hashMsisdnLabel, msisdn);
                                print("✅ CheckHeader > " + msisdn);

                            }



                            subscriber.onNext(msisdn);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.setString(AppConstants.hashMsisdnLabel, "");
                            print("\uD83D\uDD34 CheckHeader > " + e.getLocalizedMessage());
                            Crashlytics.logException(new TelkomselException("Check Header > Gson Error > " + e.getLocalizedMessage()));
                            // Parse failures are reported the same way as "not a user", so
                            // checkNetwork cannot tell them apart.
                            subscriber.onNext(null);
                        }
                    }

                    //Network Body
                    @Override
                    public void onFailure(Call<MsisdnResponseBody> call, Throwable e) {
                        e.printStackTrace();
                        Crashlytics.setString(AppConstants.hashMsisdnLabel, "");
                        print("\uD83D\uDD34 CheckHeader > " + e.getLocalizedMessage());
                        Crashlytics.logException(new TelkomselException("Check Header > Network Error > " + e.getLocalizedMessage()));
                        // Transport failures also end as null rather than onError, so the
                        // checkNetwork chain still reaches its NOT_USER branch.
                        subscriber.onNext(null);
                    }
                });
            }
        });
    }

    private Observable<User> validateBundlePurchase(String msisdn) {

        //Start
        print("⚪️ ValidateBundlePurchase > Start");

        //Create Request Body (Telkomsel)
        return getBundlePurchaseBody(msisdn).flatMap(new Func1<String, Observable<User>>() {
            @Override
            public Observable<User> call(String body) {
                // A null body means getBundlePurchaseBody caught an exception while signing, so
                // the request is skipped and ERROR is returned.
                if(body == null){
                    return Observable.just(new User(Status.ERROR));
                }
                return requestBundlePurchase(body);
            }
        });
    }

    private Observable<User> requestBundlePurchase(final String body) {

        //Request Create Account & Subscribe
        return Observable.create(new Observable.OnSubscribe<SigningBody>() {
            @Override
            public void call(final Subscriber<? super SigningBody> subscriber) {

                //Request body holds the partner key, so only its presence is logged
                print("\uD83D\uDD35 ValidateBundlePurchase > Request Body Created");

                // The Retrofit call is enqueued on subscription, and its callbacks feed the
                // flatMap below.
                mTribeTelkomselMWClent.validateBundlePurchase(body).enqueue(new Callback<SSOUserInfo>() {

                    @Override
                    public void onResponse(Call<SSOUserInfo> call, Response<SSOUserInfo> response) {
                        try {
                            //Required User-Credentials
                            print("\uD83D\uDD35 ValidateBundlePurchase > Response Received");
                            // A null body throws inside the try and emits null, and a missing
                            // signing body passes null through; both become ERROR below.
                            subscriber.onNext(response.body().getSigningBody());
                        } catch (Exception e) {
                            e.printStackTrace();
                            print("\uD83D\uDD34 ValidateBundlePurchase > " + e.getLocalizedMessage());
                            Crashlytics.logException(new TelkomselException("ValidateBundlePurchase > Gson Error > " + e.getLocalizedMessage()));
                            subscriber.onNext(null);
                        }
                    }

                    @Override
                    public void onFailure(Call<SSOUserInfo> call, Throwable e) {
                        e.printStackTrace();
                        print("\uD83D\uDD34 ValidateBundlePurchase > " + e.getLocalizedMessage());
                        Crashlytics.logException(new TelkomselException("ValidateBundlePurchase > Network Error > " + e.getLocalizedMessage()));
                        subscriber.onNext(null);
                    }
                });
            }
        }).flatMap(new Func1<SigningBody, Observable<User>>() {
            @Override
            public Observable<User> call(SigningBody signingBody) {
                //No Response Body
                if(signingBody == null){
                    // Network, parsing and empty-response failures all map to ERROR here.
                    return Observable.just(new User(Status.ERROR));
                }
                //Extract Handler Response
                int result     = Integer.parseInt(signingBody.getResult());
                int resultCode = Integer.parseInt(signingBody.getResultcode());
                int status     = signingBody.getUserStatus();
                UserCredentials userCredentials = signingBody.getUserCredentials();
                // Status.from is used only for logging; the branches below match on the raw
                // numbers.
                Status errorStatus = Status.from(status);
                print("✅ ValidateBundlePurchase > " + errorStatus);
                print("\uD83D\uDD35 result:" + result + ", resultCode: " + resultCode + ", userStatus:" + status);

                //Validate Response -> If User Has No Actions
                if(result == 0 && resultCode == 301 && status == -1) {
                    Crashlytics.logException(new TelkomselDebugException("ValidateBundlePurchase NO_ACTION Response > " + errorStatus + ", result:" + result + ", resultCode: " + resultCode + ", userStatus:" + status));
                    return Observable.just(new User(Status.NO_ACTION));
                }

                //Validate Response -> If User Is New & Subscribed
                else if (result == 1 && resultCode == 200 && status == 1) {
                    // The flag is written before login is attempted, so isOnVideoMax reports true
                    // even if autoLogin later fails.
                    setAsVideoMaxUser();
                    return Observable.just(new User(Status.NEW_USER, userCredentials, true, true));
                }

                //Validate Response -> If User Is Not New & Subscribe
                else if (result == 1 && resultCode == 201 && status == 0) {
                    setAsVideoMaxUser();
                    return Observable.just(new User(Status.NEW_SUBSCRIPTION, userCredentials, true, false));
                }

                //Validate Response -> If User Already Is Subscribed
                else if (result == 0 && resultCode == 301 && status == 0) {
                    setAsVideoMaxUser();
                    return Observable.just(new User(Status.NEW_SUBSCRIPTION, userCredentials, true, false));
                }

                //FREE_TRIAL
                //Validate Response -> If User Is New & Has Free Trial
                else if (result == 1 && resultCode == 200 && status == 2) {
                    setAsVideoMaxUser();
                    return Observable.just(new User(Status.NEW_SUBSCRIPTION, userCredentials, true, true));
                }

                //ELSE ! -- DO NOTHING !!
                Crashlytics.logException(new TelkomselDebugException("ValidateBundlePurchase ERROR Response > " + errorStatus + ", result:" + result + ", resultCode: " + resultCode + ", userStatus:" + status));
                // Any other combination, for example 1/200/0, becomes ERROR with no login and no
                // flag change.
                return Observable.just(new User(Status.ERROR));
            }
        });
    }

    private void setAsVideoMaxUser() {
        SecurePrefs.getInstance(mContext).putBoolean(AppConstants.telkomselVideoMaxUser, true);
    }

    private Observable<String> getBundlePurchaseBody(final String msisdn) {

        //Get Body
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                // An empty userId is signed and sent when nobody is logged in.
                String userId = "";
                String body = "";

                //User
                if(AuthRepository.getInstance().isLoggedIn()) {
                    userId = AuthRepository.getInstance().getUserId();
                }

                try {

                    //Partner Key
                    String partnerKey = AppEnvManager.getTelkomselAPIKey();

                    //Fields -> Timestamp, Signature
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    Calendar cal = Calendar.getInstance();
                    Date date = cal.getTime();
                    // The same Date feeds both the timestamp and the signature, so the two
                    // describe the same instant.
                    String timeStapAsTN = sdf.format(date);
                    // The signature covers the concatenation msisdn + partnerKey + userId, which
                    // must match the values set on the body below.
                    String signatureAsTN = AuthUtils.buildTelkomselSignature(date, msisdn+partnerKey+userId);

                    //Bundle Data Object
                    SigningTelkomselBody signingTelkomselBody = new SigningTelkomselBody();
                    signingTelkomselBody.setMSISDN(msisdn);
                    signingTelkomselBody.setPartnerkey(partnerKey);
                    signingTelkomselBody.setUserId(userId);
                    // The timestamp and signature go in SigningInfo, and the signed fields go in
                    // SigningTelkomselBody, wrapped together as SSOTelkomselUserInfo.
                    SigningInfo ssoInfo = new SigningInfo(timeStapAsTN, signatureAsTN);
                    SSOTelkomselUserInfo userInfo = new SSOTelkomselUserInfo(ssoInfo, signingTelkomselBody);

                    //Build Body
                    body = new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(userInfo);

                }catch (Exception e) {
                    e.printStackTrace();
                    print("\uD83D\uDD34 ValidateBundlePurchase > Couldn't Create Signature !");
                    Crashlytics.logException(new TelkomselException(e.getLocalizedMessage()));
                    subscriber.onNext(null);
                }

                //Return Body
                subscriber.onNext(body);
            }
        });
    }

    /**
     * Builds a signed SSO body from the returned email and a partner-hashed password, logs in
     * through AuthRepository, then registers the device and syncs the bookmark list. NEW_USER is
     * emitted only after the sync succeeds, and ERROR on any failure along the way.
     */
    private Observable<Status> autoLogin(final String email, final String password) {

        //Start
        print("⚪️ AutoLogin > Start");

        return Observable.create(new Observable.OnSubscribe<Status>() {
            @Override
            public void call(final Subscriber<? super Status> subscriber) {

                String body = "";
                try {

                    //Partner Key
                    String partnerKey = AppConfig.getInstance().getSso().getPartnerKey();

                    //Partner Password
                    String sPwd = AuthUtils.hashWithPartnerPassword(password);

                    //Build Body - Fields -> Timestamp, Signature
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    Calendar cal = Calendar.getInstance();
                    Date date = cal.getTime();
                    String timeStapAsTN = sdf.format(date);
                    // The signature is taken over email, "Eng", partnerKey and the hashed password
                    // in that order, the same values passed to SigningBody below.
                    String signatureAsTN = AuthUtils.buildPartnerSignature(date, email+"Eng"+partnerKey+sPwd);

                    //Build Body
                    SigningBody signingBody = new SigningBody(null, partnerKey, email, "Eng", sPwd); //Signup
                    SigningInfo ssoInfo = new SigningInfo(timeStapAsTN, signatureAsTN);
                    SSOUserInfo userInfo = new SSOUserInfo(ssoInfo, signingBody);
                    // Serialised with AuthUtils.toJson2, not the GsonBuilder used in
                    // getBundlePurchaseBody.
                    body = AuthUtils.toJson2(userInfo);
                    //Request body holds the password hash and partner key, so only its presence is logged
                    print("\uD83D\uDD35 AutoLogin > Request Body Created");

                }catch (Exception e) {
                    e.printStackTrace();
                    print("\uD83D\uDD34 AutoLogin > " + e.getLocalizedMessage());
                    Crashlytics.logException(new TelkomselException("User Auto Login is Failed > Request Body > " + e.getLocalizedMessage()));
                    subscriber.onNext(Status.ERROR);
                    // Returning here skips the login call, so a failed body produces exactly one
                    // ERROR.
                    return;
                }

                //Signup Or Login To AstroGO Portal
                AuthRepository.getInstance().loginWithSsoTicket(body).subscribe(new Action1<Profile>() {

                    @Override
                    public void call(Profile profile) {

                        //Update Profile
                        print("✅ AutoLogin > Profile: " + (profile != null ? profile.getId() : "null"));
                        // Records the login type as "SSO" in SecurePrefs under the key
                        // "AstroUserType".
                        SecurePrefs.getInstance(mContext).putString("AstroUserType", "SSO");
                        // The device is registered as soon as a profile arrives, before the
                        // bookmark sync finishes.
                        AuthRepository.getInstance().registerDevice();

                        //Fetch UserListID & Perform Global UserList Refresh
                        AuthRepository.getInstance().syncBookmarkList()

                                .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {

                                //Successfully Received UserListId
                                print("✅ AutoLogin > UserListId Received");
                                Crashlytics.logException(new TelkomselDebugException("User Auto Login is Success >"));
                                // NEW_USER is emitted whatever status the validation reported, so
                                // checkNetwork's caller sees NEW_USER after any successful
                                // auto-login.
                                subscriber.onNext(Status.NEW_USER);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                //Fetching UserListId Failed
                                throwable.printStackTrace();
                                print("\uD83D\uDD34 AutoLogin > " + throwable.getLocalizedMessage());
                                Crashlytics.logException(new TelkomselDebugException("User Auto Login is Failed > UserList > " + (throwable != null ? throwable.getLocalizedMessage() : "")));
                                // On a sync failure the lists are still refreshed, and ERROR is
                                // reported, so checkNetwork still yields a Status.
                                UserListHelper.refreshAll(AuthRepository.getInstance().userListApi.get());
                                subscriber.onNext(Status.ERROR);
                            }
                        }, new Action0() {
                            @Override
                            public void call() {
                                // On normal completion of the sync the user lists are refreshed as
                                // well.
                                UserListHelper.refreshAll(AuthRepository.getInstance().userListApi.get());
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                        //Signup Or Login Failed
                        throwable.printStackTrace();
                        print("\uD83D\uDD34 AutoLogin > " + throwable.getLocalizedMessage());
                        Crashlytics.logException(new TelkomselException("User Auto Login is Failed > Perform Login > " + throwable.getLocalizedMessage()));
                        // A login failure skips device registration and the bookmark sync.
                        subscriber.onNext(Status.ERROR);
                    }
                });
            }
        });
    }

    /**
     * Returns null when not on mobile data, the carrier name from TelephonyManager otherwise, and
     * unknownValue only when that service is unavailable.
     */
    public String getNetworkOperatorName() {
        //User Connection State
        if(AppConstants.NetworkType.DATA != AppUtils.getNetworkType(mContext)) {
            return null;
        }

        //Carrier Info
        TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if(manager != null)
            return manager.getNetworkOperatorName();

        return AppConstants.unknownValue;
    }
}
