package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Stand-in for Play services' GoogleSignInAccount: the signed-in user's profile and id token.
 */
public class GoogleSignInAccount {

    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;
    private final String givenName;
    private final Uri photoUrl;

    public GoogleSignInAccount(String id, String idToken, String email, String displayName,
                               String givenName, Uri photoUrl) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.photoUrl = photoUrl;
    }

    /** The user id. */
    public String a() {
        return id;
    }

    /** The id token. */
    public String b() {
        return idToken;
    }

    /** The email. */
    public String c() {
        return email;
    }

    /** The display name. */
    public String e() {
        return displayName;
    }

    /** The given name. */
    public String f() {
        return givenName;
    }

    /** The photo URL, or null. */
    public Uri g() {
        return photoUrl;
    }
}
