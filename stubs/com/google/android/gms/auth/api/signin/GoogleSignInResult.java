package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' GoogleSignInResult: the account on success, and the status.
 */
public class GoogleSignInResult {

    private final GoogleSignInAccount account;
    private final Status status;

    public GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    /** The account, or null when the sign-in failed. */
    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    /** The status. */
    public Status getStatus() {
        return status;
    }

    /** Whether the sign-in succeeded. */
    public boolean isSuccess() {
        return account != null;
    }
}
