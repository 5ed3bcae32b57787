package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Stand-in for Play services' GoogleSignInAccount: the signed-in user's profile and id token.
 */
public class GoogleSignInAccount {

    private final String id;
    private final String idToken;
    private final String email;
    private final String familyName;
    private final String givenName;
    private final Uri photoUrl;

    public GoogleSignInAccount(String id, String idToken, String email, String familyName,
                               String givenName, Uri photoUrl) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.familyName = familyName;
        this.givenName = givenName;
        this.photoUrl = photoUrl;
    }

    /** The user id. */
    public String getId() {
        return id;
    }

    /** The id token. */
    public String getIdToken() {
        return idToken;
    }

    /** The email. */
    public String getEmail() {
        return email;
    }

    /** The family name. */
    public String getFamilyName() {
        return familyName;
    }

    /** The given name. */
    public String getGivenName() {
        return givenName;
    }

    /** The photo URL, or null. */
    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
