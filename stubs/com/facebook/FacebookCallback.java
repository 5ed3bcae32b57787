package com.facebook;

/**
 * Stand-in for the Facebook Login SDK's FacebookCallback: the outcome of a sign-in.
 */
public interface FacebookCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
