/*
 * Implements AnalyticsTracker with empty attach, purchase and error callbacks, so only
 * handlePurchaseResult does work. It reads the purchase JSON and signature from the result Intent
 * and asks the billing service for the purchased product's details. It then passes the first
 * details entry, together with the purchase data and signature, to Tapjoy.trackPurchase.
 */
package com.milevex.imbacase.ui.fragments.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.b.a.a_2;
import com.milevex.imbacase.App;
import com.milevex.imbacase.analytics.AnalyticsTracker;
import com.milevex.imbacase.api.ImbaApi;
import com.milevex.imbacase.billing.IabHelper;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;

import org.json.JSONObject;

public class PurchaseResultHandler implements AnalyticsTracker {

    @Override
    public void onAttach(ImbaApi api) {

    }

    @Override
    public void onSkuPurchased(String source, String name) {

    }

    @Override
    public void onError(String description) {

    }

    @Override
    public void handlePurchaseResult(Object helper, int requestCode, int resultCode, Intent data) {
        IabHelper iabHelper = (IabHelper) helper;
        // Without an Intent there is no purchase data, and results other than RESULT_OK are
        // skipped below, so cancelled flows report nothing.
        if (data == null) return;
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode == Activity.RESULT_OK && iabHelper != null) {
            try {
                // Reporting is skipped when the helper is disposed or has no bound service,
                // because getService is used next.
                if(!iabHelper.isDisposed() && iabHelper.getService() != null) {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    ArrayList<String> skuList = new ArrayList<>();
                    skuList.add(sku);
                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                    // Uses billing API version 3 with item type inapp and a list holding only the
                    // productId from the purchase JSON, so DETAILS_LIST should describe just that
                    // product.
                    Bundle skuDetails = iabHelper.getService().getSkuDetails(3, App.getAppContext().getPackageName(), "inapp", querySkus);
                    String skuDetailsJson = skuDetails.getStringArrayList("DETAILS_LIST").get(0);
                    Tapjoy.trackPurchase(skuDetailsJson, purchaseData, signature, null);
                }
            } catch (Exception e) {
                // Malformed JSON, a missing key or an empty details list all land here, and the
                // purchase goes unreported.
                a_2.a(e);
            }
        }
    }

}
