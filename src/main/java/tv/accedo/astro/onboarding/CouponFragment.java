/*
 * A dialog for redeeming a coupon code. The Submit button is enabled only while the code field has
 * text. Submitting checks the network, shows a full-screen loader, and signs a request built from
 * the app's coupon SSO partner settings, the current user id and the code. It then chains
 * AuthRepository.checkTicket into fetchAuthorization. On success a message dialog appears, and its
 * OK button posts FlagHolder(true) and closes the dialog, or also refreshes the ErrorActivityXL
 * host when opened from the no-subscription flow. Back reopens NoSubscriptionFragment in that
 * flow. The fragment expects its arguments from newInstance, and every analytics event after
 * onResume builds on the gtmEvent set there.
 */
package tv.accedo.astro.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.tribe.mytribe.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

import tv.accedo.astro.analytics.clevertap.CleverTapEvents;
import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.channel.ChannelItem;
import tv.accedo.astro.common.error.ErrorActivityXL;
import tv.accedo.astro.common.error.type.SSOErrorType;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.appgrid.AstroSSO;
import tv.accedo.astro.common.model.programs.CommonProgram;
import tv.accedo.astro.common.model.sso.SSOUserInfo;
import tv.accedo.astro.common.model.sso.SigningBody;
import tv.accedo.astro.common.model.sso.SigningInfo;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.view.CustomEditText;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.home.FlagHolder;
import tv.accedo.astro.onboarding.nosub.view.impl.NoSubscriptionFragment;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.config.AppConfig;

/**
 * Dialog for redeeming a coupon code.
 */

public class CouponFragment extends BaseDialogFragment {
    /**
     * The only code entry field. Its text is read again at submit for the hash, the request body
     * and the CleverTap voucher events.
     */
    @BindView(R.id.pin1)
    CustomEditText pin1;

    @BindView(R.id.title_text)
    CustomTextView titleText;

    @BindView(R.id.submit)
    CustomTextView submitButton;

    /**
     * Stays null unless the arguments held a ChannelItem. It is handed to NoSubscriptionFragment
     * when the user goes back.
     */
    CommonProgram commonProgram;

    /**
     * Filled from the arguments in onCreateView. It chooses between refreshing the ErrorActivityXL
     * host and a plain dismiss, and it decides whether Back reopens the no-subscription dialog.
     */
    boolean fromNoSubscription =false;
    /**
     * Create a new instance of CouponFragment.
     *
     * @return the fragment instance
     */
    public static CouponFragment newInstance(boolean isFromNoSubscription, CommonProgram commonProgram) {

        // The keys written here must match the ones read in onCreateView and readArguments. A null
        // program is stored as is and leaves commonProgram null later.
        CouponFragment fragment = new CouponFragment();
        Bundle args = new Bundle();
        args.putBoolean("isFromNoSubscription", isFromNoSubscription);
        args.putSerializable("commonProgram", commonProgram);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_coupon, container, false);
        // Binding must happen before any @BindView field such as pin1 or submitButton is touched
        // below.
        ButterKnife.bind(this, view);

        // The screen-open event is sent on every view creation, not just the first.
        GtmEvent.builder().openScreen("Claim Your Coupon Code").screenName("").send();
        Bundle bundle = getArguments();

        // Precondition: arguments exist, because getBoolean on the next line runs outside any try
        // block. readArguments swallows its own failures.
        readArguments(bundle);

        fromNoSubscription = bundle.getBoolean("isFromNoSubscription");

        titleText.applyLightFont();

        pin1.applyLightFont();

        // Tapping the field forces the soft keyboard open, which a focused field alone may not do
        // inside a dialog.
        PinFieldClickListener pinListener = new PinFieldClickListener();
        pin1.setOnClickListener(pinListener);

        //enable the submit button only while a code is entered
        RxTextView
                .textChanges(pin1)
                .doOnNext(new Action1<CharSequence>() {
                    @Override
                    public void call(final CharSequence text) {
                        updateSubmitState(text);
                    }

                    private void updateSubmitState(CharSequence text) {
                        // The button is enabled for any non-empty text. For example "" gives
                        // disabled with continue_email_bg and colorPrimary text, while "A1" gives
                        // enabled with error_action_button_bg and white text. Since textChanges
                        // emits the current text on subscribe, the initial empty field starts
                        // disabled.
                        boolean enabled = text.length() > 0;

                        submitButton.setEnabled(enabled);
                        submitButton.setBackground(getResources().getDrawable(enabled ? R.drawable.error_action_button_bg: R.drawable.continue_email_bg));
                        submitButton.setTextColor(getResources().getColor(enabled ? R.color.white : R.color.colorPrimary));
                    }

                }).subscribe();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This base builder is reused by submit, back, success and error events. Those handlers
        // rely on onResume having run first.
        gtmEvent = GtmEvent.builder().eventCategory("Claim Your Coupon Code").screenName("Claim Your Coupon Code");
        // Clears any full-screen loader still showing when the dialog comes back to the
        // foreground.
        DialogHelper.hideFullScreenLoading();
    }

    @OnClick(R.id.submit)
    public void submit() {
        // Keeps the keyboard hidden and pans rather than resizes the dialog while the request
        // runs.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        GtmEvent.builder().from(gtmEvent).userAction().eventAction("Submit").eventLabel("Submit").send();
        submitCoupon();
    }

    private void readArguments(Bundle bundle) {
        try {

            if (bundle.getSerializable("commonProgram") != null) {
                // The value is cast to ChannelItem. Any other Serializable raises
                // ClassCastException, which the catch below swallows, leaving commonProgram null.
                commonProgram = (ChannelItem) bundle.getSerializable("commonProgram");
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Runs from the OK button of the success dialog. It posts FlagHolder(true) on the default
     * EventBus first, so subscribers hear about the redeemed coupon whichever close path follows.
     * Any exception, such as a host that is not ErrorActivityXL, is swallowed after dismissDelayed
     * has already been requested.
     */
    public void buildIspUserJson() {
        try {
            EventBus.getDefault().post(
                    new FlagHolder(true));

            if (fromNoSubscription) {
                dismissDelayed(this);
                ((ErrorActivityXL) getActivity()).onRefresh();
            } else {
                dismissAllowingStateLoss();
            }
        } catch (Exception e) {
        }

    }


    @OnClick(R.id.back_btn_layout)
    public void backButtonLayoutClicked() {
        buildSsoUserInfoJson();
    }

    @OnClick(R.id.back_btn)
    public void backButtonClicked() {
        buildSsoUserInfoJson();
    }


    /**
     * Shared by both back controls. It hides the keyboard, logs the back action, reopens the
     * no-subscription dialog only in that flow, and then dismisses this dialog.
     */
    private void buildSsoUserInfoJson() {
        hideKeyboard();
        GtmEvent.builder().from(gtmEvent).userAction().eventAction("Back Button").eventLabel("Back Button").send();
        if (fromNoSubscription) {
            NoSubscriptionFragment dialogFragment = NoSubscriptionFragment.newInstance(commonProgram);
            dialogFragment.show(getFragmentManager(), "noSubscriptionFragment");
        }
        dismissDelayed(this);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Using pin1's window token hides the keyboard whichever view currently has focus.
        imm.hideSoftInputFromWindow(pin1.getWindowToken(), 0);
    }

    private void submitCoupon() {

        hideKeyboard();
        // Moving focus to the button takes it off the code field so the keyboard does not
        // reappear.
        submitButton.requestFocus();


        // The network check comes before the loader is shown, so an offline tap never leaves a
        // spinner on screen.
        if (!AuthRepository.getInstance().isNetworkAvailable()) {
            showNetworkError();
            return;
        }

        DialogHelper.showFullScreenLoading((AppCompatActivity) getActivity());

        AstroSSO astroSSOObj = AppConfig.getInstance().getCpnSso();
        // Without coupon SSO config no request is made, and the else branch only hides the loader
        // it just showed.
        if (astroSSOObj != null) {

            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            Date currentDate = AuthUtils.currentDate();
            String formattedDateString = simpleDateFormat.format(currentDate);

            //for hashed string
            String valueForHash = pin1.getText().toString()
                    + "Eng"
                    + astroSSOObj.getPartnerKey() + AuthRepository.getInstance().getUserId()
                    + astroSSOObj.getPartnerPassword();

            // The hash input joins, in order, the code, the language "Eng", the partner key, the
            // user id and the partner password, combined with the captured date. The password
            // appears only inside this hash and not in the body.
            String hashedString = AuthUtils.buildTimestampHash(currentDate, valueForHash);
            // The body repeats the code, language and partner key alongside the user id. These
            // must match the values folded into the hash above.
            SigningBody signingBody = new SigningBody();
            signingBody.setUserid(AuthRepository.getInstance().getUserId());
            signingBody.setCouponcode(pin1.getText().toString());
            signingBody.setLanguage("Eng");
            signingBody.setPartnerkey(astroSSOObj.getPartnerKey());
            SigningInfo signingInfo = new SigningInfo(formattedDateString,
                    hashedString);
            SSOUserInfo ssoUserInfo = new SSOUserInfo(signingInfo, signingBody);
            // The JSON pairs the signing info (timestamp and hash) with the body and is sent as a
            // single string.
            String ssoUserJson = new Gson().toJson(ssoUserInfo);

            // The Boolean from checkTicket is not inspected. Any emission triggers
            // fetchAuthorization with the account's current access token, and an error from either
            // call goes to the error action below.
            AuthRepository.getInstance().checkTicket(ssoUserJson)
                    .flatMap(new Func1<Boolean, Observable<AuthorizationToken>>() {
                        @Override
                        public Observable<AuthorizationToken> call(Boolean isTicketValid) {

                            return AuthRepository.getInstance().fetchAuthorization(
                                    AuthRepository.getInstance().getAccountInfo().getAuthenticationToken()
                                            .getAccessToken()
                            );
                        }
                    })
                    .subscribe(new Action1<AuthorizationToken>() {
                        @Override
                        public void call(AuthorizationToken authorizationToken) {
                            onCouponSuccess(authorizationToken);
                        }

                        private void onCouponSuccess(
                                AuthorizationToken token) {
                            DialogHelper.hideFullScreenLoading();
                            GtmEvent.builder().from(gtmEvent).userAction().eventAction("OK").eventLabel("Successful Coupon Code").send();
                            // The voucher is tracked with "Yes" here and "No" on error, using the
                            // field's text at callback time.
                            CleverTapEvents.trackVoucherEntered(pin1.getText().toString(), "Yes");

                            // Closing the dialog is deferred until the user taps OK on this
                            // success message.
                            DialogHelper.showMessageDialogWithAction(resolveString(R.string.txtCouponSuccessTitle),
                                    resolveString(R.string.txtCouponSuccessMsg), resolveString(R.string.txt_Ok), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            buildIspUserJson();
                                        }
                                    });
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            onCouponError(throwable);
                        }

                        private void onCouponError(Throwable throwable) {
                            DialogHelper.hideFullScreenLoading();
                            CleverTapEvents.trackVoucherEntered(pin1.getText().toString(), "No");
                            // The invalid-coupon analytics event fires only when the error message
                            // is exactly "200". Every other error skips it but still shows a
                            // dialog.
                            if ("200".equals(throwable.getMessage())) {
                                GtmEvent.builder().from(gtmEvent).userAction().eventAction("OK").eventLabel("Invalid Coupon Code").send();
                            }
                            // The error message is mapped to an SSOErrorType, whose title and
                            // description resources fill the dialog.
                            SSOErrorType ssoErrorType = AuthUtils.lookupSsoErrorByCode(throwable.getMessage());
                            DialogHelper.showMessageDialog(resolveString(ssoErrorType.getErrorTitleResId()),
                                    resolveString(ssoErrorType.getErrorDescResId()), resolveString(R.string.txt_Ok));
                        }
                    });
        } else {
            DialogHelper.hideFullScreenLoading();
        }
    }

    /**
     * Shows the keyboard and focuses the coupon field.
     */
    protected class PinFieldClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // SHOW_FORCED opens the keyboard even if the system would otherwise decline. Focus is
            // requested right after so typed text lands in pin1.
            imm.showSoftInput(pin1, InputMethodManager.SHOW_FORCED);
            pin1.requestFocus();
        }
    }

}
