package com.a.a;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.a.sdkversion.SdkVersion;
import com.a.systemservices.SystemServices;

/**
 * Device information, serialised to JSON by Gson. DeviceInfoSetup.init must have run first,
 * because the network type is read through SystemServices.
 */
public class DeviceInfo {

    private int sdkInt;
    private String sdkName;
    private String model;
    private String networkType;

    /**
     * networkType is null when there is no active network.
     */
    public static DeviceInfo collect() {
        final DeviceInfo info = new DeviceInfo();
        info.sdkInt = Build.VERSION.SDK_INT;
        info.sdkName = SdkVersion.getVersionCodeName(Build.VERSION.SDK_INT);
        info.model = Build.MODEL;
        final ConnectivityManager cm = SystemServices.getConnectivityManager();
        final NetworkInfo network = cm != null ? cm.getActiveNetworkInfo() : null;
        info.networkType = network != null ? network.getTypeName() : null;
        return info;
    }
}
