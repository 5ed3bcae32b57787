/*
 * Holds one referred user's login, name and the income earned from that user, as Gson decodes
 * them.
 */
package com.milevex.imbacase.model.referral;

import com.google.gson.annotations.SerializedName;

public class ReferralUser {

    @SerializedName("login")
    private String login;

    @SerializedName("amount")
    private int amount;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    /**
     * Converts cents to units; for example 50 gives 0.5.
     */
    public float getAmount() {
        return amount / 100f;
    }

    public String getLogin() {
        return login;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
