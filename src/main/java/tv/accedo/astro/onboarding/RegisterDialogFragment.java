/*
 * Runs account registration inside a non-cancelable dialog, with one path for Facebook accounts
 * and one for email and password. register chains SsoOnboardingManager calls: it fetches a user
 * record, then creates or links the SSO account. subscribeRegistration turns the emitted token
 * into an SSO login, submits it and onboards the user, then routes to the next screen or to an
 * error dialog. The JSON builders read shared fields such as name, email, password, reference,
 * language, the token and name fields, isFacebook and noEmail, so those must be set before
 * register runs. Lifecycle callbacks size the window, blur the background on tablets and wire an
 * optional cast button.
 */
package tv.accedo.astro.onboarding;

import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.gson.Gson;
import com.tribe.mytribe.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;

import tv.accedo.astro.analytics.clevertap.CleverTapEvents;
import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.chromecast.CastDialogFactory;
import tv.accedo.astro.chromecast.CastManager;
import tv.accedo.astro.common.error.ErrorActivityXL;
import tv.accedo.astro.common.error.type.SSOErrorType;
import tv.accedo.astro.common.model.Tribe.TribeUser;
import tv.accedo.astro.common.model.sso.SSOUserInfo;
import tv.accedo.astro.common.model.sso.SigningBody;
import tv.accedo.astro.common.model.sso.SigningInfo;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.SecurePrefs;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.config.LanguageManager;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.AppEnvManager;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.sso.ServerException;

public class RegisterDialogFragment extends DialogFragment {

    /**
     * Facebook reference that buildFacebookLoginJson places under login_service.reference.
     */
    String reference;
    /**
     * Starts empty. buildSigningJson fills it from the fetched user if it is still empty, and the
     * value then stays in this field for later signatures and for the analytics profile pushed on
     * success.
     */
    protected String email = "";
    String name = "",password = "";

    /**
     * Goes into both the signature strings and the request bodies, so changing it changes every
     * signature built here.
     */
    String language = "Eng";

    /**
     * The quoted 'Z' is literal text, not a zone pattern. Each builder formats the same instant it
     * passes to AuthUtils.buildPartnerSignature, so the timestamp and the signature stay paired.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * Holds the chain from the latest subscribeRegistration call. A new call replaces it, and
     * onDestroy unsubscribes it.
     */
    private Subscription registrationSubscription;

    /**
     * This field and the listener below are created only in the cast branch of onViewCreated and
     * otherwise stay null. The null checks in onResume and onDestroyView depend on that.
     */
    private CastContext castContext;
    private CastStateListener castStateListener;

    private BackgroundBlurHelper loader;
    /**
     * Never assigned in this class. It must be non-null by the time onViewCreated runs, or both
     * the cast setup and the phone layout rules are skipped.
     */
    public MediaRouteButton mediaRouteButton;

    private MediaRouteSelector routeSelector;
    /**
     * On the Facebook path this is set to the portal user id and then passed as the token to
     * submitPasscode.
     */
    String authToken;
    protected BaseActivity baseActivity;
    protected boolean isTablet;

    /**
     * Base analytics builder that success and error events copy from. onViewCreated installs a
     * default only when this is still null, so a value set earlier wins.
     */
    protected GtmEvent.EventBuilder gtmEvent;

    /**
     * Fed into both the body and the signature that buildSigningJson builds.
     */
    protected String businessToken, firstName, lastName;
    /**
     * Chooses full_name or name in buildSsoLoginJson, the extra profile step and the analytics
     * labels. It is read separately from the facebook argument to register.
     */
    boolean isFacebook;
    /**
     * When true, buildIspUserJson leaves the email key out entirely.
     */
    boolean noEmail;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created and styled here because onActivityCreated, onStart and onDismiss
        // all use it on tablets.
        loader = new BackgroundBlurHelper(this);
        loader.setupDialogStyle();
        loader.setOverlayColor(R.color.transparent);

        // Cached so that resolveString and navigateBack can still reach the activity after
        // getActivity() returns null. The cast throws if the host is not a BaseActivity.
        baseActivity = (BaseActivity) getActivity();
        // Back presses and outside taps will not close the dialog, so only code paths such as
        // dismissDelayed can dismiss it.
        setCancelable(false);
        isTablet = ViewUtils.isTablet(getResources());
        // setStyle only takes effect before the dialog is created, which is why it sits in
        // onCreate and not in onViewCreated.
        setStyle(STYLE_NO_TITLE, R.style.CustomDialog);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps the keyboard open and pans the window instead of resizing it, so the form layout
        // is not squeezed.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        if (!isTablet){
            getDialog().getWindow().setBackgroundDrawable(
                    ContextCompat.getDrawable(getActivity(), R.drawable.mobile_dialog_bg));
        } else {
            getDialog().getWindow().setBackgroundDrawable(
                    ContextCompat.getDrawable(getActivity(), R.drawable.tablet_dialog_bg));
        }
        if (gtmEvent == null) {
            gtmEvent = GtmEvent.builder().screenName("Create Account | First Time User | Login").eventCategory("Create Account | First Time User");
        }

        // Cast setup needs both Play Services and a button; otherwise castContext stays null and
        // later listener calls are skipped.
        if (CastManager.isPlayServicesAvailable(getContext()) && mediaRouteButton != null) {
            routeSelector = new MediaRouteSelector.Builder()
                    .addControlCategory(CastMediaControlIntent.categoryForCast(AppEnvManager.getChromeCastID())).build();

            mediaRouteButton.setRouteSelector(routeSelector);
            mediaRouteButton.setDialogFactory(new CastDialogFactory());
            CastButtonFactory.setUpMediaRouteButton(baseActivity, mediaRouteButton);

            Drawable mediaRouterButtonDrawable = ContextCompat.getDrawable(baseActivity, R.drawable.mr_ic_media_route_mono_dark);
            mediaRouteButton.setRemoteIndicatorDrawable(mediaRouterButtonDrawable);

            // Sets the initial visibility from the current state. The listener below keeps it in
            // sync after that.
            if (CastManager.getInstance().getCastState2() != CastState.NO_DEVICES_AVAILABLE) {
                mediaRouteButton.setVisibility(View.VISIBLE);
            } else {
                mediaRouteButton.setVisibility(View.GONE);
            }

            castContext = CastContext.getSharedInstance(getActivity());
            // The listener forwards each state change to CastManager first, then hides the button
            // when no devices are available and shows it otherwise.
            castStateListener = new CastStateListener() {
                @Override
                public void onCastStateChanged(int i) {
                    CastManager.getInstance().onCastStateChanged(i);
                    mediaRouteButton.setVisibility(i == CastState.NO_DEVICES_AVAILABLE ? View.GONE : View.VISIBLE);
                }
            };
        }

        // On phones the button is pinned to the parent's right edge with zero margins. The cast
        // assumes the button's parent is a RelativeLayout.
        if (!isTablet && mediaRouteButton != null){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mediaRouteButton.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(0, 0, 0, 0);
            mediaRouteButton.setLayoutParams(params);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Adds the cast listener on every resume. It is removed in onDestroyView under the same
        // guard.
        if (CastManager.isPlayServicesAvailable(getContext()) && castContext != null) {
            castContext.addCastStateListener(castStateListener);
        }

        // Tablet example: on a 1280x800 display the window becomes 640x680, since 1280 times 0.5
        // and 800 times 0.85 are truncated by the int cast. Phones fill the screen.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            Point size = new Point();
            Display display = window.getWindowManager().getDefaultDisplay();

            display.getSize(size);
            // set dialog size

            if (isTablet) {
                window.setLayout((int) (size.x * 0.5), (int) (size.y * 0.85));
            } else {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }

        CastManager.showOverlay(getActivity());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On tablets the blurred backdrop is prepared once the activity exists. onStart then shows
        // it.
        if (isTablet) loader.showBlurredBackground();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isTablet) loader.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The tablet overlay is removed before super.onDismiss, so it goes away together with the
        // dialog.
        if (isTablet) loader.dismiss();
        super.onDismiss(dialog);
    }

    /**
     * Returns {"profile":{"name":...}}, using values when it is non-null and the name field
     * otherwise. A JSONException is only printed, and whatever was built up to that point is
     * returned.
     */
    protected String buildProfileJson(String values){
        JSONObject profileDetails = new JSONObject();
        JSONObject inputJsonObj = new JSONObject();
        try {
            // Build the input json string
            profileDetails.put("name", values == null ? name : values);

            inputJsonObj.put("profile",profileDetails);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return inputJsonObj.toString();
    }

    /**
     * Returns
     * {"profile":{"full_name":name},"login_service":{"reference":reference,"login_service_type":"facebook"}}.
     * The submitPasscode call on the Facebook path sends this string.
     */
    public String buildFacebookLoginJson(){

        // Build Facebook login json string
        JSONObject loginService = new JSONObject();
        JSONObject profileInfo = new JSONObject();
        JSONObject inputJsonObject = new JSONObject();
        try {
            profileInfo.put("full_name", name);

            loginService.put("reference", reference);
            loginService.put("login_service_type", "facebook");

            inputJsonObject.put("profile",profileInfo);
            inputJsonObject.put("login_service",loginService);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return inputJsonObject.toString();
    }

    /**
     * The parameter shadows the authToken field; the value emitted upstream becomes
     * login_service.reference. The profile key is full_name for Facebook users and name otherwise.
     */
    public String buildSsoLoginJson(String authToken){

        // Build SSO login json string
        JSONObject loginService = new JSONObject();
        JSONObject profileInfo = new JSONObject();
        JSONObject inputJsonObject = new JSONObject();
        try {
            if (isFacebook){
                profileInfo.put("full_name", name);
            } else {
                profileInfo.put("name", name);
            }


            loginService.put("reference", authToken);
            loginService.put("login_service_type", "sso");

            inputJsonObject.put("profile",profileInfo);
            inputJsonObject.put("login_service",loginService);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return inputJsonObject.toString();
    }


    /**
     * Body for fetchTribeUser, shaped as {"user":{"isp_id","name","email"}}, where email is
     * present only when noEmail is false.
     */
    private String buildIspUserJson(){
        // Build the input json string
        JSONObject inputJsonObj = new JSONObject();
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("isp_id", AppConfig.getInstance().getIsp());
            userInfo.put("name", name);
            if (!noEmail) userInfo.put("email", email);
            inputJsonObj.put("user",userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return inputJsonObj.toString();
    }


    /**
     * Builds the siginfo/body pair that fetchPortalUserId receives. The signature input
     * concatenates businessToken, email, firstName, userId, language, lastName and signingKey in
     * that order, and the body repeats the same values. A null field concatenates as the text
     * "null". Any exception is printed and the partial object is returned.
     */
    private String buildSigningJson(TribeUser tribeUser){
        JSONObject outputSsoObj = new JSONObject();
        try {
            String signingKey = AppConfig.getInstance().getSso().getPartnerKey();
            Date now = AuthUtils.currentDate();
            String UTCDateTime = dateFormat.format(now);

            // Uses getId, while the email path in register uses getPublicId.
            String userId = String.valueOf(tribeUser.getId());

            // Writing to the field, not a local, means the fetched email also reaches the
            // analytics push after success.
            if (email.isEmpty()){
                email = tribeUser.getEmail();
            }

            String md5String = businessToken + email + firstName + userId + language + lastName  + signingKey;
            String myMd5 = AuthUtils.buildPartnerSignature(now, md5String);

            // Form sign info to generate authentication JSON
            JSONObject signingObj = new JSONObject();

            signingObj.put("sig", myMd5);
            signingObj.put("timestamp", UTCDateTime);

            JSONObject authTokenObj = new JSONObject();
            authTokenObj.put("businesstoken", businessToken);
            authTokenObj.put("email",email);
            authTokenObj.put("firstname",firstName);
            authTokenObj.put("hemisphereid",userId);
            authTokenObj.put("language",language);
            authTokenObj.put("lastname",lastName);
            authTokenObj.put("partnerkey",signingKey);

            outputSsoObj.put("siginfo",signingObj);
            outputSsoObj.put("body",authTokenObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputSsoObj.toString();
    }

    private String buildRegistrationJson(String value) {
        String signingKey = AppConfig.getInstance().getSso().getPartnerKey();
        Date now = AuthUtils.currentDate();
        String UTCDateTime = dateFormat.format(now);

        String hashedPassword = AuthUtils.hashWithPartnerPassword(password);
        // Mirrors the single profilekeyname/profilekeyvalue pair placed in profiledetailsarray
        // below.
        String emailField = "email"+email;

        String md5String = email + value + language + signingKey
                + hashedPassword + emailField + name;

        String myMd5 = AuthUtils.buildPartnerSignature(now, md5String);

        // Build the input json string
        JSONObject outputSsoObj = new JSONObject();
        JSONObject signingObj = new JSONObject();
        JSONObject registerInfo = new JSONObject();
        JSONArray profileArray = new JSONArray();
        JSONObject profileDetails = new JSONObject();
        try {
            // Form sign info to add to authentication JSON
            signingObj.put("sig", myMd5);
            signingObj.put("timestamp", UTCDateTime);

            registerInfo.put("astroaccountno", null);
            registerInfo.put("astrosmcno", null);
            registerInfo.put("email",email);
            registerInfo.put("hemisphereid", value);
            registerInfo.put("idno", null);
            registerInfo.put("idtype", null);
            registerInfo.put("language",language);
            registerInfo.put("partnerkey",signingKey);
            registerInfo.put("password",hashedPassword);

            profileDetails.put("profilekeyname","email");
            profileDetails.put("profilekeyvalue",email);
            profileArray.put(profileDetails);

            registerInfo.put("profiledetailsarray",profileArray);
            registerInfo.put("siteid",null);
            registerInfo.put("username",name);

            outputSsoObj.put("siginfo",signingObj);
            outputSsoObj.put("body",registerInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outputSsoObj.toString();
    }

    /**
     * Signs language, signingKey, returnURL and name in that order, then serializes the model
     * objects with Gson instead of building JSONObject by hand. confirmSsoUser on the email path
     * sends this string.
     */
    private String buildSsoUserInfoJson() {
        String signingKey = AppConfig.getInstance().getSso().getPartnerKey();
        Date now = AuthUtils.currentDate();
        String UTCDateTime = dateFormat.format(now);
        // The same URL goes into both the signature and the body, so the two must stay equal.
        String returnURL = "tribeapp://home";
        String md5String = language + signingKey + returnURL + name;
        String myMd5 = AuthUtils.buildPartnerSignature(now, md5String);

        SigningBody body = new SigningBody(name,signingKey, null, language, null);
        body.setReturnUrl(returnURL);
        SigningInfo signingInfo = new SigningInfo(UTCDateTime, myMd5);
        SSOUserInfo userInfo = new SSOUserInfo(signingInfo,body);

        Gson gson = new Gson();
        return gson.toJson(userInfo);
    }

    /**
     * The facebook argument picks the account-creation path. The resulting stream of tokens is
     * handed to subscribeRegistration, and dismiss only chooses the variant of the email-in-use
     * dialog.
     */
    void register(boolean facebook, boolean dismiss) {
        // The ISP user body that starts the chain.
        String stuff = buildIspUserJson();
        Observable<String> register = SsoOnboardingManager.getInstance()
                .fetchTribeUser(stuff)
                .flatMap(
                        new Func1() {
                            @Override
                            public Object call(Object o) {
                                return createAccount((TribeUser) o);
                            }

                            public Observable<String> createAccount(TribeUser tribeInfo) {
                                if (facebook) {
                                    // Facebook path: the signing JSON yields a portal user id,
                                    // which is stored in authToken and sent with the Facebook
                                    // login JSON. The string that call emits flows on into
                                    // subscribeRegistration.
                                    return SsoOnboardingManager.getInstance().fetchPortalUserId(buildSigningJson(tribeInfo)).flatMap(new Func1() {
                                        @Override
                                        public Object call(Object o) {
                                            return loginWithPortalUser((String) o);
                                        }

                                        public Observable<String> loginWithPortalUser(String portalUserId) {
                                            authToken = portalUserId;

                                            return SsoOnboardingManager.getInstance().submitPasscode(buildFacebookLoginJson(), authToken, false);
                                        }
                                    });
                                } else {
                                    // Email path: the fetched user's public id is signed as
                                    // hemisphereid in the registration call. The confirmation that
                                    // follows builds its body from the fields through
                                    // buildSsoUserInfoJson.
                                    return SsoOnboardingManager.getInstance().fetchSsoUserInfo(buildRegistrationJson(String.valueOf(tribeInfo.getPublicId()))).flatMap(new Func1() {
                                        @Override
                                        public Object call(Object o) {
                                            return confirmUser((SSOUserInfo) o);
                                        }

                                        public Observable<String> confirmUser(SSOUserInfo ssoUserInfo) {
                                            return SsoOnboardingManager.getInstance().confirmSsoUser(buildSsoUserInfoJson());
                                        }
                                    });
                                }
                            }
                        });
        // The user type is written to secure preferences before the chain is subscribed, so it is
        // stored even if registration later fails.
        SecurePrefs.getInstance(getActivity()).putString("AstroUserType", facebook ? "Facebook" : "SSO");
        subscribeRegistration(register, dismiss);
    }




    /**
     * Stages run in order: the emitted token is wrapped into SSO login JSON, submitPasscode sends
     * it, then Facebook users submit their profile before onboardUser while others go straight to
     * onboardUser. Raw Func1 types are why every stage casts its input.
     */
    void subscribeRegistration(Observable<String> loadInfo, final boolean dismiss) {
        registrationSubscription = loadInfo.map(new Func1() {
            @Override
            public Object call(Object o) {
                return loginJson((String) o);
            }

            public String loginJson(String authToken) {
                return buildSsoLoginJson(authToken);
            }
        }).flatMap(new Func1() {
            @Override
            public Object call(Object o) {
                return submitPasscode((String) o);
            }

            public Observable<String> submitPasscode(String authToken) {
                return SsoOnboardingManager.getInstance().submitPasscode(authToken, "", false);
            }
        }).flatMap(new Func1() {
            @Override
            public Object call(Object o) {
                return continueRegistration((String) o);
            }

            public Observable<?> continueRegistration(String s) {
                if (isFacebook){
                    // Passing null makes buildProfileJson use the name field. The true flag sets
                    // this submission apart from the login submission above.
                    return SsoOnboardingManager.getInstance().submitPasscode(buildProfileJson(null), "", true).flatMap(new Func1() {
                        @Override
                        public Object call(Object o) {
                            return completeRegistration((String) o);
                        }

                        public Observable<?> completeRegistration(String s) {
                            return SsoOnboardingManager.getInstance().onboardUser();
                        }
                    });
                } else {
                    return SsoOnboardingManager.getInstance().onboardUser();
                }
            }
        }).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Any failure in any stage lands here: progress is hidden, the incomplete
                // registration is tracked and a path-specific analytics label is sent before an
                // error is chosen.
                hideProgress();
                CleverTapEvents.trackRegistrationIncomplete();

                if (isFacebook) {
                    GtmEvent.builder().from(gtmEvent).userAction().eventAction("OK").eventLabel("Invalid Facebook Register").send();
                } else {
                    GtmEvent.builder().from(gtmEvent).userAction().eventAction("OK").eventLabel("Invalid Email Register").send();
                }

                // Checks run in order. A message containing "Network" gets the network dialog.
                // E201 or F204 gets the email-in-use dialog, both mapped through the E201 type. A
                // ServerException whose message parses to 500 or more gets the "997" type; for
                // example, "503" lands there. Anything else, including a null message, reaches the
                // final branch.
                if (e.getMessage() != null && e.getMessage().contains("Network")) {
                    showNetworkError();
                } else if (e.getMessage() != null && (e.getMessage().equals("E201") || e.getMessage().equals("F204"))) {
                    SSOErrorType type = AuthUtils.toSsoErrorType("E201");
                    // With dismiss set, the login action also checks that the activity is not
                    // finishing, and the cancel action gets no listener. Otherwise the cancel
                    // action gets an empty listener.
                    if (dismiss) {
                        DialogHelper.showConfirmDialogDefault(resolveString(type.getErrorTitleResId()),
                                resolveString(type.getErrorDescResId()), resolveString(R.string.errEmailAlreadyUsedActionLogin),
                                resolveString(R.string.errEmailAlreadyUsedActionCancel), new View.OnClickListener() {
                                    @Override public void onClick(View view) {
                                        if (getFragmentManager() != null && baseActivity != null && !baseActivity.isFinishing()) {
                                            AccountFragment.newInstance("", "",false).show(getFragmentManager(),null);
                                        } else if (baseActivity != null){
                                            AccountActivity.start(baseActivity);
                                        }
                                        // The login screen opens first, and this dialog closes a
                                        // second later through dismissDelayed.
                                        dismissDelayed(RegisterDialogFragment.this);
                                    }
                                }, null);
                    } else {
                        DialogHelper.showConfirmDialogDefault(resolveString(type.getErrorTitleResId()),
                                resolveString(type.getErrorDescResId()), resolveString(R.string.errEmailAlreadyUsedActionLogin),
                                resolveString(R.string.errEmailAlreadyUsedActionCancel), new View.OnClickListener() {
                                    @Override public void onClick(View view) {
                                        if (getFragmentManager() != null) {
                                            AccountFragment.newInstance("", "",false).show(getFragmentManager(),null);
                                        } else if (baseActivity != null){
                                            AccountActivity.start(baseActivity);
                                        }
                                        dismissDelayed(RegisterDialogFragment.this);
                                    }
                                }, new View.OnClickListener() {
                                    @Override public void onClick(View view) {
                                    }
                                });
                    }
                } else if (e.getMessage() != null && e instanceof ServerException && Integer.parseInt(e.getMessage()) >= 500) {
                    SSOErrorType type = AuthUtils.toSsoErrorType("997");
                    DialogHelper.showMessageDialog(resolveString(type.getErrorTitleResId()),
                            resolveString(type.getErrorDescResId()), resolveString(R.string.txt_Ok));
                } else {
                    // This branch can show two dialogs: the "199" generic one, only while
                    // attached, and one mapped from the message, with "" used for a null message.
                    showGenericError();
                    SSOErrorType type = AuthUtils.toSsoErrorType(e.getMessage() == null ? "" : e.getMessage());
                    DialogHelper.showMessageDialog(resolveString(type.getErrorTitleResId()),
                            resolveString(type.getErrorDescResId()), resolveString(R.string.txt_Ok));
                }
            }

            @Override
            public void onNext(Object obj) {
                // Runs once for each item the chain emits, and every run ends in navigateBack.
                hideProgress();

                if (isFacebook) {
                    GtmEvent.builder().from(gtmEvent).userAction().eventAction("OK").eventLabel("Facebook Register Successful").send();
                } else {
                    GtmEvent.builder().from(gtmEvent).userAction().eventAction("OK").eventLabel("Email Register Successfu").send();
                }

                // The profile is pushed with the email, which buildSigningJson may have filled in,
                // and the current language's title key.
                CleverTapEvents.pushUserProfile(email, new LanguageManager(getContext()).getLanguageOption().getTitleKey());
                CleverTapEvents.trackRegistrationComplete();
                navigateBack();
            }
        });
    }

    /**
     * Posts to the main looper with a 1000 ms delay. The run does nothing once the fragment
     * manager is gone. dismissAllowingStateLoss lets the dismiss happen even after state has been
     * saved.
     */
    protected void dismissDelayed(final RegisterDialogFragment dialog) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override public void run() {
                if (getFragmentManager() == null) return;
                if (dialog != null) dialog.dismissAllowingStateLoss();
            }
        }, 1000);
    }

    protected String resolveString(int strId) {
        // Prefers the live activity, falls back to the cached baseActivity after detach, and
        // returns "" when neither exists. The cast assumes the host is a BaseActivity.
        if (getActivity() != null) return ((BaseActivity) this.getActivity()).getTranslatedString(strId);
        if (baseActivity != null) return baseActivity.getTranslatedString(strId);
        return "";
    }

    /**
     * Same as resolveString.
     */
    protected String getTranslatedString(int strId) {
        return resolveString(strId);
    }

    public void showNetworkError() {
        SSOErrorType type = AuthUtils.toSsoErrorType("999");
        // Unlike the other error dialogs, this one is tied explicitly to the cached baseActivity.
        DialogHelper.showMessageDialogForActivity(baseActivity, resolveString(type.getErrorTitleResId()),
                resolveString(type.getErrorDescResId()), resolveString(R.string.txt_Ok));
    }

    public void showGenericError() {
        // Skipped while detached, so a detached fragment shows only the message-specific dialog
        // from onError.
        if (getActivity() != null) {
            SSOErrorType type = AuthUtils.toSsoErrorType("199");
            DialogHelper.showMessageDialog(resolveString(type.getErrorTitleResId()),
                    resolveString(type.getErrorDescResId()), resolveString(R.string.txt_Ok));
        }
    }

    /**
     * Called at the start of both onNext and onError. It does nothing here and is public so a
     * subclass can override it.
     */
    public void hideProgress() {

    }

    public void showProgress() {

    }

    /**
     * Under ErrorActivityXL only a refresh happens. While registering, the flag is cleared and the
     * host must be an AccountActivity for the cast to succeed; a detached fragment refreshes
     * nothing. Otherwise the login flow starts and home opens.
     */
    public void navigateBack() {
        if (getActivity() instanceof ErrorActivityXL) {
            ((ErrorActivityXL) getActivity()).onRefresh();
        } else {
            if (AuthRepository.getInstance().isRegistering()) {
                AuthRepository.getInstance().setRegistering(false);
                AccountActivity activity = ((AccountActivity) getActivity());
                if (activity != null) activity.onRefresh();
            } else {
                // Uses the cached baseActivity, so home opens even when getActivity() already
                // returns null.
                AuthRepository.getInstance().startLoginFlow();
                baseActivity.goToHome();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the registration chain from calling back into a destroyed fragment.
        if (registrationSubscription != null) registrationSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        // Removes the listener added in onResume, under the same guard, so CastContext keeps no
        // reference to the torn-down view.
        if (CastManager.isPlayServicesAvailable(getContext()) && castContext != null) {
            castContext.removeCastStateListener(castStateListener);
        }
        super.onDestroyView();
    }
}
