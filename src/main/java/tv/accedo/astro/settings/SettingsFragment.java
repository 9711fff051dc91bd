/*
 * Builds the settings screen: initNetworkHelper sets up the Facebook button from link status and
 * device id, fills settingEntries with rows identified by type number, and hands them to a
 * SettingsAdapter in a one-column vertical grid. For subscribers without a free trial,
 * refreshSubscription replaces the subscription rows. For users whose token says they are
 * subscribed, it also fetches CMS packages off the main thread, matches Android purchases against
 * them and lets updateTrialEntry swap the provisional row. settingEntries is changed in place, and
 * each change is followed by setSettingEntries or notifyDataSetChanged. The fragment is registered
 * with EventBus from onResume to onDestroy, so FlagHolder events can re-run the refresh.
 */
package tv.accedo.astro.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.tribe.mytribe.R;

import java.util.ArrayList;
import java.util.List;

import dagger.Lazy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.subscriptions.CompositeSubscription;

import tv.accedo.astro.analytics.gtm.GtmEvent;
import tv.accedo.astro.analytics.gtm.GtmUtils;
import tv.accedo.astro.application.BaseApplication;
import tv.accedo.astro.application.BaseFragment;
import tv.accedo.astro.common.adapter.SettingsAdapter;
import tv.accedo.astro.common.error.type.SSOErrorType;
import tv.accedo.astro.common.error.type.SsoErrorCodes;
import tv.accedo.astro.common.model.SettingEntry;
import tv.accedo.astro.common.model.Tribe.AuthorizationToken;
import tv.accedo.astro.common.model.Tribe.Subscription;
import tv.accedo.astro.common.model.appgrid.CMS.CMSProductEntry;
import tv.accedo.astro.common.model.appgrid.CMS.LanguageOption;
import tv.accedo.astro.common.scheduler.SchedulerProvider;
import tv.accedo.astro.common.utils.AuthUtils;
import tv.accedo.astro.common.utils.DialogHelper;
import tv.accedo.astro.common.utils.ReactiveUtils;
import tv.accedo.astro.common.view.CustomTextView;
import tv.accedo.astro.home.FlagHolder;
import tv.accedo.astro.iab.IabManager;
import tv.accedo.astro.profile.FacebookSsoHelper;
import tv.accedo.astro.profile.FacebookSsoHelper.SsoCallback;
import tv.accedo.astro.repository.AuthRepository;
import tv.accedo.astro.service.AppEnvManager;
import tv.accedo.astro.service.config.AppConfig;
import tv.accedo.astro.service.config.CmsService;
import tv.accedo.astro.service.implementation.LocalizedStringProvider;

public class SettingsFragment extends BaseFragment {
    @BindView(R.id.settings_recyclerview)
    RecyclerView mSettingsRecyclerView;

    @BindView(R.id.connect_with_facebook)
    CustomTextView unLinkFbButton;

    /**
     * Set through SettingsFragmentInjector; the Lazy defers creating the provider until
     * forwardMessage first calls get().
     */
    public Lazy<LocalizedStringProvider> serviceProvider;
    /**
     * Package-private so SettingsFragmentInjector can set it; refreshSubscription uses it to run
     * the package fetch on the computation scheduler and deliver results on the main thread.
     */
    SchedulerProvider schedulers;

    private SettingsAdapter adapter;
    /**
     * Ordered rows for the adapter; final, so refreshSubscription and updateTrialEntry always edit
     * the same list instance that initNetworkHelper built.
     */
    final List<SettingEntry> settingEntries = new ArrayList<>();
    /**
     * Created in initNetworkHelper and used by both linkFacebook and onActivityResult, so those
     * must not run before it exists.
     */
    private CallbackManager callbackManager;
    /**
     * Holds the pending package fetch so onDestroy can cancel it.
     */
    private CompositeSubscription disposables;

    @Override
    public String getDomain() {
        return getResources().getString(R.string.page_setting);
    }

    @Override
    protected void injectDependencies() {
        BaseApplication.getInstance().getAppComponent().inject(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_settings;
    }

    @Override
    protected void initNetworkHelper(Bundle savedInstanceState) {
        super.initNetworkHelper(savedInstanceState);

        // Created before any login can start, because onActivityResult forwards every result to
        // it.
        callbackManager = CallbackManager.Factory.create();

        // A linked account gets the unlink label, and otherwise device id "SSO" gets the connect
        // label; with neither, visibility stays as the layout sets it.
        if (FacebookSsoHelper.isFacebookLinked()) {
            unLinkFbButton.setVisibility(View.VISIBLE);
            unLinkFbButton.setText(translate(getString(R.string.btnUnlinkFacebookAccount)));
            unLinkFbButton.setBackgroundResource(R.drawable.invite_friends_btn);
        } else if (AuthRepository.getInstance().getDeviceId().equalsIgnoreCase("SSO")) {
            unLinkFbButton.setVisibility(View.VISIBLE);
            unLinkFbButton.setText(translate(getString(R.string.btnConnectToFacebook)));
            unLinkFbButton.setBackgroundResource(R.drawable.follow_fb_friend_btn);
        }
        // Checked after the branch above, so device id "Facebook" hides the button even when the
        // account is linked.
        if (AuthRepository.getInstance().getDeviceId().equalsIgnoreCase("Facebook")) {
            unLinkFbButton.setVisibility(View.GONE);
        }

        mSettingsRecyclerView.setHasFixedSize(true);
        // The list is a field that outlives this call, so clearing it keeps a second call from
        // duplicating every row.
        settingEntries.clear();

        List<LanguageOption> languageOptions = AppConfig.getInstance().getLanguageOptions();

        // The language row appears only with two or more options; a null list or a single option
        // skips it.
        if (languageOptions != null && languageOptions.size() > 1) {
            settingEntries.add(0, new SettingEntry(0,
                    translate(getString(R.string.setting_app_language)), true));
        }

        settingEntries.add(new SettingEntry(8,
                translate(getString(R.string.txtSettingDefaultSubtitle)), false));

        boolean isSubscriber = AuthRepository.getInstance().isSubscriber();
        if (isSubscriber) {
            // The phone row needs both a subscriber and MPSO enabled in AppConfig.
            if (AppConfig.getInstance().isMpsoEnabled()) {

                settingEntries.add(new SettingEntry(2,
                        translate(getString(R.string.txtUpdatePhoneNumber)), true));
            }
        }

        // The type 7 row is always added; its flag is true only when the Facebook link is
        // non-empty.
        settingEntries
            .add(new SettingEntry(7, translate(getString(R.string.txtSettingVisitFBPage)), !AppConfig.getInstance().getFacebookLink().equals("")));

        // Each insert goes to index 0, so the three rows end up in reverse order: from [0, 8, 2,
        // 7] the list becomes [11, 10, 9, 0, 8, 2, 7].
        if (!AppEnvManager.isRelease()) {
            settingEntries.add(0, new SettingEntry(9, getString(R.string.appgrid_profile), false));
            settingEntries.add(0, new SettingEntry(10, getString(R.string.video_playback_backdoor), true));
            settingEntries.add(0, new SettingEntry(11, getString(R.string.video_ad_show), false));
        }

        adapter = new SettingsAdapter(this, settingEntries);
        disposables = new CompositeSubscription();

        // hide progress bar when has free trial
        if (AuthRepository.getInstance().hasFreeTrial()) {
            adapter.hideProgress();
        }

        // Non-subscribers get no subscription row. Trial users get a type 6 row with a false flag
        // at once, and other subscribers go through refreshSubscription, which needs adapter and
        // disposables from the lines above.
        if (isSubscriber) {
            if (AuthRepository.getInstance().hasFreeTrial()) {
                settingEntries.add(
                    new SettingEntry(6, translate(getString(R.string.txtTrialSubscriptionEndDate)), false));
                adapter.setSettingEntries(settingEntries);
            } else {
                refreshSubscription();
            }
        }

        mSettingsRecyclerView.setAdapter(adapter);
        // A GridLayoutManager with a span count of 1 lays the rows out as a single vertical
        // column.
        mSettingsRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));

        GtmEvent.builder().openScreen("Settings").send();
    }

    private void refreshSubscription() {
        AuthorizationToken token = AuthRepository.getInstance().getAuthorizationToken();
        // drop the subscription entries before adding them anew
        if (settingEntries != null) {
            // Stepping i back after a removal rechecks the element that shifted into slot i;
            // without it, in [4, 6] the 6 would move to index 0 and be skipped.
            for (int i = 0; i < settingEntries.size(); i++) {
                if (settingEntries.get(i).getType() == 4
                    || settingEntries.get(i).getType() == 6) {
                    settingEntries.remove(i);
                    i--;
                }
            }
        }
        // A provisional type 6 row with a true flag is shown at once and is replaced when the
        // package fetch succeeds.
        if (token != null && token.isTribeUserSubscribed()) {
            if (settingEntries != null) {
                settingEntries.add(
                    new SettingEntry(6, translate(getString(R.string.txtTrialSubscriptionEndDate)),
                        true));
            }

            // The fetch is held in disposables, so onDestroy can release it. On failure the
            // provisional row stays and only the progress is hidden.
            disposables.add(CmsService.getInstance().getPackages()
                                .subscribeOn(schedulers.computation())
                                .observeOn(schedulers.mainThread())
                                .subscribe(cmsProductEntries -> {
                                    adapter.hideProgress();
                                    boolean hasSubscription = false;
                                    // Stops at the first purchase whose product id matches a CMS
                                    // product that is a subscription; null purchases or packages
                                    // are skipped. With no Android purchases, hasSubscription
                                    // stays false.
                                    if (AuthRepository.getInstance().hasAndroidPurchases()) {
                                        for (Subscription subscription : AuthRepository.getInstance().getAndroidPurchases()) {
                                            if (subscription != null && subscription.getPackage() != null) {
                                                CMSProductEntry product = IabManager.getInstance()
                                                                              .findProduct(cmsProductEntries, subscription
                                                                                  .getPackage()
                                                                                  .getProductId());
                                                if (product != null && product.isSubscription()) {
                                                    hasSubscription = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    updateTrialEntry(hasSubscription);
                                }, throwable -> {
                                    // On failure, only the progress is hidden, and the provisional
                                    // row from above stays.
                                    adapter.hideProgress();
                                    adapter.notifyDataSetChanged();
                                }));
        } else {
            // With a null token or an unsubscribed user there is no fetch; a type 6 row with the
            // cycle-end text and a false flag is shown directly.
            adapter.hideProgress();
            settingEntries.add(
                new SettingEntry(6,
                    translate(getString(R.string.txtSubscriptionCycleEndDate)), false));
            adapter.setSettingEntries(settingEntries);
        }
        // Runs right after the fetch is scheduled, so the provisional row is drawn before the
        // result arrives.
        adapter.notifyDataSetChanged();
    }

    private void updateTrialEntry(boolean hasSubscription) {
        if (settingEntries != null) {
            // Only the first type 6 row is removed. The break is required, because advancing the
            // for-each iterator after remove would throw ConcurrentModificationException.
            for (SettingEntry settingEntry : settingEntries) {
                if (settingEntry.getType() == 6) {
                    settingEntries.remove(settingEntry);
                    break;
                }
            }
        }

        // A matched subscription becomes a type 4 row with a true flag; otherwise a type 6 row
        // with a false flag goes back in.
        if (hasSubscription) {
            settingEntries.add(
                new SettingEntry(4,
                    translate(getString(R.string.txtTrialSubscriptionEndDate)), true));
        } else {
            settingEntries.add(
                new SettingEntry(6,
                    translate(getString(R.string.txtTrialSubscriptionEndDate)), false));
        }

        adapter.setSettingEntries(settingEntries);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus throws if the same subscriber registers twice, and onResume runs on every
        // resume.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        GtmEvent.sendEvent("Settings", "Settings");
    }

    @Override
    public void onDestroy() {
        // Unregistering here, not in onPause, keeps FlagHolder events arriving while the fragment
        // is paused.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Cancels a fetch still in flight so its callbacks do not touch the adapter after destroy.
        ReactiveUtils.unsubscribeQuietly(disposables);
        super.onDestroy();
    }

    @OnClick(R.id.connect_with_facebook)
    public void onFbButtonClicked() {
        // Unlinking needs confirmation: confirm calls unlinkFacebook, and cancel only records the
        // analytics event.
        if (FacebookSsoHelper.isFacebookLinked()) {
            GtmUtils.trackAction("Unlink Facebook Account");
            DialogHelper.showConfirmDialogDefault(translate(getString(R.string.alertTxtTitleAreYouSure)),
                translate(getString(R.string.alertTxtMessageAreYouSure)),
                translate(getString(R.string.alertBtnTxtUnlink)),
                translate(getString(R.string.btnCancel)),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unlinkFacebook();
                    }
                },
                v -> GtmUtils.trackEvent("Unlink Facebook Account", "Cancel"));
        } else {
            linkFacebook();
        }
    }

    private void unlinkFacebook() {

        // Success switches the button back to the connect label; a failure leaves the button
        // unchanged.
        new FacebookSsoHelper(new SsoCallback() {
            @Override
            public void onSuccess() {
                unLinkFbButton.setText(translate(getString(R.string.btnConnectToFacebook)));
                unLinkFbButton.setBackgroundResource(R.drawable.follow_fb_friend_btn);

                GtmUtils.trackEvent("Unlink Facebook Account", "Unlink Successful");
            }

            @Override
            public void onFailure(Throwable error) {
            }
        }).unlinkAccount(AuthRepository.getInstance().buildSigningRequest(), this);
    }

    private void linkFacebook() {
        new FacebookSsoHelper(new SsoCallback() {
            @Override
            public void onSuccess() {
                // Success switches the button to the unlink label, mirroring the linked state set
                // up in initNetworkHelper.
                unLinkFbButton.setText(translate(getString(R.string.btnUnlinkFacebookAccount)));
                unLinkFbButton.setBackgroundResource(R.drawable.invite_friends_btn);
            }

            @Override
            public void onFailure(Throwable error) {
                SSOErrorType errorType;
                // Messages "201" and "202" are looked up in linkTokenErrorsByCode, and any other
                // message goes through AuthUtils.toSsoErrorType.
                if(error.getMessage().equals("201") || error.getMessage().equals("202")) {
                    errorType = SsoErrorCodes.linkTokenErrorsByCode.get(error.getMessage());
                } else {
                    errorType = AuthUtils.toSsoErrorType(error.getMessage());
                }

                // Message "F201" shows no dialog; every other failure shows the title and
                // description of the resolved error type.
                if (!"F201".equals(error.getMessage())) {
                    DialogHelper.showMessageDialogForActivity(getActivity(),
                        translate(getString(errorType.getErrorTitleResId())),
                        translate(getString(errorType.getErrorDescResId())),
                        translate(getString(R.string.txt_Ok)));
                }
            }
        }).loginWithFacebook(callbackManager, this, getActivity());
    }

    /**
     * Does nothing when serviceProvider, or what serviceProvider.get() returns, is null.
     */
    public void forwardMessage(String language) {
        // Dagger's Lazy returns the same instance on each get(), so the null check covers the
        // object that receives the language.
        if (serviceProvider != null && serviceProvider.get() != null) {
            serviceProvider.get().setLanguage(language);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result to the Facebook SDK so a login started by linkFacebook can finish and
        // reach its SsoCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateSubscription(FlagHolder flagHolder) {
        // Delivered on the main thread; it refreshes only while the user is a subscriber and the
        // flag is true.
        if (AuthRepository.getInstance().isSubscriber() && flagHolder.getFlag()) {
            refreshSubscription();
        }
    }

    public void openFacebookPage() {
        String url = AppConfig.getInstance().getFacebookLink();
        // An empty link does nothing, and any exception from parsing or starting the view intent,
        // such as no app to handle it, is caught.
        if (!url.equals("")) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {

            }
        }
    }
}
