package com.a.a;

import android.content.Context;

import com.app.core.ApplicationContext;

/**
 * Sets up the device-info code: the Context is kept in ApplicationContext, where SystemServices
 * reads it.
 */
public class DeviceInfoSetup {

    public static void init(Context context) {
        ApplicationContext.init(context);
    }
}
