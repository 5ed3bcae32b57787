package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' PendingResult: here the result is known at once.
 */
public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** Sets the callback: it gets the result at once. */
    public void setResultCallback(ResolvingResultCallbacks<R> callbacks) {
        callbacks.onSuccess(result);
    }
}
