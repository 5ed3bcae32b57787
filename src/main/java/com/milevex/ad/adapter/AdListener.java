/*
 * Callbacks an adapter fires across an ad's load, show and close lifecycle.
 */
package com.milevex.ad.adapter;

import com.milevex.b.error.SdkException;

public interface AdListener {
    void onLoaded();

    void onFailedToLoad(SdkException exception);

    void onShown();

    void onShowFailed(SdkException exception);

    void onClosed();
}
