/*
 * Pairs a store SKU's details with its CMS product entry for one purchase card, and collects
 * integer reasons why the card is disabled. A card counts as disabled once any reason is added.
 * Codes 4, 1 and 3 also mark it as purchased, purchased by others and a Google Play purchase. The
 * product-kind checks delegate to the CMS entry and return false when that entry is null.
 */
package tv.accedo.astro.common.model.iab;

import java.util.ArrayList;
import java.util.List;

import tv.accedo.astro.common.model.appgrid.CMS.CMSProductEntry;
import tv.accedo.astro.iab.lib.SkuDetails;

public class PurchaseCardInfo {

    private SkuDetails skuDetails;
    private CMSProductEntry productEntry;
    /**
     * Starts empty and only grows: nothing removes a reason, and duplicates are kept.
     */
    private List<Integer> disabledReasons;

    public PurchaseCardInfo(SkuDetails skuDetails, CMSProductEntry productEntry) {
        disabledReasons = new ArrayList<>();
        this.skuDetails = skuDetails;
        this.productEntry = productEntry;
    }

    public boolean isDisabled() {
        return disabledReasons.size() > 0;
    }

    public List<Integer> getDisabledReasons() {
        return disabledReasons;
    }

    /**
     * Appends rather than replaces, so one card may carry several reasons; for example, reasons 3
     * and 4 make both isGooglePlayPurchase and isPurchased true.
     */
    public void setDisabled(int disabledReason) {
        this.disabledReasons.add(disabledReason);
    }

    public boolean isPurchased() {
        return disabledReasons.contains(4);
    }

    public boolean isPurchasedByOthers() {
        return disabledReasons.contains(1);
    }

    public boolean isGooglePlayPurchase() {
        return disabledReasons.contains(3);
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public CMSProductEntry getProductEntry() {
        return productEntry;
    }

    public void setProductEntry(CMSProductEntry productEntry) {
        this.productEntry = productEntry;
    }

    public boolean isSubscription() {
        return getProductEntry() != null && getProductEntry().isSubscription();
    }

    public boolean isProduct() {
        return getProductEntry() != null && getProductEntry().isProduct();
    }

    public boolean isSMSItem() {
        return getProductEntry() != null && getProductEntry().isSMSProduct();
    }

    public boolean isExternalLink() {
        return getProductEntry() != null && getProductEntry().hasExternalLink();
    }


}
