package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Play services' Auth: the Google sign-in API and its entry point.
 */
public final class Auth {

    /** The sign-in API. */
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    /** The API a client adds to sign in. */
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    private Auth() {}
}
