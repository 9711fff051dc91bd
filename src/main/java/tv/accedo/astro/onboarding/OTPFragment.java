/*
 * Runs a one-time-passcode entry dialog. The user types into the single hidden edit text, and each
 * change is mirrored digit by digit into four visible pin boxes; together their filled states
 * enable Submit and hide Resend. Submit verifies the code for the phone number passed in the
 * arguments, then writes that number into the user record and then into the current profile,
 * before either closing or moving on to ConnectWithFansFragment. Resend asks for a new passcode,
 * at most three times per five-minute window, and shows a sending label that a main-thread handler
 * hides after 20 seconds or as soon as typing starts. onDestroy releases both request
 * subscriptions and the pending handler callback.
 */
package tv.accedo.astro.onboarding;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.tribe.mytribe.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func4;

import tv.accedo.astro.analytics.clevertap.CleverTapEvents;
import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.common.error.type.SSOErrorType;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.view.CustomEditText;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.FullScreenProgressView;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.repository.ProfileRepository;
import tv.accedo.astro.sso.SSOException;
import tv.accedo.astro.sso.ServerException;

/**
 * Relies on RegisterDialogFragment for gtmEvent, isTablet, resolveString, showNetworkError and
 * dismissDelayed.
 */
public class OTPFragment extends RegisterDialogFragment {

    @BindView(R.id.pin1)
    CustomEditText pin1;
    @BindView(R.id.pin2)
    CustomEditText pin2;
    @BindView(R.id.pin3)
    CustomEditText pin3;
    @BindView(R.id.pin4)
    CustomEditText pin4;
    @BindView(R.id.hidden)
    CustomEditText hidden;
    @BindView(R.id.phone_number)
    CustomTextView phNumber;
    @BindView(R.id.textView)
    CustomTextView title;
    @BindView(R.id.submit)
    CustomTextView submitButton;
    @BindView(R.id.resend)
    CustomTextView resendCode;
    @BindView(R.id.sending_sms)
    CustomTextView sendingSMS;
    @BindView(R.id.line1)
    View line1;
    @BindView(R.id.line2)
    View line2;
    @BindView(R.id.line3)
    View line3;
    @BindView(R.id.line4)
    View line4;
    @BindView(R.id.feedback_layout)
    FullScreenProgressView progressView;
    /**
     * Each timer start replaces this runnable and handler. Only showSendingAndStartTimer removes
     * the previous runnable before replacing it.
     */
    private Runnable resendTimeoutRunnable;
    private Handler handler;
    /**
     * Kept so onDestroy can unsubscribe from a verify or resend request that is still running.
     */
    private Subscription verifySubscription;
    private Subscription resendSubscription;

    /**
     * Start time in milliseconds of the current resend window, where 0 means no window is open.
     * attemptCount counts the requestOtp calls made in that window, including calls that were
     * blocked.
     */
    Long firstRequestTime = 0l;
    int attemptCount;
    public OTPFragment() {
        // Required empty public constructor
    }

    /**
     * phNumber is shown with a "+" prefix and is sent unchanged to the verify, resend and update
     * calls. A from value of "setting" (any case) switches the analytics screen and makes a
     * successful verify simply close the dialog.
     */
    public static OTPFragment newInstance(String phNumber, String from) {
        OTPFragment fragment = new OTPFragment();
        Bundle args = new Bundle();
        args.putString("phNumber", phNumber);
        args.putString("from",from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_otp, container, false);
        ButterKnife.bind(this, view);

        // Fills the {msisdn} placeholder. For example, phNumber "60123456789" becomes
        // "+60123456789" in the subheader text.
        String phNumberStr = resolveString(R.string.txtOtpPageSubHeader).replace("{msisdn}", "+" + getArguments().getString("phNumber"));
        // Only the settings flow replaces the inherited gtmEvent, so that events sent from submit
        // and resend carry the update-phone screen and category.
        if ("setting".equalsIgnoreCase(getArguments().getString("from"))){
            gtmEvent = GtmEvent.builder()
                    .screenName("Update Your Phone Number")
                    .eventCategory("Update Your Phone Number");
        }
        phNumber.setText(phNumberStr);

        title.applyLightFont();
        phNumber.applyLightFont();
        resendCode.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG );

        // hidden receives the real keystrokes. The four pin boxes only display what the mirror
        // stream below writes into them.
        hidden.requestFocus();
        hidden.setTextColor(getResources().getColor(isTablet ? R.color.tablet_dialog_bg_color : R.color.black));
        pin1.applyLightFont();
        pin2.applyLightFont();
        pin3.applyLightFont();
        pin4.applyLightFont();

        // Tapping any pin box opens the keyboard and moves focus back to hidden, so typing always
        // goes into hidden rather than into a box.
        ShowKeyboardClickListener keyboardClickListener = new ShowKeyboardClickListener();
        pin1.setOnClickListener(keyboardClickListener);
        pin2.setOnClickListener(keyboardClickListener);
        pin3.setOnClickListener(keyboardClickListener);
        pin4.setOnClickListener(keyboardClickListener);

        // Any non-empty input cancels the sending timer and shows Resend. Each length writes only
        // the newest digit and clears the next box, which also handles deletion: going from "123"
        // to "12" rewrites pin2 with '2' and clears pin3. Lengths above four match no branch and
        // leave the boxes unchanged.
        RxTextView.textChanges(hidden).map(new Func1<CharSequence, String>() {
            @Override
            public String call(CharSequence charSequence) {
                if (charSequence.length() > 0){
                    hideSendingAndStopTimer();
                }

                return charSequence.toString();
            }
        }).doOnNext(new Action1<String>() {
            @Override
            public void call(String pin) {
                if (pin.isEmpty()){
                    pin1.setText("");
                }else if (pin.length() == 1){
                    pin1.setText(pin);
                    pin2.setText("");
                }else if (pin.length() == 2){
                    pin2.setText(String.valueOf(pin.charAt(1)));
                    pin3.setText("");
                }else if (pin.length() == 3){
                    pin3.setText(String.valueOf(pin.charAt(2)));
                    pin4.setText("");
                }else if (pin.length() == 4){
                    pin4.setText(String.valueOf(pin.charAt(3)));
                }
            }
        }).subscribe();

        // combineLatest emits only after every pin stream has emitted once. Because each stream
        // skips its initial value, the button state is first set once all four boxes have changed.
        // After that, clearing any box, for example pin4 on a deletion, disables Submit and shows
        // Resend again.
        Observable.combineLatest(
                observePin1Filled(),
                observePin2Filled(),
                observePin3Filled(),
                observePin4Filled(),
                new Func4<Boolean, Boolean, Boolean, Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean p1Filled, Boolean p2Filled, Boolean p3Filled, Boolean p4Filled) {
                        return p1Filled && p2Filled && p3Filled && p4Filled;
                    }
                }
        ).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean pinFilled) {
                submitButton.setEnabled(pinFilled);
                submitButton.setBackground(getResources().getDrawable(pinFilled ? R.drawable.error_action_button_bg : R.drawable.continue_email_bg));
                resendCode.setVisibility(pinFilled ? View.INVISIBLE : View.VISIBLE);
            }
        });

        startResendTimer();

        return view;
    }

    /**
     * Emits whether the first pin holds a digit, skipping the initial value.
     */
    private Observable<Boolean> observePin1Filled() {
        // Line alpha is 1 only for exactly one character, so an empty box dims its line to 0.5.
        return RxTextView.textChanges(pin1)
                .skip(1)
                .map(new Func1<CharSequence, Boolean>() {
                    @Override public Boolean call(CharSequence text) {
                        // highlight the line under a filled pin.
                        line1.setAlpha(text.length() == 1 ? 1f : 0.5f);
                        // the text is only valid if the text length is greater than 0.
                        return text.length() > 0;
                    }
                });
    }

    /**
     * Same as observePin1Filled, but for pin2 and line2.
     */
    private Observable<Boolean> observePin2Filled() {
        return RxTextView.textChanges(pin2)
                .skip(1)
                .map(new Func1<CharSequence, Boolean>() {
                    @Override public Boolean call(CharSequence text) {
                        // highlight the line under a filled pin.
                        line2.setAlpha(text.length() == 1 ? 1f : 0.5f);
                        // the text is only valid if the text length is greater than 0.
                        return text.length() > 0;
                    }
                });
    }

    /**
     * Same as observePin1Filled, but for pin3 and line3.
     */
    private Observable<Boolean> observePin3Filled() {
        return RxTextView.textChanges(pin3)
                .skip(1)
                .map(new Func1<CharSequence, Boolean>() {
                    @Override public Boolean call(CharSequence text) {
                        // highlight the line under a filled pin.
                        line3.setAlpha(text.length() == 1 ? 1f : 0.5f);
                        // the text is only valid if the text length is greater than 0.
                        return text.length() > 0;
                    }
                });
    }

    /**
     * Same as observePin1Filled, but for pin4 and line4.
     */
    private Observable<Boolean> observePin4Filled() {
        return RxTextView.textChanges(pin4)
                .skip(1)
                .map(new Func1<CharSequence, Boolean>() {
                    @Override public Boolean call(CharSequence text) {
                        // highlight the line under a filled pin.
                        line4.setAlpha(text.length() == 1 ? 1f : 0.5f);
                        // the text is only valid if the text length is greater than 0.
                        return text.length() > 0;
                    }
                });
    }

    /**
     * Chains three requests with flatMap, so each starts only after the previous one emits:
     * verifyPasscode with hidden's text, then updateUserData with {"user":{"msisdn":number}}, then
     * updateProfile for the current profile id with {"profile":{"mobile_number":number}}. An error
     * in any step skips the rest and goes to the shared error handler. Both outcomes hide
     * progressView.
     */
    @OnClick(R.id.submit)
    public void submitOTP(){
        GtmEvent.builder().from(gtmEvent).userAction()
                .eventAction("Submit").eventLabel("Submit").send();
        progressView.show();
        final String phoneNumber = getArguments().getString("phNumber");
        verifySubscription = SsoOnboardingManager.getInstance().verifyPasscode(phoneNumber, hidden.getText().toString())
                .flatMap(new Func1<Boolean, Observable<Void>>() {
                    @Override public Observable<Void> call(Boolean success) {
                        // update user phone number
                        JSONObject wholeObj = new JSONObject();
                        try {
                            JSONObject userObj = new JSONObject();
                            userObj.put("msisdn", phoneNumber);
                            wholeObj.put("user", userObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return AuthRepository.getInstance().updateUserData(wholeObj.toString());
                    }
                })
                .flatMap(new Func1<Void, Observable<Void>>() {
                    @Override public Observable<Void> call(Void aVoid) {
                        // update profile with phone number
                        JSONObject wholeObj = new JSONObject();
                        JSONObject profileObj = new JSONObject();
                        try {
                            profileObj.put("mobile_number", phoneNumber);
                            wholeObj.put("profile", profileObj);
                        } catch (JSONException e){
                            e.printStackTrace();
                        }

                        return ProfileRepository.getInstance().updateProfile(AuthRepository.getInstance().getCurrentProfile().getId(), wholeObj.toString());
                    }
                })
                .subscribe(new Action1<Void>() {
                    @Override public void call(Void aVoid) {
                        CleverTapEvents.pushPhoneProfile();
                        onProfileUpdated(aVoid);
                    }
                    // In the settings flow the dialog just closes. Otherwise the next onboarding
                    // dialog is shown first, and this one is dismissed through dismissDelayed.
                    public void onProfileUpdated(Void result){
                        progressView.hide();
                        if ("setting".equalsIgnoreCase(getArguments().getString("from"))){
                            dismissAllowingStateLoss();
                        }
                        else{
                            ConnectWithFansFragment.newInstance().show(getFragmentManager(), null);
                            dismissDelayed(OTPFragment.this);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }
                    // Order matters. SocketTimeoutException is an IOException, so it must be
                    // tested first to get the "997" dialog rather than the network error. A
                    // ServerException message is parsed as a status code, and 500 or above maps to
                    // "997". For SSOException, "404" and "410" get their own dialogs and other
                    // messages get "997". Anything else maps to "199".
                    public void handleError(Throwable result){
                        progressView.hide();
                        if (result instanceof SocketTimeoutException){
                            SSOErrorType errorType = AuthUtils.toSsoErrorType("997");
                            DialogHelper.showMessageDialog(resolveString(errorType.getErrorTitleResId()), resolveString(errorType.getErrorDescResId()), resolveString(R.string.txt_Ok));
                        }
                        else if (result instanceof IOException){
                            showNetworkError();
                        }
                        else if (result.getMessage() != null && result instanceof ServerException && Integer.valueOf(result.getMessage()) >= 500 ){
                            SSOErrorType errorType = AuthUtils.toSsoErrorType("997");
                            DialogHelper.showMessageDialog(resolveString(errorType.getErrorTitleResId()), resolveString(errorType.getErrorDescResId()), resolveString(R.string.txt_Ok));
                        }
                        else if (result instanceof SSOException){
                            if (result.getMessage() != null && result.getMessage().equals("404")){
                                SSOErrorType errorType = AuthUtils.toSsoErrorType("404");
                                DialogHelper.showMessageDialog(resolveString(errorType.getErrorTitleResId()), resolveString(errorType.getErrorDescResId()), resolveString(R.string.txt_Ok));
                            }
                            else if ("410".equals(result.getMessage())){
                                //OTP expired
                                SSOErrorType errorType = AuthUtils.toSsoErrorType("410");
                                // The cancel button has a null listener. The action button clears
                                // the pins and calls requestOtp, so retrying after an expired code
                                // counts as a resend attempt.
                                DialogHelper.showConfirmDialogDefault(
                                        resolveString(errorType.getErrorTitleResId()),
                                        resolveString(errorType.getErrorDescResId()),
                                        resolveString(R.string.errExpiredOTPActionCancel),
                                        resolveString(R.string.errExpiredOTPAction),
                                        null,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                clearPins();
                                                requestOtp();
                                            }
                                        }
                                );
                            }
                            else{
                                SSOErrorType errorType = AuthUtils.toSsoErrorType("997");
                                DialogHelper.showMessageDialog(resolveString(errorType.getErrorTitleResId()), resolveString(errorType.getErrorDescResId()), resolveString(R.string.txt_Ok));
                            }
                        }
                        else {
                            SSOErrorType errorType = AuthUtils.toSsoErrorType("199");
                            DialogHelper.showMessageDialog(resolveString(errorType.getErrorTitleResId()), resolveString(errorType.getErrorDescResId()), resolveString(R.string.txt_Ok));
                        }
                    }
                });
    }

    /**
     * Records the Resend Code action, then goes through the same rate-limited requestOtp as the
     * expired-code retry.
     */
    @OnClick(R.id.resend)
    public void resendOTP(){
        GtmEvent.builder().from(gtmEvent).userAction()
                .eventAction("Resend Code").eventLabel("Resend Code").send();
        requestOtp();
    }

    /**
     * Reopens the phone-number dialog with a null number and the same from value, then dismisses
     * this dialog.
     */
    @OnClick(R.id.backButton)
    public void backButton(){
        PhNumberFragment.newInstance(null, getArguments().getString("from")).show(getFragmentManager(), null);
        dismissDelayed(this);
    }

    /**
     * The first call opens the window, and calls 1 to 3 are sent whatever the elapsed time. A
     * blocked call happens only from the fourth attempt on: within five truncated minutes it shows
     * the max-attempts dialog. Because toMinutes truncates, 5 min 59 s still counts as 5 and is
     * blocked. At 6 minutes or later the counter and start time reset and the method recurses,
     * making the call attempt 1 of a new window.
     */
    private void requestOtp(){
        submitButton.setEnabled(false);
        attemptCount++;

        if (firstRequestTime == 0)
            firstRequestTime = System.currentTimeMillis();

        long elapsedTime = System.currentTimeMillis() - firstRequestTime;

        if (attemptCount <= 3) {
            progressView.show();
            showSendingAndStartTimer();
            // The response only hides progress. Submit stays disabled until the pin boxes change
            // and the combined stream enables it again.
            resendSubscription = SsoOnboardingManager.getInstance().requestPasscode(getArguments().getString("phNumber")).subscribe(new Subscriber() {
                @Override public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    onResendFailed(throwable);
                }

                @Override
                public void onNext(Object object) {
                    onResendResult((JsonObject) object);
                }

                public void onResendResult(JsonObject result){
                    submitButton.setEnabled(false);
                    progressView.hide();
                }

                // A timeout and a 502 show no dialog. Other IOExceptions show the network error,
                // other ServerExceptions show "997", and anything else shows "199".
                public void onResendFailed(Throwable result){
                    progressView.hide();
                    submitButton.setEnabled(false);
                    if (result instanceof SocketTimeoutException){
                        // a timeout shows no dialog
                    }
                    else if (result instanceof IOException){
                        showNetworkError();
                    }
                    else if (result instanceof ServerException){
                        if (result.getMessage().equals("502")){
                            // a 502 shows no dialog
                        }
                        else{
                            SSOErrorType errorType = AuthUtils.toSsoErrorType("997");
                            DialogHelper.showMessageDialog(resolveString(errorType.getErrorTitleResId()), resolveString(errorType.getErrorDescResId()), resolveString(R.string.txt_Ok));
                        }
                    }
                    else {
                        SSOErrorType errorType = AuthUtils.toSsoErrorType("199");
                        DialogHelper.showMessageDialog(resolveString(errorType.getErrorTitleResId()), resolveString(errorType.getErrorDescResId()), resolveString(R.string.txt_Ok));
                    }
                }
            });
        } else if (attemptCount > 3 && TimeUnit.MILLISECONDS.toMinutes(elapsedTime) <= 5) {
            DialogHelper.showMessageDialog(resolveString(R.string.errMaxAttemptsTitle), resolveString(R.string.errMaxAttemptsMessage), resolveString(R.string.txtOk));
        } else if (TimeUnit.MILLISECONDS.toMinutes(elapsedTime) > 5) {
            attemptCount = 0;
            firstRequestTime = 0l;
            requestOtp();
        } else {
            DialogHelper.showMessageDialog(resolveString(R.string.txtOTPSentTitle), resolveString(R.string.txtOTPSentMessage), resolveString(R.string.btnOTPGot));
        }
    }

    /**
     * Swaps Resend for the sending label. It removes any pending runnable from the old handler
     * before replacing both, so only the newest 20 000 ms timeout ever fires.
     */
    private void showSendingAndStartTimer(){
        sendingSMS.setVisibility(View.VISIBLE);
        resendCode.setVisibility(View.GONE);

        if (handler != null) {
            handler.removeCallbacks(resendTimeoutRunnable);
        }
        resendTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                hideSendingAndStopTimer();
            }
        };
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(resendTimeoutRunnable, 20000L);
    }

    /**
     * Called both by the timeout and by the first typed digit. Removing the callback makes a
     * second call harmless, and both paths end with Resend visible.
     */
    private void hideSendingAndStopTimer(){
        if (handler != null) {
            handler.removeCallbacks(resendTimeoutRunnable);
        }
        sendingSMS.setVisibility(View.GONE);
        resendCode.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing hidden makes the mirror stream clear pin1 only. That is why the other three boxes
     * are also cleared here.
     */
    private void clearPins(){
        hidden.setText("");
        pin1.setText("");
        pin2.setText("");
        pin3.setText("");
        pin4.setText("");
    }

    /**
     * Unlike showSendingAndStartTimer, this neither removes an earlier runnable nor shows the
     * sending label. It schedules only the 20-second hide, when the view is created.
     */
    private void startResendTimer() {
        resendTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                hideSendingAndStopTimer();
            }
        };
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(resendTimeoutRunnable, 20000L);
    }

    /**
     * Removing the pending hide keeps it from touching the views after the fragment is destroyed.
     * Unsubscribing drops results that arrive later.
     */
    @Override
    public void onDestroy() {
        if (handler != null && resendTimeoutRunnable != null) {
            handler.removeCallbacks(resendTimeoutRunnable);
        }
        if (verifySubscription != null) {
            verifySubscription.unsubscribe();
        }
        if (resendSubscription != null) {
            resendSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * SHOW_FORCED opens the soft keyboard for hidden even if the user has not explicitly requested
     * it.
     */
    protected class ShowKeyboardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(hidden, InputMethodManager.SHOW_FORCED);
            hidden.requestFocus();
        }
    }
}
