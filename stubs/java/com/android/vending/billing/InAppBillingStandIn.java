// Stand-in for the Play billing service (not served): keeps a product listing and the owned
// purchases in memory. It starts with no listing and no purchases, and a purchase flow ends as if the
// user had canceled it, so the app sees "not purchased". Only a test's own call (addListing,
// addPurchase, payNextPurchase) puts products or purchases in it.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class InAppBillingStandIn implements IInAppBillingService {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final InAppBillingStandIn INSTANCE = new InAppBillingStandIn();

    /** sku -> listing JSON (productId, type, price). */
    private final Map<String, JSONObject> listings = new LinkedHashMap<>();
    /** purchase token -> purchase. */
    private final Map<String, OwnedPurchase> purchases = new LinkedHashMap<>();
    /** Set by payNextPurchase: the next purchase flow is paid under this purchase token. */
    private String nextPaidToken;
    private Context payContext;
    /** What the purchase screen of the last paid flow hands back to the app. */
    private Intent purchaseScreenResult;

    public static InAppBillingStandIn getInstance() {
        return INSTANCE;
    }

    private InAppBillingStandIn() {
    }

    /** Test call: lists a product ("inapp" or "subs") so getSkuDetails answers for it. */
    public synchronized void addListing(String sku, String type, String price) {
        try {
            JSONObject o = new JSONObject();
            o.put("productId", sku);
            o.put("type", type);
            o.put("price", price);
            o.put("title", sku);
            listings.put(sku, o);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Test call: records an owned purchase, as Play would after a completed purchase flow. */
    public synchronized void addPurchase(String packageName, String type, String sku, String purchaseToken,
                                         String developerPayload, boolean autoRenewing) {
        try {
            JSONObject o = new JSONObject();
            o.put("orderId", "GPA.standin-" + purchaseToken);
            o.put("packageName", packageName);
            o.put("productId", sku);
            o.put("purchaseTime", System.currentTimeMillis());
            o.put("purchaseState", 0);
            o.put("developerPayload", developerPayload);
            o.put("purchaseToken", purchaseToken);
            o.put("autoRenewing", autoRenewing);
            purchases.put(purchaseToken, new OwnedPurchase(type, sku, o.toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Test call: the next purchase flow is paid, as if the user completed Play's purchase screen:
     * the item the app asks for becomes owned under the token, with the app's developer payload.
     * The context opens the purchase screen.
     */
    public synchronized void payNextPurchase(Context context, String purchaseToken) {
        payContext = context;
        nextPaidToken = purchaseToken;
    }

    /**
     * Test call: the result Play's purchase screen hands back (to the requesting activity's
     * onActivityResult) for the last paid flow; null before one.
     */
    public synchronized Intent purchaseScreenResult() {
        return purchaseScreenResult;
    }

    /** Test call: back to no listing and no purchases. */
    public synchronized void reset() {
        listings.clear();
        purchases.clear();
        nextPaidToken = null;
        payContext = null;
        purchaseScreenResult = null;
    }

    @Override
    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        return ("inapp".equals(type) || "subs".equals(type)) ? RESULT_OK : RESULT_DEVELOPER_ERROR;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle out = new Bundle();
        ArrayList<String> requested = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (requested == null) {
            out.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return out;
        }
        ArrayList<String> details = new ArrayList<>();
        for (String sku : requested) {
            JSONObject listing = listings.get(sku);
            if (listing != null && type.equals(listing.optString("type"))) {
                details.add(listing.toString());
            }
        }
        out.putInt("RESPONSE_CODE", RESULT_OK);
        out.putStringArrayList("DETAILS_LIST", details);
        return out;
    }

    /**
     * Unless a test has paid the next flow (payNextPurchase), every attempt ends as if the user had
     * canceled it.
     */
    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle out = new Bundle();
        if (nextPaidToken == null) {
            out.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            return out;
        }
        String token = nextPaidToken;
        nextPaidToken = null;
        addPurchase(packageName, type, sku, token, developerPayload, "subs".equals(type));
        purchaseScreenResult = new Intent();
        purchaseScreenResult.putExtra("RESPONSE_CODE", RESULT_OK);
        purchaseScreenResult.putExtra("INAPP_PURCHASE_DATA", purchases.get(token).json);
        purchaseScreenResult.putExtra("INAPP_DATA_SIGNATURE", "");
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        out.putInt("RESPONSE_CODE", RESULT_OK);
        out.putParcelable("BUY_INTENT", PendingIntent.getActivity(payContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return out;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                            String type, String developerPayload) {
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (OwnedPurchase p : purchases.values()) {
            if (p.type.equals(type)) {
                items.add(p.sku);
                data.add(p.json);
                signatures.add("");
            }
        }
        Bundle out = new Bundle();
        out.putInt("RESPONSE_CODE", RESULT_OK);
        out.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        out.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return out;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        OwnedPurchase p = purchases.get(purchaseToken);
        if (p == null || !"inapp".equals(p.type)) {
            return RESULT_ITEM_NOT_OWNED;
        }
        purchases.remove(purchaseToken);
        return RESULT_OK;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    private static final class OwnedPurchase {
        final String type;
        final String sku;
        final String json;

        OwnedPurchase(String type, String sku, String json) {
            this.type = type;
            this.sku = sku;
            this.json = json;
        }
    }
}
