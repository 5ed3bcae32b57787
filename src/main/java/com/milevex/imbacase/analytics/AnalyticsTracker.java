/*
 * Receives purchase and error events from the purchase flow, and has default methods that write
 * events and screens to the debug log under the tag Analytics.
 */
package com.milevex.imbacase.analytics;

import android.content.Intent;
import android.util.Log;

import com.milevex.imbacase.api.ImbaApi;

/**
 * Reached through ImbaApi.get(AnalyticsTracker.class). Events and screens only go to the log.
 */
public interface AnalyticsTracker {

    void onAttach(ImbaApi api);

    void onSkuPurchased(String source, String name);

    void onError(String description);

    /**
     * The helper is typed Object, so an implementation must cast it itself.
     */
    void handlePurchaseResult(Object iabHelper, int requestCode, int resultCode, Intent data);

    default void logEvent(String category, String action) {
        Log.d("Analytics", category + ": " + action);
    }

    default void trackScreen(String name) {
        Log.d("Analytics", "screen: " + name);
    }
}
