/*
 * Wraps the bound in-app billing service behind a setup step and a few operations. startSetup must
 * succeed first: every later public operation except getResponseDesc checks setupDone and throws
 * IllegalStateException otherwise. Inventory queries and consumption run on a new worker thread
 * and post their listener call to the main looper. The purchase flow hands off to the store's
 * activity and finishes in handleActivityResult. A flag guarded by asyncLock lets one of these
 * three run at a time, and each path clears it before its listener hears the result.
 */
package tv.accedo.astro.iab.lib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the in-app billing v3 service: setup, product details, owned purchases, the purchase
 * flow and consumption. Only one asynchronous operation runs at a time; a second one throws
 * IabAsyncInProgressException. Listener callbacks of the async operations arrive on the main
 * thread.
 */
public class IabHelper {
    /**
     * Response codes the billing service itself returns, in RESPONSE_CODE or from
     * isBillingSupported and consumePurchase; getResponseDesc gives each a label.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /**
     * Codes the helper makes up for failures on its own side; they are negative so they stay apart
     * from the service codes 0 to 8 above.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Bundle and intent extra keys the billing service uses in its requests and replies.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    private final Context context;

    /**
     * Stub proxy set in onServiceConnected; every service call below goes through it.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConn;
    /**
     * Becomes true only when the in-app support check returns OK without a RemoteException; a
     * failed setup leaves it false, which is what lets startSetup run again.
     */
    private boolean setupDone = false;
    /**
     * False until setup sees OK for the subscription check; getSkuDetails, queryInventory and
     * launchPurchaseFlow skip or refuse subscriptions while it is false.
     */
    private boolean subscriptionsSupported = false;

    /**
     * asyncInProgress and asyncOperation are read and written only inside this lock, since worker
     * threads clear them while callers on other threads may be setting them.
     */
    private final Object asyncLock = new Object();
    private boolean asyncInProgress = false;
    private String asyncOperation = "";

    /**
     * requestCode, purchasingItemType and purchaseListener are filled by launchPurchaseFlow just
     * before the store activity starts and are read back in handleActivityResult.
     */
    private int requestCode;
    private String purchasingItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * The key (the IAB partner key from AppConfig) is not used here: purchases are checked by the
     * server through verifyReceipts.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Binding through the application context keeps the helper from holding an activity; the
        // passed context is used only when it has no application context.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface OnInventoryFinishedListener {
        void onInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(IabPurchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, IabPurchase info);
    }

    /**
     * Thrown when an asynchronous operation starts while another one is still running.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Binds the billing service and checks that in-app items are supported (subscriptions are
     * checked too). A second call after a finished setup throws "IAB helper is already set up.";
     * one after a failed setup first releases that setup's connection.
     */
    public void startSetup(final OnSetupFinishedListener listener) {
        if (setupDone) throw new IllegalStateException("IAB helper is already set up.");
        if (serviceConn != null) context.unbindService(serviceConn);

        // Android delivers these callbacks on the main thread, so the setup listener is called
        // there.
        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                String packageName = context.getPackageName();
                try {
                    // API version 3 for in-app items; a non-OK code is passed straight to the
                    // listener, e.g. 3 when billing is unavailable, and setupDone stays false.
                    int response = service.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        subscriptionsSupported = false;
                        if (listener != null) {
                            listener.onSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        }
                        return;
                    }
                    // Subscription support only sets the flag: a non-OK answer here still ends in
                    // a successful setup.
                    response = service.isBillingSupported(3, packageName, ITEM_TYPE_SUBS);
                    subscriptionsSupported = response == BILLING_RESPONSE_RESULT_OK;
                    // Set before the success callback so the listener can start operations that
                    // call checkSetupDone.
                    setupDone = true;
                } catch (RemoteException e) {
                    if (listener != null) {
                        listener.onSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                                "RemoteException while setting up in-app billing."));
                    }
                    return;
                }
                if (listener != null) {
                    listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                }
            }
        };

        // The package makes this an explicit service intent, which bindService requires from
        // Android 5.0 on, and limits the binding to the store app.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // bindService returning false means no connection callback will come, so the failure is
        // reported here; when it returns true the result arrives later in onServiceConnected.
        if (!context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE) && listener != null) {
            listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Details of the given SKUs, in-app items first, then subscriptions. SKUs the store does not
     * list are left out.
     */
    public List<SkuDetails> getSkuDetails(String packageName, List<String> skus) throws RemoteException, JSONException {
        // Runs synchronously on the caller's thread and does not take the async flag; a
        // RemoteException or JSONException is thrown to the caller, while a non-OK reply for one
        // item type only skips that type.
        checkSetupDone("getSkuDetails");
        List<SkuDetails> result = new ArrayList<>();
        if (skus == null || skus.isEmpty()) {
            return result;
        }
        // At most two service calls, one per type; subscriptions are not queried when setup found
        // them unsupported.
        for (String itemType : new String[]{ITEM_TYPE_INAPP, ITEM_TYPE_SUBS}) {
            if (ITEM_TYPE_SUBS.equals(itemType) && !subscriptionsSupported) {
                continue;
            }
            Bundle query = new Bundle();
            query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<>(skus));
            Bundle details = service.getSkuDetails(3, packageName, itemType, query);
            // A missing RESPONSE_CODE counts as OK, so a reply lacking both the code and
            // DETAILS_LIST is skipped by the second test.
            if (getResponseCodeFromBundle(details) != BILLING_RESPONSE_RESULT_OK
                    || !details.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
                continue;
            }
            for (String json : details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
                result.add(new SkuDetails(json));
            }
        }
        return result;
    }

    /**
     * Reads the owned purchases (in-app items and subscriptions) on a background thread.
     */
    public void queryInventoryAsync(final OnInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // Created on the calling thread but bound to the main looper, so the listener runs on the
        // main thread whichever thread called this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as success and is replaced only by the IabException's result; on failure
                // the listener gets a null Inventory.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory();
                } catch (IabException ex) {
                    result = ex.getResult();
                }
                // The flag is cleared on the worker thread before the listener is posted, so the
                // listener itself may start the next operation, e.g. consumeAsync on an owned
                // item.
                flagEndAsync();
                final IabResult resultF = result;
                final Inventory invF = inv;
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onInventoryFinished(resultF, invF);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * In-app purchases are read first and any non-OK code stops the query before subscriptions;
     * service and parse failures become IabExceptions with -1001 and -1002, so the async wrapper
     * only needs to catch IabException.
     */
    private Inventory queryInventory() throws IabException {
        try {
            Inventory inv = new Inventory();
            int r = queryPurchases(inv, ITEM_TYPE_INAPP);
            if (r != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(r, "Error refreshing inventory (querying owned items).");
            }
            // Subscriptions are left out of the Inventory when unsupported, not treated as an
            // error.
            if (subscriptionsSupported) {
                r = queryPurchases(inv, ITEM_TYPE_SUBS);
                if (r != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(r, "Error refreshing inventory (querying owned subscriptions).");
                }
            }
            return inv;
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    /**
     * Reads the owned purchases of one type page by page, adding each to inv, and returns the
     * first non-OK code, or -1002 when a page has no data list; pages added before a failure stay
     * in inv, which queryInventory then drops by throwing.
     */
    private int queryPurchases(Inventory inv, String itemType) throws JSONException, RemoteException {
        String continueToken = null;
        do {
            Bundle ownedItems = service.getPurchases(3, context.getPackageName(), itemType, continueToken);
            int response = getResponseCodeFromBundle(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            if (!ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (String purchaseData : ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST)) {
                inv.addPurchase(new IabPurchase(itemType, purchaseData));
            }
            // A null or empty continuation token marks the last page; a token on page one leads to
            // a second getPurchases call carrying it.
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Consumes an in-app item on a background thread; subscriptions can't be consumed.
     */
    public void consumeAsync(final IabPurchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    consume(purchase);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                } catch (IabException ex) {
                    result = ex.getResult();
                }
                flagEndAsync();
                final IabResult resultF = result;
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConsumeFinished(purchase, resultF);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Checks run before the service call: a subscription gives -1010 and a null or empty token
     * -1007, e.g. a purchase JSON with neither token nor purchaseToken gives -1007.
     */
    private void consume(IabPurchase purchase) throws IabException {
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            throw new IabException(IABHELPER_INVALID_CONSUMPTION,
                    "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        String token = purchase.getReceiptData();
        if (token == null || token.equals("")) {
            throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            // A non-OK code from the service, e.g. 8 for an item not owned, is thrown with that
            // code.
            int response = service.consumePurchase(3, context.getPackageName(), token);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error consuming sku " + purchase.getSku());
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase, e);
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, null, requestCode, listener, extraData);
    }

    /**
     * Starts the store's purchase screen for the SKU; oldSkus, when given, are the subscriptions the
     * new one replaces. The outcome reaches the listener through handleActivityResult, or at once
     * when the store refuses the purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        // The flag is taken before any check, so every early return below calls flagEndAsync
        // first; otherwise later operations would be refused.
        flagStartAsync("launchPurchaseFlow");

        if (ITEM_TYPE_SUBS.equals(itemType) && !subscriptionsSupported) {
            flagEndAsync();
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                        "Subscriptions are not available."), null);
            }
            return;
        }

        try {
            Bundle buyIntentBundle;
            // Without old SKUs the plain version 3 buy intent is used; replacing SKUs needs the
            // version 5 call.
            if (oldSkus == null || oldSkus.isEmpty()) {
                buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, itemType, extraData);
            } else {
                buyIntentBundle = service.getBuyIntentToReplaceSkus(5, context.getPackageName(), oldSkus, sku, itemType, extraData);
            }
            // A refused purchase, e.g. 7 for an item already owned, is reported to the listener at
            // once and ends the operation.
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                if (listener != null) {
                    listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                }
                return;
            }

            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored only once the buy intent is in hand, so the failure paths above leave the
            // previous values.
            this.requestCode = requestCode;
            purchaseListener = listener;
            purchasingItemType = itemType;
            // The result comes back to the activity's onActivityResult with this request code,
            // which must forward it to handleActivityResult; until then the async flag stays set.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
            }
        } catch (RemoteException e) {
            flagEndAsync();
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                        "Remote exception while starting purchase flow"), null);
            }
        }
    }

    /**
     * Hands the purchase screen's result to the listener given to launchPurchaseFlow. Returns false
     * when the request code is not the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked first so unrelated activity results return false without touching the async flag
        // or the setup check.
        if (requestCode != this.requestCode) return false;
        checkSetupDone("handleActivityResult");
        // Ends the purchase operation whatever the outcome, so another operation can start from
        // the listener.
        flagEndAsync();

        IabResult result;
        IabPurchase purchase = null;
        // Outcome by case: no data gives -1002; RESULT_OK with response 0 parses the purchase;
        // RESULT_OK with another code passes that code on, e.g. 7; RESULT_CANCELED gives -1005
        // whatever the response code; any other result code gives -1006.
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // A missing RESPONSE_CODE extra counts as 0, so a plain RESULT_OK with purchase data
            // is a success.
            int responseCode = getResponseCodeFromIntent(data);
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
                if (purchaseData == null) {
                    result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData");
                } else {
                    try {
                        // The purchase takes the item type stored by launchPurchaseFlow, since
                        // IabPurchase gets its type from outside the JSON.
                        purchase = new IabPurchase(purchasingItemType, purchaseData);
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                    } catch (JSONException e) {
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new IabResult(responseCode, "Problem purchasing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            }
        }
        if (purchaseListener != null) {
            purchaseListener.onIabPurchaseFinished(result, purchase);
        }
        return true;
    }

    /**
     * Text for a billing response code or a helper error code, e.g. "7:Item Already Owned".
     */
    public static String getResponseDesc(int code) {
        // Unlisted codes fall to the default, e.g. -1003 gives "-1003:Unknown".
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK: return "0:OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
            case BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE: return "2:Unknown";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "3:Billing Unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "4:Item unavailable";
            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "5:Developer Error";
            case BILLING_RESPONSE_RESULT_ERROR: return "6:Error";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "7:Item Already Owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "8:Item not owned";
            case IABHELPER_REMOTE_EXCEPTION: return "-1001:Remote exception during initialization";
            case IABHELPER_BAD_RESPONSE: return "-1002:Bad response received";
            case IABHELPER_SEND_INTENT_FAILED: return "-1004:Send intent failed";
            case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "-1006:Unknown purchase response";
            case IABHELPER_MISSING_TOKEN: return "-1007:Missing token";
            case IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE: return "-1009:Subscriptions not available";
            case IABHELPER_INVALID_CONSUMPTION: return "-1010:Invalid consumption attempt";
            default: return code + ":Unknown";
        }
    }

    /**
     * Unchecked, so callers are not forced to handle it; the message names the operation that was
     * refused.
     */
    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * The check and the set happen under one lock, so two threads starting at once cannot both
     * pass.
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        synchronized (asyncLock) {
            if (asyncInProgress) {
                throw new IabAsyncInProgressException("Can't start async operation (" + operation
                        + ") because another async operation (" + asyncOperation + ") is in progress.");
            }
            asyncOperation = operation;
            asyncInProgress = true;
        }
    }

    private void flagEndAsync() {
        synchronized (asyncLock) {
            asyncOperation = "";
            asyncInProgress = false;
        }
    }

    /**
     * A missing code means OK; an Integer is used as is, a Long is narrowed to int, and any other
     * type gives -1002, e.g. a Long 7 gives 7.
     */
    private static int getResponseCodeFromBundle(Bundle b) {
        Object o = b.get(RESPONSE_CODE);
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Integer) return (Integer) o;
        if (o instanceof Long) return (int) ((Long) o).longValue();
        return IABHELPER_BAD_RESPONSE;
    }

    private static int getResponseCodeFromIntent(Intent i) {
        // Same rules as the Bundle version; an intent with no extras counts as OK.
        Object o = i.getExtras() == null ? null : i.getExtras().get(RESPONSE_CODE);
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Integer) return (Integer) o;
        if (o instanceof Long) return (int) ((Long) o).longValue();
        return IABHELPER_BAD_RESPONSE;
    }
}
