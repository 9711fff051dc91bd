package tv.accedo.astro.iab.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of SKU details and purchases.
 */
public class Inventory {
    /**
     * Both maps are keyed by SKU, so adding a second entry with the same SKU replaces the first.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    private Map<String, IabPurchase> purchaseMap = new HashMap<>();

    Inventory() { }

    /**
     * Returns the purchase details for a given product, or null if there is no purchase.
     * @param sku sku identifier of the product
     * @return The purchase or null if there is no such purchase.
     */
    public IabPurchase getPurchase(String sku) { 
        return purchaseMap.get(sku); 
    }

    /**
     * Returns a new list of SKUs whose purchase has exactly this item type, or an empty list.
     * Order follows HashMap iteration and is not fixed. Every stored purchase needs a non-null
     * item type.
     */
    List<String> getOwnedSkus(String itemType) {
        List<String> result = new ArrayList<String>();
        for (IabPurchase p : purchaseMap.values()) {
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        }
        return result;
    }

    void addSkuDetails(SkuDetails d) {
        skuDetailsMap.put(d.getSku(), d);
    }

    void addPurchase(IabPurchase p) {
        purchaseMap.put(p.getSku(), p);
    }
}
