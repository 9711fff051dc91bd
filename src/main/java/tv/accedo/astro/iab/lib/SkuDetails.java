package tv.accedo.astro.iab.lib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details, read from the JSON the billing service returns.
 */
public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        sku = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }
}
