/*
 * Operations the no-subscription screen uses for in-app billing: consuming and verifying
 * purchases, loading SKU lists and CMS products, purchasing and refreshing the auth token. Results
 * come back through callback interfaces nested in the implementation class, so this interface
 * depends on those types.
 */
package tv.accedo.astro.onboarding.nosub.presenter;

import tv.accedo.astro.common.model.appgrid.CMS.ContentTierEntry;
import tv.accedo.astro.iab.lib.IabPurchase;
import tv.accedo.astro.onboarding.nosub.presenter.presenterimpl.NoSubscriptionPresenterImpl.ListCallback;
import tv.accedo.astro.onboarding.nosub.presenter.presenterimpl.NoSubscriptionPresenterImpl.IabCallback;
import tv.accedo.astro.onboarding.nosub.presenter.presenterimpl.NoSubscriptionPresenterImpl.ProductCallback;
import tv.accedo.astro.onboarding.nosub.presenter.presenterimpl.NoSubscriptionPresenterImpl.PurchaseCallback;
import tv.accedo.astro.onboarding.nosub.presenter.presenterimpl.NoSubscriptionPresenterImpl.SubscriptionCallback;
import tv.accedo.astro.onboarding.nosub.presenter.presenterimpl.NoSubscriptionPresenterImpl.TokenCallback;
import tv.accedo.astro.service.config.AppConfig;

/**
 * Interface for Subscription Presenter
 */
public interface NoSubscriptionPresenter {

    /**
     * The implementation consumes the given purchase and passes the billing result to the
     * callback, whether it succeeded or failed.
     */
    public void setupIab(IabPurchase purchase, IabCallback callback);

    public void verifySubscription(IabPurchase purchase,
                                   SubscriptionCallback subscriptionCallback,
                                   ProductCallback productCallback);

    public void fetchProductList(String profileId, String token, int type, ListCallback callback);

    public void fetchProduct(String packageId, ProductCallback callback);

    /**
     * isPurchasing() reports true from the start of this call until its success or error callback
     * runs.
     */
    public void purchase(ContentTierEntry package_, PurchaseCallback callback);

    public void refreshToken(TokenCallback callback);

    public void dispose();

    public boolean isIabAvailable();

    public AppConfig getProfileService();

    /**
     * The implementation returns the billing manager's last selection, or an empty string when it
     * has no manager.
     */
    public String getCurrencyCode();

    public boolean isPurchasing();

}
