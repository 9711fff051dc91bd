/*
 * Drives the screen for users without a usable plan. It loads the purchase table for the program
 * in the fragment arguments, turns product clicks into Play billing, SMS or external-link flows,
 * verifies finished purchases through the interactor, and reports steps to GTM and Crashlytics.
 * View updates go through small helpers that first check isViewUnavailable. When the fragment or
 * its activity is gone, a helper sets a pending flag instead of updating the view. setActive
 * replays those flags through flushPendingActions, so results that arrive while the view is gone
 * appear on the next activation.
 */
package tv.accedo.astro.onboarding.nosub.contract.impl;

import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import tv.accedo.astro.analytics.clevertap.CleverTapEvents;
import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.analytics.gtm.GtmManager;
import tv.accedo.astro.application.presenter.base.BasePresenter;
import tv.accedo.astro.channel.ChannelItem;
import tv.accedo.astro.common.error.type.IABAPIException;
import tv.accedo.astro.common.model.Tribe.AuthenticationToken;
import tv.accedo.astro.common.model.appgrid.CMS.CMSProductEntry;
import tv.accedo.astro.common.model.appgrid.CMS.ContentTierEntry;
import tv.accedo.astro.common.model.iab.PurchaseCardInfo;
import tv.accedo.astro.common.model.iab.PurchaseTable;
import tv.accedo.astro.common.model.programs.BaseProgram;
import tv.accedo.astro.common.model.programs.CommonProgram;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.home.BooleanHolder;
import tv.accedo.astro.iab.lib.IabPurchase;
import tv.accedo.astro.iab.lib.IabResult;
import tv.accedo.astro.onboarding.nosub.contract.NoSubscriptionContract;
import tv.accedo.astro.onboarding.nosub.presenter.presenterimpl.NoSubscriptionPresenterImpl.IabCallback;
import tv.accedo.astro.onboarding.nosub.presenter.presenterimpl.NoSubscriptionPresenterImpl.ListCallback;
import tv.accedo.astro.onboarding.nosub.presenter.presenterimpl.NoSubscriptionPresenterImpl.ProductCallback;
import tv.accedo.astro.onboarding.nosub.presenter.presenterimpl.NoSubscriptionPresenterImpl.PurchaseCallback;
import tv.accedo.astro.onboarding.nosub.presenter.presenterimpl.NoSubscriptionPresenterImpl.SubscriptionCallback;
import tv.accedo.astro.onboarding.nosub.presenter.presenterimpl.NoSubscriptionPresenterImpl.TokenCallback;
import tv.accedo.astro.onboarding.nosub.view.impl.NoSubscriptionFragment;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.config.AppConfig;

/**
 * Presenter of the no subscription screen.
 */
public final class NoSubscriptionPresenter extends BasePresenter<Object> implements NoSubscriptionContract {
    /**
     * Does the billing, profile, token and product work and answers through callbacks; every use
     * is null-checked, so without it loads end in the empty state and purchase steps are skipped.
     */
    private final tv.accedo.astro.onboarding.nosub.presenter.NoSubscriptionPresenter interactor;
    /**
     * Holds the subscription made for each billing product click; pause clears it, which drops any
     * click not yet delivered to the main thread.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    // Actions requested while the view was unavailable, run again on the next setActive
    private boolean pendingPlanUpdate = false,
            pendingHideLoading = false,
            pendingDismissDialog = false,
            pendingErrorDialog = false,
            pendingSuccess = false,
            pendingRefresh = false,
            pendingEmptyState = false;

    public NoSubscriptionPresenter(tv.accedo.astro.onboarding.nosub.presenter.NoSubscriptionPresenter interactor) {
        this.interactor = interactor;
    }

    @Override
    public void setActive(boolean active) {
        // Only the loading indicator and the purchase table fetch depend on active; text binding,
        // keyboard mode, coupon visibility, analytics and the pending replay run on every call.
        super.setActive(active);

        if (active) {
            // Makes the fragment show its loading indicator, which the purchase table callback
            // later hides.
            showContent();

            // Fetch the user's purchase table
            loadPurchaseTable();
        }

        showPlanDetails();

        // Keeps the soft keyboard hidden on the dialog window; the window is touched only when the
        // fragment has a dialog.
        if (!isViewUnavailable() && getFragment().getDialog() != null) {
            getFragment().getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        applyCouponSetting();

        // Tracks the screen in CleverTap only when a token exists and shouldTrackUser accepts its
        // user id.
        if (AuthRepository.getInstance().getAuthorizationToken() != null &&
                AuthRepository.getInstance().shouldTrackUser(AuthRepository.getInstance().getAuthorizationToken().getUserId())) {
            CleverTapEvents.trackNoSubscription();
        }

        GtmEvent.builder()
                .openScreen("Package Plan")
                .eventCategory("")
                .send();
        // Replayed last, so deferred results are applied after this call's own loading and binding
        // steps.
        flushPendingActions();
    }

    /**
     * Runs each deferred action once, clearing its flag before the call so that, if the view is
     * still unavailable, the helper sets the flag again. The order matters: a deferred refresh
     * (show loading) runs before a deferred empty state (hide loading), so loading ends hidden
     * when both were pending.
     */
    private void flushPendingActions() {
        if (pendingPlanUpdate) {
            pendingPlanUpdate = false;
            onViewReady();
        }
        if (pendingHideLoading) {
            pendingHideLoading = false;
            hideLoading();
        }
        if (pendingDismissDialog) {
            pendingDismissDialog = false;
            dismissDialog();
        }
        if (pendingErrorDialog) {
            pendingErrorDialog = false;
            showPurchaseFailure();
        }
        if (pendingSuccess) {
            pendingSuccess = false;
            showPurchaseSuccess();
        }
        if (pendingRefresh) {
            pendingRefresh = false;
            showContent();
        }
        if (pendingEmptyState) {
            pendingEmptyState = false;
            showEmptyState();
        }
    }

    /**
     * Shows or hides the coupon cell from the profile's allowCoupon metadata string; when the
     * value is absent the cell is left as it is.
     */
    private void applyCouponSetting() {
        try {
            String allowCoupon = null;
            if (interactor != null) {
                allowCoupon = (String) interactor.getProfileService().getMetadata().get("allowCoupon");
            }
            if (allowCoupon != null) {
                // parseBoolean ignores case and treats any other text as false, so a value such as
                // yes hides the cell.
                if (Boolean.parseBoolean(allowCoupon)) {
                    getFragment().showCouponCell();
                } else {
                    getFragment().hideCouponCell();
                }
                // The flag is then overridden: users with a paid plan (neither unsubscribed nor on
                // a free trial) never see the cell, and neither do signed-out users. For example,
                // allowCoupon true for a signed-out free-trial user shows the cell and then hides
                // it.
                if (!AuthRepository.getInstance().isNotSubscribed() && !AuthRepository.getInstance().hasFreeTrial()) {
                    getFragment().hideCouponCell();
                }
                else if (!AuthRepository.getInstance().isLoggedIn()) {
                    getFragment().hideCouponCell();
                }
            }
        } catch (Exception e) {
            // Failures such as a non-String metadata value or a missing fragment are only logged,
            // leaving coupon visibility unchanged.
            Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
            Crashlytics.logException(e);
        }
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void pause() {
        if (interactor != null) {
            interactor.dispose();
        }
        try {
            // Posts BooleanHolder(true) on the default EventBus; a failed post is only logged, so
            // pause still clears subscriptions and calls super.
            EventBus.getDefault().post(new BooleanHolder(true));
        } catch (Exception e) {
            Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
            Crashlytics.logException(e);
        }
        // clear unsubscribes pending click subscriptions but keeps the composite usable, so clicks
        // after resuming can be added again.
        subscriptions.clear();
        super.pause();
    }

    private void showPlanDetails() {
        if (!isViewUnavailable()) {
            // getCommonProgram may return null here when the arguments hold no program.
            getFragment().bindTexts(getCommonProgram());
        }
    }

    private void loadPurchaseTable() {
        // Skips the reload while a purchase is running, so the tabs and loading state of that
        // purchase are left alone.
        if (interactor != null && interactor.isPurchasing()) {
            // Purchase already in progress.
            return;
        }
        // Hide option tabs while fetching info
        if (!isViewUnavailable()) {
            getFragment().hideIabTabs();
        }

        // Null when the program is missing or is neither a ChannelItem nor a BaseProgram; it is
        // passed to the interactor unchanged.
        ContentTierEntry tier = getContentTier();

        if (interactor != null) {
            showContent();
            interactor.purchase(tier, new PurchaseCallback() {
                @Override
                public void onPurchase(PurchaseTable table) {
                    // Loading is hidden and the dialog dismissed before the null checks, so a null
                    // table or a gone view still leaves no spinner; a gone view gets pending flags
                    // instead.
                    showEmptyState();
                    dismissDialog();
                    if (isViewUnavailable() || table == null) {
                        return;
                    }

                    getFragment().showIabTabs(table);
                    // The cancel cell is offered only when the table reports an Android
                    // subscription already bought.
                    if (table.hasAndroidSubscriptionPurchased()) {
                        getFragment().showCancelCell();
                    } else {
                        getFragment().hideCancelCell();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                    Crashlytics.logException(e);
                    // The failure dialog is shown only while the view exists, so unlike the empty
                    // state it is never deferred to the next activation.
                    showEmptyState();
                    if(!isViewUnavailable()) {
                        showPurchaseFailure();
                    }
                }
            });
        } else {
            // Without an interactor nothing can load, so the loading indicator is taken down at
            // once.
            showEmptyState();
        }
    }

    /**
     * Fetches product details for the sku and launches Play billing; callers pass the numeric user
     * id as quantity.
     */
    private void loadSkuDetails(final String type, final String sku, int quantity) {
        // Makes the fragment show its error dialog, or defers that; dismissDialog in the error
        // callback hides it again.
        hideLoading();
        if (interactor != null) {
            interactor.fetchProductList(type, sku, quantity, new ListCallback() {
                @Override
                public void onList(List<String> list) {
                    // An empty currency code stops the launch without any dialog.
                    String currencyCode = "";
                    if (interactor != null) {
                        currencyCode = interactor.getCurrencyCode();
                    }
                    // Start the purchase flow
                    if (!isViewUnavailable() && !currencyCode.equals("")) {
                        // The sku type picks the flow: subs starts a subscription purchase with
                        // the fetched list, and any other type starts a one-off purchase; both
                        // pass the same request code.
                        if (type.equals("subs")) {
                            getFragment().launchSubscriptionPurchase(sku, "subs", list, 10001, currencyCode);
                        } else {
                            getFragment().launchPurchase(sku, 10001, currencyCode);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                    Crashlytics.logException(e);
                    // The dialog raised by hideLoading is dismissed first; every branch below then
                    // shows the purchase failure dialog.
                    dismissDialog();
                    if (!isViewUnavailable()) {
                        if (e == null) {
                            showPurchaseFailure();
                        } else if (e instanceof IABAPIException) {
                            if (interactor != null) {
                                interactor.fetchProduct(sku, new ProductCallback() {
                                    @Override
                                    public void onProduct(CMSProductEntry product) {
                                        if (product != null) {
                                            GtmEvent.builder()
                                                    .userAction()
                                                    .screenName(getAnalyticsSource())
                                                    .eventCategory("Package Plan")
                                                    .eventAction("Purchase Failed | " + ((IABAPIException) e).getErrorCode())
                                                    .eventLabel(product.getName())
                                                    .productId(product.getProductId())
                                                    .send();
                                        }
                                    }
                                });
                            }
                            showPurchaseFailure();
                        } else {
                            showPurchaseFailure();
                        }
                    }
                }
            });
        }
    }

    // Verify a finished purchase and show its outcome
    private void startPurchaseFlow(IabPurchase purchase) {
        if (interactor != null) {
            // Takes a result callback and a product callback; the product callback sends the
            // Purchase Success event for any non-null product.
            interactor.verifySubscription(purchase, new SubscriptionCallback() {
                @Override
                public void onResult(boolean valid) {
                    try {
                        if (valid) {
                            // Only inapp items need the extra setupIab step before success; any
                            // other item type is treated as a subscription and succeeds at once.
                            if (purchase.getItemType().equals("inapp")) {
                                // In-app product purchase
                                if (interactor != null) {
                                    interactor.setupIab(purchase, new IabCallback() {
                                        @Override
                                        public void onResult(IabPurchase iabPurchase, IabResult iabResult) {
                                            // A null iabResult counts as success; only an explicit
                                            // failure shows the error dialog.
                                            if (iabResult != null && iabResult.isFailure()) {
                                                showPurchaseFailure();
                                            } else {
                                                showPurchaseSuccess();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                                            Crashlytics.logException(e);
                                            showPurchaseFailure();
                                        }
                                    });
                                }
                            } else {
                                // Subscription purchase
                                showPurchaseSuccess();
                            }
                        } else {
                            showPurchaseFailure();
                        }
                    } catch (Exception e) {
                        // Exceptions thrown while handling the result are only logged, and no
                        // further dialog is shown.
                        Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                        Crashlytics.logException(e);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                    Crashlytics.logException(e);
                    // Failure events are sent only for billing API errors that
                    // isValidToPurchaseApiCallFail rejects; the failure dialog is shown in every
                    // case.
                    if (e != null && e instanceof IABAPIException && !((IABAPIException) e).isValidToPurchaseApiCallFail()) {
                        if (interactor != null) {
                            interactor.fetchProduct(purchase.getSku(), new ProductCallback() {
                                @Override
                                public void onProduct(CMSProductEntry product) {
                                    if (product != null) {
                                        GtmEvent.builder()
                                                .userAction()
                                                .screenName(getAnalyticsSource())
                                                .eventCategory("Package Plan")
                                                .eventAction("Purchase Failed | " + ((IABAPIException) e).getErrorCode())
                                                .eventLabel(product.getName())
                                                .productId(product.getProductId())
                                                .send();
                                    }
                                }
                            });
                        }
                    }
                    showPurchaseFailure();
                }
            }, new ProductCallback() {
                @Override
                public void onProduct(CMSProductEntry product) {
                    if (product != null) {
                        // Uses the session key stored by onProductClicked as the screen name, so
                        // this event matches the earlier Purchase event.
                        GtmEvent.builder()
                                .userAction()
                                .screenName(AuthRepository.getInstance().getSessionKey())
                                .eventCategory("Package Plan")
                                .eventAction("Purchase Success")
                                .eventLabel(product.getName())
                                .productId(product.getProductId())
                                .send();
                    }
                }
            });
        }
    }

    /**
     * Routes a purchase by account state: signed-out or profile-less users only get the dialog
     * dismissed, free-trial users first see the complimentary dialog, and others with a user id go
     * to billing or SMS.
     */
    private void purchaseProduct(PurchaseCardInfo data, boolean sms) {
        if (AuthRepository.getInstance() == null ||
                !AuthRepository.getInstance().isLoggedIn() ||
                AuthRepository.getInstance().getCurrentProfile() == null) {
            dismissDialog();
        } else if (AuthRepository.getInstance().hasFreeTrial()) {
            if (!isViewUnavailable()) {
                getFragment().showComplimentaryAccessDialog(data, sms);

                dismissDialog();
            }
        } else if (AuthRepository.getInstance() != null &&
                AuthRepository.getInstance().getUserId() != null) {
            if (!sms) {
                try {
                    // The user id is parsed as the quantity: user id 1234 gives quantity 1234,
                    // while a non-numeric id throws and shows the failure dialog.
                    loadSkuDetails(data.getSkuDetails().getType(),
                            data.getSkuDetails().getSku(), Integer.parseInt(AuthRepository.getInstance().getUserId()));
                } catch (Exception e) {
                    Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                    Crashlytics.logException(e);
                    showPurchaseFailure();
                }
            } else {
                // SMS purchase
                openSms(data);
            }
        }
    }

    /**
     * Emits one null item on subscription and nothing else; the subscriber uses the emission only
     * as a trigger.
     */
    private Observable<Void> createPurchaseObservable() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                subscriber.onNext(null);
            }
        });
    }

    /**
     * Close button click action
     */
    @Override
    public void onCloseClicked() {
        GtmEvent.builder()
                .userAction()
                .screenName(getAnalyticsSource())
                .eventCategory("Package Plan")
                .eventAction("Close")
                .eventLabel("Close").send();
        // The close event is sent even when the view is gone; only closing the screen needs a live
        // view.
        if (!isViewUnavailable()) {
            getFragment().closeScreen();
        }
    }

    /**
     * Tribe Webpage text click action
     */
    @Override
    public void onTribeWebpageClicked() {
        GtmEvent.builder()
                .userAction()
                .screenName(getAnalyticsSource())
                .eventCategory("Package Plan")
                .eventAction("Open Tribe Webpage")
                .eventLabel("Open Tribe Webpage").send();
        // Open up the Tribe link
        if (!isViewUnavailable() && interactor != null) {
            // The subscription page url comes from the profile service; a null url does nothing
            // after the event.
            String link = interactor.getProfileService().getSubsUrl();
            if (link != null) {
                getFragment().openUrl(link, null);
            }
        }
    }

    /**
     * Coupon text click action
     */
    @Override
    public void onCouponClicked() {
        GtmEvent.builder()
                .userAction()
                .screenName(getAnalyticsSource())
                .eventCategory("Package Plan")
                .eventAction("Enter Coupon Code")
                .eventLabel("Enter Coupon Code").send();
        // Show coupon dialog
        if (!isViewUnavailable()) {
            // The coupon dialog gets the current program, which may be null.
            getFragment().showCouponDialog(getCommonProgram());
        }
    }

    /**
     * Takes the user to the Play Store subscriptions.
     */
    @Override
    public void onRetryClicked() {
        if (!isViewUnavailable()) {
            getFragment().openPlayStoreSubscriptions();
        }
    }

    /**
     * Reads the program serialized under commonProgram in the fragment arguments; any failure,
     * such as no fragment, no arguments or another type, is logged and gives null.
     */
    private CommonProgram getCommonProgram() {
        try {
            return (CommonProgram) getFragment().getArguments().getSerializable("commonProgram");
        } catch (Exception e) {
            Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
            Crashlytics.logException(e);
        }
        return null;
    }

    private ContentTierEntry getContentTier() {
        try {
            // CommonProgram may be a ChannelItem or a BaseProgram
            CommonProgram common = getCommonProgram();
            if (common != null) {
                if (common instanceof ChannelItem) {
                    return ((ChannelItem) common).getProviderTier();
                }
                // Any other CommonProgram type falls through to null.
                if (common instanceof BaseProgram) {
                    return ((BaseProgram) common).getProviderContentTier();
                }
            }
        } catch (Exception e) {
            Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
            Crashlytics.logException(e);
        }
        return null;
    }

    @Override
    public void onComplimentaryConfirmed(PurchaseCardInfo data, boolean sms) {
        // The OK event is sent before the checks, so it is recorded even when nothing follows.
        GtmEvent.builder()
                .userAction()
                .screenName("Package Plan | Complimentary")
                .eventCategory("Package Plan")
                .eventAction("OK")
                .eventLabel("OK")
                .send();
        // Stops when there is no user id or card, since the id is needed as the billing quantity.
        if (AuthRepository.getInstance() == null ||
                AuthRepository.getInstance().getUserId() == null || data == null) {
            return;
        }

        // Continues the purchase that purchaseProduct paused for free-trial users, without
        // checking the free trial again: sms opens the confirmation, otherwise billing starts with
        // the parsed user id.
        if (sms) {
            openSms(data);
        } else {
            loadSkuDetails(data.getSkuDetails().getType(),
                    data.getSkuDetails().getSku(), Integer.parseInt(AuthRepository.getInstance().getUserId()));
        }
    }

    @Override
    public void onComplimentaryCancelled() {
        // Only records the cancel; no presenter state changes.
        GtmEvent.builder()
                .userAction()
                .screenName("Package Plan | Complimentary")
                .eventCategory("Package Plan")
                .eventAction("Cancel")
                .eventLabel("Cancel")
                .send();
    }

    /**
     * <p>When user finishes a purchase or does something from the IAB Activity, such as cancel.</p>
     *
     * @param result   Result object returned by IAB lib after finishing a purchase
     * @param purchase Purchase object after finishing purchase
     */
    @Override
    public void onPurchaseFinished(IabResult result, IabPurchase purchase) {

        // When billing is unavailable the failure dialog is shown whatever the result says.
        if (interactor != null && !interactor.isIabAvailable()) {
            showPurchaseFailure();
            return;
        }

        // A failed result only dismisses the dialog and shows no error dialog.
        if (result.isFailure()) {
            dismissDialog();
        } else {
            // A successful result with a null purchase ends here with no dialog.
            if (purchase != null) {
                try {
                    // Verify the purchase
                    startPurchaseFlow(purchase);
                } catch (Exception ex) {
                    Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                    Crashlytics.logException(ex);
                }
            }
        }
    }

    /**
     * <p>The product selection action. Opens the product link or starts the purchase.
     */
    @Override
    public void onProductClicked(PurchaseCardInfo data) {
        if (data == null) {
            return;
        }

        // Play billing cards are blocked by the feature flag, but external-link cards still open
        // when the flag is off.
        if (!data.isExternalLink() && !AppConfig.getInstance().isEiapiabEnabled()) {
            if (!isViewUnavailable()) {
                getFragment().showIabDisabledDialog();
            }
            return;
        }
        if (data.isExternalLink()) {
            if (!isViewUnavailable()) {
                openLink(data.getProductEntry().getLink());
            }
        } else {
            // Cards without sku details cannot be billed and are ignored.
            if (subscriptions == null || data.getSkuDetails() == null) {
                return;
            }
            // The click is handed to the main thread through the observable and kept in
            // subscriptions, so a pause before delivery drops it.
            subscriptions.add(createPurchaseObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            // The session key is set to the current analytics source before the
                            // event reads it back; the later success event reuses it.
                            AuthRepository.getInstance().setSessionKey(getAnalyticsSource());
                            GtmEvent.builder()
                                    .userAction()
                                    .screenName(AuthRepository.getInstance().getSessionKey())
                                    .eventCategory("Package Plan")
                                    .eventAction("Purchase")
                                    .eventLabel(data.getProductEntry().getName())
                                    .productId(data.getProductEntry().getProductId())
                                    .send();
                            // sms is false here; SMS plans enter through onPlanSelected instead.
                            purchaseProduct(data, false);
                        }
                    }));
        }
    }

    /**
     * Opens an external link with the signed access token; an expiring or invalid token is
     * refreshed first, and when refreshing fails the link opens with an empty token.
     */
    private void openLink(final String link) {
        AuthenticationToken token = AuthRepository.getInstance().getAuthenticationToken2();
        if (token != null && !token.isExpiring() && token.isValid()) {
            // Access token valid - open the link with it
            getFragment().openUrl(link, encodeAccessToken(token.getAccessToken()));
        } else {
            if (interactor != null) {
                // Raises the fragment's error dialog while the token refreshes; both callbacks
                // dismiss it before opening the link.
                hideLoading();
                interactor.refreshToken(new TokenCallback() {
                    @Override
                    public void onToken(AuthenticationToken token) {
                        dismissDialog();
                        // Token refresh success
                        // Open up the selected package link with our access token
                        getFragment().openUrl(link, encodeAccessToken(
                                token.getAccessToken()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        Crashlytics.setString("Screen name", GtmManager.getInstance().getScreenName());
                        Crashlytics.logException(e);
                        dismissDialog();
                        getFragment().openUrl(link, "");
                    }
                });
            } else {
                // Without an interactor no refresh is possible, so the link opens with an empty
                // token.
                getFragment().openUrl(link, "");
            }
        }
    }

    private String encodeAccessToken(String accessToken) {
        // A null token becomes an empty string, the same value used when refreshing fails.
        if (accessToken == null) {
            return "";
        }

        return AuthUtils.signWithSecret(accessToken);
    }

    @Override
    public void onPlanSelected(PurchaseCardInfo data) {
        // Users with a paid plan, neither on a free trial nor unsubscribed, are stopped here.
        if (!AuthRepository.getInstance().hasFreeTrial() && !AuthRepository.getInstance().isNotSubscribed()) {
            // Show "You already have a Plan" dialog
            if (!isViewUnavailable()) {
                getFragment().showAlreadyHasPlanDialog();
            }
        } else {
            // Go to the purchase flow with the selected SMS plan
            if (data != null && data.isSMSItem()) {
                // Only SMS cards continue, as SMS purchases; other selections are ignored here.
                purchaseProduct(data, true);
            }
        }
    }

    private void openSms(final PurchaseCardInfo data) {
        // Show the confirmation dialog
        if (data != null) {
            // The Open SMS event reads the product entry; the confirmation dialog follows only
            // while the view exists.
            GtmEvent.builder()
                    .userAction()
                    .screenName(getAnalyticsSource())
                    .eventCategory("Package Plan")
                    .eventAction("Open SMS")
                    .eventLabel(data.getProductEntry().getName())
                    .send();
        }
        if (!isViewUnavailable() && data != null) {
            getFragment().showSmsConfirmation(data);
        }
    }

    @Override
    public void onSmsClicked(PurchaseCardInfo data) {
        if (data == null
                || data.getProductEntry() == null) {
            return;
        }

        String phoneNumber = data.getProductEntry().getContact();
        String smsMessage = data.getProductEntry().getSmsMessage();

        // A missing contact or message becomes an empty string, so sendSms always receives
        // non-null values.
        if (phoneNumber == null) {
            phoneNumber = "";
        }
        if (smsMessage == null) {
            smsMessage = "";
        }

        // Open up the sms link
        if (!isViewUnavailable()) {
            getFragment().sendSms(phoneNumber, smsMessage);
        }
    }

    @Override
    public void onViewReady() {
        // Navigation needs a live fragment; otherwise the flag replays this method on the next
        // setActive.
        if (!isViewUnavailable()) {
            getFragment().navigateAfterPurchase(getCommonProgram());
        } else {
            pendingPlanUpdate = true;
        }
    }

    // Util methods
    private String getAnalyticsSource() {
        // The order settles overlaps: a user flagged both unsubscribed and on a free trial is
        // reported as No Package.
        if (AuthRepository.getInstance().isNotSubscribed()) {
            return "Package Plan | No Package";
        } else if (AuthRepository.getInstance().hasFreeTrial()) {
            return "Package Plan | Complimentary";
        } else {
            return "Package Plan | Change Plan";
        }
    }

    // Get the associated view
    private NoSubscriptionFragment getFragment() {
        // view may be null, which isViewUnavailable treats as unavailable.
        return (NoSubscriptionFragment) view;
    }

    /**
     * Each helper below follows one rule: act on a live fragment, otherwise set its own pending
     * flag for flushPendingActions.
     */
    private void showPurchaseSuccess() {
        if (!isViewUnavailable()) {
            getFragment().showPurchaseFinishedDialog();
        } else {
            pendingSuccess = true;
        }
    }

    private void showPurchaseFailure() {
        if (!isViewUnavailable()) {
            getFragment().showPurchaseErrorDialog();
        } else {
            pendingErrorDialog = true;
        }
    }

    /**
     * Shows the fragment's error dialog, which dismissDialog later hides; pendingHideLoading
     * defers it when the view is gone.
     */
    private void hideLoading() {
        if (!isViewUnavailable()) {
            getFragment().showErrorDialog();
        } else {
            pendingHideLoading = true;
        }
    }

    private void dismissDialog() {
        if (!isViewUnavailable()) {
            getFragment().hideErrorDialog();
        } else {
            pendingDismissDialog = true;
        }
    }

    /**
     * Shows the loading indicator, which showEmptyState hides again; each is deferred through its
     * own flag.
     */
    private void showContent() {
        if (!isViewUnavailable()) {
            getFragment().showLoading();
        } else {
            pendingRefresh = true;
        }
    }

    private void showEmptyState() {
        if (!isViewUnavailable()) {
            getFragment().hideLoading();
        } else {
            pendingEmptyState = true;
        }
    }

    /**
     * The view counts as unavailable when the fragment or its activity is missing, or when the
     * activity is finishing or destroyed; isDestroyed needs API level 17 or newer.
     */
    private boolean isViewUnavailable() {
        return (getFragment() == null) ||
                getFragment().getActivity() == null ||
                getFragment().getActivity().isFinishing() ||
                getFragment().getActivity().isDestroyed();
    }
}
