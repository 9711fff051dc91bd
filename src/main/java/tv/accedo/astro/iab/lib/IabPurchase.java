package tv.accedo.astro.iab.lib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: the item type it was bought as ("inapp" or
 * "subs") and the fields of its purchase JSON.
 */
public class IabPurchase {
    private final String itemType;
    private final String sku;
    private final String developerPayload;
    private final String token;
    private final boolean autoRenewing;
    private final String originalJson;

    public IabPurchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        token = o.optString("token", o.optString("purchaseToken"));
        autoRenewing = o.optBoolean("autoRenewing");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Same as the SKU: the purchase JSON names it "productId".
     */
    public String getProductId() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * The purchase token: receipt verification and consumption identify the purchase by it.
     */
    public String getReceiptData() {
        return token;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
