package com.facebook;

/**
 * Stand-in for the Facebook Login SDK's AccessToken: a token and the user id it belongs to, and
 * the current token of the signed-in user (null until a sign-in succeeds).
 */
public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    /** The current token, or null when nobody is signed in. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Sets (or with null clears) the current token. */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /** The user id. */
    public String getUserId() {
        return userId;
    }

    /** The token string. */
    public String getToken() {
        return token;
    }
}
