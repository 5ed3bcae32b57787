package com.milevex.imbacase.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the billing service describes it.
 */
public class SkuDetails {
    private final String sku;
    private final String title;
    private final String price;

    SkuDetails(String json) throws JSONException {
        JSONObject details = new JSONObject(json);
        sku = details.getString("productId");
        title = details.optString("title");
        price = details.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The formatted price, with its currency.
     */
    public String getPrice() {
        return price;
    }
}
