/*
 * Dialog shown after sign-up while the user confirms their email address. It shows the address
 * from its arguments and offers three actions: resend the confirmation, go back to enter a
 * different address, or continue. Both network actions first check that the network is available,
 * then show a full-screen loader, build a signed request and subscribe to SsoOnboardingManager.
 * Every success and error callback hides the loader before it shows a dialog or moves on. Continue
 * checks the portal user's validation flag; if the email is confirmed it onboards the user and
 * then opens either the phone-number step or navigates back, before dismissing itself.
 */
package tv.accedo.astro.onboarding;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.tribe.mytribe.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import dagger.Lazy;
import rx.functions.Action1;
import tv.accedo.astro.analytics.clevertap.CleverTapEvents;
import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.common.error.type.SSOErrorType;
import tv.accedo.astro.common.model.sso.SSOUserInfo;
import tv.accedo.astro.common.model.sso.SigningBody;
import tv.accedo.astro.common.model.sso.SigningInfo;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.config.LanguageManager;
import tv.accedo.astro.network.api.UserListItemService;
import tv.accedo.astro.repository.RepositoryProvider;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.sso.ServerException;

public class AwaitingEmailFragment extends RegisterDialogFragment {

    public Lazy<UserListItemService> serviceProvider;

    @BindView(R.id.resend_email)
    CustomTextView resendEmail;

    @BindView(R.id.wrongEmail)
    CustomTextView wrongEmail;

    @BindView(R.id.text1)
    CustomTextView text1;

    @BindView(R.id.text2)
    CustomTextView text2;

    @BindView(R.id.text3)
    CustomTextView text3;

    @BindView(R.id.email)
    CustomTextView email;

    /**
     * Keys under which the caller must put values in the arguments bundle; the name and email are
     * read from it below.
     */
    private static String KEY_NAME = "Name";
    private static String KEY_EMAIL = "Email";
    private static String KEY_PASSWORD = "Password";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_awaiting_email, container, false);
        ButterKnife.bind(this, view);
        //adding underlined text
        String text = resolveString(R.string.btnEmailVerificationResend);
        SpannableString spanString = new SpannableString(text);
        spanString.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        resendEmail.setText(spanString);

        String originalText = resolveString(R.string.btnEmailVerificationWrong);
        SpannableString spanText = new SpannableString(originalText);
        spanText.setSpan(new UnderlineSpan(), 0, originalText.length(), 0);
        wrongEmail.setText(spanText);

        text2.applyLightFont();
        text1.applyLightFont();
        email.applyLightFont();
        text3.applyLightFont();

        // Injection happens after the views are bound and before onViewCreated reads any
        // arguments.
        BaseApplication.getInstance().getAppComponent().inject(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the soft keyboard hidden whenever this dialog's window takes focus.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //init the user's email address
        email.setText(getArguments().getString(KEY_EMAIL));
        // Records a screen-open analytics event each time the view is created, which includes
        // recreation.
        GtmEvent.builder().openScreen("Email Verification").send();
    }

    /**
     * Builds the signed request body for resending the confirmation email and serializes it with
     * Gson. The timestamp string and the signature come from the same Date, so the time the server
     * is told and the time that was signed agree. The language is fixed at "Eng".
     */
    private String buildSsoUserInfoJson() {
        String partnerKey = AppConfig.getInstance().getSso().getPartnerKey();
        String language = "Eng";
        Date currentDate = AuthUtils.currentDate();
        // The 'Z' is a literal character in the pattern, and the format uses the device's default
        // time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        String timeStampStr = sdf.format(currentDate);

        // The signed message joins language, partner key, return URL and the name argument in this
        // order with no separators; changing any of these values or their order changes the
        // signature.
        String message = language + partnerKey + "sampleapp://home.example" + getArguments().getString(KEY_NAME);
        String signature = AuthUtils.buildPartnerSignature(currentDate, message);

        SigningBody signingBody = new SigningBody(getArguments().getString(KEY_NAME), partnerKey, null, language, null);
        // The return URL set here must be the same string that went into the signed message above.
        signingBody.setReturnUrl("sampleapp://home.example");
        SigningInfo signingInfo = new SigningInfo(timeStampStr, signature);
        SSOUserInfo ssoUserInfo = new SSOUserInfo(signingInfo, signingBody);
        return new Gson().toJson(ssoUserInfo);
    }


    /**
     * Logs the resend tap first, so the event is sent even when the device is offline.
     */
    @OnClick(R.id.resend_email)
    public void onClickResend(View v) {
        GtmEvent.builder()
                .from(gtmEvent)
                .userAction()
                .eventAction("Resend Email")
                .eventLabel("Resend Email").send();
        // Checked before the loader appears, so an offline tap shows only the network error.
        if (!RepositoryProvider.getAuthRepository().isNetworkAvailable()) {
            showNetworkError();
        } else {
            DialogHelper.showFullScreenLoading((AppCompatActivity) getActivity());
            SsoOnboardingManager.getInstance().confirmSsoUser(
                    buildSsoUserInfoJson()).subscribe(new Action1<String>() {
                @Override
                public void call(String userId) {
                    GtmEvent.builder()
                            .from(gtmEvent)
                            .userAction()
                            .eventAction("Email Sent")
                            .eventLabel("Email Sent").send();
                    DialogHelper.hideFullScreenLoading();
                    DialogHelper.showMessageDialog(resolveString(R.string.txtEmailSentAlertTitle),
                            resolveString(R.string.txtEmailSentAlertMessage),
                            resolveString(R.string.txt_Ok));
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable t) {
                    DialogHelper.hideFullScreenLoading();
                    // Any ServerException is shown as the fixed SSO error code "997"; every other
                    // failure gets the generic error.
                    if (t instanceof ServerException) {
                        SSOErrorType errorType = AuthUtils.toSsoErrorType("997");
                        DialogHelper.showMessageDialog(resolveString(errorType.getErrorTitleResId()),
                                resolveString(errorType.getErrorDescResId()),
                                resolveString(R.string.txt_Ok));
                    } else {
                        showGenericError();
                    }
                }
            });
        }
    }

    /**
     * Asks the portal whether this user's email is confirmed. The request JSON is
     * {siginfo:{sig,timestamp}, body:{portaluserid,language,partnerkey}}, and the signature covers
     * language + partnerKey + external service id in that order. The result is handled in one of
     * three ways: a confirmed email leads to onboarding, an unconfirmed one gets a not-validated
     * message, and a result code other than "01" gets the generic error.
     */
    @OnClick(R.id.contiue)
    public void onClickContinue() {
        if (!RepositoryProvider.getAuthRepository().isNetworkAvailable()) {
            showNetworkError();
        } else {
            DialogHelper.showFullScreenLoading((AppCompatActivity) getActivity());
            String partnerKey = AppConfig.getInstance().getSso().getPartnerKey();
            String language = "Eng";
            Date currentDate = AuthUtils.currentDate();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            String timeStampStr = sdf.format(currentDate);

            // The external service id here must be the same value that is put into
            // body.portaluserid below, or the signature will not match the body.
            String message = language + partnerKey + RepositoryProvider.getAuthRepository().getExternalServiceId();
            String signature = AuthUtils.buildPartnerSignature(currentDate, message);
            JSONObject jsonObject = new JSONObject();
            JSONObject sigInfo = new JSONObject();
            JSONObject body = new JSONObject();
            try {
                sigInfo.put("sig", signature);
                sigInfo.put("timestamp", timeStampStr);

                body.put("portaluserid", RepositoryProvider.getAuthRepository().getExternalServiceId());
                body.put("language", language);
                body.put("partnerkey", partnerKey);

                jsonObject.put("siginfo", sigInfo);
                jsonObject.put("body", body);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Three nested outcomes share the loader: each branch below hides it exactly once
            // before showing UI.
            SsoOnboardingManager.getInstance().fetchPortalUser(jsonObject.toString()).subscribe(new Action1<SSOUserInfo>() {
                @Override
                public void call(SSOUserInfo ssoUserInfo) {
                    // Only result code "01" counts as a successful lookup.
                    if (ssoUserInfo.getSigningBody().getResultcode().equals("01")) {
                        // A value other than "1" means the email is not confirmed yet
                        if (ssoUserInfo.getSigningBody().getIsValidated().equals("1")) {
                            GtmEvent.builder()
                                    .from(gtmEvent)
                                    .userAction()
                                    .eventAction("Email Validated")
                                    .eventLabel("Email Validated").send();


                            // A second request runs only after the email is confirmed; the loader
                            // stays on across both calls.
                            SsoOnboardingManager.getInstance().onboardUser().subscribe(new Action1<Object>() {
                                @Override
                                public void call(Object object) {
                                    DialogHelper.hideFullScreenLoading();
                                    // The user profile is pushed with the email argument and the
                                    // title key of the current language option.
                                    CleverTapEvents.pushUserProfile(getArguments().getString(KEY_EMAIL), new LanguageManager(getContext()).getLanguageOption().getTitleKey());
                                    CleverTapEvents.trackRegistrationComplete();
                                    // When the config requires a phone number, the phone dialog
                                    // opens with the last login source and "create"; otherwise the
                                    // flow returns through navigateBack.
                                    if (AppConfig.getInstance().isPhoneNumberRequired()) {
                                        PhNumberFragment fragment = PhNumberFragment.newInstance(RepositoryProvider.getAuthRepository().getLastLoginSource(), "create");
                                        fragment.show(getFragmentManager(), null);
                                    } else {
                                        navigateBack();
                                    }
                                    // Dismissal is delayed and happens after the next step has
                                    // been opened, in both branches.
                                    dismissDelayed(AwaitingEmailFragment.this);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwables) {
                                    DialogHelper.hideFullScreenLoading();
                                    // The message is checked before the type, so a ServerException
                                    // whose message contains "Network" is shown as a network
                                    // error.
                                    if (throwables.getMessage() != null && throwables.getMessage().contains("Network")) {
                                        showNetworkError();
                                    } else if (throwables instanceof ServerException) {
                                        SSOErrorType errorType = AuthUtils.toSsoErrorType("997");
                                        DialogHelper.showMessageDialog(resolveString(errorType.getErrorTitleResId()),
                                                resolveString(errorType.getErrorDescResId()),
                                                resolveString(R.string.txt_Ok));
                                    } else {
                                        showGenericError();
                                    }
                                }
                            });
                        } else {
                            DialogHelper.hideFullScreenLoading();
                            DialogHelper.showMessageDialog(resolveString(R.string.txtEmaiNotValidatedAlertTitle),
                                    resolveString(R.string.txtEmaiNotValidatedAlertMessage),
                                    resolveString(R.string.txt_Ok));
                            // This analytics event is sent after the dialog has been shown, and
                            // only for the not-validated case.
                            GtmEvent.builder()
                                    .from(gtmEvent)
                                    .userAction()
                                    .eventAction("Email Not Validated")
                                    .eventLabel("Email Not Validated").send();
                        }

                    } else {
                        DialogHelper.hideFullScreenLoading();
                        //show error
                        showGenericError();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwables) {
                    DialogHelper.hideFullScreenLoading();
                    // Errors from the portal lookup itself get no "Network" message check; only
                    // ServerException and everything else are told apart.
                    if (throwables instanceof ServerException) {
                        SSOErrorType errorType = AuthUtils.toSsoErrorType("997");
                        DialogHelper.showMessageDialog(resolveString(errorType.getErrorTitleResId()),
                                resolveString(errorType.getErrorDescResId()),
                                resolveString(R.string.txt_Ok));
                    } else {
                        showGenericError();
                    }
                }
            });
        }
    }

    /**
     * Opens a fresh AccountFragment with empty arguments so the user can enter another address,
     * then dismisses this dialog with a delay.
     */
    @OnClick(R.id.wrongEmail)
    public void onClickWrongEmail() {
        AccountFragment fragment = AccountFragment.newInstance("", "", true);
        fragment.show(getFragmentManager(), null);
        dismissDelayed(this);
        GtmEvent.builder()
                .from(gtmEvent)
                .userAction()
                .eventAction("Entered a wrong Email?")
                .eventLabel("Entered a wrong Email?").send();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


}
