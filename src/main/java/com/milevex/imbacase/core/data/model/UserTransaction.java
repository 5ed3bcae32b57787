/*
 * Holds one balance transaction as Gson decodes it from a reply, with the amount kept in cents and
 * the creation time as raw text.
 */
package com.milevex.imbacase.core.data.model;

import com.google.gson.annotations.SerializedName;

import com.milevex.imbacase.core.data.JsonHelper;

import java.util.UUID;

public class UserTransaction {

    @SerializedName("id")
    private UUID id;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("localized_comment")
    private String localizedComment;

    @SerializedName("amount")
    private int amount;

    public UUID getId() {
        return id;
    }

    public String getLocalizedComment() {
        return localizedComment;
    }

    /**
     * Parses createdAt again through JsonHelper on every call.
     */
    public org.joda.time.DateTime getCreatedDate() {
        return JsonHelper.parse(createdAt);
    }

    /**
     * Converts cents to units; for example 250 gives 2.5.
     */
    public float getAmount() {
        return amount / 100f;
    }
}
