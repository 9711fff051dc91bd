/*
 * Lets a user request a password-reset email from the account flow. Once the view exists, an Rx
 * stream over the email field's text enables the reset button and switches its look, and touching
 * the field hides the empty view that showProgress reveals. Tapping reset logs an analytics event
 * and checks the address against the platform email pattern. If it matches, a signed JSON request
 * goes through the auth repository. Success shows a dialog whose button closes the fragment, and
 * failures become a network error or an SSO error dialog.
 */
package tv.accedo.astro.onboarding;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.tribe.mytribe.R;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.common.error.type.SSOErrorType;
import tv.accedo.astro.common.model.sso.SSOUserInfo;
import tv.accedo.astro.common.model.sso.SigningBody;
import tv.accedo.astro.common.model.sso.SigningInfo;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.view.CustomEditText;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.FullScreenProgressView;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.sso.SSOException;

public class ForgotPasswordFragment extends RegisterDialogFragment {

    /**
     * Set in onViewCreated by casting the host activity, so a host other than AccountActivity
     * fails with ClassCastException; here it only supplies the translated email hint.
     */
    private AccountActivity activity;

    @BindView(R.id.email)
    CustomEditText emailField;

    @BindView(R.id.reset_pwd)
    CustomTextView loginButton;

    @BindView(R.id.email_line)
    View emailLine;

    @BindView(R.id.skip_btn)
    View skipBtn;

    @BindView(R.id.back_btn)
    View backBtn;

    @BindView(R.id.mainScroll)
    ScrollView scrollView;

    @BindView(R.id.feedback_layout)
    FullScreenProgressView progressView;

    /**
     * Made visible by showProgress and set to GONE by onViewCreated and by the touch listener.
     */
    @BindView(R.id.empty_view)
    View emptyView;

    // Hides the empty view again once the user touches the email field
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                updateEmptyView(true);
            }

            // Returning false leaves the event unconsumed, so the field still handles the touch
            // normally (focus, cursor).
            return false;
        }
    };

    public static ForgotPasswordFragment newInstance() {
        return new ForgotPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_pwd, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = (AccountActivity)getActivity();

        emailField.setHint(activity.getTranslatedString(R.string.placeholderEmail));

        // RxTextView emits the field's current text on subscribe, so the button state is correct
        // before any typing.
        createEmailValidObservable().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                loginButton.setEnabled(aBoolean);

                // A non-empty field gets the active background and an empty one the continue
                // background; the real address check happens only on tap in onResetPwd.
                if (aBoolean) {
                    loginButton.setBackground(getResources().getDrawable(R.drawable.error_action_button_bg));
                }
                else {
                    loginButton.setBackground(getResources().getDrawable(R.drawable.continue_email_bg));
                }
            }
        });

        emailField.setOnTouchListener(touchListener);

        emailField.setFragment(this);

        // Starts with the empty view gone.
        updateEmptyView(true);
    }

    @OnClick(R.id.back_btn)
    public void onCloseButton() {
        dismiss();
    }

    @OnClick(R.id.skip_btn)
    public void onSkipButton() {
        // isTablet comes from RegisterDialogFragment: tablets only dismiss, other devices use
        // navigateBack.
        if (isTablet) {
            dismiss();
        } else {
            navigateBack();
        }
    }

    /**
     * true hides the empty view and false shows it, so the flag states whether input is active,
     * not whether the view is visible.
     */
    private void updateEmptyView(boolean enabled) {
        if (enabled) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showProgress() {
        super.showProgress();

        // Besides the parent's progress handling, makes the empty view visible until the email
        // field is touched again.
        updateEmptyView(false);
    }

    @OnClick(R.id.reset_pwd)
    public void onResetPwd() {
        GtmEvent.builder()
                .eventCategory("Login Account")
                .screenName("Login Account")
                .userAction()
                .eventAction("Reset Password")
                .eventLabel("Reset Password")
                .send();

        boolean emailValid = Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches();

        if (emailValid) {
            sendResetEmail();
        } else {
            DialogHelper.showMessageDialog(getTranslatedString(R.string.errInvalidEmailFormatAlertTitle),
                getTranslatedString(R.string.errInvalidEmailFormatAlertMessage),
                getTranslatedString(R.string.txtOk));
        }
    }

    private void sendResetEmail() {
        // Shown before the request is built and hidden first thing in both the success and error
        // callbacks.
        progressView.show();

        // Lowercasing with Locale.ROOT gives the same email, and so the same signature and body,
        // whatever the device locale (for example a Turkish locale would change "I").
        final String email = emailField.getText().toString().toLowerCase(Locale.ROOT);
        final String partnerKey = AppConfig.getInstance().getSso().getPartnerKey();

        SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Calendar c = Calendar.getInstance();
        // The same Date gives both the timestamp string for SigningInfo and the time passed to
        // buildPartnerSignature, so both describe one instant.
        Date dateTime = c.getTime();
        String timestamp = dt1.format(dateTime);

        // The signature covers email, language, partner key and return url
        String signature = email + "Eng" + partnerKey + "tribeapp://home";
        signature = AuthUtils.buildPartnerSignature(dateTime, signature);

        // Only partner key and language go through the constructor; email and return URL are set
        // just after.
        SigningBody signingBody = new SigningBody(null, partnerKey, null, "Eng", null);
        signingBody.setEmailaddresss(email);
        signingBody.setReturnUrl("tribeapp://home");

        SigningInfo signingInfo = new SigningInfo(timestamp, signature);

        SSOUserInfo userInfo = new SSOUserInfo(signingInfo, signingBody);

        // The signing info and body are serialized together into the JSON string that the
        // repository call takes.
        String response = AuthUtils.toJson2(userInfo);

        // One of the two callbacks below runs per request, and each hides the progress view before
        // showing its dialog.
        AuthRepository.getInstance().sendForgotPasswordEmail(response).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                progressView.hide();

                DialogHelper.showMessageDialogWithAction(
                        getTranslatedString(R.string.txtLinkSentTitle),
                        getTranslatedString(R.string.txtLinkSentDetail),
                        getTranslatedString(R.string.txtOk),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // getFragmentManager() is null once the fragment is detached, so
                                // the OK button only calls dismiss while the fragment is still
                                // attached.
                                if (getFragmentManager() != null) {
                                    dismiss();
                                }
                            }
                        });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                progressView.hide();

                // This test runs first, so any error whose message contains "Network", an
                // SSOException included, shows the network error instead of an SSO dialog.
                if (throwable.getMessage() != null && throwable.getMessage().contains("Network")) {
                    showNetworkError();
                } else if (throwable instanceof SSOException) {
                    // For an SSOException the message is taken as an SSO error code and mapped to
                    // title and description strings.
                    SSOErrorType errorType = AuthUtils.toSsoErrorType(throwable.getMessage());
                    DialogHelper.showMessageDialog(
                            getTranslatedString(errorType.getErrorTitleResId()),
                            getTranslatedString(errorType.getErrorDescResId()),
                            getTranslatedString(R.string.txt_Ok));
                } else {
                    // Any other failure uses the fixed code "199" to pick its dialog text.
                    SSOErrorType errorType = AuthUtils.toSsoErrorType("199");
                    DialogHelper.showMessageDialog(
                            getTranslatedString(errorType.getErrorTitleResId()),
                            getTranslatedString(errorType.getErrorDescResId()),
                            getTranslatedString(R.string.txt_Ok));
                }
            }
        });
    }

    // Emits whether the email field holds any text, dimming the underline while it is empty
    private Observable<Boolean> createEmailValidObservable() {

        // The first map dims the underline as a side effect (alpha 0.5 when empty, 1 otherwise);
        // the second turns the text into a flag, so typing "a" emits true and clearing the field
        // emits false.
        return RxTextView.textChanges(emailField).map(new Func1<CharSequence, String>() {
            @Override
            public String call(CharSequence cs) {

                if (cs.length() == 0)
                    emailLine.setAlpha(0.5f);
                else
                    emailLine.setAlpha(1f);

                return cs.toString();
            }
        }).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {

                return s.length() > 0;
            }
        });
    }
}
