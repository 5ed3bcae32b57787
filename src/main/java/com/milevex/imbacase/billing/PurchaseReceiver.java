/*
 * Passes every broadcast it receives to its one listener. ACTION holds the billing service's
 * purchases-updated action, but onReceive never checks the intent's action, so the filter used at
 * registration decides which broadcasts arrive.
 */
package com.milevex.imbacase.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when the billing service broadcasts that the purchases changed.
 */
public class PurchaseReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    private final PurchaseReceiverListener listener;

    public PurchaseReceiver(PurchaseReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Neither the context nor the intent is read, so the listener gets no purchase data.
        listener.receivedBroadcast();
    }

    public interface PurchaseReceiverListener {
        void receivedBroadcast();
    }
}
