/*
 * Fragment that offers the user ways to gain access: purchase plans shown as tabs, a coupon
 * dialog, a web page, an SMS route and a cancel cell. It inflates and binds its layout, lets an
 * injected presenter factory create the presenter, and forwards every button tap, purchase-card
 * event and billing result to that presenter. The presenter calls back the public methods here to
 * toggle cells, show the loading bar and purchase tabs, show dialogs, start billing flows, open
 * URLs or the SMS app, and navigate away. Every presenter call is guarded by a null check, so
 * events arriving while no presenter exists are dropped. Failures in dialogs, intents and billing
 * are caught here instead of propagating, and many are logged to Crashlytics.
 */
package tv.accedo.astro.onboarding.nosub.view.impl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.tribe.mytribe.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.accedo.astro.analytics.gtm.GtmManager;
import tv.accedo.astro.application.ApplicationComponent;
import tv.accedo.astro.application.BaseActivity;
import tv.accedo.astro.application.presenter.loader.PresenterFactory;
import tv.accedo.astro.channel.ChannelActivity;
import tv.accedo.astro.channel.ChannelItem;
import tv.accedo.astro.common.adapter.PurchaseCardAdapter;
import tv.accedo.astro.common.adapter.PurchaseTabView;
import tv.accedo.astro.common.error.ErrorActivityXL;
import tv.accedo.astro.common.model.iab.PurchaseCardInfo;
import tv.accedo.astro.common.model.iab.PurchaseTable;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.CommonProgram;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.home.FlagHolder;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.iab.IABTabViewsLayout;
import tv.accedo.astro.iab.IabManager;
import tv.accedo.astro.iab.lib.IabHelper;
import tv.accedo.astro.iab.lib.IabPurchase;
import tv.accedo.astro.iab.lib.IabResult;
import tv.accedo.astro.navigation.AstroActivity;
import tv.accedo.astro.onboarding.CouponFragment;
import tv.accedo.astro.onboarding.nosub.contract.NoSubscriptionContract;
import tv.accedo.astro.onboarding.nosub.di.DaggerNoSubscriptionComponent;
import tv.accedo.astro.onboarding.nosub.di.NoSubscriptionModule;
import tv.accedo.astro.player.PlayerActivity;
import tv.accedo.astro.application.fragment.BasePresenterFragment;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

/**
 * Serves as the contract's view, as the card listener passed to PurchaseTabView in showIabTabs,
 * and as the finish listener passed to launchPurchaseFlow.
 */
public final class NoSubscriptionFragment extends BasePresenterFragment<NoSubscriptionContract, Object> implements PurchaseCardAdapter.PurchaseCardListener, IabHelper.OnIabPurchaseFinishedListener {
    /**
     * Filled during injectDependencies and returned unchanged by createPresenterFactory; it stays
     * null until injection has run.
     */
    PresenterFactory<NoSubscriptionContract> presenterProvider;
    @BindView(R.id.no_sub_title)
    CustomTextView title;

    @BindView(R.id.coupon_btn_text)
    CustomTextView couponBtnDescription;
    @BindView(R.id.coupon_btn)
    CustomTextView openCouponBtn;
    @BindView(R.id.coupon_btn_cell)
    LinearLayout openCouponCell;

    @BindView(R.id.cancel_subscription_cell)
    LinearLayout cancelSubsCell;

    @BindView(R.id.cancel_subscription_text)
    CustomTextView cancelSubsBtnDescription;
    @BindView(R.id.cancel_subscription_btn)
    CustomTextView cancelSubsBtn;

    @BindView(R.id.open_webpage_text)
    CustomTextView openMyXLBtnDescription;
    @BindView(R.id.open_webpage)
    CustomTextView openMyXLBtn;

    @BindView(R.id.no_subs_loading)
    ProgressBar loadingBar;

    @BindView(R.id.iab_page_tab_layout)
    IABTabViewsLayout iabTabLayout;

    /**
     * Created by the first showIabTabs call and reused afterwards, so later calls only swap the
     * table on the same adapter.
     */
    private PurchaseTabView tabsAdapter = null;

    @OnClick(R.id.closeButton)
    public void closeButtonOnClick() {
        if (null != presenter)
            presenter.onCloseClicked();
    }
    @OnClick(R.id.open_webpage)
    public void webPageButtonOnClick() {
        if (null != presenter)
            presenter.onTribeWebpageClicked();
    }
    @OnClick(R.id.coupon_btn)
    public void couponButtonOnClick() {
        if (null != presenter)
            presenter.onCouponClicked();
    }
    @OnClick(R.id.cancel_subscription_btn)
    public void cancelSubscriptionOnClick() {
        // The cancel-subscription button is routed to the presenter's onRetryClicked handler.
        if (null != presenter)
            presenter.onRetryClicked();
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment NoSubscriptionFragment.
     */
    public static NoSubscriptionFragment newInstance(CommonProgram program) {
        // The program is stored under the key "commonProgram", the same key navigateAfterPurchase
        // uses when handing a program to HomeActivity; bindTexts treats a null program as the
        // manage case.
        NoSubscriptionFragment tprogramFrg = new NoSubscriptionFragment();
        Bundle args = new Bundle();
        args.putSerializable("commonProgram", program);
        tprogramFrg.setArguments(args);
        return tprogramFrg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_no_subscription, container, false);
        // Binding must follow inflation; until it runs the @BindView fields are null, which is why
        // several show and hide methods check them first.
        ButterKnife.bind(this,view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void injectDependencies(ApplicationComponent applicationComponent) {
        // A fresh module is combined with the application component, and inject(this) fills
        // presenterProvider.
        DaggerNoSubscriptionComponent.builder()
                .setApplicationComponent(applicationComponent)
                .setModule(new NoSubscriptionModule())
                .build()
                .inject(this);
    }

    @Override
    protected PresenterFactory<NoSubscriptionContract> createPresenterFactory() {
        return presenterProvider;
    }

    public void showComplimentaryAccessDialog(final PurchaseCardInfo purchaseCardInfo, final boolean fromHelp) {
        try {
            // Confirm passes the same card and fromHelp flag to onComplimentaryConfirmed; cancel
            // calls onComplimentaryCancelled. If building or showing the dialog throws, nothing is
            // shown and nothing is logged.
            DialogHelper.showConfirmDialogDefault(getTranslatedString(R.string.txtIapComplimentaryAccessTitle),
                    getTranslatedString(R.string.txtIapComplimentaryAccessMessage),
                    getTranslatedString(R.string.txt_Ok),
                    getTranslatedString(R.string.btnCancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (presenter != null)
                                presenter.onComplimentaryConfirmed(purchaseCardInfo, fromHelp);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (presenter != null)
                                presenter.onComplimentaryCancelled();
                        }
                    });
        }
        catch (Exception ex) {

        }
    }

    public void showLoading() {
        if (null != loadingBar)
            loadingBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (null != loadingBar)
            loadingBar.setVisibility(View.GONE);
    }

    public void showErrorDialog() {
        try {
            // Only hands the host activity to DialogHelper.releaseActivity and ignores failures;
            // navigateAfterPurchase calls it before navigating and pairs it with hideErrorDialog.
            DialogHelper.releaseActivity(baseActivity);
        }
        catch (Exception ex) {
            // Ignored.
        }
    }

    public void hideErrorDialog() {
        DialogHelper.hideFullScreenLoadingForActivity(baseActivity);
    }

    public void hideIabTabs() {
        // Has no null check, so it must run while the view is bound.
        iabTabLayout.setVisibility(View.GONE);
    }
    public void showIabTabs(PurchaseTable purchaseTable) {
        // The translator is null unless the host is a BaseActivity with a translation service, and
        // only the one found on the first call reaches the adapter.
        LocalizedStringProvider translator = getIabService();

        if (null == tabsAdapter)
            tabsAdapter = new PurchaseTabView(this, translator);

        tabsAdapter.setTable(purchaseTable);

        // The layout is made visible before the adapter is attached; each call reattaches the same
        // adapter carrying the new table.
        iabTabLayout.setVisibility(View.VISIBLE);
        iabTabLayout.setTabViewsAdapter(tabsAdapter);
    }

    public void closeScreen() {
        // Inside HomeActivity or AstroActivity the fragment is dismissed as a dialog; any other
        // host activity is finished instead.
        if (getActivity() instanceof HomeActivity || getActivity() instanceof AstroActivity) {
            dismissAllowingStateLoss();
        }
        else {
            getActivity().finish();
        }

        // Finish the open player, otherwise clear the current channel screen
        if (null != PlayerActivity.instance)
            PlayerActivity.instance.finish();
        else if (null != ChannelActivity.current) {
            // With no open player but a recorded channel screen, the static reference is cleared
            // and the fragment dismissed again, even if the host was finished just above.
            ChannelActivity.current = null;

            dismissAllowingStateLoss();
        }
    }

    public void openUrl(String url, String phoneNumber) {
        try {
            // Without a phone number the link is the URL unchanged.
            Uri link = Uri.parse(url);

            // Customize URL if phone number is available.
            if (null != phoneNumber && !phoneNumber.equals("")) {
                // Set phone number
                Uri.Builder uri = Uri.parse (url).buildUpon();
                // appendQueryParameter encodes the number and adds it as eot, using ? or &
                // depending on whether the URL already has a query; for example, phone "+62 81" is
                // appended as eot=%2B62%2081.
                uri.appendQueryParameter("eot", phoneNumber);
                link = uri.build();
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, link);
            // A missing handler app or a detached fragment, which makes getActivity() null, throws
            // here and is silently ignored.
            getActivity().startActivity(intent);
        }
        catch (Exception ex) {
            // Ignore error.
        }
    }

    public void showCouponDialog(CommonProgram commonProgram) {
        try {
            // The coupon dialog is shown before this fragment is passed to dismissDelayed; if
            // showing throws, dismissDelayed is skipped.
            CouponFragment frg = CouponFragment.newInstance(true, commonProgram);

            frg.show(getFragmentManager(),null);
            dismissDelayed(this);
        }
        catch (Exception ex) {

        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, IabPurchase info) {
        if (null != presenter)
            presenter.onPurchaseFinished(result, info);
    }

    @Override
    public void onPurchaseRequested(PurchaseCardInfo purchaseCardInfo) {
        if (null != presenter)
            presenter.onProductClicked(purchaseCardInfo);
    }

    @Override
    public void onHelpRequested(PurchaseCardInfo purchaseCardInfo) {
        if (null != presenter)
            presenter.onPlanSelected(purchaseCardInfo);
    }

    private LocalizedStringProvider getIabService() {
        LocalizedStringProvider translator = null;

        // Returns null unless the host is a BaseActivity whose translationService holder is set;
        // get() is then read from that holder.
        if (null != getActivity() && getActivity() instanceof BaseActivity) {
            if (null != ((BaseActivity) getActivity()).translationService)
                translator = ((BaseActivity) getActivity()).translationService.get();
        }

        return translator;
    }

    public void bindTexts(CommonProgram commonProgram) {
        // Empty defaults keep the spans valid if translation throws, and they hold per string: if
        // the second lookup fails, the first keeps its translated text and the other two stay
        // empty.
        String openCouponString = "";
        String openTribeWebPage = "";
        String cancelSubsString = "";
        try {
            openTribeWebPage = getTranslatedString(R.string.btnOpenTribeWebPage);
            openCouponString = getTranslatedString(R.string.txtNoSubsOpenCouponBtn);
            cancelSubsString = getTranslatedString(R.string.btnCancelSubscription);
        }
        catch (Exception ex) {
            Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
            Crashlytics.logException(ex);
        }

        // These calls assume the view is bound.
        title.applyLightFont();
        couponBtnDescription.applyLightFont();
        openCouponBtn.applyBoldFont();
        openMyXLBtnDescription.applyLightFont();
        openMyXLBtn.applyBoldFont();
        cancelSubsBtnDescription.applyLightFont();
        cancelSubsBtn.applyBoldFont();

        SpannableString couponStr = new SpannableString(openCouponString);
        // The underline covers the whole text, from 0 to its length; an empty string gives a
        // zero-length span.
        couponStr.setSpan(new UnderlineSpan(), 0, couponStr.length(), 0);
        openCouponBtn.setText(couponStr);

        SpannableString openMyXlStr = new SpannableString(openTribeWebPage);
        openMyXlStr.setSpan(new UnderlineSpan(), 0, openMyXlStr.length(), 0);
        openMyXLBtn.setText(openMyXlStr);

        SpannableString cancelSubsStr = new SpannableString(cancelSubsString);
        cancelSubsStr.setSpan(new UnderlineSpan(), 0, cancelSubsStr.length(), 0);
        cancelSubsBtn.setText(cancelSubsStr);

        // Only a null program replaces the layout's default title with the manage title.
        if (null == commonProgram && null != title) {
            title.setText(getTranslatedString(R.string.txtNoSubsManageTitle));
        }
    }

    public void hideCouponCell() {
        if (null != openCouponCell)
            openCouponCell.setVisibility(View.GONE);
    }

    public void showCouponCell() {
        if (null != openCouponCell)
            openCouponCell.setVisibility(View.VISIBLE);
    }

    public void hideCancelCell() {
        if (null != cancelSubsCell)
            cancelSubsCell.setVisibility(View.GONE);
    }

    public void showCancelCell() {
        if (null != cancelSubsCell)
            cancelSubsCell.setVisibility(View.VISIBLE);
    }

    public void showSmsConfirmation(final PurchaseCardInfo purchaseCardInfo) {
        // Confirm calls onSmsClicked with the card and logs any exception it throws; the cancel
        // listener does nothing.
        DialogHelper.showConfirmDialogDefault(getTranslatedString(R.string.txtIabSMSConfirmationTitle),
                getTranslatedString(R.string.txtIabSMSConfirmationMsg),
                getTranslatedString(R.string.txtIabSMSConfirmationBtn),
                getTranslatedString(R.string.btnCancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (null != presenter)
                                presenter.onSmsClicked(purchaseCardInfo);
                        }
                        catch (Exception ex) {
                            Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                            Crashlytics.logException(ex);
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Do nothing.
                    }
                });
    }

    public void showAlreadyHasPlanDialog() {
        // Acknowledgement only; the button listener does nothing.
        DialogHelper.showMessageDialogWithAction(getTranslatedString(R.string.txtIabHasValidPlanTitle),
                getTranslatedString(R.string.txtIabHasValidPlanMsg), getTranslatedString(R.string.txtOk),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty, do nothing.
                    }
                });
    }

    public void sendSms(String number, String message) {
        String packageName = null;

        try {
            /** Send the message via Default SMS App */
            packageName = Telephony.Sms.getDefaultSmsPackage(getView().getContext());

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("text/plain");
            // The smsto: URI carries the recipient, sms_body pre-fills the text, and exit_on_sent
            // asks the SMS app to return after sending.
            intent.setData(Uri.parse("smsto:" + number));
            intent.putExtra("sms_body", message);
            intent.putExtra("exit_on_sent", true);

            if (null != packageName)
                intent.setPackage(packageName);

            startActivity(intent);
            // Runs the close handler only after the SMS app was started; if startActivity throws,
            // the screen stays open.
            closeButtonOnClick();
        }
        catch (Exception e) {
            Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
            Crashlytics.logException(e);
        }
    }

    public void launchSubscriptionPurchase(String productId, String purchaseType, List<String> oldProductIds, int requestCode, String developerPayload) {
        try {
            // The billing helper receives the host activity, the item type "subs" and the old
            // product ids, and reports back to onIabPurchaseFinished. Only
            // IabAsyncInProgressException, raised while another flow is still running, is caught,
            // logged and shown as a purchase error.
            IabManager.getInstance().getHelper().launchPurchaseFlow(baseActivity, productId, "subs", oldProductIds, requestCode, this, developerPayload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
            Crashlytics.logException(e);

            showPurchaseErrorDialog();
        }
    }
    public void launchPurchase(String productId, int requestCode, String developerPayload) {
        try {
            // The same flow without an item type or old products.
            IabManager.getInstance().getHelper().launchPurchaseFlow(baseActivity, productId, requestCode, this, developerPayload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
            Crashlytics.logException(e);

            showPurchaseErrorDialog();
        }
    }

    public void openPlayStoreSubscriptions() {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Opens the Play Store account page in whatever app handles the link; failures are
            // logged.
            i.setData(Uri.parse("https://play.google.com/store/account?feature=gp_receipt"));

            getActivity().startActivity(i);
        }
        catch (Exception e) {
            Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
            Crashlytics.logException(e);
        }
    }

    public void showPurchaseFinishedDialog() {
        // Broadcast the purchase flag to event subscribers.
        EventBus.getDefault().post(new FlagHolder(true));

        // The purchase flag is posted before this check, so subscribers are told in both branches.
        // When isEiapsdEnabled is true, onViewReady waits for the user to confirm a dialog;
        // otherwise it runs at once.
        if (AppConfig.getInstance().isEiapsdEnabled()) {
            try {
                DialogHelper.showMessageDialogWithAction(
                        getTranslatedString(R.string.txtIabFinishPurchasePopupTitle),
                        getTranslatedString(R.string.txtIabFinishPurchasePopupMessage),
                        getTranslatedString(R.string.txt_Ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (null != presenter)
                                    presenter.onViewReady();
                            }
                        });
            }
            catch (Exception ex) {
                Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                Crashlytics.logException(ex);
            }
        }
        else {
            if (null != presenter)
                presenter.onViewReady();
        }
    }

    public void navigateAfterPurchase(CommonProgram commonProgram) {
        try {
            // Navigation depends on the program. Null starts HomeActivity; a ChannelItem, tested
            // first, refreshes the host, which must be an ErrorActivityXL or the cast throws and
            // is logged; any other BaseProgram goes to HomeActivity under "commonProgram". A
            // program of none of these types starts no navigation but is still dismissed.
            showErrorDialog();

            if (null == commonProgram) {
                HomeActivity.start(baseActivity, new Intent(baseActivity, HomeActivity.class));
            }
            else if (commonProgram instanceof ChannelItem) {
                ((ErrorActivityXL) getActivity()).onRefresh();
            }
            else if (commonProgram instanceof BaseProgram) {
                Intent intent = new Intent(baseActivity, HomeActivity.class);
                Bundle args = new Bundle();
                args.putSerializable("commonProgram", commonProgram);
                intent.putExtras(args);

                HomeActivity.start(baseActivity, intent);
            }

            // Dismissal and resetting the full-screen flag happen only on success; on failure only
            // hideErrorDialog runs, and the fragment stays.
            hideErrorDialog();
            dismissAllowingStateLoss();
            DialogHelper.setFullScreenShowing(false);
        }
        catch (Exception ex) {
            hideErrorDialog();
            Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
            Crashlytics.logException(ex);
        }
    }

    public void showPurchaseErrorDialog(){
        // No dialog is shown to a missing or destroyed host, but hideErrorDialog runs in either
        // case.
        if (null != baseActivity && !baseActivity.isDestroyed()) {
            try {
                DialogHelper.showErrorDialog(baseActivity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Do nothing.
                    }
                });
            }
            catch (Exception ex) {
                Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                Crashlytics.logException(ex);
            }
        }

        hideErrorDialog();
    }

    public void showIabDisabledDialog(){
        // Same host guard as above; the message dialog has no action attached.
        if (null != baseActivity && !baseActivity.isDestroyed()) {
            try {
                DialogHelper.showMessageDialog(
                        getTranslatedString(R.string.errIAPDisabledTitle),
                        getTranslatedString(R.string.errIAPDisabledMessage),
                        getTranslatedString(R.string.txt_Ok));
            }
            catch (Exception ex) {
                Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                Crashlytics.logException(ex);
            }
        }
    }

}
