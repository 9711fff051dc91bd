/*
 * Declares the actions a presenter of the no subscription screen handles: billing results,
 * product, plan, SMS, coupon, close and link clicks, answers to the complimentary dialog, and view
 * readiness.
 */
package tv.accedo.astro.onboarding.nosub.contract;

import tv.accedo.astro.application.presenter.Presenter;
import tv.accedo.astro.common.model.iab.PurchaseCardInfo;
import tv.accedo.astro.iab.lib.IabPurchase;
import tv.accedo.astro.iab.lib.IabResult;

public interface NoSubscriptionContract extends Presenter<Object> {
    void onPurchaseFinished(IabResult result, IabPurchase purchase);

    void onProductClicked(PurchaseCardInfo data);

    void onRetryClicked();

    void onCouponClicked();

    void onCloseClicked();

    void onTribeWebpageClicked();

    /**
     * sms chooses what follows the complimentary dialog: the SMS confirmation when true, Play
     * billing otherwise.
     */
    void onComplimentaryConfirmed(PurchaseCardInfo data, boolean sms);

    void onPlanSelected(PurchaseCardInfo data);

    void onSmsClicked(PurchaseCardInfo data);

    void onComplimentaryCancelled();

    void onViewReady();
}
