package com.a.systemservices;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.app.core.ApplicationContext;

/**
 * Throughout the Android system are a number of global Services
 * that can be used to query information needed by an application.
 * <p>
 * System helper for fetching these individual services.
 * </p>
 *
 */
public class SystemServices {
    /**
     *
     * @return The telephony manager class can be used
     * to determine information about the status of the telephone
     * network, such as the SIM card inserted into the device.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static TelephonyManager getTelephonyManager() {
        // @TargetApi only quiets lint for this method. It adds no runtime version check, so
        // callers reach this lookup on any API level.
        return (TelephonyManager) ApplicationContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     *
     * @return The connectivity manager class contains information about
     * active network connections for determining their status
     * and connecting to resources to transfering data
     */
    public static ConnectivityManager getConnectivityManager() {
        // Each getter looks the service up again on every call. getSystemService returns null for
        // a service the platform does not provide, and the cast passes that null through.
        return (ConnectivityManager) ApplicationContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     *
     * @return The sensor manager class allows to obtain
     * information on the current status of accelerometers etc.
     */
    public static SensorManager getSensorManager() {
        return (SensorManager) ApplicationContext.getContext().getSystemService(Context.SENSOR_SERVICE);
    }
    /**
     *
     * @return The window manager used to interact with the device's windows and display.
     */
    public static WindowManager getWindowManager() {
        return (WindowManager) ApplicationContext.getContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
