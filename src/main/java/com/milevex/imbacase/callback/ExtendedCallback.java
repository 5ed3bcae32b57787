/*
 * Callback wrapper that exposes the callback it forwards to.
 */
package com.milevex.imbacase.callback;

public interface ExtendedCallback<T> extends Callback<T> {
    Callback getDelegate();
}
