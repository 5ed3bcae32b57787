/*
 * Caches the last result or error of an asynchronous load and rebroadcasts each callback to
 * registered listeners. The instance itself is the Callback handed to a loader, so onSuccess,
 * onError and onFinished first update the shared value and error fields and then fan out to every
 * listener. Subclasses start loads through getApi or getTradeOffersApi and use restoreValue and
 * restoreError to reset state without notifying anyone.
 */
package com.milevex.imbacase.core.data;

import com.milevex.imbacase.api.ImbaApi;
import com.milevex.imbacase.callback.Callback;
import com.milevex.imbacase.callback.ExtendedCallback;
import com.milevex.imbacase.trades.TradeOffersApi;
import com.milevex.imbacase.exception.AppException;
import com.milevex.imbacase.exception.kind.ConnectionException;
import com.milevex.imbacase.exception.kind.TimeoutException;
import com.milevex.imbacase.util.AppUtils;

import java.util.ArrayList;

public abstract class AbstractObservableValue<T> implements Callback<T> {

    private ArrayList<Callback<T>> listeners;
    private T value;
    private AppException error;
    private ImbaApi api;

    protected AbstractObservableValue(ImbaApi imbaApi) {
        api = imbaApi;
        listeners = new ArrayList<Callback<T>>();
    }

    @Override
    public void onSuccess(T value) {
        this.value = value;
        error = null;
        // Iterating a copy lets a listener add or remove listeners during dispatch without a
        // ConcurrentModificationException.
        for (Callback<T> callback : new ArrayList<Callback<T>>(listeners))
            callback.onSuccess(value);
    }

    @Override
    public void onError(AppException e) {
        // The cached value survives connection failures, but not timeouts or other errors
        if (shouldClearOnError())
            value = !ConnectionException.class.isInstance(e) ||
                    TimeoutException.class.isInstance(e) ? null : value;
        error = e;
        for (Callback<T> callback : new ArrayList<Callback<T>>(listeners))
            callback.onError(e);
    }

    @Override
    public void onFinished() {
        for (Callback<T> callback : new ArrayList<Callback<T>>(listeners))
            callback.onFinished();
    }

    public T getValue() {
        return value;
    }

    protected void restoreValue(T value) {
        this.value = value;
    }

    protected void restoreError(AppException error) {
        this.error = error;
    }

    public void addListener(Callback<T> listener) {
        listeners.add(listener);
    }

    public void removeListener(Callback<T> listener) {
        // When the exact instance is not registered, the first ExtendedCallback entry whose
        // getDelegate() is that same instance, compared by identity, is removed; at most one entry
        // goes per call.
        if (listeners.remove(listener))
            return;
        for (Callback<T> c : listeners) {
            ExtendedCallback<T> extendedCallback = AppUtils.castOrNull(ExtendedCallback.class, c);
            if (extendedCallback != null && extendedCallback.getDelegate() == listener) {
                listeners.remove(extendedCallback);
                break;
            }
        }
    }

    /**
     * Subclasses return false to keep the cached value through every error; the error field is
     * still recorded either way.
     */
    protected boolean shouldClearOnError() {
        return true;
    }

    protected ImbaApi getApi() {
        return api;
    }

    protected TradeOffersApi getTradeOffersApi() {
        return getApi().getTradeOffersApi();
    }

}
