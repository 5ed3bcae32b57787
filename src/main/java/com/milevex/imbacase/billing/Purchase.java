package com.milevex.imbacase.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase whose signature was verified, read from the billing service's purchase data.
 */
public class Purchase {
    private final String sku;
    private final String token;

    Purchase(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        sku = json.getString("productId");
        token = json.optString("purchaseToken");
    }

    public String getToken() {
        return token;
    }

    /**
     * The purchased product's sku: what the server validates the purchase token against.
     */
    public String getSku() {
        return sku;
    }
}
