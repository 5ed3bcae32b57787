package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's TJSetUserIDListener: the outcome of setUserID.
 */
public interface TJSetUserIDListener {

    void onSetUserIDSuccess();

    void onSetUserIDFailure(String error);
}
