package com.milevex.imbacase.callback;

import com.milevex.imbacase.exception.AppException;

/**
 * Used to decorate functionality of delegate callback
 */
public class DelegatingCallback<T> implements ExtendedCallback<T> {
    protected Callback<T> delegate;

    /**
     * A null delegate is allowed, and every event is then dropped.
     */
    public DelegatingCallback(Callback<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public Callback<T> getDelegate() {
        return delegate;
    }

    /**
     * Overrides must call super to forward the event. setTradeUrl does its own work first;
     * activateReferralCode does it after.
     */
    @Override
    public void onSuccess(T result) {
        if (null != delegate) {
            delegate.onSuccess(result);
        }
    }

    @Override
    public void onError(AppException error) {
        if (null != delegate) {
            delegate.onError(error);
        }
    }

    @Override
    public void onFinished() {
        if (null != delegate) {
            delegate.onFinished();
        }
    }
}
