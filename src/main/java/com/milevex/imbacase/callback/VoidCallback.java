package com.milevex.imbacase.callback;

/**
 * A no-argument listener, passed by the adapter to the network API's setUnauthorizedCallback.
 */
public interface VoidCallback {
    void run();
}
