/*
 * Model of the whole purchase screen: the list of tabs plus the tier to select first. It also
 * checks across all tabs for an owned Google Play subscription.
 */
package tv.accedo.astro.common.model.iab;

import java.util.List;

import tv.accedo.astro.common.model.appgrid.CMS.ContentTierEntry;

public class PurchaseTable {

    private List<PurchaseTab> tabs;
    private ContentTierEntry preSelectedTier;

    public List<PurchaseTab> getTabs() {
        return tabs;
    }

    public void setTabs(List<PurchaseTab> tabs) {
        this.tabs = tabs;
    }

    public ContentTierEntry getPreSelectedTier() {
        return preSelectedTier;
    }

    public void setPreSelectedTier(ContentTierEntry preSelectedTier) {
        this.preSelectedTier = preSelectedTier;
    }

    /**
     * Returns true only for a subscription card whose reasons include 3 and 4 but not 1. For
     * example, reasons [3,4] give true while [1,3,4] give false.
     */
    public boolean hasAndroidSubscriptionPurchased() {
        boolean result = false;
        if (tabs != null && tabs.size() > 0) {
            for (PurchaseTab tab : tabs) {
                if (tab.getTabProducts() != null && tab.getTabProducts().size() > 0) {
                    for (PurchaseCardInfo product : tab.getTabProducts()) {
                        if (product.isSubscription()) {
                            if (!product.isPurchasedByOthers()
                                    && product.isGooglePlayPurchase()) {
                                if (product.isPurchased()) {
                                    result = true;
                                    // This break leaves only the inner loop. The outer loop keeps
                                    // scanning the remaining tabs, which cannot change a true
                                    // result.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

}
