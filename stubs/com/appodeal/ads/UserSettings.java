package com.appodeal.ads;

/**
 * Stand-in for the Appodeal SDK's user settings (the type returned by Appodeal.getUserSettings).
 */
public class UserSettings {

    private String userId;

    public UserSettings setUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
