/*
 * Shared base for Appodeal ad adapters, each bound to one ad-type constant and an optional
 * placement. activate stores the activity, initializing the SDK on first use and otherwise
 * reporting loaded right away. show uses and then clears that activity, so each show needs a fresh
 * activate. Readiness and loading both need a held activity and are told apart by Appodeal's
 * loaded state for the type. Subclasses report SDK events through the notify methods, which fan
 * out to the registered listeners.
 */
package com.milevex.appodeal;

import android.app.Activity;

import com.appodeal.ads.Appodeal;
import com.milevex.ad.adapter.AdAdapter;
import com.milevex.ad.adapter.AdListener;
import com.milevex.b.error.SdkException;

import java.util.ArrayList;
import java.util.List;

abstract class BaseAppodealAdapter implements AdAdapter {

    private Activity activity;
    private String placement;
    private int adType;
    /**
     * Keeps registration order; addListener refuses nulls and duplicates.
     */
    private List<AdListener> listeners = new ArrayList<>();
    private String userId;

    BaseAppodealAdapter(String placement, int adType) {
        this.placement = placement;
        this.adType = adType;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void activate(Activity activity) {
        if (AppodealInitiator.getApiKey() == null)
            throw new IllegalStateException("Firstly call AppodealInitiator.initialize with apiKey");
        this.activity = activity;
        if (!AppodealInitiator.isInitialized()) AppodealInitiator.initializeSdk(activity);
        else notifyLoaded();

        // Applied after initialization; show applies the id again before each display.
        if (userId != null) Appodeal.getUserSettings(activity).setUserId(userId);
    }

    @Override
    public boolean isReady() {
        return activity != null && Appodeal.isLoaded(adType);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void show() {
        if (activity == null) {
            notifyShowFailed(new SdkException("Activity is null"));
            return;
        }
        if (userId != null) Appodeal.getUserSettings(activity).setUserId(userId);
        if (placement != null) Appodeal.show(activity, adType, placement);
        else Appodeal.show(activity, adType);
        // Clearing the activity makes isReady and isLoading both false until the next activate.
        activity = null;
    }

    @Override
    public boolean isLoading() {
        return activity != null && !Appodeal.isLoaded(adType);
    }

    @Override
    public void addListener(AdListener listener) {
        if (!listeners.contains(listener) && listener != null)
            listeners.add(listener);
    }

    @Override
    public void removeListener(AdListener listener) {
        listeners.remove(listener);
    }

    protected void notifyLoaded() {
        // Iterating over a copy lets a listener add or remove listeners inside its callback
        // without a ConcurrentModificationException.
        for (AdListener listener : new ArrayList<>(listeners))
            listener.onLoaded();
    }

    protected void notifyFailed(SdkException e) {
        activity = null;
        for (AdListener listener : new ArrayList<>(listeners))
            listener.onFailedToLoad(e);
    }

    protected void notifyShown() {
        for (AdListener listener : new ArrayList<>(listeners))
            listener.onShown();
    }

    protected void notifyShowFailed(SdkException e) {
        for (AdListener listener : new ArrayList<>(listeners))
            listener.onShowFailed(e);
    }

    protected void notifyClosed() {
        for (AdListener listener : new ArrayList<>(listeners))
            listener.onClosed();
    }
}
