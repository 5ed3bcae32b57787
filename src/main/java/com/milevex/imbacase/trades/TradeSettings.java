/*
 * Gson-mapped reply to a trade request, carrying time_to_accept_trade as an int.
 */
package com.milevex.imbacase.trades;

import com.google.gson.annotations.SerializedName;

public class TradeSettings {
    @SerializedName("time_to_accept_trade")
    private int timeToAcceptTrade;

    public int getTimeToAcceptTrade() {
        return timeToAcceptTrade;
    }
}
