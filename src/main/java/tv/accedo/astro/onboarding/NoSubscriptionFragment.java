/*
 * Shows a dialog of purchasable plans as cards in a pager, and drives an in-app purchase from a
 * card tap through verification to completion. onCreateView loads product entries, then the
 * purchase cards, and fills the pager. A tap on the centred card shows progress, records an
 * analytics event and goes through startPurchase, which may first ask complimentary users to
 * confirm, then launchPurchaseFlow. The store's answer comes back through onIabPurchaseFinished
 * into verifyPurchase, which refreshes the profile, consumes one-time items and calls
 * finishPurchaseFlow. Coupon entry, an external web page and closing are the other exits; the
 * CompositeSubscription created in onCreateView is released in onDestroyView.
 */
package tv.accedo.astro.onboarding;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tribe.mytribe.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.common.error.ErrorActivityXL;
import tv.accedo.astro.common.error.type.IABAPIException;
import tv.accedo.astro.common.model.Tribe.Profile;
import tv.accedo.astro.common.model.appgrid.CMS.CMSProductEntry;
import tv.accedo.astro.common.model.iab.PurchaseCardInfo;
import tv.accedo.astro.common.utils.DialogUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.common.view.FullScreenProgressView;
import tv.accedo.astro.common.view.PagerIndicator;
import tv.accedo.astro.home.HomeActivity;
import tv.accedo.astro.home.HomeRefreshEvent;
import tv.accedo.astro.home.HomeUpdateEvent;
import tv.accedo.astro.iab.PurchaseCardAdapter;
import tv.accedo.astro.iab.IabManager;
import tv.accedo.astro.iab.lib.IabHelper;
import tv.accedo.astro.iab.lib.IabPurchase;
import tv.accedo.astro.iab.lib.IabResult;
import tv.accedo.astro.auth.AuthManager;
import tv.accedo.astro.channel.ChannelActivity;
import tv.accedo.astro.clevertap.CleverTapTracker;
import tv.accedo.astro.analytics.gtm.GtmTracker;
import tv.accedo.astro.service.appgrid.AppConfig;
import tv.accedo.astro.service.appgrid.ProductService;
import tv.accedo.astro.navigation.AstroActivity;
import tv.accedo.astro.player.PlayerActivity;

/**
 * Serves both as the card adapter's tap listener and as the store's purchase-finished callback;
 * the view fields below are filled by ButterKnife.bind in onCreateView.
 */
public class NoSubscriptionFragment extends BaseFragment implements PurchaseCardAdapter.PurchaseCardListener, IabHelper.OnIabPurchaseFinishedListener {
    @Bind(R.id.feedback_layout)
    FullScreenProgressView progressView;
    @Bind(R.id.no_sub_title)
    CustomTextView title;

    @Bind(R.id.iab_viewpager)
    ViewPager viewPager;

    @Bind(R.id.iab_pager_indicator)
    PagerIndicator pagerIndicator;

    @Bind(R.id.no_sub_description)
    CustomTextView noSubDescription;

    @Bind(R.id.coupon_btn_text)
    CustomTextView couponBtnDescription;

    @Bind(R.id.coupon_btn)
    CustomTextView openCouponBtn;

    @Bind(R.id.coupon_btn_cell)
    LinearLayout openCouponCell;

    @Bind(R.id.open_myxl_text)
    CustomTextView openMyXLBtnDescription;

    @Bind(R.id.open_myxl)
    CustomTextView openMyXLBtn;

    @Bind(R.id.no_subs_loading)
    ProgressBar loadingBar;

    /**
     * Set only once cards are shown; onIabPurchaseFinished verifies a purchase only while this is
     * non-null.
     */
    PurchaseCardAdapter adapter;
    /**
     * Holds the card-load and purchase-click subscriptions; onPurchaseClicked does nothing while
     * it is still null.
     */
    private CompositeSubscription subscriptions;

    /**
     * Stores isLaunch under the "goToHome" argument key; this class never reads that key itself.
     */
    public static NoSubscriptionFragment newInstance(boolean isLaunch) {

        NoSubscriptionFragment baseGiftCardDialogFragment = new NoSubscriptionFragment();
        Bundle args = new Bundle();
        args.putBoolean("goToHome", isLaunch);
        baseGiftCardDialogFragment.setArguments(args);
        return baseGiftCardDialogFragment;
    }


    /**
     * Cancels pending card loads and purchase clicks so their callbacks stop with the view, then
     * posts HomeRefreshEvent(true) on the default EventBus. A failure while posting is swallowed
     * so teardown still reaches super.onDestroyView.
     */
    @Override
    public void onDestroyView() {
        if (subscriptions != null) {
            if (subscriptions.hasSubscriptions()) {
                subscriptions.unsubscribe();
            }
        }
		try {
            EventBus.getDefault().post(new HomeRefreshEvent(true));
		}catch (Exception e){
		
		}
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Binding must come before loadingBar is used two lines down, as the bound fields are null
        // until then.
        View rootView = inflater.inflate(R.layout.fragment_no_subscription, container, false);
        ButterKnife.bind(this, rootView);
        // A new CompositeSubscription for each view, because one that was unsubscribed in
        // onDestroyView would at once unsubscribe anything added to it later.
        subscriptions = new CompositeSubscription();
        // The spinner stays visible until the load emits or errors; both callbacks hide it, as
        // does the catch for a synchronous throw.
        loadingBar.setVisibility(View.VISIBLE);
        try {
            // Only the subscription step is moved to the main thread; with no observeOn, the
            // callbacks run on whichever thread the upstream emits on.
            subscriptions.add(loadPurchaseCards()
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<PurchaseCardInfo>>() {
                            @Override
                            public void call(List<PurchaseCardInfo> purchaseCardInfos) {
                                loadingBar.setVisibility(View.GONE);
                                showPurchaseCards(purchaseCardInfos);
                            }
                        },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On error the pager simply stays empty; only the spinner is hidden.
                            loadingBar.setVisibility(View.GONE);
                        }
                    }));
        } catch (Exception e) {
            loadingBar.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Chains two loads: product entries first, then IabManager's purchase cards for each emission.
     * The product entries are discarded, so the first load only decides when the second starts;
     * each further emission requests the cards again.
     */
    private Observable<List<PurchaseCardInfo>> loadPurchaseCards() {
        return ProductService.getInstance().getProductEntries()
                .flatMap(new Func1<Object, Observable<List<PurchaseCardInfo>>>() {
                    @Override
                    public Observable<List<PurchaseCardInfo>> call(Object cmsProductEntries) {
                        return IabManager.getInstance().getPurchaseCards(true);
                    }
                });
    }

    /**
     * getDialog() must return the fragment's dialog here and in onResume, since its window is used
     * without a check.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        try {
            // The coupon row is VISIBLE only when "allowCoupon" parses to true and the user is
            // logged in with either no package or a complimentary one; otherwise it is INVISIBLE,
            // keeping its space. Example: "true", logged in, no package gives VISIBLE; the same
            // user with a paid package gives INVISIBLE. With the key absent, the layout's own
            // visibility is kept.
            if (AppConfig.getInstance().getConfigMap().get("allowCoupon") != null) {
                // Boolean.parseBoolean is true only for "true" in any letter case; a non-String
                // value throws on the cast and ends up in the catch below.
                boolean isAllowCoupon = Boolean.parseBoolean((String) AppConfig.getInstance().getConfigMap().get("allowCoupon"));
                openCouponCell.setVisibility(isAllowCoupon ? View.VISIBLE : View.INVISIBLE);
                // The empty branch keeps the visibility chosen just above.
                if((AuthManager.getInstance().hasNoPackage() || AuthManager.getInstance().isComplimentary()) && AuthManager.getInstance().isLoggedIn()){

                }else{
                    openCouponCell.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
        }
        setupLabels();

        // Sends the no-subscription tracking event only when the current user's id counts as a new
        // user.
        if (AuthManager.getInstance().isNewUser(AuthManager.getInstance().getUser().getUserId())) {
            CleverTapTracker.trackNoSubscription();
        }

        GtmEvent.builder().openScreen("Package Plan").screenName("").send();
    }

    /**
     * Styles the title and both link rows, and sets each link text underlined over its whole
     * length.
     */
    private void setupLabels() {

        // Both strings start empty, so a failed lookup leaves a blank label instead of stopping
        // the styling below.
        String linkToWebPageString = "", couponBtnMessageString = "";

        try {
            linkToWebPageString = this.getLocalizedString(R.string.btnOpenTribeWebPage);
            couponBtnMessageString = this.getLocalizedString(R.string.txtNoSubsOpenCouponBtn);
        } catch (Exception e) {
        }

        title.applyPrimaryStyle();
        couponBtnDescription.applyPrimaryStyle();
        openCouponBtn.applyPrimaryStyle();
        openMyXLBtnDescription.applySecondaryStyle();
        openMyXLBtn.applySecondaryStyle();

        SpannableString spannableCouponBtnMessage = new SpannableString(couponBtnMessageString);
        spannableCouponBtnMessage.setSpan(new UnderlineSpan(), 0, spannableCouponBtnMessage.length(), 0);
        openCouponBtn.setText(spannableCouponBtnMessage);

        SpannableString spannedLinkToWebPageString = new SpannableString(linkToWebPageString);
        spannedLinkToWebPageString.setSpan(new UnderlineSpan(), 0, spannedLinkToWebPageString.length(), 0);
        openMyXLBtn.setText(spannedLinkToWebPageString);

        // Only users without a package get the replaced title; complimentary and paid users keep
        // the layout's title.
        if (AuthManager.getInstance().hasNoPackage()) {
            if (title != null) {
                title.setText(getLocalizedString(R.string.txtNoSubscriptionTitle));
            }
        }
    }

    /**
     * Chooses the analytics category from the package state. No package is checked first, then
     * complimentary, and anything else counts as changing plan. Example: a user who is both
     * without a package and complimentary gets "Package Plan | No Package".
     */
    private String getGtmPlanLabel() {
        if (AuthManager.getInstance().hasNoPackage()) {
            return "Package Plan | No Package";
        } else if(AuthManager.getInstance().isComplimentary()){
            return "Package Plan | Complimentary";
        } else {
            return "Package Plan | Change Plan";
        }
    }

    /**
     * Records the tap, then opens the configured web page URL in whichever app handles
     * ACTION_VIEW. With no such app the ActivityNotFoundException is printed and the dialog stays
     * open.
     */
    @OnClick(R.id.open_myxl)
    public void openMyXl() {

        GtmEvent.builder().userAction()
                .eventCategory(getGtmPlanLabel())
                .screenName("Package Plan")
                .eventAction("Open Tribe Webpage")
                .eventLabel("Open Tribe Webpage")
                .send();

        Uri uri = Uri.parse(AppConfig.getInstance().getWebPageUrl());
        try {
            getActivity().startActivity(new Intent(
                    Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * On tablets, each resume resizes the dialog window to half the display width and 85% of its
     * height; a 1600x2560 display gives 800x2176. On other devices the window size is left as it
     * is.
     */
    @Override
    public void onResume() {
        super.onResume();
        GtmTracker.trackScreen("Package Plan");
        Window window = getDialog().getWindow();
        Point size = new Point();
        
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);

        if (isTablet) {
        	window.setLayout((int) (size.x * 0.5), (int) (size.y * 0.85));
        }
    }

    /**
     * Records the close tap, then either dismisses the dialog, when the host is HomeActivity or
     * AstroActivity, or finishes the whole host activity. dismissAllowingStateLoss also works
     * after the host has saved its state. It then finishes PlayerActivity through its static
     * instance, or, only if that is null, ChannelActivity, so at most one of the two is finished
     * per call.
     */
    @OnClick(R.id.closeButton)
    public void close() {

        GtmEvent.builder().userAction()
                .eventCategory(getGtmPlanLabel())
                .screenName("Package Plan")
                .eventAction("Close")
                .eventLabel("Close")
                .send();

        Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof HomeActivity || activity instanceof AstroActivity) {
                dismissAllowingStateLoss();
            } else {
                activity.finish();
            }
            if (PlayerActivity.instance != null) {
                PlayerActivity.instance.finish();
            } else if (ChannelActivity.instance != null) {
                ChannelActivity.instance.finish();
            }
        }
    }

    /**
     * Records the coupon tap, shows CouponFragment on this fragment's manager, then passes this
     * fragment to closeDialog; the manager is read before closeDialog runs.
     */
    @OnClick(R.id.coupon_btn)
    public void subscribeLater() {
        GtmEvent.builder().userAction()
                .eventCategory(getGtmPlanLabel())
                .screenName("Package Plan")
                .eventAction("Enter Coupon Code")
                .eventLabel("Enter Coupon Code")
                .send();
        final CouponFragment couponFragment = CouponFragment.newInstance(true);
        couponFragment.show(getFragmentManager(), null);

        closeDialog(this);
    }

    /**
     * Returns the position of the first card whose product entry is highlighted, or 0 when none is
     * or the list is null or empty. Example: highlight flags [false, true, true] give 1.
     */
    private int findHighlightedIndex(List<PurchaseCardInfo> purchaseCardInfos) {
        int index = 0;
        if (purchaseCardInfos != null) {
            for (PurchaseCardInfo info : purchaseCardInfos) {
                if (info.getProductEntry().isHighlighted()) {
                    return index;
                }
                index++;
            }
        }

        return 0;
    }

    /**
     * Derives the pager margin from the dialog width, which is the display width, or half of it on
     * tablets to match onResume, less the card width, plus the configured margin in pixels, all
     * negated. Example: 1080 px display, 300 px card, margin 20 at density 3 gives -((1080 - 300)
     * + 60) = -840. Any exception leaves the margin at 0.
     */
    private int computePagerMargin() {
        int width = 0;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            Point size = new Point();
            Display display = getDialog().getWindow().getWindowManager().getDefaultDisplay();
            display.getSize(size);
            // These metrics are read only for their density, which turns the margin integer into
            // pixels.
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            double mDialogWidth = size.x;
            if (isTablet) {
            	mDialogWidth = size.x * 0.5;
            }

            int pageMarginDp = getResources().getInteger(R.integer.iab_viewpager_margin);
            // getDimension already returns pixels, so only the integer margin needs scaling by
            // density.
            float widthItem = getResources().getDimension(R.dimen.iab_card_item_width);
            // Negative page margin so neighbouring cards overlap into view
            width = -((int) (mDialogWidth - widthItem) + (int) (pageMarginDp * metrics.density));
        } catch (Exception e) {

        }
        return width;
    }

    /**
     * Fills the pager only while the host activity is alive, since this runs after an asynchronous
     * load. The offscreen limit equals the card count, so every card stays created, and
     * setClipChildren(false) lets cards beyond the page bounds still draw.
     */
    private void showPurchaseCards(final List<PurchaseCardInfo> purchaseCardInfos) {
        if (activity != null && !activity.isDestroyed()) {
            int selectedPosition = findHighlightedIndex(purchaseCardInfos);
            adapter = new PurchaseCardAdapter(purchaseCardInfos, activity, this);
            viewPager.setAdapter(adapter);
            pagerIndicator.setPageSize(purchaseCardInfos.size());
            viewPager.setOffscreenPageLimit(purchaseCardInfos.size());
            viewPager.setPageMargin(computePagerMargin());
            viewPager.setClipChildren(false);
            // findHighlightedIndex only returns a visited position or 0, so for a non-empty list
            // this always holds; for an empty list 0 <= -1 fails and neither pager nor indicator
            // moves.
            if (selectedPosition <= purchaseCardInfos.size() - 1) {
                viewPager.setCurrentItem(selectedPosition);
                pagerIndicator.setCurrentItem(selectedPosition);
            }
            pagerIndicator.setIndicatorDrawables(R.drawable.pager_indicator, R.drawable.pager_indicator_selected);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Maps the page to an indicator slot by position modulo the card count; with 4
                    // cards, page 5 selects slot 1.
                    pagerIndicator.setCurrentItem(position % purchaseCardInfos.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * Goes on only for a logged-in user with a session; otherwise it just hides the progress shown
     * by onPurchaseClicked. Complimentary users first get a confirm dialog, and the purchase
     * starts only on OK; others go straight to launchPurchaseFlow. In both cases the plan id must
     * be present and parse as an integer, and a missing plan id ends the flow with the progress
     * hidden.
     */
    private void startPurchase(final String type, final String sku) {
        if (AuthManager.getInstance() != null && AuthManager.getInstance().isLoggedIn()
                && AuthManager.getInstance().getSession() != null) {
            if(AuthManager.getInstance().isComplimentary()){
                // The confirm dialog needs a live activity, so with the host gone the flow stops
                // here.
                if (activity == null || activity.isDestroyed()) {
                    return;
                }
                try {
                    DialogUtils.showConfirmDialog(
                            getLocalizedString(R.string.txtIapComplimentaryAccessTitle),
                            getLocalizedString(R.string.txtIapComplimentaryAccessMessage),
                            getLocalizedString(R.string.txt_Ok),
                            getLocalizedString(R.string.btnCancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    GtmEvent.builder().userAction()
                                            .eventCategory("Package Plan | Complimentary")
                                            .screenName("Package Plan")
                                            .eventAction("OK")
                                            .eventLabel("OK")
                                            .send();

                                    if (AuthManager.getInstance() != null && AuthManager.getInstance().getPlanId() != null) {
                                        launchPurchaseFlow(type, sku, Integer.parseInt(AuthManager.getInstance().getPlanId()));
                                    }
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    GtmEvent.builder().userAction()
                                            .eventCategory("Package Plan | Complimentary")
                                            .screenName("Package Plan")
                                            .eventAction("Cancel")
                                            .eventLabel("Cancel")
                                            .send();
                                }
                            }
                    );
                    // Hidden once the confirm dialog is up, so the dialog, not the spinner, waits
                    // for the user.
                    DialogUtils.hideProgress();
                } catch (Exception e){
                
                }
            }else{
                DialogUtils.hideProgress();
                if (AuthManager.getInstance() != null && AuthManager.getInstance().getPlanId() != null) {
                    launchPurchaseFlow(type, sku, Integer.parseInt(AuthManager.getInstance().getPlanId()));
                }
            }
        } else {
            DialogUtils.hideProgress();
        }
    }

    /**
     * Shows progress, asks IabManager for the SKUs being replaced, then starts the store purchase
     * with 10001, this fragment as finish listener and IabManager's payload. Type "subs" uses the
     * variant that takes the old SKUs; any other type is a one-time purchase that ignores them.
     * Nothing is launched while IabManager is not ready.
     */
    private void launchPurchaseFlow(final String type, final String sku, int planId) {
        DialogUtils.showProgress(activity);
        IabManager.getInstance().requestOldSkus(type, sku, planId).subscribe(new Action1<List<String>>() {
            @Override
            public void call(List<String> oldSkus) {
                if (IabManager.getInstance().isReady()) {
                    if (type.equals("subs")) {
                        try {
                            // IabAsyncInProgressException means another store operation is still
                            // running; showErrorDialog tells the user and also hides the progress.
                            IabManager.getInstance().getIabHelper().launchPurchaseFlowWithOldSkus(activity, sku, "subs", oldSkus, 10001, NoSubscriptionFragment.this, IabManager.getInstance().getPayload());
                        } catch (IabHelper.IabAsyncInProgressException e1) {
                            e1.printStackTrace();
                            showErrorDialog();
                        }
                    } else {
                        try {
                            IabManager.getInstance().getIabHelper().launchPurchaseFlow(activity, sku, 10001, NoSubscriptionFragment.this, IabManager.getInstance().getPayload());
                        } catch (IabHelper.IabAsyncInProgressException e1) {
                            e1.printStackTrace();
                            showErrorDialog();
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(final Throwable throwable) {
                try {
                    DialogUtils.hideProgress();
                } catch (Exception e) {
                }
                // With a live activity, any error shows the error dialog. An IABAPIException also
                // records a "Purchase Failed" event with its error code, looked up by SKU; the
                // dialog does not wait for that lookup.
                if (activity != null && !activity.isDestroyed()) {
                    if (throwable == null) {
                        showErrorDialog();
                    } else {
                        if (throwable instanceof IABAPIException) {
                            ProductService.getInstance().getProductEntry(sku).subscribe(new Action1<CMSProductEntry>() {
                                @Override
                                public void call(CMSProductEntry productEntry) {
                                    if (productEntry != null) {
                                        GtmEvent.builder().userAction()
                                                .eventCategory(getGtmPlanLabel())
                                                .screenName("Package Plan")
                                                .eventAction("Purchase Failed | " + ((IABAPIException) throwable).getErrorCode())
                                                .eventLabel(productEntry.getName())
                                                .productId(productEntry.getProductId())
                                                .send();
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {

                                }
                            });
                            showErrorDialog();
                        } else {
                            showErrorDialog();
                        }
                    }
                }
            }
        });
    }

    /**
     * Receives the store result for the purchase started in launchPurchaseFlow. A failed result
     * only hides the progress, with no error dialog; a success is verified only when both purchase
     * and adapter exist.
     */
    @Override
    public void onIabPurchaseFinished(IabResult result, IabPurchase purchase) {
        if (!IabManager.getInstance().isReady()) {
            showErrorDialog();
        } else {
            if (result.isFailure()) {
                DialogUtils.hideProgress();
            } else {
                try {
                    if (purchase != null && adapter != null) {
                        verifyPurchase(purchase);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Verifies the purchase through IabManager. When it is verified, the profile is fetched again
     * with the current access token before the flag moves on, so completion waits for the
     * refreshed profile. A success event with product name and id goes out from a separate lookup
     * that does not hold up the chain. An unverified purchase passes false on at once.
     */
    private void verifyPurchase(final IabPurchase purchase) {
        IabManager.getInstance().verifyPurchase(purchase).flatMap(new Func1<Boolean, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(final Boolean verified) {
                if (verified) {
                    return AuthManager.getInstance().fetchProfile(AuthManager.getInstance().getCredentials().getAuthenticationToken().getAccessToken())
                            .doOnNext(new Action1<Profile>() {
                                @Override
                                public void call(Profile profile) {
                                    if (profile != null) {
                                        ProductService.getInstance().getProductEntry(purchase.getSku()).subscribe(new Action1<CMSProductEntry>() {
                                            @Override
                                            public void call(CMSProductEntry productEntry) {
                                                if (productEntry != null) {
                                                	GtmEvent.builder().userAction()
                                                            .eventCategory(AuthManager.getInstance().getGtmCategory())
                                                            .screenName("Package Plan")
                                                            .eventAction("Purchase Success")
                                                            .eventLabel(productEntry.getName())
                                                            .productId(productEntry.getProductId())
                                                            .send();
                                                }
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {

                                            }
                                        });
                                    }
                                }
                            })
                            .flatMap(new Func1<Profile, Observable<Boolean>>() {
                                @Override
                                public Observable<Boolean> call(Profile profile) {
                                    // Swaps the profile for the original flag, so the subscriber
                                    // gets true once for each profile emitted.
                                    return Observable.just(verified);
                                }
                            });
                } else {
                    return Observable.just(verified);
                }
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                try {
                    if (result) {
                        // One-time "inapp" items are consumed before finishing so they can be
                        // bought again; other types finish at once. A failed consume shows the
                        // error dialog instead.
                        if (purchase.getItemType().equals("inapp")) {
                            IabManager.getInstance().getIabHelper().consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                                @Override
                                public void onConsumeFinished(IabPurchase purchase, IabResult result) {
                                    if (result.isFailure()) {
                                        showErrorDialog();
                                    } else {
                                        finishPurchaseFlow();
                                    }
                                }
                            });
                        } else {
                            finishPurchaseFlow();
                        }
                    } else {
                        showErrorDialog();
                    }
                } catch (Exception e) {
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(final Throwable throwable) {
                // Only a non-ignorable IABAPIException records the "Purchase Failed" event, but
                // the error dialog below is shown for every error.
                if (throwable != null) {
                    if (throwable instanceof IABAPIException) {
                        if (!((IABAPIException) throwable).isIgnorable()) {
                            ProductService.getInstance().getProductEntry(purchase.getSku()).subscribe(new Action1<CMSProductEntry>() {
                                @Override
                                public void call(CMSProductEntry productEntry) {
                                    if (productEntry != null) {
                                        GtmEvent.builder().userAction()
                                                .eventCategory(getGtmPlanLabel())
                                                .screenName("Package Plan")
                                                .eventAction("Purchase Failed | " + ((IABAPIException) throwable).getErrorCode())
                                                .eventLabel(productEntry.getName())
                                                .productId(productEntry.getProductId())
                                                .send();
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {

                                }
                            });
                        }
                    }
                }
                showErrorDialog();
            }
        });
    }

    /**
     * Posts HomeUpdateEvent(true), then hides progress, dismisses the dialog and calls
     * onPurchaseFinished on the host cast to ErrorActivityXL. When the finish popup is enabled in
     * config, those steps wait for OK in a message dialog posted with runOnUiThread; otherwise
     * they run at once. With any other host the cast throws after the dismissal, and the catch
     * swallows it.
     */
    private void finishPurchaseFlow() {
    	try {
            EventBus.getDefault().post(new HomeUpdateEvent(true));
    	} catch (Exception e) {
        }
        boolean isShowMessage = AppConfig.getInstance().isFinishPurchasePopupEnabled();
        if (isShowMessage) {
            if (activity != null && !activity.isDestroyed()){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showMessageDialog(getLocalizedString(R.string.txtIabFinishPurchasePopupTitle),
                                getLocalizedString(R.string.txtIabFinishPurchasePopupMessage),
                                getLocalizedString(R.string.txt_Ok),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            DialogUtils.hideProgress();
                                            dismissAllowingStateLoss();
                                            ((ErrorActivityXL) getActivity()).onPurchaseFinished();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                    }
                });
            }
        } else {
            try {
                DialogUtils.hideProgress();
                dismissAllowingStateLoss();
                ((ErrorActivityXL) getActivity()).onPurchaseFinished();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Shows the generic error dialog with a no-op listener when the activity is alive, and hides
     * the progress in every case, so each failure path that calls this also clears the spinner.
     */
    private void showErrorDialog() {
        if (activity != null && !activity.isDestroyed()) {
            try {
                DialogUtils.showErrorDialog(activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                DialogUtils.hideProgress();
            } catch (Exception e) {
            }
        } else {
            try {
                DialogUtils.hideProgress();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Neighbouring cards are drawn beside the current page, so a tap on any card other than the
     * current one is ignored; only the centred card starts a purchase.
     */
    @Override
    public void onPurchaseClicked(final PurchaseCardInfo card, final int position) {
        if (viewPager != null && viewPager.getCurrentItem() != position)
            return;
        if (subscriptions != null) {
            // subscribeOn(io) runs the progress step on an io thread, and observeOn brings the
            // purchase steps back to the main thread. The subscription is kept so onDestroyView
            // can cancel a pending tap.
            subscriptions.add(createProgressObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            // Stores the category on AuthManager so the success event in
                            // verifyPurchase reports the category computed at tap time.
                            AuthManager.getInstance().setGtmCategory(getGtmPlanLabel());

                            GtmEvent.builder().userAction()
                                    .eventCategory(AuthManager.getInstance().getGtmCategory())
                                    .screenName("Package Plan")
                                    .eventAction("Purchase")
                                    .eventLabel(card.getProductEntry().getName())
                                    .productId(card.getProductEntry().getProductId())
                                    .send();

                            startPurchase(card.getSkuDetails().getType(),card.getSkuDetails().getSku());
                        }
                    }));
        }
    }

    /**
     * Emits a single null after showing progress, or at once when the activity is gone; it never
     * completes, so each subscription triggers its action at most once.
     */
    public Observable<Void> createProgressObservable() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                if (activity != null && !activity.isDestroyed()) {
                    DialogUtils.showProgress(activity);
                }
                subscriber.onNext(null);
            }
        });
    }
}
