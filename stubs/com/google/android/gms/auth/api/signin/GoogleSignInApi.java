package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' GoogleSignInApi. The sign-in intent has the action
 * {@link #SIGN_IN_ACTION}; the host answers it with RESULT_OK and the extras "id_token" (required
 * for success), "id", "email", "family_name", "given_name", "photo_url", or with the extra "error"
 * for a failure.
 */
public class GoogleSignInApi {

    public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.SIGN_IN";
    /** Status code of a sign-in the user cancelled. */
    public static final int SIGN_IN_CANCELLED = 12501;
    /** Status code of a failed sign-in. */
    public static final int SIGN_IN_FAILED = 12500;

    /** The sign-in intent, to start for result. */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(SIGN_IN_ACTION);
    }

    /** Signs out; the result is a success at once. */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(0, null));
    }

    /** Reads the host's answer to the sign-in intent. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data != null && data.getStringExtra("id_token") != null) {
            String photo = data.getStringExtra("photo_url");
            GoogleSignInAccount account = new GoogleSignInAccount(
                    data.getStringExtra("id"),
                    data.getStringExtra("id_token"),
                    data.getStringExtra("email"),
                    data.getStringExtra("family_name"),
                    data.getStringExtra("given_name"),
                    photo != null ? Uri.parse(photo) : null);
            return new GoogleSignInResult(account, new Status(0, null));
        }
        String error = data != null ? data.getStringExtra("error") : null;
        Status status = error != null
                ? new Status(SIGN_IN_FAILED, error)
                : new Status(SIGN_IN_CANCELLED, "Sign-in cancelled");
        return new GoogleSignInResult(null, status);
    }
}
