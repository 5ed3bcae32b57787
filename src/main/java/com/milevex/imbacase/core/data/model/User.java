/*
 * Models the signed-in profile as Gson decodes it and persists it in a per-user SharedPreferences
 * file named from its id. save writes every field to that file and load rebuilds a User from it,
 * so both must use the same id string. setTradeUrl with a Context updates one key in the same
 * file. Money is stored as a whole number of cents and exposed as a float.
 */
package com.milevex.imbacase.core.data.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.milevex.imbacase.auth.Credentials;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Set;

/**
 * class that represents a user profile
 */
public class User implements Credentials {

    @SerializedName("id")
    private int id;

    @SerializedName("login")
    private String login;

    @SerializedName("email")
    private String email;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("trade_url")
    private String tradeUrl;

    /**
     * Balance in cents; getBalance and setBalance convert it to and from units.
     */
    @SerializedName("user_balance")
    private long userBalance;

    @SerializedName("image")
    private String image;

    @SerializedName("auth_token")
    private String authToken;

    @SerializedName("referral_code")
    private String referralCode;

    @SerializedName("offerwall_disabled")
    private boolean offerwallDisabled;

    @SerializedName("offerwall_disabled_message")
    private String offerwallDisabledMessage;

    @SerializedName("video_type")
    private String videoType;

    /**
     * Null when the reply omits it; load substitutes an empty set when the key is absent.
     */
    @SerializedName("offerwalls")
    private Set<String> offerwalls;

    @Override
    public String getToken() {
        return authToken;
    }

    public void clearSession() {
        // noop
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getId() {
        // An id of 0 counts as unset and yields an empty id rather than "0".
        return id == 0 ? "" : String.valueOf(id);
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    /**
     * The requested size is ignored; the same image URL is returned for any width and height.
     */
    @Override
    public String getPhotoUrl(int width, int height) {
        return image;
    }

    public void setAuthToken(String value) {
        authToken = value;
    }

    public boolean isOfferwallDisabled() {
        return offerwallDisabled;
    }

    public String getOfferwallDisabledMessage() {
        return offerwallDisabledMessage;
    }

    /**
     * Converts integer cents to units; for example 1250 gives 12.5.
     */
    public float getBalance() {
        return userBalance / 100f;
    }

    /**
     * Rounds to the nearest cent; for example 12.5 gives 1250.
     */
    public void setBalance(float balance) {
        userBalance = Math.round(balance * 100);
    }

    public String getTradeUrl() {
        return tradeUrl;
    }

    public void setTradeUrl(String value) {
        tradeUrl = value;
    }

    /**
     * Persists only trade_url, to the file chosen by the current id, and leaves the rest of that
     * file as it is.
     */
    public void setTradeUrl(String value, Context context) {
        setTradeUrl(value);
        editor(context).putString("trade_url", tradeUrl).apply();
    }

    public String getVideoType() {
        return videoType;
    }

    public String getPreferencesName() {
        return getPreferencesName(getId());
    }

    /**
     * apply writes asynchronously, so the file on disk may lag behind this call, while reads
     * through the same SharedPreferences see the new values at once.
     */
    public void save(Context context) {
        editor(context)
                .putInt("id", id)
                .putString("login", login)
                .putString("email", email)
                .putString("first_name", firstName)
                .putString("last_name", lastName)
                .putString("trade_url", tradeUrl)
                .putLong("user_balance", userBalance)
                .putString("image", image)
                .putString("auth_token", authToken)
                .putString("referral_code", referralCode)
                .putBoolean("offerwall_disabled", offerwallDisabled)
                .putString("offerwall_disabled_message", offerwallDisabledMessage)
                .putString("video_type", videoType)
                .putStringSet("offerwalls", offerwalls)
                .apply();
    }

    /**
     * id must be the id string that getId() produced at save time, because it selects
     * the file. Returns null when no id was ever saved there.
     */
    public static User load(String id, Context c) {
        final SharedPreferences sp = c.getSharedPreferences(getPreferencesName(id), Context.MODE_PRIVATE);
        // A missing id key reads as -1, the marker for no saved user.
        int uuid = sp.getInt("id", -1);
        final User savedUser;
        if (uuid == -1) {
            savedUser = null;
        } else {
            savedUser = new User();
            savedUser.id = uuid;
            savedUser.login = sp.getString("login", "");
            savedUser.email = sp.getString("email", "");
            savedUser.firstName = sp.getString("first_name", "");
            savedUser.lastName = sp.getString("last_name", "");
            savedUser.tradeUrl = sp.getString("trade_url", "");
            // A missing balance loads as -1 cents, which getBalance reports as -0.01.
            savedUser.userBalance = sp.getLong("user_balance", -1);
            savedUser.image = sp.getString("image", "");
            savedUser.authToken = sp.getString("auth_token", "");
            savedUser.referralCode = sp.getString("referral_code", "");
            savedUser.offerwallDisabled = sp.getBoolean("offerwall_disabled", false);
            savedUser.offerwallDisabledMessage = sp.getString("offerwall_disabled_message", "");
            savedUser.videoType = sp.getString("video_type", "");
            savedUser.offerwalls = sp.getStringSet("offerwalls", Collections.emptySet());
        }
        return savedUser;
    }

    private SharedPreferences.Editor editor(Context c) {
        // Uses the same file that load() opens with getId(), so save and load only meet while
        // the id is unchanged.
        return c.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE).edit();
    }

    /**
     * For example, the id string 42 gives user_pref_42.
     */
    private static String getPreferencesName(String id) {
        return "user_pref_" + id;
    }
}
