package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Play in-app billing service: a plain binder held in memory. It answers unpaid: it knows
 * no product and no purchase until a test's own call adds one, and a buy request only opens the purchase
 * screen, which the host answers; the stand-in keeps no purchase from it. A host hands an instance to the
 * app for the intent "com.android.vending.billing.InAppBillingService.BIND" with package "com.android.vending"; under
 * Robolectric through ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
 */
public class InAppBillingService extends Binder implements IInAppBillingService {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Details JSON by sku. */
    private static final Map<String, String> products = new LinkedHashMap<>();
    /** Sku, purchase data and signature by purchase token. */
    private static final Map<String, String[]> purchases = new LinkedHashMap<>();

    /**
     * For tests: makes the service know a product.
     */
    public static synchronized void addProduct(String sku, String title, String price) {
        try {
            JSONObject details = new JSONObject();
            details.put("productId", sku);
            details.put("type", "inapp");
            details.put("title", title);
            details.put("price", price);
            products.put(sku, details.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * For tests: the purchase data that addPurchase stores for these values, i.e. the text its signature signs.
     */
    public static String purchaseData(String sku, String token, String payload) {
        try {
            JSONObject data = new JSONObject();
            data.put("productId", sku);
            data.put("purchaseToken", token);
            data.put("developerPayload", payload);
            data.put("purchaseState", 0);
            return data.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * For tests: makes the service hold an owned, unconsumed purchase of sku, with the given signature of
     * {@link #purchaseData(String, String, String)}.
     */
    public static synchronized void addPurchase(String sku, String token, String payload, String signature) {
        purchases.put(token, new String[]{sku, purchaseData(sku, token, payload), signature});
    }

    /**
     * For tests: forgets every product and purchase.
     */
    public static synchronized void reset() {
        products.clear();
        purchases.clear();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> requested = skus.getStringArrayList("ITEM_ID_LIST");
        synchronized (InAppBillingService.class) {
            if (requested != null && "inapp".equals(type)) {
                for (String sku : requested) {
                    if (products.containsKey(sku)) {
                        details.add(products.get(sku));
                    }
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /**
     * Known products get the buy intent of the Play purchase screen ("com.android.vending.billing.PURCHASE",
     * extras "sku" and "developerPayload"); the host answers that screen. It is built without a context,
     * which only the host (Robolectric) allows.
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        synchronized (InAppBillingService.class) {
            if (!"inapp".equals(type) || !products.containsKey(sku)) {
                answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
                return answer;
            }
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(null, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        synchronized (InAppBillingService.class) {
            if ("inapp".equals(type)) {
                for (String[] purchase : purchases.values()) {
                    skus.add(purchase[0]);
                    data.add(purchase[1]);
                    signatures.add(purchase[2]);
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (InAppBillingService.class) {
            return purchases.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
        }
    }
}
