package com.b.a;

import android.util.Log;

/**
 * Stand-in for the crash reporter (its logException): logs a handled exception.
 */
public class a_2 {

    public static void a(Throwable throwable) {
        Log.e("CrashReporter", "handled", throwable);
    }
}
