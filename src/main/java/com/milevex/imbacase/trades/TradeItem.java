/*
 * Gson-mapped trade item that keeps its server fields as raw strings and converts them on each
 * read: dates go through JsonHelper, order_status through TradeStatus.parse and status through
 * OfferState.parse. The enum setters write back the lower-cased constant name, a form that parse
 * accepts. isReserved and isFailed classify the parsed order status.
 */
package com.milevex.imbacase.trades;

import static com.milevex.imbacase.trades.TradeStatus.*;

import com.milevex.imbacase.core.data.JsonHelper;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class TradeItem {
    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("order_status")
    private String orderStatus;

    // OfferState
    @SerializedName("status")
    private String status;

    @SerializedName("id")
    private Integer id;

    @SerializedName("name")
    private String name;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("price")
    private float price;

    @SerializedName("expires_at")
    private String expiresAt;

    /**
     * A missing id is reported as -1 instead of throwing when a null Integer is unboxed.
     */
    public int getId() {
        return id != null ? id : -1;
    }

    public float getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Only http steamcommunity URLs get a size suffix; for example, width 64 and height 32 append
     * "/64x32". Any other URL, or a null one, is returned unchanged.
     */
    public String getResizedIconUrl(int width, int height) {
        if (iconUrl != null && iconUrl.startsWith("http://steamcommunity")) {
            return iconUrl + "/" + width + "x" + height;
        } else {
            return getIconUrl();
        }
    }

    public DateTime getCreatedDate() {
        return JsonHelper.parse(createdAt);
    }

    public DateTime getExpiresDate() {
        return JsonHelper.parse(expiresAt);
    }


    public TradeStatus getOrderStatus() {
        return TradeStatus.parse(orderStatus);
    }

    public void setOrderStatus(TradeStatus orderStatus) {
        // Passing null clears the field, so getOrderStatus then returns null.
        this.orderStatus = orderStatus != null ? orderStatus.toString().toLowerCase() : null;
    }


    public OfferState getStatus() {
        return OfferState.parse(status);
    }

    public void setStatus(OfferState status) {
        this.status = status != null ? status.toString().toLowerCase() : null;
    }


    public boolean isReserved() {
        TradeStatus st = getOrderStatus();
        return st == RESERVED;
    }

    /**
     * A null status, or an unlisted one such as RESERVED, ACCEPTED or EXPIRED, counts as not
     * failed.
     */
    public boolean isFailed() {
        TradeStatus st = getOrderStatus();
        return st == INVALID_ITEMS
                || st == INVALID
                || st == USER_DECLINED
                || st == CANCELLED_BY_SECOND_FACTOR
                || st == COUNTERED
                || st == INVALID_TRADE_URL
                || st == UNKNOWN_ERROR
                || st == PRIVATE_INVENTORY
                || st == NOT_AVAILABLE_TO_TRADE
                || st == STEAM_UNREACHABLE
                || st == BOT_CANCELLED;
    }
}
