/*
 * Holds the referral data that Gson decodes: the user's code, the texts to show or share, whether
 * a code was activated, and the income from each referred user.
 */
package com.milevex.imbacase.model.referral;

import com.google.gson.annotations.SerializedName;

public class ReferralInfo {

    @SerializedName("referral_code")
    private String referralCode;

    /**
     * Income in cents; getTotalIncome divides it by 100, so 1999 gives 19.99.
     */
    @SerializedName("total_income_from_referrals")
    private int totalIncome;

    @SerializedName("referrals_text")
    private String referralsText;

    @SerializedName("share_text")
    private String shareText;

    @SerializedName("code_activated")
    private boolean codeActivated;

    @SerializedName("income_by_users")
    private ReferralUser[] users;

    public String getReferralCode() {
        return referralCode;
    }

    public float getTotalIncome() {
        return totalIncome / 100f;
    }

    /**
     * Returns the array itself, which is null when the reply has no income_by_users.
     */
    public ReferralUser[] getUsers() {
        return users;
    }

    public String getReferralsText() {
        return referralsText;
    }

    public String getShareText() {
        return shareText;
    }

    public boolean isCodeActivated() {
        return codeActivated;
    }
}
