package com.app.core;

import android.content.Context;

/**
 * Holds the application Context for code that cannot be handed one, such as SystemServices.
 * init must run before the first getContext call.
 */
public class ApplicationContext {

    private static Context context;

    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    /**
     * Null until init has run.
     */
    public static Context getContext() {
        return context;
    }
}
