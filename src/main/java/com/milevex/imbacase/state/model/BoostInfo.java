/*
 * Gson model of a case's boost option: an enabled flag, a price and two display messages. A
 * missing "enabled" key leaves it false.
 */
package com.milevex.imbacase.state.model;

import com.google.gson.annotations.SerializedName;

public class BoostInfo {

    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("price")
    private int price;

    @SerializedName("active_message")
    private String activeMessage;

    @SerializedName("inactive_message")
    private String inactiveMessage;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The price arrives in hundredths, so 250 becomes 2.5.
     */
    public float getPrice() {
        return price / 100F;
    }

    public String getActiveMessage() {
        return activeMessage;
    }

    public String getInactiveMessage() {
        return inactiveMessage;
    }
}
