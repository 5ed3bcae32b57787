/*
 * Implements Callback with methods that ignore their events. Subclasses override only the ones
 * they need.
 */
package com.milevex.imbacase.callback;

import com.milevex.imbacase.exception.AppException;

public class EmptyCallback<T> implements Callback<T> {
    @Override
    public void onSuccess(T t) {
        //do nothing
    }

    @Override
    public void onError(AppException error) {
        //do nothing
    }

    @Override
    public void onFinished() {
        //do nothing
    }
}
