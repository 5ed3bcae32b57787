/*
 * Sends all three callback events into a single dispatch method.
 */
package com.milevex.imbacase.callback;

import com.milevex.imbacase.exception.AppException;

public abstract class SimpleCallback<T>  implements Callback<T> {
    @Override
    public void onSuccess(T result) {
        dispatch(result, null);
    }

    @Override
    public void onError(AppException error) {
        dispatch(null, error);
    }

    @Override
    public void onFinished() {
        // A finish arrives as two nulls, the same as a success with a null result.
        dispatch(null, null);
    }

    public abstract void dispatch(T result, AppException error);
}
