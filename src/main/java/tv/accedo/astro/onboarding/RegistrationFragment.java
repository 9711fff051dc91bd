/*
 * Drives a sign-up form with name, email and password fields, shown in a dialog. Each field is
 * checked against a remote SSO service when it loses focus, and again when the user presses
 * continue. Text callbacks reset the per-field verification flags and icons whenever a field
 * changes. The check requests set nameVerified, emailVerified and passwordVerified.
 * continueWithEmail walks a fixed order of checks, partly chained through request callbacks, until
 * checkEmailRegistered succeeds and proceed starts registration. A Facebook path instead fills the
 * name and email from a profile request. awaitingUserAction records that continue was pressed, so
 * results then raise alert dialogs rather than only inline errors.
 */
package tv.accedo.astro.onboarding;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.j;
import com.google.gson.Gson;
import com.tribe.mytribe.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import rx.g_2;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.auth.AuthManager;
import tv.accedo.astro.clevertap.CleverTapTracker;
import tv.accedo.astro.common.error.type.SSOErrorType;
import tv.accedo.astro.common.error.type.SSOErrorTypes;
import tv.accedo.astro.common.model.sso.SSOUserInfo;
import tv.accedo.astro.common.model.sso.SigningBody;
import tv.accedo.astro.common.model.sso.SigningInfo;
import tv.accedo.astro.common.utils.DialogUtils;
import tv.accedo.astro.common.utils.SsoHelper;
import tv.accedo.astro.common.view.CustomEditText;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.FullScreenProgressView;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.sso.SSOException;
import tv.accedo.astro.sso.ServerException;

/**
 * Values such as fullName, emailAddress, passwordValue, facebookSignedIn, progressView,
 * signingKey, dateFormat, isTablet and parentFragment are not declared here and are inherited.
 */
public class RegistrationFragment extends BaseFragment {

    @Bind(R.id.email)
    CustomEditText email;
    @Bind(R.id.password)
    CustomEditText password;
    @Bind(R.id.userName)
    CustomEditText name;
    @Bind(R.id.continue_with_email)
    CustomTextView continueWithEmail;
    @Bind(R.id.email_error_text)
    CustomTextView emailError;
    @Bind(R.id.name_error_text)
    CustomTextView nameError;
    @Bind(R.id.password_error_text)
    CustomTextView passwordError;
    @Bind(R.id.termsAndConditions)
    CustomTextView termsAndCond;
    @Bind(R.id.text_or)
    CustomTextView textOr;
    @Bind(R.id.header_textView)
    CustomTextView headerTextView;
    @Bind(R.id.iconPassword)
    ImageView iconPassword;
    @Bind(R.id.iconEmail)
    ImageView iconEmail;
    @Bind(R.id.iconName)
    ImageView iconName;
    @Bind(R.id.iconEye)
    ImageView iconEye;
    @Bind(R.id.topArea)
    RelativeLayout loginWithFbArea;
    @Bind(R.id.mainScroll)
    ScrollView mainScroll;
    @Bind(R.id.name_line)
    View nameLine;
    @Bind(R.id.email_line)
    View emailLine;
    @Bind(R.id.password_line)
    View passwordLine;
    Context context;
    /**
     * Set when checkEmail gets result code "200" and cleared on any email edit. continueWithEmail
     * reads it to show the E200 alert without sending another request.
     */
    private boolean accountTaken;
    /**
     * True only while showHidePassword runs, so a password text callback arriving during the
     * toggle leaves the password icon and error text in place.
     */
    private boolean passwordToggling;
    private com.facebook.c_2 callbackManager;
    /**
     * The last field to gain focus, read by onKeyboardClosed.
     */
    private CustomEditText focusedField;
    /**
     * Set by continueWithEmail and cleared whenever any field gains focus. While it is true,
     * request results show alert dialogs, and resumePendingSubmit continues the submit chain.
     */
    private boolean awaitingUserAction;
    /**
     * Set only by a "01" result from checkEmailRegistered. It is separate from emailVerified,
     * which checkEmail sets.
     */
    private boolean emailValidated;
    private boolean emailVerified;
    private boolean passwordVerified;
    private boolean nameVerified;
    /**
     * True when a name of eight or more characters parses entirely as a long, for example
     * "12345678".
     */
    private boolean usernameNumeric;
    /**
     * Set when checkPassword reports error code PWD_05. While it is set, any name edit also clears
     * the password icon and error.
     */
    private boolean passwordBlocked;

    /**
     * onViewCreated calls isEmpty on the "Name" argument, so prefilledFullName must not be null.
     * Pass "" to get an empty form.
     */
    public static RegistrationFragment newInstance(String prefilledFullName, String prefilledPassword) {
        RegistrationFragment fragment = new RegistrationFragment();
        Bundle args = new Bundle();
        args.putString("Name", prefilledFullName);
        args.putString("Password", prefilledPassword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration, container, false);
        // Must run before any bound field is touched, because every later use of those fields
        // depends on this call.
        ButterKnife.bind(this, view);
        progressView = (FullScreenProgressView) view.findViewById(R.id.feedback_layout);
        BaseApplication.getInstance().getAppComponent().inject(this);
        // onActivityResult forwards to this same object, and fetchFacebookProfile registers its
        // callbacks with it, so it must be created before either runs.
        callbackManager = com.facebook.c_2.a_2.a();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no prefilled name, the keyboard starts hidden and the window pans. With a name, the
        // later block moves focus to the email field instead.
        if (getArguments().getString("Name").isEmpty()) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        password.setFragment(this);
        email.setFragment(this);
        name.setFragment(this);
        email.setHint(getStringResource(R.string.placeholderEmail));
        password.setHint(getStringResource(R.string.placeholderPassword));
        name.setHint(getStringResource(R.string.placeholderUsername));
        email.applyStyle();
        password.applyStyle();
        name.applyStyle();
        termsAndCond.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        headerTextView.applyStyle();
        // On tablets the "or" label takes the dialog background colour. Otherwise it is black.
        textOr.setBackgroundColor(getResources().getColor(isTablet ? R.color.tablet_dialog_bg_color : R.color.black));
        // A single listener tied to loginWithFbArea is shared by all three fields.
        // onKeyboardClosed makes that area visible again.
        BaseFragment.InputTouchListener touchListener = new BaseFragment.InputTouchListener(loginWithFbArea);
        name.setOnTouchListener(touchListener);
        name.setOnFocusChangeListener(nameFocusListener);
        email.setOnTouchListener(touchListener);
        email.setOnFocusChangeListener(emailFocusListener);
        password.setOnTouchListener(touchListener);
        password.setOnFocusChangeListener(passwordFocusListener);


        // For each name value s, stores it in fullName and invalidates earlier verification. An
        // empty name dims its underline to half opacity.
        com.b.a.c.a_2.a(name).b(new rx.b.b_2<CharSequence>() {
            @Override
            public void a(CharSequence s) {
                fullName = s.toString();

                // checkPassword signs and sends the name together with the hashed password, so a
                // new name makes the password result stale as well.
                nameVerified = false;
                passwordVerified = false;
                if (passwordBlocked) {
                    iconPassword.setVisibility(View.INVISIBLE);
                    passwordError.setVisibility(View.INVISIBLE);
                    passwordError.setText("");
                }
                iconName.setVisibility(View.INVISIBLE);
                nameError.setVisibility(View.INVISIBLE);
                nameLine.setAlpha(s.length() == 0 ? 0.5f : 1f);
                updateContinueButton();
            }
        }).h();


        com.b.a.c.a_2.a(email).b(new rx.b.b_2<CharSequence>() {
            @Override
            public void a(CharSequence s) {
                emailAddress = s.toString();

                emailAddress = emailAddress.toLowerCase(Locale.ROOT);

                // Any edit resets all three email states, so both the availability check and the
                // registered check must run again.
                emailValidated = false;
                accountTaken = false;
                emailVerified = false;
                emailLine.setAlpha(s.length() == 0 ? 0.5f : 1f);
                iconEmail.setVisibility(View.INVISIBLE);
                emailError.setVisibility(View.INVISIBLE);
                updateContinueButton();
            }
        }).h();

        // Each password value resets passwordVerified and shows the eye icon only while the field
        // has text. An empty field hides and disables the eye icon.
        com.b.a.c.a_2.a(password).a(1).b(new rx.b.b_2<CharSequence>() {
            @Override
            public void a(CharSequence s) {
                passwordVerified = false;
                passwordValue = s.toString();
                if (!passwordToggling) {
                    iconPassword.setVisibility(View.INVISIBLE);
                    passwordError.setVisibility(View.INVISIBLE);
                    passwordError.setText("");
                }
                iconEye.setEnabled(s.length() > 0);
                iconEye.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                passwordLine.setAlpha(s.length() == 0 ? 0.5f : 1f);
                updateContinueButton();
            }
        }).h();

        // The prefilled-name path sets the name and validates it at once, which requests
        // checkUsername for a non-numeric name of eight or more characters. It then hides the
        // Facebook area and switches the header text.
        if (!getArguments().getString("Name").isEmpty()) {
            name.setText(getArguments().getString("Name"));
            email.requestFocus();
            validateUsername(name);
            loginWithFbArea.setVisibility(View.GONE);
            headerTextView.setText(getStringResource(R.string.txtEditEmail));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        // On tablets the dialog takes half the screen width and 85% of the height. A 1600x2560
        // display gives 800x2176.
        if (isTablet) window.setLayout((int)(size.x*0.5), (int) (size.y * 0.85));
    }

    /**
     * Clears pending registration data in AuthManager and marks registration as cancelled before
     * dismissing.
     */
    @OnClick(R.id.back_btn)
    public void backButton() {
        CleverTapTracker.trackRegistrationCancelled();
        AuthManager.getInstance().registrationData = null;
        AuthManager.getInstance().registrationCancelled = true;
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.close_btn)
    public void closeRegistration() {
        CleverTapTracker.trackRegistrationCancelled();
        AuthManager.getInstance().registrationData = null;
        AuthManager.getInstance().registrationCancelled = true;
        // Without a parent fragment, or on a tablet, the dialog is dismissed. On a phone with a
        // parent, control returns to the parent and this fragment is closed.
        if (parentFragment == null) {
            dismissAllowingStateLoss();
        } else {
            if (isTablet) dismissAllowingStateLoss();
            else {
                returnToParent();
                closeFragment(RegistrationFragment.this);
            }
        }
    }

    @OnClick(R.id.iconEye)
    public void showHidePassword() {
        passwordToggling = true;
        // A masked field is revealed, and any other state is masked again. The cursor is put back
        // at the end of the text after the change, and the eye drawable reflects the new state.
        if (password.getTransformationMethod() instanceof PasswordTransformationMethod) {
            password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            password.setSelection(password.getText().length());
            iconEye.setImageResource(R.drawable.password_seen);
        } else {
            password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            password.setSelection(password.getText().length());
            iconEye.setImageResource(R.drawable.password_unseen);
        }
        passwordToggling = false;
    }

    @OnClick(R.id.termsAndConditions)
    public void termsAndConditionsClick() {
        GtmEvent.builder().screenName(screenName).userAction().eventAction("Terms & Conditions").eventLabel("Terms & Conditions").send();
        TermsAndConditionsFragment.newInstance().show(getFragmentManager(), null);
    }

    /**
     * Makes the Facebook area visible again, refreshes the continue button and scrolls the form
     * 600 ms later. focusedField must have been set by an earlier focus gain.
     */
    @Override
    public void onKeyboardClosed() {
        loginWithFbArea.setVisibility(View.VISIBLE);
        if (focusedField.getId() == R.id.password) {
        } else if (focusedField.getId() == R.id.email) {
        } else if (focusedField.getId() == R.id.userName) {
        }
        updateContinueButton();
        mainScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainScroll.fullScroll(ScrollView.FOCUS_FORWARD);
            }
        }, 600);
    }

    /**
     * A blank or whitespace-only email is not checked. An email that is already verified is not
     * checked again.
     */
    private void onEmailFocusLost(CustomEditText v) {
        if (!v.getText().toString().trim().isEmpty() && !emailVerified) {
            checkEmail();
        }
    }

    /**
     * A password of 1 to 7 characters shows the inline length error without a request, for example
     * "abc1234". With eight or more characters and a non-empty name, it shows the valid icon and
     * calls checkPassword unless already verified. An empty password changes nothing.
     */
    private void validatePassword(CustomEditText v) {
        String data = v.getText().toString();
        if (data.length() > 0 && data.length() < 8) {
            iconPassword.setImageResource(R.drawable.error_icon);
            passwordError.setVisibility(View.VISIBLE);
            passwordError.setText(getStringResource(R.string.errInvalidPasswordInline));
            iconPassword.setVisibility(View.VISIBLE);
        } else if (data.length() >= 8 && !name.getText().toString().isEmpty()) {
            iconPassword.setImageResource(R.drawable.valid_icon);
            iconPassword.setVisibility(View.VISIBLE);
            if (!passwordVerified) {
                checkPassword();
            }
        }
    }

    /**
     * Names of 1 to 7 characters get the length error. Longer names that parse as a long, such as
     * "12345678" or "-1234567", get the letters-required error. Any other longer name clears
     * usernameNumeric and calls checkUsername unless already verified. A digit string too long for
     * a long, such as 20 digits, throws NumberFormatException and is treated as non-numeric.
     */
    private void validateUsername(CustomEditText v) {
        String data = v.getText().toString();
        if (data.length() > 0 && data.length() < 8) {
            nameError.setText(getStringResource(R.string.errUserNameMinLengthInline));
            iconName.setImageResource(R.drawable.error_icon);
            nameError.setVisibility(View.VISIBLE);
            iconName.setVisibility(View.VISIBLE);
        } else if (data.length() >= 8) {
            try {
                Long numberOnly= Long.parseLong(data);
                nameError.setText(getStringResource(R.string.errUsernameAlphabetRequiredInline));
                iconName.setImageResource(R.drawable.error_icon);
                nameError.setVisibility(View.VISIBLE);
                iconName.setVisibility(View.VISIBLE);
                usernameNumeric = true;
            }catch(NumberFormatException e) {
                usernameNumeric = false;
                if (!nameVerified) {
                    checkUsername();
                }
            }
        }
    }

    /**
     * Detaches the fragment and the focus listeners from the three fields before the base
     * teardown.
     */
    @Override
    public void onDestroy() {
        name.setFragment(null);
        email.setFragment(null);
        password.setFragment(null);
        name.setOnFocusChangeListener(null);
        password.setOnFocusChangeListener(null);
        email.setOnFocusChangeListener(null);
        super.onDestroy();
    }

    /**
     * Losing focus triggers the email check. Gaining focus clears awaitingUserAction, so results
     * of checks already in flight show only inline errors.
     */
    View.OnFocusChangeListener emailFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            CustomEditText inputView = (CustomEditText) v;
            if (!hasFocus) {
                //focus lost
                onEmailFocusLost(inputView);
                updateContinueButton();
            } else {
                awaitingUserAction = false;
                focusedField = inputView;
            }
        }
    };

    /**
     * Same pattern as the email listener, but losing focus triggers validatePassword.
     */
    View.OnFocusChangeListener passwordFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            CustomEditText inputView = (CustomEditText) v;
            if (!hasFocus) {
                //focus lost
                validatePassword(inputView);
                updateContinueButton();
            } else {
                awaitingUserAction = false;
                focusedField = inputView;
            }
        }
    };

    /**
     * Same pattern as the email listener, but losing focus triggers validateUsername.
     */
    View.OnFocusChangeListener nameFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            CustomEditText inputView = (CustomEditText) v;
            if (!hasFocus) {
                //focus lost
                validateUsername(inputView);
                updateContinueButton();
            } else {
                awaitingUserAction = false;
                focusedField = inputView;
            }
        }
    };


    /**
     * Enables continue as soon as all three fields hold any text. Validity is not considered here,
     * since continueWithEmail performs those checks.
     */
    private void updateContinueButton() {
        if (name.getText().length() > 0 && email.getText().length() > 0 && password.getText().length() > 0) {
            continueWithEmail.setEnabled(true);
            continueWithEmail.setBackground(getResources().getDrawable(R.drawable.error_action_button_bg));
        } else {
            continueWithEmail.setEnabled(false);
            continueWithEmail.setBackground(getResources().getDrawable(R.drawable.continue_email_bg));
        }
    }

    /**
     * No trimming is applied, so a field containing only spaces counts as filled.
     */
    private boolean hasEmptyFields() {
        return name.getText().toString().isEmpty() || email.getText().toString().isEmpty() || password.getText().toString().isEmpty();
    }

    /**
     * Each press runs the first failing step: a name or password length alert, a numeric-name
     * alert, the E200 alert, or a single request. Example: name and password valid, email
     * unchecked. The first press calls checkEmail, whose success sets emailVerified and hides the
     * progress view. The next press calls checkPassword, whose success runs resumePendingSubmit,
     * then checkEmailRegistered, then proceed.
     */
    @OnClick(R.id.continue_with_email)
    void continueWithEmail() {
        if (hasEmptyFields()) {
            return;
        }
        GtmEvent.builder().screenName(screenName).userAction().eventAction("Continue with Email").eventLabel("Continue with Email").send();
        if (!AuthManager.getInstance().isOnline()) {
            showNetworkError();
        } else {
            continueWithEmail.setEnabled(false);
            progressView.show();
            awaitingUserAction = true;
            // Cleared so that hideProgress re-enables the button on the email path.
            facebookSignedIn = false;
                // Only the length is checked here, so "abc" is rejected before any request is
                // sent.
                if (name.getText().length() < 8) {
                    SSOErrorType errorType = SSOErrorTypes.types.get("UNAME_02");
                    DialogUtils.showAlert(getStringResource(errorType.getTitleRes()), getStringResource(errorType.getMessageRes()), getStringResource(R.string.txt_Ok));
                    hideProgress();
                } else if (usernameNumeric) {
                    SSOErrorType errorType = SSOErrorTypes.types.get("UNAME_05");
                    DialogUtils.showAlert(getStringResource(errorType.getTitleRes()), getStringResource(errorType.getMessageRes()), getStringResource(R.string.txt_Ok));
                    hideProgress();
                } else if (!nameVerified ) {
                    checkUsername();
                } else if (accountTaken && !emailVerified) {

                    SSOErrorType errorType = SSOErrorTypes.types.get("E200");
                    DialogUtils.showAlert(getStringResource(errorType.getTitleRes()), getStringResource(errorType.getMessageRes()), getStringResource(R.string.txt_Ok));
                    hideProgress();

                } else if (!emailVerified) {
                    checkEmail();
                } else if (password.getText().length() < 8) {
                    SSOErrorType errorType = SSOErrorTypes.types.get("PWD_01");
                    DialogUtils.showAlert(getStringResource(errorType.getTitleRes()), getStringResource(errorType.getMessageRes()), getStringResource(R.string.txt_Ok));
                    hideProgress();
                } else if (!passwordVerified && emailVerified) {
                    checkPassword();
                } else if ( nameVerified && emailVerified && !emailValidated) {
                    checkEmailRegistered();
                } else {
                    proceed(false);
                }
        }
    }

    /**
     * Fills emailAddress, the names, businessToken and facebookId from the profile data, then
     * calls proceed(true).
     */
    @OnClick(R.id.continue_with_facebook)
    void continueWithFacebook() {
        GtmEvent.builder().screenName(screenName).userAction().eventAction("Continue with Facebook").eventLabel("Continue with Facebook").send();
        if (!AuthManager.getInstance().isOnline()) {
            showNetworkError();
        } else {
            progressView.show();
            fetchFacebookProfile().a(new rx.b.b_2<j>() {
                @Override
                public void a(j graphResponse) {
                    try {
                        JSONObject data = graphResponse.b();
                        // emailAddress is reset to "" first, so a profile without an email leaves
                        // it empty and sets emailMissingFromFacebook instead.
                        emailAddress = "";
                        if (data.has("email")) {
                            emailAddress = data.getString("email");
                        } else {
                            emailMissingFromFacebook = true;
                        }
                        firstName = data.getString("first_name");
                        lastName = data.getString("last_name");
                        // The two parts are joined with no space, so "Ana" and "Lee" become
                        // "AnaLee". trim only strips the outer ends.
                        fullName = firstName + lastName;
                        fullName = fullName.trim();
                        businessToken = data.getString("token_for_business");
                        facebookId = data.getString("id");
                        proceed(true);
                        facebookSignedIn = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new rx.b.b_2<Throwable>() {
                @Override
                public void a(Throwable throwable) {
                    // F201 is the message fetchFacebookProfile emits from its no-argument
                    // callback. Here it only hides the progress view.
                    if (throwable != null && "F201".equals(throwable.getMessage())) {  //if facebook login is cancelled
                        progressView.hide();
                    } else if (throwable instanceof FacebookAuthorizationException) {
                        if (AccessToken.a() != null) {
                            com.facebook.login.d.a().b();
                            continueWithFacebook();
                        }
                        else {
                            progressView.hide();
                        }
                    } else if (throwable instanceof IOException) {
                        progressView.hide();
                        showNetworkError();
                    } else {
                        // Any other failure shows the F199 alert attached to parentFragment.
                        SSOErrorType errorType = SsoHelper.getErrorType("F199");
                        DialogUtils.showAlert(
                                parentFragment,
                                getStringResource(errorType.getTitleRes()),
                                getStringResource(errorType.getMessageRes()),
                                getStringResource(R.string.txt_Ok)
                        );
                        progressView.hide();
                    }
                }
            });
        }
    }

    /**
     * Returns the same subject that the three callbacks below feed. continueWithFacebook's success
     * handler receives the /me response, and its error handler receives F201 or the
     * FacebookException. The callbacks are registered with callbackManager before the second call,
     * and onActivityResult passes results back through callbackManager.
     */
    private rx.a_2<j> fetchFacebookProfile() {
        final rx.subjects.c_2<j> subject = rx.subjects.c_2.l();
        com.facebook.login.d.a().a(callbackManager, new com.facebook.e<com.facebook.login.e>() {
            @Override
            public void a(com.facebook.login.e loginResult) {
                Bundle params = new Bundle();
                // continueWithFacebook reads these four fields plus id.
                params.putString("fields", "token_for_business, first_name, last_name, email");
                new GraphRequest(
                        AccessToken.a(),
                        "/me",
                        params,
                        HttpMethod.GET,
                        new GraphRequest.b_2() {
                            @Override
                            public void a(j response) {
                                subject.a_(response);
                            }
                        }
                ).j();
            }

            @Override
            public void a() {
                subject.a_(new SSOException("F201"));
            }

            @Override
            public void a(FacebookException e) {
                subject.a_(e);
            }
        });

        com.facebook.login.d.a().a(this,
                Arrays.asList("email", "user_friends"));

        return subject;
    }

    /**
     * Signs the date with signingKey, the partner key and the name, in that order, and sends only
     * the name. A "01" result marks the name verified and chains to checkPassword when a password
     * is present. A "200" result takes the first entry of the error array. Other result codes
     * change nothing.
     */
    private void checkUsername() {
        String partner = AppConfig.getInstance().getSso().getPartnerKey();
        Date date = SsoHelper.currentDate();
        String formattedDate = dateFormat.format(date);
        String md5hash = SsoHelper.sign(date, signingKey + partner + name.getText().toString());
        SigningBody signingBody = new SigningBody(name.getText().toString(), partner, null, signingKey, null);
        SigningInfo signingInfo = new SigningInfo(formattedDate, md5hash);
        SSOUserInfo ssoUserInfo = new SSOUserInfo(signingInfo, signingBody);
        String json = new Gson().toJson(ssoUserInfo);
        SsoApi.getInstance().request(json.toString(), 1).b(new g_2<SSOUserInfo>() {
            @Override
            public void a_(SSOUserInfo ssoUserInfo) {
                if (ssoUserInfo != null && ssoUserInfo.getSigningBody().getResultcode().equals("01")) {
                    iconName.setImageResource(R.drawable.valid_icon);
                    nameError.setVisibility(View.INVISIBLE);
                    iconName.setVisibility(View.VISIBLE);
                    nameVerified = true;
                    if (!passwordVerified && !password.getText().toString().isEmpty()) {
                        checkPassword();
                    }
                } else if (ssoUserInfo != null && ssoUserInfo.getSigningBody().getResultcode().equals("200")) {
                    hideProgress();
                    List<SigningBody.ResultErrorArray> errorArray = ssoUserInfo.getSigningBody().getResulterrorarray();
                    SigningBody.ResultErrorArray userNameError = errorArray.get(0);
                    SSOErrorType errorType = SSOErrorTypes.types.get(userNameError.getErrorcode());
                    nameError.setText(getStringResource(errorType.getInlineMessageRes()));
                    if(awaitingUserAction) {
                        DialogUtils.showAlert(getStringResource(errorType.getTitleRes()), getStringResource(errorType.getMessageRes()), getStringResource(R.string.txt_Ok));
                    }
                    iconName.setImageResource(R.drawable.error_icon);
                    nameError.setVisibility(View.VISIBLE);
                    iconName.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void a() {

            }

            @Override
            public void a_(Throwable e) {
                hideProgress();
                if(awaitingUserAction) {
                    // Errors show alerts only while awaitingUserAction. A message containing
                    // "Network" shows the network error. A ServerException whose numeric message
                    // is at least 500, such as "500" or "503", maps to code 997. Any other
                    // message, such as "404", is looked up as an error code.
                    if(e != null && e.getMessage().contains("Network")) {
                        showNetworkError();
                    } else if (e != null) {
                        if (e instanceof ServerException && Integer.parseInt(e.getMessage()) >= 500) {
                            SSOErrorType errorType = SsoHelper.getErrorType("997");
                            DialogUtils.showAlert(getStringResource(errorType.getTitleRes()), getStringResource(errorType.getMessageRes()), getStringResource(R.string.txt_Ok));
                        } else {
                            SSOErrorType errorType = SsoHelper.getErrorType(e.getMessage());
                            DialogUtils.showAlert(getStringResource(errorType.getTitleRes()), getStringResource(errorType.getMessageRes()), getStringResource(R.string.txt_Ok));
                        }
                    }
                }
            }
        });
    }

    /**
     * Signs the email, then signingKey, then the partner key, and sends the email with the partner
     * key. The progress view is hidden on every result.
     */
    private void checkEmail() {
        String partner = AppConfig.getInstance().getSso().getPartnerKey();
        Date date = SsoHelper.currentDate();
        String formattedDate = dateFormat.format(date);
        String md5hash = SsoHelper.sign(date, email.getText().toString() + signingKey + partner);
        SigningBody signingBody = new SigningBody(null, partner, email.getText().toString(), signingKey, null);
        SigningInfo signingInfo = new SigningInfo(formattedDate, md5hash);
        SSOUserInfo ssoUserInfo = new SSOUserInfo(signingInfo, signingBody);
        String json = new Gson().toJson(ssoUserInfo);
        SsoApi.getInstance().request(json.toString(), 2).b(new g_2<SSOUserInfo>() {
            @Override
            public void a_(SSOUserInfo ssoUserInfo) {
                hideProgress();
                if (ssoUserInfo != null && ssoUserInfo.getSigningBody().getResultcode().equals("01")) {
                    iconEmail.setImageResource(R.drawable.valid_icon);
                    emailError.setVisibility(View.INVISIBLE);
                    iconEmail.setVisibility(View.VISIBLE);
                    emailVerified = true;
                } else if (ssoUserInfo != null && ssoUserInfo.getSigningBody().getResultcode().equals("200")) {
                    accountTaken = true;
                    emailVerified = false;
                    SSOErrorType errorType = SsoHelper.getErrorType("E200");
                    emailError.setText(getStringResource(errorType.getInlineMessageRes()));
                    if(awaitingUserAction) {
                        DialogUtils.showAlert(getStringResource(errorType.getTitleRes()), getStringResource(errorType.getMessageRes()), getStringResource(R.string.txt_Ok));
                    }
                    iconEmail.setImageResource(R.drawable.error_icon);
                    emailError.setVisibility(View.VISIBLE);
                    iconEmail.setVisibility(View.VISIBLE);
                } else if (ssoUserInfo != null) {
                    SSOErrorType errorType = SsoHelper.getErrorType(ssoUserInfo.getSigningBody().getResultcode());
                    DialogUtils.showAlert(getStringResource(errorType.getTitleRes()), getStringResource(errorType.getMessageRes()), getStringResource(R.string.txt_Ok));
                }
            }

            @Override
            public void a() {

            }

            @Override
            public void a_(Throwable e) {
                hideProgress();
                // The unbraced if governs the whole chain below, so nothing is shown unless
                // continue was pressed. ServerException messages above 500 map to 997, so "500"
                // itself is looked up as an error code.
                if(awaitingUserAction)
                if(e.getMessage() != null && e.getMessage().contains("Network")) {
                    showNetworkError();
                } else if (e instanceof ServerException && Integer.parseInt(e.getMessage()) > 500) {
                    SSOErrorType errorType = SsoHelper.getErrorType("997");
                    DialogUtils.showAlert(getStringResource(errorType.getTitleRes()), getStringResource(errorType.getMessageRes()), getStringResource(R.string.txt_Ok));
                } else {
                    SSOErrorType errorType = SsoHelper.getErrorType(e.getMessage());
                    DialogUtils.showAlert(getStringResource(errorType.getTitleRes()), getStringResource(errorType.getMessageRes()), getStringResource(R.string.txt_Ok));
                }
            }
        });
    }

    /**
     * Uses the same signature and body as checkEmail but passes 3 instead of 2. It runs only from
     * continueWithEmail or resumePendingSubmit, after the name and email are verified. Result "01"
     * sets emailValidated and starts registration directly.
     */
    private void checkEmailRegistered() {
        String partner = AppConfig.getInstance().getSso().getPartnerKey();
        Date date = SsoHelper.currentDate();
        String formattedDate = dateFormat.format(date);
        String md5hash = SsoHelper.sign(date, email.getText().toString() + signingKey + partner);
        SigningBody signingBody = new SigningBody(null, partner, email.getText().toString(), signingKey, null);
        SigningInfo signingInfo = new SigningInfo(formattedDate, md5hash);
        SSOUserInfo ssoUserInfo = new SSOUserInfo(signingInfo, signingBody);
        String json = new Gson().toJson(ssoUserInfo);
        SsoApi.getInstance().request(json, 3).b(new g_2<SSOUserInfo>() {
            @Override
            public void a_(SSOUserInfo ssoUserInfo) {
                if (ssoUserInfo != null && ssoUserInfo.getSigningBody().getResultcode().equals("01")) {
                    emailValidated = true;
                    iconEmail.setImageResource(R.drawable.valid_icon);
                    emailError.setVisibility(View.INVISIBLE);
                    iconEmail.setVisibility(View.VISIBLE);
                    proceed(false);
                } else if (ssoUserInfo != null && ssoUserInfo.getSigningBody().getResultcode().equals("201")) {
                    //***Already Registered with email
                    hideProgress();
                    emailValidated = false;
                    SSOErrorType errorType = SSOErrorTypes.types.get("E201");
                    if (awaitingUserAction) {
                        DialogUtils.showConfirm(getStringResource(errorType.getTitleRes()), getStringResource(errorType.getMessageRes()), getStringResource(R.string.errEmailAlreadyUsedActionLogin), getStringResource(R.string.errEmailAlreadyUsedActionCancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LoginFragment.newInstance().show(getFragmentManager(), null);
                                closeFragment(RegistrationFragment.this);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                } else if (ssoUserInfo != null) {
                    hideProgress();
                    SSOErrorType errorType = SsoHelper.getErrorType(ssoUserInfo.getSigningBody().getResultcode());
                    DialogUtils.showAlert(getStringResource(errorType.getTitleRes()), getStringResource(errorType.getMessageRes()), getStringResource(R.string.txt_Ok));
                }
            }

            @Override
            public void a() {
            }

            @Override
            public void a_(Throwable e) {
                hideProgress();
                if(awaitingUserAction) {
                    if (e.getMessage().contains("Network")) {
                        showNetworkError();
                    } else if (e instanceof ServerException && Integer.parseInt(e.getMessage()) > 500) {
                        SSOErrorType errorType = SsoHelper.getErrorType("997");
                        DialogUtils.showAlert(getStringResource(errorType.getTitleRes()), getStringResource(errorType.getMessageRes()), getStringResource(R.string.txt_Ok));
                    } else {
                        SSOErrorType errorType = SsoHelper.getErrorType(e.getMessage());
                        DialogUtils.showAlert(getStringResource(errorType.getTitleRes()), getStringResource(errorType.getMessageRes()), getStringResource(R.string.txt_Ok));
                    }
                }
            }
        });
    }

    /**
     * The password is hashed before signing. The signature covers signingKey, the partner key, the
     * hashed password and then the name, so the name must be set before this runs. Result "01"
     * continues the submit chain through resumePendingSubmit.
     */
    private void checkPassword() {
        String partner = AppConfig.getInstance().getSso().getPartnerKey();
        Date date = SsoHelper.currentDate();
        String formattedDate = dateFormat.format(date);
        String md5password = SsoHelper.hashPassword(password.getText().toString());
        String md5hash = SsoHelper.sign(date, signingKey + partner + md5password + name.getText().toString());
        SigningBody signingBody = new SigningBody(name.getText().toString(), partner, null, signingKey, md5password);
        SigningInfo signingInfo = new SigningInfo(formattedDate, md5hash);
        SSOUserInfo ssoUserInfo = new SSOUserInfo(signingInfo, signingBody);
        String json = new Gson().toJson(ssoUserInfo);
        SsoApi.getInstance().request(json.toString(), 4).b(new g_2<SSOUserInfo>() {
            @Override
            public void a_(SSOUserInfo ssoUserInfo) {
                if (ssoUserInfo.getSigningBody().getResultcode().equals("01")) { //if verified
                    passwordVerified = true;
                    iconPassword.setVisibility(View.VISIBLE);
                    iconPassword.setImageResource(R.drawable.valid_icon);
                    passwordError.setVisibility(View.INVISIBLE);
                    passwordError.setText("");
                    resumePendingSubmit();
                } else if (ssoUserInfo != null && ssoUserInfo.getSigningBody().getResultcode().equals("200")) {
                    hideProgress();
                    List<SigningBody.ResultErrorArray> errorArray = ssoUserInfo.getSigningBody().getResulterrorarray();
                    // This local variable shadows the passwordError field, which is why the
                    // TextView is reached through RegistrationFragment.this below.
                    SigningBody.ResultErrorArray passwordError = errorArray.get(0);
                    SSOErrorType errorType = SSOErrorTypes.types.get(passwordError.getErrorcode());
                    // Recomputed on every "200" result, so an error code other than PWD_05 clears
                    // passwordBlocked again.
                    passwordBlocked = passwordError.getErrorcode().equals("PWD_05");
                    RegistrationFragment.this.passwordError.setText(getStringResource(errorType.getInlineMessageRes()));
                    if(awaitingUserAction) {
                        DialogUtils.showAlert(getStringResource(errorType.getTitleRes()), getStringResource(errorType.getMessageRes()), getStringResource(R.string.txt_Ok));
                    }
                    passwordVerified = false;
                    iconPassword.setImageResource(R.drawable.error_icon);
                    RegistrationFragment.this.passwordError.setVisibility(View.VISIBLE);
                    iconPassword.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void a() {

            }

            @Override
            public void a_(Throwable throwable) {
                hideProgress();
                if(awaitingUserAction) {
                    // A ServerException message is parsed as an integer. Values above 500 map to
                    // 997, and other values are looked up as error codes. An IOException shows the
                    // network error.
                    if (throwable instanceof ServerException) {
                        ServerException e = (ServerException) throwable;
                        if (Integer.parseInt(e.getMessage()) > 500) {
                            SSOErrorType errorType = SsoHelper.getErrorType("997");
                            DialogUtils.showAlert(getStringResource(errorType.getTitleRes()), getStringResource(errorType.getMessageRes()), getStringResource(R.string.txt_Ok));
                        } else {
                            SSOErrorType errorType = SsoHelper.getErrorType(e.getMessage());
                            DialogUtils.showAlert(getStringResource(errorType.getTitleRes()), getStringResource(errorType.getMessageRes()), getStringResource(R.string.txt_Ok));
                        }
                    } else if (throwable instanceof IOException) {
                        showNetworkError();
                    } else {
                        SSOErrorType errorType = SsoHelper.getErrorType(throwable.getMessage());
                        DialogUtils.showAlert(getStringResource(errorType.getTitleRes()), getStringResource(errorType.getMessageRes()), getStringResource(R.string.txt_Ok));
                    }
                }
            }
        });
    }

    /**
     * Runs after the password is verified. With all three fields verified and continue pressed, it
     * runs checkEmailRegistered unless emailValidated is already set, in which case it starts
     * registration. Example: name and password verified, email unverified, awaitingUserAction
     * true, so it falls to checkEmail.
     */
    private void resumePendingSubmit() {
        if (nameVerified && emailVerified && passwordVerified) {
            if(awaitingUserAction) {
                if (!emailValidated) {
                    checkEmailRegistered();
                } else {
                    proceed(false);
                }
            }
        } else if (!passwordVerified && !password.getText().toString().isEmpty()) {
            checkPassword();
        } else if (awaitingUserAction && !emailVerified) {
            checkEmail();
        }
    }

    /**
     * canNameChange is true only on the Facebook path. The second startRegistration argument is
     * always false here.
     */
    private void proceed(boolean canNameChange) {
        startRegistration(canNameChange, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results must be forwarded here, or the callbacks registered in
        // fetchFacebookProfile never fire.
        callbackManager.a(requestCode, resultCode, data);
    }

    /**
     * Pressing OK in the email-sent alert opens the awaiting-email screen.
     */
    @Override
    public void onEmailSent() {
        GtmEvent.builder().screenName(screenName).userAction().eventAction("Email Sent").eventLabel("Email Sent").send();
        DialogUtils.showAlert(getStringResource(R.string.txtEmailSentAlertTitle), getStringResource(R.string.txtEmailSentAlertMessage), getStringResource(R.string.txt_Ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAwaitingEmail();
            }
        });
    }

    /**
     * Passes the stored fullName, passwordValue and the lowercased emailAddress. This fragment is
     * closed even when no fragment manager is available to show the next one.
     */
    private void openAwaitingEmail() {
        if (getFragmentManager() != null)
            AwaitingEmailFragment.newInstance(fullName, passwordValue, emailAddress).show(getFragmentManager(), null);
        closeFragment(RegistrationFragment.this);
    }

    /**
     * The continue button stays disabled only when Facebook sign-in completed and continue was not
     * pressed afterwards.
     */
    @Override
    public void hideProgress() {
        progressView.hide();
        if (!facebookSignedIn)
            continueWithEmail.setEnabled(true);
        if (awaitingUserAction) {
            continueWithEmail.setEnabled(true);
        }
    }
}
