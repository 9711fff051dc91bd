// Stand-in for Play billing's in-app billing v3 service interface (not served): the calls IabHelper
// makes on it. Stub.asInterface hands out InAppBillingStandIn, an in-memory service that answers
// "not purchased" unless a test's own call has set a purchase.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub {
        /**
         * Whatever binder the connection hands over, the stand-in service answers.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            return InAppBillingStandIn.getInstance();
        }
    }
}
