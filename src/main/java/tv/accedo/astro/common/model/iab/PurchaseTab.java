/*
 * One tab of the purchase screen: a content tier, a description and the purchase cards listed
 * under it. A helper marks every card in the tab as disabled.
 */
package tv.accedo.astro.common.model.iab;

import java.util.List;

import tv.accedo.astro.common.model.appgrid.CMS.ContentTierEntry;

public class PurchaseTab {

    private ContentTierEntry tabTier;
    private String tabDescription;
    private List<PurchaseCardInfo> tabProducts;

    public ContentTierEntry getTabTier() {
        return tabTier;
    }

    public void setTabTier(ContentTierEntry tabTier) {
        this.tabTier = tabTier;
    }

    public String getTabDescription() {
        return tabDescription;
    }

    public void setTabDescription(String tabDescription) {
        this.tabDescription = tabDescription;
    }

    public List<PurchaseCardInfo> getTabProducts() {
        return tabProducts;
    }

    public void setTabProducts(List<PurchaseCardInfo> tabProducts) {
        this.tabProducts = tabProducts;
    }

    /**
     * Adds the reason to each card's list and leaves earlier reasons in place; a null product list
     * is skipped.
     */
    public void disableAllProducts( int disabledReason) {
        if (tabProducts != null) {
            for (PurchaseCardInfo purchaseCardInfo : tabProducts) {
                purchaseCardInfo.setDisabled(disabledReason);
            }
        }
    }
}
