/*
 * Gson model of a case type entry: its type key, opening price, icon, display name and two color
 * strings, all returned as received except the price.
 */
package com.milevex.imbacase.state.model;

import com.google.gson.annotations.SerializedName;

public class CaseType {

    @SerializedName("case_type")
    private String caseType;

    @SerializedName("open_price")
    private int openPrice;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("display_name")
    private String displayName;

    @SerializedName("start_color")
    private String startColor;

    @SerializedName("end_color")
    private String endColor;

    public String getCaseType() {
        return caseType;
    }

    public float getOpenPrice() {
        // open_price is in hundredths, so 1999 yields 19.99.
        return openPrice / 100F;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getStartColor() {
        return startColor;
    }

    public String getEndColor() {
        return endColor;
    }

}
