/*
 * Runs the onboarding dialog where a user logs in or registers, either by email and password or
 * through Facebook, with the input checked against an SSO service. Typing updates the shared
 * email, password and derived name fields and clears the two validity flags. Losing focus sends
 * SSO checks: type 2 for the email, type 1 for the username and type 4 for the password. A "01"
 * answer to types 2 and 4 sets those flags, and a "200" answer shows an inline error. The main
 * button chains these checks, calling itself again after each success; once both flags hold, it
 * either checks the email for registration (type 3) or logs in. The Facebook path registers a
 * callback on facebookCallbackManager, starts the SDK login, reads the profile through a Graph
 * request, logs in with the business token, and falls back to a username check and registration on
 * F200.
 */
package tv.accedo.astro.onboarding;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.tribe.mytribe.R;

import java.io.IOException;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import tv.accedo.astro.analytics.clevertap.CleverTapEvents;
import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.common.constants.AppConstants;
import tv.accedo.astro.common.error.type.SSOErrorType;
import tv.accedo.astro.common.error.type.SsoErrorCodes;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.sso.SSOUserInfo;
import tv.accedo.astro.common.model.sso.SigningBody;
import tv.accedo.astro.common.utils.ViewUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.ErrorHandler;
import tv.accedo.astro.common.utils.SecurePrefs;
import tv.accedo.astro.common.utils.StringUtils;
import tv.accedo.astro.common.view.CustomEditText;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.FullScreenProgressView;
import tv.accedo.astro.config.LanguageManager;
import tv.accedo.astro.home.FlagHolder;
import tv.accedo.astro.player.PlayerActivity;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.AppStateRepository;
import tv.accedo.astro.sso.SSOException;
import tv.accedo.astro.sso.ServerException;
import tv.accedo.astro.userlist.UserListHelper;

/**
 * Shown as a dialog that onResume stretches to the whole window. The email, password, name and
 * Facebook profile fields it writes, and the dateFormat and language used to sign every SSO
 * request, are inherited from BaseDialogFragment rather than declared here.
 */
public class AccountFragment extends BaseDialogFragment {
    private static String TAG = "AccountFragment";

    /**
     * Created in setupViews and fed by onActivityResult. createFacebookObservable registers the
     * login callback on it, so it must exist before a Facebook login starts and before any
     * activity result is forwarded.
     */
    private CallbackManager facebookCallbackManager;

    //Input fields
    @BindView(R.id.email)
    CustomEditText cetEmail;
    @BindView(R.id.password)
    CustomEditText cetPassword;
    @BindView(R.id.iconPassword)
    ImageView ivPassword;
    @BindView(R.id.iconEmail)
    ImageView ivEmail;
    /**
     * Shown only while the password field holds text; tapping it switches the password between
     * masked and plain.
     */
    @BindView(R.id.iconEye)
    ImageView ivEye;

    //Error text fields
    @BindView(R.id.email_error_text)
    CustomTextView ctvEmailError;
    @BindView(R.id.password_error_text)
    CustomTextView ctvPasswordError;

    //Title
    @BindView(R.id.title)
    CustomTextView ctvTitle;

    @BindView(R.id.login_or_signup_button)
    CustomTextView ctvLoginOrSignUp;
    @BindView(R.id.continue_with_facebook)
    CustomTextView ctvFacebook;
    @BindView(R.id.forgot_pwd)
    CustomTextView ctvForgotPassword;
    @BindView(R.id.next_btn)
    CustomTextView ctvNext;

    /**
     * Holds the "switch to login/register" prompt, whose clickable span calls toggleMode.
     */
    @BindView(R.id.toggle_text)
    CustomTextView ctvToggle;

    //Terms and Conditions
    @BindView(R.id.tnc_layout)
    RelativeLayout rlTermsAndConditions;
    @BindView(R.id.termsAndConditions)
    CustomTextView cetTermsAndConditions;

    @BindView(R.id.bg_img)
    SimpleDraweeView sdvBackground;
    /**
     * Shown while any SSO or login request is running, hidden by hideProgress; it is also the root
     * for the layout transition when the mode toggles.
     */
    @BindView(R.id.feedback_layout)
    FullScreenProgressView progressView;


    /**
     * Screen context that every event of this dialog starts from.
     */
    private GtmEvent.EventBuilder analyticsScreenEvent;

    //Input variables
    private boolean emailValid;
    /**
     * Both flags go back to false on every keystroke in their field and become true only on an SSO
     * "01" answer. onLoginOrSignUpButton submits only when both are true.
     */
    private boolean passwordValid;
    /**
     * Decides between registration and login for the button labels, the button action, and whether
     * the forgot-password link or the terms block is shown.
     */
    private boolean isRegisterMode;

    public AccountFragment() {
        // Required empty public constructor
    }

    /**
     * @param shouldRegister - Pass in true if you want to automatically toggle to "Register" mode
     * @return A new instance of fragment AccountFragment.
     */
    public static AccountFragment newInstance(String email, String password, boolean shouldRegister) {
        // The three values are read back in readArguments, where a missing mode defaults to login
        // and missing strings to empty.
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putBoolean(AppConstants.ARG_SHOULD_REGISTER, shouldRegister);
        args.putString(AppConstants.ARG_EMAIL, email);
        args.putString(AppConstants.ARG_PASSWORD, password);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keeps the keyboard hidden when the dialog opens and resizes the window when the keyboard
        // appears, so the fields stay reachable.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Order matters. The arguments must be read first because setupViews writes email and
        // password into the fields. ButterKnife must bind before setupViews touches any view.
        readArguments();
        injectDependencies();
        bindViews(view);
        setupViews(view);
    }

    @Override
    public void onDestroy() {
        // Clears the AuthRepository cache whenever this fragment is destroyed, whatever the
        // outcome of the login.
        AuthRepository.getInstance().clearCache();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done on every resume so the dialog window always fills the screen, in both width and
        // height.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Without arguments, the mode stays at login and email and password keep the values they
     * already hold.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            isRegisterMode = args.getBoolean(AppConstants.ARG_SHOULD_REGISTER, false);
            email = args.getString(AppConstants.ARG_EMAIL, "");
            password = args.getString(AppConstants.ARG_PASSWORD, "");
        }
    }

    private void injectDependencies() {
        BaseApplication.getInstance()
                .getAppComponent()
                .inject(this);
    }

    private void bindViews(View view) {
        ButterKnife.bind(this, view);
    }

    /**
     * updateViews runs before bindTextWatchers. Because RxTextView.textChanges emits the current
     * text on subscribe, the watchers then process the email and password that came in as
     * arguments, deriving name and setting the button state.
     */
    private void setupViews(View view) {
        setupAnalytics();
        loadBackground();
        setupTitle();
        setupHints();
        setupTermsLink();
        updateViews();

        bindTextWatchers();
        cetEmail.setOnFocusChangeListener(emailFocusListener);
        cetPassword.setOnFocusChangeListener(passwordFocusListener);

        // Created fresh for each view creation, before any Facebook login can be started from this
        // dialog.
        facebookCallbackManager = CallbackManager.Factory.create();
        // Clears the paused state that onSkip sets, so opening the dialog resumes the app state.
        AuthRepository.getInstance().setPaused(false);
    }

    private void setupAnalytics() {
        // Template for every later event: each user action is built with
        // from(analyticsScreenEvent), so it carries the same screen name and category.
        analyticsScreenEvent = GtmEvent.builder()
                .screenName("Create Account | First Time User | Login")
                .eventCategory("Create Account | First Time User | Login");

        // Sends the open-screen event once each time the view is set up.
        GtmEvent.builder()
                .openScreen("Create Account | First Time User | Login")
                .send();

    }
    private void loadBackground() {
        // Tablets load the larger background scaled to the screen width in pixels; phones use the
        // phone image without a width.
        if (ViewUtils.isTablet(getActivity())) {
            int screenWidth = ViewUtils.getDisplaySize(getActivity()).x;
            ViewUtils.loadImage(sdvBackground, "img_onboarding_tablet_4", screenWidth);
        } else {
            ViewUtils.loadImage(sdvBackground, "img_onboarding_phone_4");
        }
    }

    private void setupTitle() {
        ctvTitle.setFont("BebasNeue-Regular.otf");
        // The layout's own title stays unless the repository has a title to show.
        if (AuthRepository.getInstance().getEnjoyTitle() !=null) {
            ctvTitle.setText(AuthRepository.getInstance().getEnjoyTitle());
        }
    }

    private void setupHints() {
        cetEmail.setHint(resolveString(R.string.placeholderEmail));
        cetPassword.setHint(resolveString(R.string.placeholderPassword));

        cetEmail.applyLightFont();
        cetPassword.applyLightFont();
    }

    private void setupTermsLink() {
        // Underlines the terms link text so it reads as a link.
        cetTermsAndConditions.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void bindTextWatchers() {
        Action1 emailAction = new Action1() {
            @Override
            public void call(Object o) {
                onEmailChanged((CharSequence) o);
            }
            public void onEmailChanged(CharSequence charSequence) {
                // Clearing validity on every edit stops an earlier SSO "01" from covering text
                // that has since changed.
                emailValid = false;
                email = charSequence.toString();
                // The username is derived from the part before '@'. A 3-character prefix is kept
                // as the name. A prefix of 15 or more characters is replaced by a generated ID.
                // Text without '@' gives an empty name, which validatePassword later replaces.
                int pos = email.indexOf('@');
                if (pos > -1) {
                    name = email.substring(0, pos);
                    if (name.length() >= 15)
                        name = StringUtils.generateUniqueId();
                } else {
                    name = "";
                }
                updateLoginButton();
            }
        };

        Action1 passwordAction = new  Action1() {
            @Override
            public void call(Object o) {
                onPasswordChanged((CharSequence) o);
            }

            public void onPasswordChanged(CharSequence charSequence) {
                // Same reset as for the email: a changed password must be checked by SSO again
                // before it can be submitted.
                passwordValid = false;
                password = charSequence.toString();
                // The eye icon is made invisible rather than gone, so the field layout does not
                // shift when the last character is deleted.
                ivEye.setVisibility(cetPassword.getText().length() > 0 ? View.VISIBLE: View.INVISIBLE);
                updateLoginButton();
            }
        };


        // Each stream emits the field's current text on subscribe and then every change, including
        // the changes made by updateViews through setText.
        RxTextView.textChanges(cetEmail).doOnNext(emailAction).subscribe();
        RxTextView.textChanges(cetPassword).doOnNext(passwordAction).subscribe();
    }

    /**
     * Toggles between "Register" and "Log in"
     */
    private void toggleMode() {
        // Toggling clears all entered data. Each mode keeps its own labels, and the fields start
        // empty after a switch.
        isRegisterMode = !isRegisterMode;

        if (isRegisterMode) {
            GtmEvent.builder()
                    .from(analyticsScreenEvent)
                    .userAction()
                    .eventAction("Account Toggle Register")
                    .eventLabel("Account Toggle Register")
                    .send();
        } else {
            GtmEvent.builder()
                    .from(analyticsScreenEvent)
                    .userAction()
                    .eventAction("Account Toggle Login")
                    .eventLabel("Account Toggle Login")
                    .send();
        }


        // The cleared values reach the fields through updateViews, whose setText calls fire the
        // watchers again; those reset both validity flags and disable the button.
        name = "";
        password = "";
        email = "";

        updateViews();
    }

    private void updateViews() {
        // Writing the fields triggers the text watchers once they are bound, so the fields, the
        // shared strings and the button state stay in step.
        cetEmail.setText(email);
        cetPassword.setText(password);

        ctvLoginOrSignUp.setText(isRegisterMode
                ? resolveString(R.string.txtContinueWithEmail)
                : resolveString(R.string.btnLoginWithEmail));

        ctvFacebook.setText(isRegisterMode
                ? resolveString(R.string.txtContinueWithFb)
                : resolveString(R.string.btnLoginWithFacebook));

        // Inline errors and status icons are hidden on every refresh; they reappear only after a
        // new SSO answer or a local password-length check.
        ctvEmailError.setVisibility(View.INVISIBLE);
        ctvPasswordError.setVisibility(View.INVISIBLE);
        ivPassword.setVisibility(View.INVISIBLE);
        ivEmail.setVisibility(View.INVISIBLE);
        // Password reset makes sense only for an existing account, so the link is removed from the
        // layout in register mode.
        ctvForgotPassword.setVisibility(isRegisterMode ? View.GONE : View.VISIBLE);

        // In register mode the prompt offers login, and in login mode it offers registration. For
        // example, in register mode the text is txtLogin, a space and btnLoginNew, and only the
        // btnLoginNew part becomes clickable.
        ctvToggle.setText(isRegisterMode
                ? createToggleText(resolveString(R.string.txtLogin) + " " + resolveString(R.string.btnLoginNew),resolveString(R.string.btnLoginNew))
                : createToggleText(resolveString(R.string.txtRegister) + " " + resolveString(R.string.btnRegister),resolveString(R.string.btnRegister)));
        // The terms block shows only in register mode, because only registration needs the terms
        // accepted.
        rlTermsAndConditions.setVisibility(isRegisterMode?View.VISIBLE:View.GONE);
    }

    private void updateLoginButton() {
        // The button is enabled as soon as both fields are non-empty, before any SSO check. The
        // validity flags are checked only when it is tapped.
        boolean state =  cetEmail.getText().length() > 0 && cetPassword.getText().length() > 0;
        ctvLoginOrSignUp.setEnabled(state);
        ctvLoginOrSignUp.setBackground(state? getResources().getDrawable(R.drawable.error_action_button_bg) : getResources().getDrawable(R.drawable.continue_email_bg));
    }

    private SpannableString createToggleText(String string, String titleRegisterLogin) {
        // LinkMovementMethod is what passes taps on the text to the ClickableSpan; without it the
        // toggle word would not respond.
        ctvToggle.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString spannableString = new SpannableString(string);

        ClickableSpan span = new ClickableSpan() {
            public void onClick(View widget) {
                // Animates the visibility and text changes that toggleMode makes inside the
                // progress view's hierarchy.
                TransitionManager.beginDelayedTransition(progressView);
                toggleMode();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in white instead of the theme's link colour, keeping the default
                // underline from the parent call.
                ds.setColor(Color.WHITE);
            }
        };
        // The span covers the first occurrence of the label. For example, if the prompt part is 16
        // characters, the label starts at index 17, after the space. If the label is not found,
        // the text is returned without any clickable part.
        int index = string.contains(titleRegisterLogin) ? string.indexOf(titleRegisterLogin) : -1;

        if (index != -1) {
            spannableString.setSpan(span, index, index + titleRegisterLogin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * Request type 2 checks the email with SSO. With isActivated false it only updates the inline
     * state after focus loss. With it true, a success calls onLoginOrSignUpButton again to move on
     * to the next step.
     */
    private void validateEmail(boolean isActivated) {
        String json = SsoOnboardingManager.getInstance().buildSignedJson(dateFormat, language, email);
        SsoOnboardingManager.getInstance()
                .fetchSsoUser(json, 2)
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        // Errors whose message mentions "Network" show the network dialog; all
                        // others are mapped to an SSO error for a message dialog.
                        if (e.getMessage().contains("Network")) {
                            showNetworkError();
                        } else {
                            SSOErrorType error = AuthUtils.toSsoErrorType(e.getMessage());

                            // A ServerException's message holds the HTTP status. For example,
                            // "503" is above 500 and maps to the generic "997" entry, while "500"
                            // is mapped from its own text.
                            if ((e instanceof ServerException) && (Integer.parseInt(e.getMessage()) > 500)) {
                                error = AuthUtils.toSsoErrorType("997");
                            }
                            DialogHelper.showMessageDialog(resolveString(error.getErrorTitleResId()),
                                    resolveString(error.getErrorDescResId()),
                                    resolveString(R.string.txt_Ok));
                        }
                    }

                    @Override
                    public void onNext(Object sso) {
                        handleUserInfo((SSOUserInfo) sso);
                    }

                    public void handleUserInfo(SSOUserInfo response) {
                        if (response == null) return;
                        // "01" means the email is accepted. The valid icon is shown and emailValid
                        // is set, which the button handler needs before it goes on.
                        if (response.getSigningBody().getResultcode().equals("01")) {

                            ivEmail.setImageResource(R.drawable.valid_icon);
                            ctvEmailError.setVisibility(View.INVISIBLE);
                            ivEmail.setVisibility(View.VISIBLE);

                            emailValid = true;

                            // In a button-driven check, calling onLoginOrSignUpButton again now
                            // finds emailValid true and moves on to the password or to submission.
                            if (isActivated) {
                                hideProgress();
                                onLoginOrSignUpButton();
                            }
                        } else if (response != null &&
                                response.getSigningBody().getResultcode().equals("200")) {
                            // Only result code "200" reaches this branch, so the error shown is
                            // always the "E200" entry, both inline and in the dialog.
                            SSOErrorType error = AuthUtils.toSsoErrorType(response.getSigningBody().getResultcode());
                            if (response.getSigningBody().getResultcode().equals("200"))
                                error = AuthUtils.toSsoErrorType("E200");

                            ctvEmailError.setText(resolveString(error.getInlineResId()));
                            ivEmail.setImageResource(R.drawable.error_icon);
                            ctvEmailError.setVisibility(View.VISIBLE);
                            ivEmail.setVisibility(View.VISIBLE);

                            if (isActivated) {
                                hideProgress();
                                DialogHelper.showMessageDialog(resolveString(error.getErrorTitleResId()),
                                        resolveString(error.getErrorDescResId()),
                                        resolveString(R.string.txt_Ok));
                            }
                        }
                    }
                });
    }

    /**
     * Checks with SSO whether the email can be registered and submits the account if so
     */
    private void checkEmailForRegistration() {
        // Request type 3 asks SSO whether the email may be registered. "01" submits the account,
        // "201" offers to switch to login, and any other code shows the error mapped from that
        // code.
        String json = SsoOnboardingManager.getInstance().buildSignedJson(dateFormat, language, email);

        SsoOnboardingManager.getInstance()
                .fetchSsoUser(json, 3)
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        if (e.getMessage().contains("Network")) {
                            showNetworkError();
                        } else {
                            // As in validateEmail, a server status above 500 shows the generic
                            // "997" error; any other failure is mapped from its message.
                            if ((e instanceof ServerException) && (Integer.parseInt(e.getMessage()) > 500)) {
                                SSOErrorType error = AuthUtils.toSsoErrorType("997");
                                DialogHelper.showMessageDialog(resolveString(error.getErrorTitleResId()),
                                        resolveString(error.getErrorDescResId()),
                                        resolveString(R.string.txt_Ok));
                            } else {
                                SSOErrorType error = AuthUtils.toSsoErrorType(e.getMessage());
                                DialogHelper.showMessageDialog(resolveString(error.getErrorTitleResId()),
                                        resolveString(error.getErrorDescResId()),
                                        resolveString(R.string.txt_Ok));
                            }
                        }
                    }

                    @Override
                    public void onNext(Object sso) {
                        handleUserInfo((SSOUserInfo) sso);
                    }

                    public void handleUserInfo(SSOUserInfo response) {
                        if (response != null && response.getSigningBody().getResultcode().equals("01")) {
                            // The progress view stays up here, since submission continues straight
                            // into registration.
                            submitAccount(false);

                        } else if (response != null &&
                                response.getSigningBody().getResultcode().equals("201")) {

                            hideProgress();
                            // "201" means the email already has an account. The matching entry is
                            // taken directly from the error-code map.
                            SSOErrorType errorOne = SsoErrorCodes.errorsByCode.get("E201");

                            DialogHelper.showConfirmDialogDefault(resolveString(errorOne.getErrorTitleResId()),
                                    resolveString(errorOne.getErrorDescResId()),
                                    resolveString(R.string.errEmailAlreadyUsedActionLogin),
                                    resolveString(R.string.errEmailAlreadyUsedActionCancel),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Switching to login also clears both fields, so the
                                            // user must enter the email again to log in.
                                            toggleMode();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                        } else if (response != null) {
                            hideProgress();
                            SSOErrorType error = AuthUtils.toSsoErrorType(response.getSigningBody().getResultcode());

                            DialogHelper.showMessageDialog(resolveString(error.getErrorTitleResId()),
                                    resolveString(error.getErrorDescResId()),
                                    resolveString(R.string.txt_Ok));
                        }
                    }
                });
    }

    /**
     * Checks the username with SSO, generating a new one while the current one is taken
     */
    private void checkUsername() {
        // Request type 1 checks the derived username. "01" keeps it. "200" replaces it with a
        // generated ID and checks again, until some other answer arrives. An error keeps it.
        String json = SsoOnboardingManager.getInstance().buildSignedJson2(dateFormat, language, this.name);

        // Request type 1 answers about the username held in name. This call is started on email
        // focus loss, in parallel with the type 2 email check.
        SsoOnboardingManager.getInstance().fetchSsoUser(json, 1).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "username check failed: " + e);
            }

            @Override
            public void onNext(Object ssoUserInfo) {
                handleUserInfo((SSOUserInfo) ssoUserInfo);
            }

            public void handleUserInfo(SSOUserInfo response) {
                if (response.getSigningBody().getResultcode().equals("01")) {
                    Log.d(TAG, AccountFragment.this.name);

                } else if (response != null &&
                        response.getSigningBody().getResultcode().equals("200")) {
                    // The regenerated name stays in the shared field, so the later password check
                    // and registration use the last name that SSO accepted.
                    name = StringUtils.generateUniqueId();
                    checkUsername();
                }
            }
        });
    }

    /**
     * Validates a password (using SSO API)
     * @param isActivated - pass in true if this changed with initiated by a button tap, otherwise for real-time validation
     */
    private void validatePassword(boolean isActivated) {
        // An email without '@' leaves name empty. A generated ID is used instead, because request
        // type 4 sends the password together with a username.
        if (name.isEmpty()) {
            name = StringUtils.generateUniqueId();
        }
        // Request type 4 sends password and username together, so the password is checked in the
        // context of that username.
        String json = SsoOnboardingManager.getInstance().buildSignedJson(dateFormat, language, password, name);

        SsoOnboardingManager.getInstance()
                .fetchSsoUser(json, 4)
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        // A ServerException with a code of 500 or below shows the error mapped
                        // from its message.
                        if (e instanceof ServerException) {
                            if (Integer.parseInt(e.getMessage()) > 500) {
                                SSOErrorType error = AuthUtils.toSsoErrorType("997");
                                DialogHelper.showMessageDialog(resolveString(error.getErrorTitleResId()),
                                        resolveString(error.getErrorDescResId()),
                                        resolveString(R.string.txt_Ok));
                            } else {
                                SSOErrorType error = AuthUtils.toSsoErrorType(e.getMessage());
                                DialogHelper.showMessageDialog(resolveString(error.getErrorTitleResId()),
                                        resolveString(error.getErrorDescResId()),
                                        resolveString(R.string.txt_Ok));
                            }
                        } else if (e instanceof IOException) {
                            // Network failures are detected here by exception type rather than by
                            // the message text checked in the email paths.
                            showNetworkError();
                        } else {
                            SSOErrorType error = AuthUtils.toSsoErrorType(e.getMessage());
                            DialogHelper.showMessageDialog(resolveString(error.getErrorTitleResId()),
                                    resolveString(error.getErrorDescResId()),
                                    resolveString(R.string.txt_Ok));
                        }
                    }

                    @Override
                    public void onNext(Object userInfo) {
                        handleUserInfo((SSOUserInfo)userInfo);
                    }

                    public void handleUserInfo(SSOUserInfo response) {
                        // "01" accepts the password. Its valid icon replaces any earlier inline
                        // error, and passwordValid lets the button handler go on.
                        if (response.getSigningBody().getResultcode().equals("01")) {

                            passwordValid = true;
                            ivPassword.setVisibility(View.VISIBLE);
                            ivPassword.setImageResource(R.drawable.valid_icon);
                            ctvPasswordError.setVisibility(View.INVISIBLE);
                            ctvPasswordError.setText("");

                            if (isActivated) {
                                hideProgress();
                                onLoginOrSignUpButton();
                            }
                        } else if (response.getSigningBody().getResultcode().equals("200")) {

                            // For "200", only the first entry of the result error array is shown,
                            // and its error code selects the inline and dialog texts.
                            SigningBody.ResultErrorArray err = response.getSigningBody().getResulterrorarray().get(0);
                            SSOErrorType error = SsoErrorCodes.errorsByCode.get(err.getErrorcode());

                            ctvPasswordError.setText(resolveString(error.getInlineResId()));
                            ctvPasswordError.setVisibility(View.VISIBLE);
                            ivPassword.setImageResource(R.drawable.error_icon);
                            ivPassword.setVisibility(View.VISIBLE);

                            if (isActivated) {
                                hideProgress();
                                DialogHelper.showMessageDialog(resolveString(error.getErrorTitleResId()),
                                        resolveString(error.getErrorDescResId()),
                                        resolveString(R.string.txt_Ok));
                            }
                        }
                    }
                });

    }

    /**
     * Checks the Facebook user's username with SSO and registers once it is free
     * @param isActivated - Pass in true if initiated by a button tap, otherwise for real-time validation
     */
    private void checkFacebookUser(boolean isActivated) {
        // Reached from loginWithFacebook when SSO answers "F200". name holds the Facebook first
        // and last names joined, or a generated ID after a "200" answer.
        String json = SsoOnboardingManager.getInstance().buildSignedJson2(dateFormat, language, this.name);

        SsoOnboardingManager.getInstance().fetchSsoUser(json, 1).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Any failure of this request, whatever its type, is reported as a network error.
                hideProgress();
                showNetworkError();
            }

            @Override
            public void onNext(Object ssoUserInfo) {
                handleUserInfo((SSOUserInfo) ssoUserInfo);
            }

            public void handleUserInfo(SSOUserInfo response) {
                Log.d(TAG, AccountFragment.this.name);
                if (response.getSigningBody().getResultcode().equals("01")) {
                    GtmEvent.builder()
                            .from(analyticsScreenEvent)
                            .userAction()
                            .eventAction("Continue with Facebook")
                            .eventLabel("Continue with Facebook")
                            .send();
                    // "01" means the username is free; registration starts with the Facebook flag
                    // passed as true.
                    register(true, isActivated);
                } else if (response != null &&
                        response.getSigningBody().getResultcode().equals("200")) {
                    // A taken username is replaced by a generated ID and checked again. Each retry
                    // subscribes a new request, and only "01" ends in registration.
                    name = StringUtils.generateUniqueId();
                    checkFacebookUser(isActivated);
                }
            }
        });
    }

    @OnClick(R.id.iconEye)
    public void onEyeButton() {
        // Switches between masked and plain text based on the current transformation. The cursor
        // is put back at the end of the text, and the eye icon shows the new state.
        if (cetPassword.getTransformationMethod() instanceof PasswordTransformationMethod) {
            cetPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            cetPassword.setSelection(cetPassword.getText().length());
            ivEye.setImageResource(R.drawable.password_seen);
        } else {
            cetPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            cetPassword.setSelection(cetPassword.getText().length());
            ivEye.setImageResource(R.drawable.password_unseen);
        }
    }

    /**
     * When the email field loses focus, two requests start: the email check and the username check
     * for the name derived from it.
     */
    private final View.OnFocusChangeListener emailFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                validateEmailInput(false);
                onEmailUnfocused();
            }
        }
    };

    /**
     * Losing focus runs only the local length rule and, if the password is long enough, the SSO
     * check; no dialog is shown.
     */
    private final View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                validatePasswordInput(false);
            }
        }
    };

    /**
     * Whitespace-only input, such as three spaces, counts as empty and is not sent. A
     * button-driven check then just hides the progress view it had shown.
     */
    private void validateEmailInput(boolean isActivated) {
        if (!email.trim().isEmpty()) {
            validateEmail(isActivated);
        } else if (isActivated) {
            hideProgress();
        }
    }

    private void validatePasswordInput(boolean isActivated) {
        // Local rule before SSO: 1 to 7 characters is rejected inline, 8 or more goes to request
        // type 4, and an empty password does nothing. For example, a 6-character password gets the
        // inline error, plus the ER009 dialog when the check comes from the button.
        if (password.length() > 0 && password.length() < 8) {
            ivPassword.setImageResource(R.drawable.error_icon);
            ctvPasswordError.setVisibility(View.VISIBLE);
            ctvPasswordError.setText(resolveString(R.string.errInvalidPasswordInline));
            ivPassword.setVisibility(View.VISIBLE);

            if (isActivated) {
                hideProgress();
                DialogHelper.showMessageDialog(resolveString(SSOErrorType.ER009.getErrorTitleResId()),
                        resolveString(SSOErrorType.ER009.getErrorDescResId()),
                        resolveString(R.string.txt_Ok));
            }
        } else if (password.length() >= 8) {
            validatePassword(isActivated);
        }
    }

    private void onEmailUnfocused() {
        checkUsername();
    }

    @OnClick(R.id.continue_with_facebook)
    void continueWithFacebook() {
        // Without a network, the network dialog is shown and no Facebook login or progress view is
        // started.
        if (!AuthRepository.getInstance().isNetworkAvailable()) {
            showNetworkError();
            return;
        }

        progressView.show();
        if (isRegisterMode) {
            GtmEvent.builder()
                    .from(analyticsScreenEvent)
                    .userAction()
                    .eventAction("Continue with Facebook")
                    .eventLabel("Continue with Facebook")
                    .send();
        } else {
            GtmEvent.builder()
                    .from(analyticsScreenEvent)
                    .userAction()
                    .eventAction("Login with Facebook")
                    .eventLabel("Login with Facebook")
                    .send();
        }
        // Logging out any previous session first makes the SDK login run again, so a fresh token
        // and profile are fetched.
        LoginManager.getInstance().logOut();

        // The subscriber is attached before logInWithReadPermissions starts. The subject only
        // passes on events that arrive after subscription, so the order ensures none are lost.
        Observable<GraphResponse> observable = createFacebookObservable();
        observable.subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onResponse((GraphResponse) o);
            }
            public void onResponse(GraphResponse response) {
                try {
                    JSONObject json = response.getJSONObject();
                    // optString returns an empty string for a missing key, so an account without
                    // an email gets a generated timestamp email instead.
                    email = json.optString("email");
                    if(email == null || email.isEmpty())
                        email = StringUtils.generateTimestampEmail();
                    firstName = json.optString("first_name");
                    lastName = json.optString("last_name");
                    businessToken = json.optString("token_for_business");
                    reference = json.optString("id");
                    // The first and last names are joined without a space and trimmed. For
                    // example, "A" and "B" give "AB", which is used if SSO later asks for a
                    // username.
                    name = (firstName + lastName).trim();
                    loginWithFacebook();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgress();
                    SSOErrorType err = AuthUtils.toSsoErrorType("F199");
                    DialogHelper.showMessageDialogForActivity(getActivity(), resolveString(err.getErrorTitleResId()),
                            resolveString(err.getErrorDescResId()), resolveString(R.string.txt_Ok));
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                onError((Throwable) o);
            }
            public void onError(Throwable error) {
                hideProgress();
                // An authorization error restarts the whole Facebook flow if the SDK still holds a
                // token, which includes logging out first. Without a token, it ends with no
                // message.
                if (error instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        continueWithFacebook();
                    }
                } else if( error instanceof IOException){
                    showNetworkError();
                } else if (error instanceof FacebookOperationCanceledException ) {
                    error.printStackTrace();

                } else {
                    SSOErrorType err = AuthUtils.toSsoErrorType("F199");
                    DialogHelper.showMessageDialogForActivity(getActivity(), resolveString(err.getErrorTitleResId()),
                            resolveString(err.getErrorDescResId()), resolveString(R.string.txt_Ok));
                }

            }
        });

        // Starts the SDK login with only the email permission. Its result comes back through
        // onActivityResult, then facebookCallbackManager, then the callback in
        // createFacebookObservable.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    @OnClick(R.id.login_or_signup_button)
    void onLoginOrSignUpButton() {
        if (!AuthRepository.getInstance().isNetworkAvailable()) {
            showNetworkError();
            return;
        }
        progressView.show();
        if (emailValid && passwordValid) {
            if (isRegisterMode) {
                GtmEvent.builder()
                        .from(analyticsScreenEvent)
                        .userAction()
                        .eventAction("Continue with Email")
                        .eventLabel("Continue with Email")
                        .send();
                checkEmailForRegistration();
            } else {
                GtmEvent.builder()
                        .from(analyticsScreenEvent)
                        .userAction()
                        .eventAction("Login with Email")
                        .eventLabel("Login with Email")
                        .send();
                loginWithEmail();
            }
        } else {
            //This will force a validation of all fields and guarantee the user submits valid values
            if (!emailValid) {
                // Returning after each check lets only one request run per pass; the next step
                // starts only from that request's success handler.
                validateEmailInput(true);
                return;
            }
            if (!passwordValid) {
                validatePasswordInput(true);
                return;
            }
        }
    }

    @OnClick(R.id.forgot_pwd)
    public void onForgotPwd(){

        GtmEvent.builder()
                .from(analyticsScreenEvent)
                .userAction()
                .eventAction("Forgot Password")
                .eventLabel("Forgot Password")
                .send();

        // Shows the password-reset dialog on top of this one, without a tag.
        ForgotPasswordFragment.newInstance()
                .show(getFragmentManager(), null);

    }

    /**
     * Marks the app state as paused so it does not go on as if logged in. If the state is ready,
     * it refreshes the token, clears the option menu, and closes the player and the host activity.
     * Otherwise the host must be an AccountActivity, since it is cast to finish onboarding.
     */
    @OnClick(R.id.btnSkip)
    public void onSkip() {

        GtmEvent.builder()
                .from(analyticsScreenEvent)
                .userAction()
                .eventAction("Skip")
                .eventLabel("Skip")
                .send();

        AppStateRepository appState = AuthRepository.getInstance();
        appState.setPaused(true);
        if (appState.isReady()) {
            appState.refreshToken();
            appState.clearOptionMenu();
            if(PlayerActivity.instance != null)
                PlayerActivity.instance.finish();
            getActivity().finish();
        } else {
            ((AccountActivity) getActivity()).finishOnboarding();
        }
    }

    @OnClick(R.id.termsAndConditions)
    public void termsAndConditionsClick() {

        GtmEvent.builder()
                .from(analyticsScreenEvent)
                .userAction()
                .eventAction("Terms & Conditions")
                .eventLabel("Terms & Conditions")
                .send();

        // Shows the terms dialog on top of this one, without a tag.
        TermsAndConditionsFragment
                .newInstance()
                .show(getFragmentManager(), null);
    }

    /**
     * @param isActivated - If true, perform additional tasks represented by a tap
     */
    private void submitAccount(boolean isActivated) {
        // Email registration calls register with the activation flag first and false second,
        // whereas checkFacebookUser passes true first.
        register(isActivated, false);
    }

    //Facebook
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The Facebook SDK returns its login result through the host's activity result. Forwarding
        // it to facebookCallbackManager is what triggers the callback in createFacebookObservable.
        super.onActivityResult(requestCode, resultCode, data);
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void hideProgress() {
        // progressView is null until ButterKnife binds it, so calls made before binding are
        // ignored.
        if(progressView != null)
            progressView.hide();
    }

    //API calls

    private void loginWithEmail() {
        progressView.show();
        // The entered email and password are signed into one payload and exchanged for a profile
        // by the repository.
        String postData = SsoOnboardingManager.getInstance().buildSignedJson2(dateFormat, language, this.email, this.password);
        AuthRepository.getInstance().loginWithSsoTicket(postData)
                .subscribe(new Action1<Profile>() {

                    @Override
                    public void call(Profile profile) {
                        onProfileLoaded(profile);
                    }
                    public void onProfileLoaded(Profile profile) {
                        GtmEvent.builder()
                                .from(analyticsScreenEvent)
                                .userAction()
                                .eventAction("OK")
                                .eventLabel("Email Login Successful")
                                .send();

                        // Records that this session came from SSO email login; the Facebook path
                        // stores "Facebook" under the same key.
                        SecurePrefs.getInstance(getActivity()).putString("AstroUserType", "SSO");
                        CleverTapEvents.pushUserProfile(email.toLowerCase(), new LanguageManager(getContext()).getLanguageOption().getTitleKey());
                        CleverTapEvents.trackSignInComplete();
                        AuthRepository.getInstance().registerDevice();
                        // Success and failure of the bookmark sync close the dialog in the same
                        // way, so a failed sync does not block a login that already succeeded.
                        // Emitted items are ignored.
                        AuthRepository.getInstance().syncBookmarkList().subscribe((res) -> {
                            }, (error) -> {
                                hideProgress();
                                EventBus.getDefault().post(new FlagHolder(true));
                                navigateBack();
                                UserListHelper.refreshAll(AuthRepository.getInstance().userListApi.get());
                            },() -> {
                                hideProgress();
                                EventBus.getDefault().post(new FlagHolder(true));
                                navigateBack();
                                UserListHelper.refreshAll(AuthRepository.getInstance().userListApi.get());
                            }
                        );
                    }
                }, error -> {
                    hideProgress();
                    CleverTapEvents.trackSignInIncomplete();
                    // The Throwable is wrapped in an Exception only to fit the network check's
                    // parameter.
                    if (ErrorHandler.isNetworkException(new Exception(error))) {
                        showNetworkError();
                    } else if (error instanceof SSOException) {
                        GtmEvent.builder()
                                .from(analyticsScreenEvent)
                                .userAction()
                                .eventAction("OK")
                                .eventLabel("Invalid Email Login")
                                .send();

                        // For SSOException the message holds the SSO code. For code "203" the
                        // title has a "<username>" placeholder, which is replaced with the entered
                        // email.
                        String errorCode = error.getMessage();
                        SSOErrorType sso = AuthUtils.toSsoErrorType(errorCode);
                        String title = resolveString(sso.getErrorTitleResId());

                        if (errorCode.equals("203")) {
                            title = title.replace("<username>", email);
                        }

                        DialogHelper.showMessageDialog(title, resolveString(sso.getErrorDescResId()), resolveString(R.string.txt_Ok));
                    } else {
                        // Errors that are neither network nor SSO show the generic "199" message.
                        SSOErrorType sso = AuthUtils.toSsoErrorType("199");
                        DialogHelper.showMessageDialog(resolveString(sso.getErrorTitleResId()), resolveString(sso.getErrorDescResId()), resolveString(R.string.txt_Ok));
                    }
                });
    }

    private void loginWithFacebook() {
        progressView.show();

        // Only the Facebook business token is signed here; the email and names read from the
        // profile are not sent in this request.
        String postData = SsoOnboardingManager.getInstance().buildEngSignedJson(dateFormat, businessToken);

        AuthRepository.getInstance().loginWithFacebookId(postData)
                .subscribe(new Action1<Profile>() {
                    @Override
                    public void call(Profile profile) {
                        onProfileLoaded(profile);
                    }
                    public void onProfileLoaded(Profile profile) {
                        SecurePrefs.getInstance(getActivity()).putString("AstroUserType", "Facebook");
                        CleverTapEvents.pushUserProfile(email.toLowerCase(), new LanguageManager(getContext()).getLanguageOption().getTitleKey());
                        CleverTapEvents.trackSignInComplete();
                        GtmEvent.builder()
                                .from(analyticsScreenEvent)
                                .userAction()
                                .eventAction("OK")
                                .eventLabel("Facebook Login Successful")
                                .send();
                        AuthRepository.getInstance().registerDevice();
                        // As in loginWithEmail, the dialog closes after the bookmark sync ends,
                        // whether it succeeds or fails.
                        AuthRepository.getInstance().syncBookmarkList().subscribe((res)->{},
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    onError(throwable);
                                }
                                public void onError(Throwable error) {
                                    hideProgress();
                                    EventBus.getDefault().post(new FlagHolder(true));
                                    navigateBack();
                                    UserListHelper.refreshAll(AuthRepository.getInstance().userListApi.get());
                                }
                            }, new Action0() {
                                @Override
                                public void call() {
                                    hideProgress();
                                    EventBus.getDefault().post(new FlagHolder(true));
                                    navigateBack();
                                    UserListHelper.refreshAll(AuthRepository.getInstance().userListApi.get());
                                }
                            }
                        );
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }
                    public void onError(Throwable t) {
                        hideProgress();
                        t.printStackTrace();
                        if (ErrorHandler.isNetworkException(new Exception(t))) {
                            showNetworkError();
                            CleverTapEvents.trackSignInIncomplete();
                        } else if (t instanceof SSOException) {
                            SSOErrorType error = AuthUtils.lookupSsoError(t.getMessage(), true);
                            // "F200" is not shown as an error. The progress view comes back, the
                            // flow is marked as Facebook, and the username check runs and then
                            // registers.
                            if ("F200".equals(t.getMessage())) {
                                progressView.show();
                                isFacebook = true;
                                checkFacebookUser(true);
                            } else {
                                CleverTapEvents.trackSignInIncomplete();
                                GtmEvent.builder()
                                        .from(analyticsScreenEvent)
                                        .userAction()
                                        .eventAction("OK")
                                        .eventLabel("Invalid Facebook Login")
                                        .send();
                                DialogHelper.showMessageDialog(resolveString(error.getErrorTitleResId()),
                                        resolveString(error.getErrorDescResId()),
                                        resolveString(R.string.txt_Ok));
                            }
                        } else {
                            CleverTapEvents.trackSignInIncomplete();
                            GtmEvent.builder()
                                    .from(analyticsScreenEvent)
                                    .userAction()
                                    .eventAction("OK")
                                    .eventLabel("Invalid Facebook Login")
                                    .send();
                            SSOErrorType error = AuthUtils.toSsoErrorType("F199");
                            DialogHelper.showMessageDialog(resolveString(error.getErrorTitleResId()),
                                    resolveString(error.getErrorDescResId()),
                                    resolveString(R.string.txt_Ok));
                        }
                    }
                });
    }

    private Observable<GraphResponse> createFacebookObservable() {
        // A PublishSubject turns the SDK callback into an Observable. It sends one Graph response
        // on success or an error on cancel or failure, and never completes.
        final PublishSubject<GraphResponse> publishSubject = PublishSubject.create();

        LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Bundle params = new Bundle();
                // The requested fields match the keys read in continueWithFacebook; the "id" read
                // there is returned by the Graph API without being requested.
                params.putString("fields", "token_for_business, first_name, last_name, email");
                GraphRequest request = new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me",
                        params,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                // The response is passed on even if it carries an error; the
                                // subscriber's catch turns unreadable content into the "F199"
                                // dialog.
                                publishSubject.onNext(response);
                            }
                        }
                );
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancellation becomes FacebookOperationCanceledException, which the subscriber
                // treats as silent rather than showing an error dialog.
                publishSubject.onError(new FacebookOperationCanceledException());
            }

            @Override
            public void onError(FacebookException e) {
                publishSubject.onError(e);
            }
        });

        return publishSubject;
    }
}
