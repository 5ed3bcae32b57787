package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for the Facebook Login SDK's LoginResult: the token of a successful sign-in.
 */
public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** The new access token. */
    public AccessToken getAccessToken() {
        return accessToken;
    }
}
