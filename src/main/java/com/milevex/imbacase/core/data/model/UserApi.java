/*
 * Declares the operations over the user's profile, balance, referrals, transactions and trade URL
 * that an ApiModule offers to the rest of the app.
 */
package com.milevex.imbacase.core.data.model;

import com.milevex.imbacase.api.ApiModule;
import com.milevex.imbacase.callback.Callback;
import com.milevex.imbacase.model.referral.ReferralInfo;

import java.util.List;

/**
 * Results arrive through callbacks; getUser and refreshProfile are the only calls that take no callback.
 */
public interface UserApi extends ApiModule {

    void activateReferralCode(String text, Callback<Object> callback);

    void sendOfferwallImpression(boolean isVideo, Callback<Object> callback);

    /**
     * Takes a Callback<Float>, the same type that removeBalanceListener takes.
     */
    void addBalanceListener(Callback<Float> callback);

    void getReferrals(Callback<ReferralInfo> callback);

    void getTransactions(int limit, int offset, Callback<List<UserTransaction>> callback);

    void removeBalanceListener(Callback<Float> callback);

    void setTradeUrl(String value, Callback<User> callback);

    User getUser();

    void refreshProfile();
}
