package com.google.android.gms.common.api;

import android.app.Activity;

/**
 * Stand-in for Play services' ResolvingResultCallbacks: the success and failure of a result.
 */
public abstract class ResolvingResultCallbacks<R> {

    public ResolvingResultCallbacks(Activity activity, int requestCode) {
    }

    /** The result succeeded. */
    public abstract void onSuccess(R result);

    /** The result failed and cannot be resolved. */
    public abstract void onUnresolvableFailure(Status status);
}
