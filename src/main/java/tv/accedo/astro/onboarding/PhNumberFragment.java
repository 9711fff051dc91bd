/*
 * Dialog that collects a phone number, asks for an SMS passcode for it and then hands over to the
 * OTP screen. The "FragmentBundle" argument picks the mode: "setting" (any case) shows update
 * texts, a back button and update analytics, while any other value shows the onboarding texts and
 * may show Skip. The argument must be present because it is read with equalsIgnoreCase. A
 * text-change stream enables the send button only at or above the configured minimum length.
 * sendSmsClick strips a leading zero, adds the configured country code, and routes success and
 * each error case to OTPFragment, NonXLPhoneFragment or a dialog.
 */
package tv.accedo.astro.onboarding;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.tribe.mytribe.R;

import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.common.error.type.SSOErrorType;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.view.CustomEditText;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.FullScreenProgressView;
import tv.accedo.astro.repository.AppStateRepository;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.sso.SSOException;
import tv.accedo.astro.sso.ServerException;

/**
 * Use the {@link PhNumberFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PhNumberFragment extends BaseDialogFragment {

    @BindView(R.id.phone_field)
    CustomEditText phoneField;
    @BindView(R.id.fixed_code)
    CustomEditText fixedCode;
    @BindView(R.id.number_line)
    View numberLine;
    @BindView(R.id.sendSms)
    CustomTextView sendSms;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.backButton)
    ImageView backButton;
    @BindView(R.id.skip)
    CustomTextView skipText;
    @BindView(R.id.feedback_layout)
    FullScreenProgressView progressView;

    public PhNumberFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PhNumberFragment.
     */
    public static PhNumberFragment newInstance(String param1, String FragmentBundle) {
        // Stores "phNumber" (a number that includes the country code, or null) and
        // "FragmentBundle" (the mode) in the arguments; onCreateView and sendSmsClick read both
        // back.
        PhNumberFragment fragment = new PhNumberFragment();
        Bundle args = new Bundle();
        args.putString("phNumber", param1);
        args.putString("FragmentBundle", FragmentBundle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ph_number, container, false);
        ButterKnife.bind(this, view);

        // Caps typed length at the configured maximum; the send button state below enforces the
        // minimum.
        phoneField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(AppConfig.getInstance().getPhoneMax())});

        if (getArguments().getString("FragmentBundle").equalsIgnoreCase("setting")) {
            title.setText(resolveString(R.string.txtUpdatePhoneNumberHeader));
            sendSms.setText(resolveString(R.string.btnUpdatePhoneNumberSMS));
            backButton.setVisibility(View.VISIBLE);

            // Kept in the gtmEvent field as the template that sendSmsClick copies with from();
            // only this branch assigns it here.
            gtmEvent = GtmEvent.builder()
                    .screenName("Update Your Phone Number")
                    .eventCategory("Update Your Phone Number");

            GtmEvent.builder()
                    .openScreen("Update Your Phone Number")
                    .eventCategory("")
                    .send();
        } else {
            title.setText(resolveString(R.string.txtEnterXLNumber));
            sendSms.setText(resolveString(R.string.btnSendSms));
        }

        // Shown as a fixed "+" prefix next to the field; the same code is stripped from the passed
        // number below and added again when sending.
        String phoneCode = AppConfig.getInstance().getPhoneCode();

        if (phoneCode != null && !phoneCode.isEmpty()) {
            fixedCode.setText("+" + phoneCode);
        }

        if (getArguments().getString("phNumber") != null) {
            String phoneNumberWithCode = getArguments().getString("phNumber");
            // Removes the country code by its length. With phone code "62" and argument
            // "628123456", the field gets "8123456"; an argument no longer than the code is
            // ignored.
            if (!phoneNumberWithCode.isEmpty() && phoneNumberWithCode.length() > phoneCode.length()) {
                String phoneNumber = phoneNumberWithCode.substring(phoneCode.length());
                phoneField.setText(phoneNumber);
            }
        }

        //set cursor to end of phone number
        phoneField.setSelection(phoneField.getText().length());
        phoneField.requestFocus();

        phoneField.applyLightFont();

        // RxTextView emits the current text on subscription and then on every change, so the
        // button state is set at once and kept in step while typing.
        RxTextView.textChanges(phoneField)
                .map(new Func1<CharSequence, Boolean>() {

                    @Override
                    public Boolean call(CharSequence charSequence) {

                        // Dims the underline to half opacity while the field is empty.
                        numberLine.setAlpha(charSequence.length() == 0 ? 0.5f : 1.0f);

                        // Valid once the length reaches the configured minimum: with a minimum of
                        // 9, "81234567" (8 digits) disables sending and one more digit enables it.
                        return charSequence.toString().length() >= AppConfig.getInstance().getPhoneMin();
                    }
                })
                .subscribe(new Action1<Boolean>() {

                    @Override
                    public void call(Boolean isValid) {
                        // The background also switches between the drawables for the valid and
                        // invalid states.
                        sendSms.setEnabled(isValid);
                        sendSms.setBackground(getResources().getDrawable(isValid ? R.drawable.error_action_button_bg :
                                R.drawable.continue_email_bg));
                    }
                });

        // Skip shows only when the config value is the string "true" and the dialog is not in
        // setting mode.
        if (AppConfig.getInstance().getSkipPhone().equals(String.valueOf(true)) && !getArguments().getString("FragmentBundle").equalsIgnoreCase("setting"))
            skipText.setVisibility(View.VISIBLE);
        return view;
    }

    @OnClick(R.id.sendSms)
    public void sendSmsClick() {
        // Logs the click with the mode's action name before the network check, so the event is
        // sent even when no request follows.
        if (getArguments().getString("FragmentBundle").equalsIgnoreCase("setting")) {
            GtmEvent.builder()
                    .from(gtmEvent).userAction()
                    .eventAction("Verify number via SMS")
                    .eventLabel("Verify number via SMS").send();
        } else {
            GtmEvent.builder()
                    .from(gtmEvent).userAction()
                    .eventAction("Send SMS")
                    .eventLabel("Send SMS").send();
        }

        // Without a network the error is shown and the progress view never starts.
        if (!AuthRepository.getInstance().isNetworkAvailable()) {
            showNetworkError();
            return;
        }

        progressView.show();
        String toSendPhone = phoneField.getText().toString();

        // A leading zero is dropped and written back into the field, so the OTP screen later gets
        // the same digits: "08123" becomes "8123", and with code "62" the request is for "628123".
        if (toSendPhone.length() > 0 && toSendPhone.charAt(0) == '0') {
            toSendPhone = phoneField.getText().toString().substring(1);
            phoneField.setText(toSendPhone);
        }

        SsoOnboardingManager.getInstance().requestPasscode(AppConfig.getInstance().getPhoneCode() + toSendPhone)
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every error path hides the progress view first.
                        progressView.hide();
                        if (e instanceof ServerException) {
                            // A server error whose message is "502" is still handled like a sent
                            // passcode: the OTP screen opens for the same number and this dialog
                            // closes.
                            if (e.getMessage().equals("502")) {
                                OTPFragment.newInstance(AppConfig.getInstance().getPhoneCode() +
                                                phoneField.getText().toString(),
                                        getArguments().getString("FragmentBundle"))
                                        .show(getFragmentManager(), null);
                                dismissDelayed(PhNumberFragment.this);
                            } else {
                                // Any other server error shows the title and description mapped
                                // from error type "997".
                                SSOErrorType ssoException = AuthUtils.toSsoErrorType("997");
                                DialogHelper.showMessageDialog(resolveString(ssoException.getErrorTitleResId()),
                                        resolveString(ssoException.getErrorDescResId()),
                                        resolveString(R.string.txt_Ok));
                            }
                        } else if (e instanceof SSOException) {
                            // For an SSO error the message is read as a number; 404 opens
                            // NonXLPhoneFragment for the full number, and any other value shows
                            // the generic error.
                            if (Integer.valueOf(e.getMessage()) == 404) {

                                NonXLPhoneFragment.newInstance(AppConfig.getInstance().getPhoneCode() +
                                        phoneField.getText().toString())
                                        .show(getFragmentManager(), null);
                                dismissDelayed(PhNumberFragment.this);
                            } else {
                                showGenericError();
                            }

                        } else {
                            showGenericError();
                        }
                    }

                    @Override
                    public void onNext(Object jsonObject) {
                        // The result is cast to a Gson JsonObject; onSmsSent does not read its
                        // content.
                        onSmsSent((JsonObject) jsonObject);
                    }

                    public void onSmsSent(JsonObject jsonObject) {
                        progressView.hide();
                        // The OTP screen gets the country code plus the field text, which no
                        // longer has a leading zero, along with the same mode argument.
                        OTPFragment.newInstance(AppConfig.getInstance().getPhoneCode() +
                                        phoneField.getText().toString(),
                                getArguments().getString("FragmentBundle")).show(getFragmentManager(), null);
                        dismissDelayed(PhNumberFragment.this);
                    }
                });

    }

    /**
     * Skip leaves phone entry: it clears the option menu, marks the app state as paused and opens
     * ConnectWithFansFragment in place of this dialog.
     */
    @OnClick(R.id.skip)
    public void closeButton() {
        dismissDelayed(this);
        AppStateRepository authRepository = AuthRepository.getInstance();
        authRepository.clearOptionMenu();
        authRepository.setPaused(true);
        ConnectWithFansFragment.newInstance().show(getFragmentManager(), null);
        dismissDelayed(this);
    }

    /**
     * The back button is visible only in setting mode and just closes the dialog.
     */
    @OnClick(R.id.backButton)
    public void backButton() {
        dismissDelayed(this);
    }


}
