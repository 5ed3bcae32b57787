package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;

/**
 * Stand-in for the Tapjoy SDK: connecting always succeeds and setting the user id succeeds unless a
 * test sets its error, their listeners being called from the main looper; placements come from
 * {@link TJPlacement}.
 */
public class Tapjoy {

    private static final String TAG = "Tapjoy";

    /** Set by a test: setting the user id fails with this error. */
    public static String userIdError;

    private static boolean connected;

    public static void setDebugEnabled(boolean enabled) {
    }

    public static void connect(Context context, String appId, Hashtable<String, Object> flags,
                               final TJConnectListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                if (listener != null) listener.onConnectSuccess();
            }
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setGcmSender(String senderId) {
    }

    public static void setUserID(String userId, final TJSetUserIDListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && userIdError != null) listener.onSetUserIDFailure(userIdError);
                else if (listener != null) listener.onSetUserIDSuccess();
            }
        });
    }

    public static void setActivity(Activity activity) {
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(listener);
    }

    /** Logs the purchase. */
    public static void trackPurchase(String skuDetails, String purchaseData, String signature,
                                     String campaignId) {
        Log.i(TAG, "trackPurchase " + skuDetails);
    }
}
