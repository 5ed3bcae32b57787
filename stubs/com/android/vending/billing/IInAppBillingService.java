package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for the Play in-app billing service interface (billing API v3): the calls the app's
 * IabHelper makes. The service behind it is the in-memory {@link InAppBillingService}.
 */
public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /**
     * skus holds "ITEM_ID_LIST"; the answer holds "RESPONSE_CODE" and "DETAILS_LIST" (one JSON per known sku).
     */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException;

    /**
     * The answer holds "RESPONSE_CODE" and, when it is 0, the PendingIntent "BUY_INTENT".
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    /**
     * The answer holds "RESPONSE_CODE", "INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST",
     * "INAPP_DATA_SIGNATURE_LIST" and, when more follow, "INAPP_CONTINUATION_TOKEN".
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * The service behind a binder handed over by bindService, or null when the binder is not one.
     */
    static IInAppBillingService asInterface(IBinder binder) {
        return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null;
    }
}
