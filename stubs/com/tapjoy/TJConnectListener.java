package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's TJConnectListener: the outcome of connect.
 */
public interface TJConnectListener {

    void onConnectSuccess();

    void onConnectFailure();
}
