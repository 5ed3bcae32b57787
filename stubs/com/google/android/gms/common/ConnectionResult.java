package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for Play services' ConnectionResult: why a client failed to connect. The stand-in
 * client always connects, so this carries an error code and message and never a resolution.
 */
public class ConnectionResult {

    private final int errorCode;
    private final String errorMessage;

    public ConnectionResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /** Whether a resolution can be started. */
    public boolean hasResolution() {
        return false;
    }

    /** Starts the resolution for result; there is none to start. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }

    /** The error code. */
    public int getErrorCode() {
        return errorCode;
    }

    /** The error message. */
    public String getErrorMessage() {
        return errorMessage;
    }
}
