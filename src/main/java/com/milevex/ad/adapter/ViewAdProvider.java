/*
 * Contract for ads drawn in a view: create the view, load an ad asynchronously through the nested
 * callback, then bind it to that view.
 */
package com.milevex.ad.adapter;

import android.content.Context;
import android.view.View;

import com.milevex.b.error.SdkException;

public interface ViewAdProvider<TAdType, TViewType extends View> {

    TViewType createView(Context applicationContext);

    void loadAd(ViewAdCallback<TAdType> callback);

    void bindView(TAdType ad, TViewType view);

    boolean isAdLoaded();

    interface ViewAdCallback<TAdType> {
        void onAdLoaded(TAdType ad);

        void onAdFailed(SdkException exception);
    }
}
