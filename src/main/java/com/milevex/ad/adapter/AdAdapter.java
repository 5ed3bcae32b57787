/*
 * Contract for one ad source: set a user id, activate against an activity, query state, show, and
 * manage listeners.
 */
package com.milevex.ad.adapter;

import android.app.Activity;

public interface AdAdapter {

    void setUserId(String userId);

    void activate(Activity activity);

    boolean isReady();

    void show();

    void addListener(AdListener listener);

    void removeListener(AdListener listener);

    boolean isLoading();

    boolean isEnabled();
}
