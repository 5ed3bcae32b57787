/*
 * Configures and starts the Appodeal SDK, keeping the API key, the requested ad-type bitmask and
 * an initialized flag in static fields shared by every instance and by the adapters in this
 * package. The constructor stores the key and types. initiate turns off the location permission
 * check and two named networks, initializes the SDK only when the context is an Activity, then
 * reports back to the listener.
 */
package com.milevex.appodeal;

import android.app.Activity;
import android.content.Context;

import com.appodeal.ads.Appodeal;
import com.milevex.b.initiator.Initiator;
import com.milevex.b.initiator.Initiator.InitiatorListener;

public class AppodealInitiator implements Initiator {

    private static String apiKey;
    private static int adTypes;
    private static boolean initialized;

    public AppodealInitiator(String apiKey, int adTypes) {
        if (apiKey == null) throw new NullPointerException("apiKey cant be null");
        AppodealInitiator.apiKey = apiKey;
        AppodealInitiator.adTypes = adTypes;
    }

    @Override
    public void initiate(Context context, InitiatorListener listener) {
        Appodeal.disableLocationPermissionCheck();

        Appodeal.disableNetwork(context, "cheetah");
        Appodeal.disableNetwork(context, "tapjoy");

        if (Activity.class.isInstance(context))
            initializeSdk((Activity) context);
        if (listener != null)
            listener.onInitiated(this);
    }

    static String getApiKey() {
        return apiKey;
    }

    static void initializeSdk(Activity activity) {
        if (getApiKey() == null)
            throw new IllegalStateException("Firstly call initialize with apiKey");
        Appodeal.initialize(activity, getApiKey(), adTypes);
        // pre-cache native ads when that type was requested
        if ((adTypes & Appodeal.NATIVE) > 0)
            Appodeal.cache(activity, Appodeal.NATIVE, 10);
        // Set last, after initialize and caching return, so adapters can test it to decide whether
        // they must initialize the SDK themselves.
        initialized = true;
    }

    static boolean isInitialized() {
        return initialized;
    }
}
