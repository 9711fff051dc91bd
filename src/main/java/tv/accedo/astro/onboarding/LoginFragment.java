/*
 * Runs the login screen, which offers email/password sign-in and Facebook sign-in. Text watchers
 * and focus listeners keep emailValid and passwordValid current and switch the login button on or
 * off. onLogin checks those flags, builds a signed SSO token and passes it to AuthManager. The
 * Facebook path runs in three steps: facebookLoginObservable yields an AccessToken,
 * fetchFacebookUserObservable reads the Graph profile, and loginWithFacebookUser signs the
 * business token and logs in. Both successful paths record the user type, track the login, fetch
 * user lists and then call finishLogin. onCreateView must run before the other callbacks because
 * it creates callbackManager and progressView.
 */
package tv.accedo.astro.onboarding;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.tribe.mytribe.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.auth.AuthManager;
import tv.accedo.astro.clevertap.CleverTapTracker;
import tv.accedo.astro.common.error.type.ErrorTypes;
import tv.accedo.astro.common.error.type.SSOErrorType;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.sso.SSOUserInfo;
import tv.accedo.astro.common.model.sso.SigningBody;
import tv.accedo.astro.common.model.sso.SigningInfo;
import tv.accedo.astro.common.utils.DialogUtils;
import tv.accedo.astro.common.utils.ErrorUtils;
import tv.accedo.astro.common.utils.PreferenceStore;
import tv.accedo.astro.common.utils.SSOUtils;
import tv.accedo.astro.common.utils.ScreenUtils;
import tv.accedo.astro.common.view.CustomEditText;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.FullScreenProgressView;
import tv.accedo.astro.language.LanguageProvider;
import tv.accedo.astro.player.PlayerActivity;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.sso.SSOException;
import tv.accedo.astro.userlist.UserListManager;
import tv.accedo.astro.userlist.UserListUpdateEvent;

public class LoginFragment extends BaseFragment {
    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * Passed to the shared FieldTouchListener in onViewCreated and made visible again in
     * onKeyboardHidden.
     */
    @Bind(R.id.topArea)
    RelativeLayout loginWithFbArea;

    @Bind(R.id.iconPassword)
    ImageView iconPassword;

    @Bind(R.id.back_btn)
    View backButton;

    @Bind(R.id.iconEmail)
    ImageView iconEmail;

    @Bind(R.id.iconEye)
    ImageView iconEye;

    @Bind(R.id.email_error_text)
    CustomTextView emailError;

    @Bind(R.id.password_error_text)
    CustomTextView passwordError;

    @Bind(R.id.email)
    CustomEditText emailField;

    @Bind(R.id.pwd_line)
    View pwdLine;

    @Bind(R.id.email_line)
    View emailLine;

    /**
     * The profile identity is the lower-cased email field, matching the email onLogin sends. The
     * Facebook path sets the identity from the Graph email instead.
     */
    public void trackCleverTapLogin() {
        CleverTapTracker.setUserProfile(emailField.getText().toString().toLowerCase(), new LanguageProvider(getContext()).getLanguage());
        CleverTapTracker.trackLogin();
    }

    @Bind(R.id.password)
    CustomEditText passwordField;
    @Bind(R.id.forgot_pwd)
    CustomTextView forgotPwd;
    @Bind(R.id.login_with_email)
    CustomTextView loginButton;
    @Bind(R.id.create_accuont)
    CustomTextView createAccount;
    /**
     * The field that most recently gained focus, set by the two focus listeners. It is null until
     * one of them fires, and onKeyboardHidden revalidates whichever field it holds.
     */
    private CustomEditText focusedField;

    /**
     * onLogin reads these flags rather than the text. The input observers rewrite them on every
     * change, and the validate methods rewrite them on focus loss. Both start false.
     */
    private boolean passwordValid, emailValid;

    /**
     * Injection happens in the constructor, so injected members are already set before any
     * lifecycle callback runs.
     */
    public LoginFragment() {
        BaseApplication.getInstance().getComponent().inject(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to its
        // container itself.
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        // Runs the generated binder, so every @Bind field and @OnClick handler is ready before
        // onViewCreated uses them.
        ButterKnife.bind(this, v);

        progressView = (FullScreenProgressView) v.findViewById(R.id.feedback_layout);
        // Created once per view. onActivityResult forwards results into it, and
        // facebookLoginObservable registers its callback on it.
        callbackManager = CallbackManager.Factory.create();

        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Keeps the keyboard hidden when the window opens, and makes the window pan instead of
        // resizing when the keyboard appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        GtmEvent.builder().openScreen("Login Account").send();
        // Base builder that later events copy with from(...), so each click event carries the
        // "Login Account" category and screen name.
        gtmEventInfo = GtmEvent.builder().eventCategory("Login Account").screenName("Login Account");
        forgotPwd.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        createAccount.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        emailField.setHint(context.getLocalizedString(R.string.placeholderEmail));
        passwordField.setHint(context.getLocalizedString(R.string.placeholderPassword));

        // One touch listener instance is shared by both fields.
        BaseFragment.FieldTouchListener tle = new BaseFragment.FieldTouchListener(loginWithFbArea);
        emailField.setOnTouchListener(tle);
        emailField.setOnFocusChangeListener(emailFocusListener);
        passwordField.setOnTouchListener(tle);
        passwordField.setOnFocusChangeListener(passwordFocusListener);

        // Prefilled test account for debug builds
        if ("store".equals("debug")) {
            emailField.setText("test.user@mail.example");
            passwordField.setText("YOUR_TEST_PASSWORD");
        }
        emailField.setFragment(this);
        passwordField.setFragment(this);
        // In dialog mode the back button is hidden, but its click binding from bind stays in
        // place.
        if (isDialog) {
            backButton.setVisibility(View.INVISIBLE);
        }

        // Started after binding so the observers can touch the icons, lines and button from the
        // first emitted value.
        observePasswordInput();
        observeEmailInput();
    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();
        Point size = ScreenUtils.getScreenSize(context);

        // The dialog is sized to half the screen width and 85% of its height. For example, a
        // 1280x800 screen gives 640x680, and the int cast drops any fraction. This runs again on
        // every resume.
        if (isDialog) {
            window.setLayout((int) (size.x * 0.50), (int) (size.y * 0.85));
        }
    }


    @OnClick(R.id.back_btn)
    public void onCloseButton() {
        // Both closing and skipping send the same login-skipped event.
        dismiss();
        CleverTapTracker.trackLoginSkipped();
    }


    /**
     * Marks the login as skipped on AuthManager, clears its pendingRequest, and finishes any
     * PlayerActivity held in the static instance before clearing that reference. A dialog is then
     * dismissed with state loss allowed, and the full-screen form calls finishLogin instead.
     */
    @OnClick(R.id.skip_btn)
    public void onSkipButton() {
        CleverTapTracker.trackLoginSkipped();
        AuthManager.getInstance().loginSkipped = true;
        AuthManager.getInstance().pendingRequest = null;
        if (PlayerActivity.instance != null) {
            PlayerActivity.instance.finish();
            PlayerActivity.instance= null;
        }
        if(isDialog){
            dismissAllowingStateLoss();
        }else {
            finishLogin();
        }
    }



    @OnClick(R.id.forgot_pwd)
    public void onForgotPwd() {
        GtmEvent.builder().from(gtmEventInfo).userAction().eventAction("Forgot Password").eventLabel("Forgot Password").send();
        ForgotPasswordFragment.newInstance().show(getFragmentManager(), null);
        // The forgot-password dialog is shown first, and this fragment is then dismissed.
        dismissFragment(this);
    }

    /**
     * The current TransformationMethod decides the direction. A masked field becomes plain and
     * shows password_seen, and a plain field becomes masked and shows password_unseen.
     * setSelection puts the cursor back at the end of the text after each switch.
     */
    @OnClick(R.id.iconEye)
    public void showHidePassword() {
        if (passwordField.getTransformationMethod() instanceof PasswordTransformationMethod) {
            passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordField.setSelection(passwordField.getText().length());
            iconEye.setImageResource(R.drawable.password_seen);
        } else {
            passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordField.setSelection(passwordField.getText().length());
            iconEye.setImageResource(R.drawable.password_unseen);
        }
    }

    @OnClick(R.id.create_accuont)
    public void onCreateAccountButton() {
        GtmEvent.builder().from(gtmEventInfo).userAction().eventAction("Create an account to start using Tribe").eventLabel("Create an account to start using Tribe").send();
        // Registration opens with two empty strings, and unlike forgot-password this fragment is
        // not dismissed.
        RegistrationFragment.newInstance("", "").show(getFragmentManager(), null);
    }

    /**
     * Checks the network first; with no connection, only the network error is shown. Otherwise the
     * progress view is shown here and hidden again by whichever failure branch runs later.
     */
    @OnClick(R.id.fb_login)
    public void onFbLogin() {
        GtmEvent.builder().from(gtmEventInfo).userAction().eventAction("Login with Facebook").eventLabel("Login with Facebook").send();
        if(!AuthManager.getInstance().isConnected()) {
            showNetworkError();
        }else {
            progressView.show();

            // The subscriber keeps the token from onNext in its own field because onCompleted
            // carries no value. facebookLoginObservable emits onNext before onCompleted, so the
            // token is set by the time it is read.
            facebookLoginObservable().b(new Subscriber<AccessToken>() {
                AccessToken token;
                @Override
                public void onNext(AccessToken accessToken) {
                    setToken(accessToken);
                }

                @Override
                public void onCompleted() {
                        // The Graph request starts only after the Facebook login completes, and
                        // the response goes with the stored token to loginWithFacebookUser.
                        fetchFacebookUserObservable().a(new Action1<GraphResponse>() {
                        @Override
                        public void call(GraphResponse graphResponse) {
                            loginWithFacebookUser(graphResponse,token);
                        }
                    }, new Action1<Throwable>() {
                        // Graph failures that are not network errors send the analytics event and
                        // show the F199 dialog through DialogUtils.showDialog with the fragment's
                        // context.
                        @Override
                        public void call(Throwable e) {
                            progressView.hide();
                            if(ErrorUtils.isNetworkError(new Exception(e))){
                                showNetworkError();
                            }else {
                                GtmEvent.builder().from(gtmEventInfo).userAction().eventAction("OK").eventLabel("Invalid Facebook Login").send();
                                SSOErrorType errorTypeMessage = SSOUtils.getErrorType("F199");
                                DialogUtils.showDialog(context, translate(errorTypeMessage.getTitleKey()), translate(errorTypeMessage.getMessageKey()), translate(R.string.txt_Ok));
                            }


                        }
                    });
                }

                // Reached on cancel (SSOException "F201") and on Facebook errors. A failure that
                // is not a network error only sends the analytics event here, and no dialog is
                // shown.
                @Override
                public void onError(Throwable e) {
                    progressView.hide();
                    if(ErrorUtils.isNetworkError(new Exception(e))){
                        showNetworkError();
                    }else {
                        GtmEvent.builder().from(gtmEventInfo).userAction().eventAction("OK").eventLabel("Invalid Facebook Login").send();
                    }

                }

                public void setToken(AccessToken token){
                    this.token = token;
                }
            });
        }
    }


    /**
     * Copies the Graph fields into fragment state before signing. Without an email key the address
     * stays "" and emailMissing is set. Any parse failure, including a null JSON object, hides the
     * progress view and shows the F199 dialog instead of running the SSO login.
     */
    private void loginWithFacebookUser(GraphResponse response,final AccessToken token){
        try {
            JSONObject object = response.getJSONObject();
            // facebookEmail is reset on every attempt. emailMissing is only ever set to true here
            // and never cleared.
            facebookEmail = "";
            if (object.has("email"))
                facebookEmail = object.getString("email");
            else
                emailMissing = true;
            firstName = object.getString("first_name");
            lastName = object.getString("last_name");
            fullName = firstName + lastName;
            fullName = fullName.trim();
            // token_for_business, not the access token, is the value passed to createSigningToken
            // below.
            businessToken = object.getString("token_for_business");
            facebookId = object.getString("id");
        } catch (Exception ie) {
            ie.printStackTrace();
            progressView.hide();
            SSOErrorType errorTypeMessage = SSOUtils.getErrorType("F199");
            DialogUtils.showAlert(translate(errorTypeMessage.getTitleKey()), translate(errorTypeMessage.getMessageKey()), translate(R.string.txt_Ok));
            return;
        }
        String signingToken = createSigningToken(businessToken);

        // On success the user type is stored as "Facebook" and the CleverTap identity is the
        // lowercased Graph email. AuthManager then records the login and fetches the user lists.
        AuthManager.getInstance().loginWithFacebook(signingToken).a(new Action1<Profile>() {
            @Override
            public void call(Profile profile) {
                PreferenceStore.getInstance(getActivity()).put("AstroUserType", "Facebook");
                CleverTapTracker.setUserProfile(facebookEmail.toLowerCase(), new LanguageProvider(getContext()).getLanguage());
                CleverTapTracker.trackLogin();
                AuthManager.getInstance().onLoginSuccess();
                // The list value is ignored. Both the error and completion callbacks publish a
                // UserListUpdateEvent, call finishLogin and update UserListManager, so a failed
                // list fetch does not stop the login. Only the error callback hides the progress
                // view.
                AuthManager.getInstance().fetchUserLists(AuthManager.getInstance().session.get()).a(new Action1<Object>() {

                    @Override
                    public void call(Object o) {

                    }
                },new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        progressView.hide();
                        EventBus.getDefault().d(new UserListUpdateEvent(true));
                        finishLogin();
                        UserListManager.update(AuthManager.getInstance().currentUser.get());
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        EventBus.getDefault().d(new UserListUpdateEvent(true));
                        finishLogin();
                        UserListManager.update(AuthManager.getInstance().currentUser.get());
                    }
                });


            }
        }, new Action1<Throwable>() {
            // A network error shows the network dialog. An SSOException whose message is "F200"
            // shows progress again, sets showEmailLogin and calls openSignUp(true, true). Any
            // other SSOException shows the dialog for its parsed code, and every other error falls
            // back to F199.
            @Override
            public void call(Throwable throwable) {

                progressView.hide();
                if(ErrorUtils.isNetworkError(new Exception(throwable))){
                    showNetworkError();
                }else if (throwable instanceof SSOException) {
                    GtmEvent.builder().from(gtmEventInfo).userAction().eventAction("OK").eventLabel("Invalid Facebook Login").send();
                    SSOErrorType errorTypeMessage = SSOUtils.parseErrorType(throwable.getMessage(), true);
                    // The raw exception message is compared directly. The parsed errorTypeMessage
                    // is used only in the else branch.
                    if ("F200".equals(throwable.getMessage())) {

                        progressView.show();
                        showEmailLogin = true;
                        openSignUp(true, true);
                    } else {
                        DialogUtils.showAlert(translate(errorTypeMessage.getTitleKey()), translate(errorTypeMessage.getMessageKey()), translate(R.string.txt_Ok));
                    }

                }else {
                    GtmEvent.builder().from(gtmEventInfo).userAction().eventAction("OK").eventLabel("Invalid Facebook Login").send();
                    SSOErrorType errorTypeMessage = SSOUtils.getErrorType("F199");
                    DialogUtils.showAlert(translate(errorTypeMessage.getTitleKey()), translate(errorTypeMessage.getMessageKey()), translate(R.string.txt_Ok));
                }

            }
        });
    }
    /**
     * Static, so it needs no fragment instance. The signed string is the business token, "Eng" and
     * the partner key joined in order: token "abc" and key "pk" give "abcEngpk". The same Date is
     * formatted into the request time and passed to sign, so the two agree. The body carries the
     * partner key, the language and the business token, with no email or password.
     */
    public static String createSigningToken(String facebookToken) {
        String partnerKey = AppConfig.getInstance().getSso().getPartnerKey();

        // A new SimpleDateFormat is created on each call because instances of that class are not
        // safe to share between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        //Today date
        Date d = Calendar.getInstance().getTime();
        String strRequestDatetime = format.format(d);

        String strRequestSignature = SSOUtils.sign(d, facebookToken + "Eng" + partnerKey);

        SigningBody signingBody = new SigningBody(null, partnerKey, null, "Eng", null);
        signingBody.setBusinesstoken(facebookToken);

        SigningInfo signingInfo = new SigningInfo(strRequestDatetime, strRequestSignature);

        SSOUserInfo ssoUserInfo = new SSOUserInfo(signingInfo, signingBody);

        String signingToken = SSOUtils.toToken(ssoUserInfo);
        return signingToken;
    }

    /**
     * Facebook results that come back through onActivityResult reach the registered callback only
     * through this manager.
     */
    private CallbackManager callbackManager;
    public Observable<AccessToken> facebookLoginObservable() {
        // Observable.create runs this body for each subscription, so each subscription registers a
        // new callback on callbackManager.
        return Observable.create(new Observable.OnSubscribe<AccessToken>() {
            @Override
            public void call(final Subscriber<? super AccessToken> subscriber) {
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.i("Res", loginResult.getAccessToken().toString());
                        // Emits the token and then completes, the order the subscriber in
                        // onFbLogin relies on.
                        subscriber.onNext(loginResult.getAccessToken());
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onCancel() {
                        Log.i("Res","Cancel");
                        progressView.hide();
                        // Cancellation hides the progress view here and becomes an SSOException
                        // with code "F201".
                        subscriber.onError(new SSOException("F201"));
                    }

                    @Override
                    public void onError(FacebookException e) {
                        if (e instanceof FacebookAuthorizationException) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                // Drop the stale session and start the login again
                                LoginManager.getInstance().logOut();
                                onFbLogin();
                            }else {
                                // Without a current token, an authorization failure goes to the
                                // subscriber unchanged, like any other FacebookException.
                                subscriber.onError(e);
                            }
                        } else {
                            Log.i("Res",e.getMessage());
                            subscriber.onError(e);
                        }

                    }
                });
                // The permissions requested are email, public_profile and user_friends.
                LoginManager.getInstance().a(LoginFragment.this, Arrays.asList("email", "public_profile", "user_friends"));
            }
        });
    }



    /**
     * The /me GET uses AccessToken.getCurrentAccessToken(). The callback always calls onNext and
     * then onCompleted, so a failed Graph request still arrives as a GraphResponse. If that
     * response has no JSON object, loginWithFacebookUser's catch handles it.
     */
    public Observable<GraphResponse> fetchFacebookUserObservable() {
        return Observable.create(new Observable.OnSubscribe<GraphResponse>() {
            @Override
            public void call(final Subscriber<? super GraphResponse> subscriber) {

                Bundle parameters = new Bundle();
                parameters.putString("fields", "token_for_business,first_name, last_name, email");
                GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", parameters, HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }
                        }
                );
                request.j();
            }
        });
    }

    @OnClick(R.id.login_with_email)
    public void onLogin() {
        GtmEvent.builder().from(gtmEventInfo).userAction().eventAction("Login with Email").eventLabel("Login with Email").send();
        if(!AuthManager.getInstance().isConnected()) {
            showNetworkError();
        }else {
            // Locale.ROOT makes lowercasing independent of the device language. This lowercased
            // email is the one signed, sent and later inserted into the 203 message.
            String email = emailField.getText().toString().toLowerCase(Locale.ROOT);
            // The password is taken as typed, without trimming or case change.
            String password = passwordField.getText().toString();
            if (!emailValid) {
                GtmEvent.builder().from(gtmEventInfo).userAction().eventAction("OK").eventLabel("Invalid Email Login").send();
                SSOErrorType errorTypeMessage = ErrorTypes.TYPES.get("E200");
                DialogUtils.showAlert(translate(errorTypeMessage.getTitleKey()), translate(errorTypeMessage.getMessageKey()), translate(R.string.txt_Ok));
            } else if (!passwordValid) {
                GtmEvent.builder().from(gtmEventInfo).userAction().eventAction("OK").eventLabel("Invalid Email Login").send();
                SSOErrorType errorTypeMessage = ErrorTypes.TYPES.get("PWD_01");
                DialogUtils.showAlert(translate(errorTypeMessage.getTitleKey()), translate(errorTypeMessage.getMessageKey()), translate(R.string.txt_Ok));
            } else {
                progressView.show();
                String partnerKey = AppConfig.getInstance().getSso().getPartnerKey();
                // Only the encoded password goes into both the signature and the body.
                String encryptedPassword = SSOUtils.encodePassword(password);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                //Today date
                Date d = Calendar.getInstance().getTime();
                String strRequestDatetime = format.format(d);

                String strRequestSignature = SSOUtils.sign(d, email + "Eng" + partnerKey + encryptedPassword);

                SigningBody signingBody = new SigningBody(null, partnerKey, email, "Eng", encryptedPassword);

                SigningInfo signingInfo = new SigningInfo(strRequestDatetime, strRequestSignature);

                SSOUserInfo ssoUserInfo = new SSOUserInfo(signingInfo, signingBody);

                String signingToken = SSOUtils.toToken(ssoUserInfo);

                // Follows the Facebook success path, except that the user type is "SSO" and
                // trackCleverTapLogin takes the identity from the email field.
                AuthManager.getInstance().loginWithEmail(signingToken).a(new Action1<Profile>() {
                    @Override
                    public void call(Profile profile) {
                        PreferenceStore.getInstance(getActivity()).put("AstroUserType", "SSO");
                        trackCleverTapLogin();
                        AuthManager.getInstance().onLoginSuccess();
                        AuthManager.getInstance().fetchUserLists(AuthManager.getInstance().session.get()).a(new Action1<Object>() {

                            @Override
                            public void call(Object o) {

                            }
                        },new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                progressView.hide();
                                EventBus.getDefault().d(new UserListUpdateEvent(true));
                                finishLogin();
                                UserListManager.update(AuthManager.getInstance().currentUser.get());
                            }
                        }, new Action0() {
                            @Override
                            public void call() {
                                EventBus.getDefault().d(new UserListUpdateEvent(true));
                                finishLogin();
                                UserListManager.update(AuthManager.getInstance().currentUser.get());
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    // Network errors show the network dialog. An SSOException is mapped through
                    // its message code, and any other error uses code "199" rather than the "F199"
                    // used by the Facebook path.
                    @Override
                    public void call(Throwable throwable) {
                        progressView.hide();

                        if(ErrorUtils.isNetworkError(new Exception(throwable))){
                            showNetworkError();
                        }else if (throwable instanceof SSOException) {
                            if (throwable != null) {
                                GtmEvent.builder().from(gtmEventInfo).userAction().eventAction("OK").eventLabel("Invalid Email Login").send();
                                String errorCode = throwable.getMessage();
                                SSOErrorType errorTypeMessage = SSOUtils.getErrorType(errorCode);
                                // For code 203 the entered email fills the <username> placeholder
                                String errorMessage = translate(errorTypeMessage.getTitleKey());
                                if (errorCode.equals("203")) {
                                    errorMessage = errorMessage.replace("<username>", email);
                                }
                                DialogUtils.showAlert(errorMessage,
                                        translate(errorTypeMessage.getMessageKey()), translate(R.string.txt_Ok));
                            }
                        } else {
                            SSOErrorType errorTypeMessage = SSOUtils.getErrorType("199");
                            DialogUtils.showAlert(translate(errorTypeMessage.getTitleKey()), translate(errorTypeMessage.getMessageKey()),
                                    translate(R.string.txt_Ok));
                        }


                    }
                });
            }
        }
    }


    private void validateEmailField(CustomEditText editText) {
        String emailText = editText.getText().toString();
        if (!emailText.trim().isEmpty()) {
            if (android.util.Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
                iconEmail.setImageResource(R.drawable.valid_icon);
                emailError.setVisibility(View.INVISIBLE);
                iconEmail.setVisibility(View.VISIBLE);
                emailValid = true;
            } else {
                iconEmail.setImageResource(R.drawable.error_icon);
                emailError.setVisibility(View.VISIBLE);
                iconEmail.setVisibility(View.VISIBLE);
                emailValid = false;
            }

        } else {
            emailError.setVisibility(View.INVISIBLE);
            iconEmail.setVisibility(View.INVISIBLE);
        }
        updateLoginButtonState();
    }

    /**
     * Lengths 1–7 show the error icon and text and set passwordValid false ("abc1234" has 7
     * characters). Length 8 or more hides the error and sets it true without changing the icon
     * ("abcd1234"). Empty text hides both and leaves the flag as it was.
     */
    private void validatePasswordField(CustomEditText editText) {
        String passwordText = editText.getText().toString();
        if (passwordText.length() > 0 && passwordText.length() < 8) {
            iconPassword.setImageResource(R.drawable.error_icon);
            passwordError.setVisibility(View.VISIBLE);
            iconPassword.setVisibility(View.VISIBLE);
            passwordValid = false;
        } else if (passwordText.length() >= 8) {
            passwordError.setVisibility(View.INVISIBLE);
            passwordValid = true;
        } else {
            iconPassword.setVisibility(View.INVISIBLE);
            passwordError.setVisibility(View.INVISIBLE);
        }

        updateLoginButtonState();
    }

    /**
     * The button depends only on both fields being non-blank, not on the validity flags. So it can
     * be enabled while input is invalid, and onLogin's flag checks then show the alert.
     */
    private void updateLoginButtonState() {
        boolean isEnabled = !(emailField.getText().toString().trim().isEmpty() ||
                passwordField.getText().toString().trim().isEmpty());
        if (isEnabled) {
            loginButton.setEnabled(true);
            loginButton.setBackground(getResources().getDrawable(R.drawable.error_action_button_bg));
        } else {
            loginButton.setEnabled(false);
            loginButton.setBackground(getResources().getDrawable(R.drawable.continue_email_bg));
        }
    }

    /**
     * Losing focus validates the field, and gaining focus records it as focusedField. The cast
     * holds because the listener is set only on CustomEditText fields.
     */
    View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            CustomEditText editText = (CustomEditText) v;
            if (!hasFocus) {
                validatePasswordField(editText);
            } else {
                focusedField = editText;
            }

        }
    };

    View.OnFocusChangeListener emailFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            CustomEditText editText = (CustomEditText) v;
            if (!hasFocus) {
                validateEmailField(editText);
            } else {
                focusedField = editText;
            }
        }
    };
    /**
     * On each change the action hides the icon and error, dims pwdLine to 0.5 and hides the eye
     * when the text is empty, and sets passwordValid to whether the length is at least 8. Unlike
     * validatePasswordField, this sets the flag to false for empty text.
     */
    private void observePasswordInput() {
        com.b.a.c.a_2.a(passwordField).b(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                iconPassword.setVisibility(View.INVISIBLE);
                passwordError.setVisibility(View.INVISIBLE);
                pwdLine.setAlpha(charSequence.length() == 0 ? 0.5f : 1.0f);
                iconEye.setVisibility(charSequence.length() == 0 ? View.INVISIBLE : View.VISIBLE);
                if (charSequence.length() >= 8) {
                    passwordValid = true;
                    updateLoginButtonState();
                } else {
                    passwordValid = false;
                    updateLoginButtonState();
                }
            }
        }).h();
    }

    /**
     * On each change the action hides only the icon and leaves the error text to
     * validateEmailField. emailValid comes from matching the raw text, so empty or partial input
     * sets it to false.
     */
    private void observeEmailInput() {
        com.b.a.c.a_2.a(emailField).b(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {

                iconEmail.setVisibility(View.INVISIBLE);
                emailLine.setAlpha(charSequence.length() == 0 ? 0.5f : 1.0f);
                if (android.util.Patterns.EMAIL_ADDRESS.matcher(charSequence).matches()) {
                    emailValid = true;
                    updateLoginButtonState();
                } else {
                    emailValid = false;
                    updateLoginButtonState();
                }

            }
        }).h();

    }

    /**
     * Shows the Facebook area again and revalidates focusedField by its id. Both validate methods
     * already refresh the button, so the last call matters only when the id is neither field.
     */
    @Override
    public void onKeyboardHidden() {
        loginWithFbArea.setVisibility(View.VISIBLE);
        if (focusedField.getId() == R.id.password) {
            validatePasswordField(focusedField);
        } else if (focusedField.getId() == R.id.email) {
            validateEmailField(focusedField);
        }
        updateLoginButtonState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on so Facebook login results reach the callback that
        // facebookLoginObservable registered on callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void hideProgress() {
        progressView.hide();
    }
}
