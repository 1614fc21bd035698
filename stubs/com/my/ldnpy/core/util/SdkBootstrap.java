package com.my.ldnpy.core.util;

import android.app.Application;

/**
 * Stand-in for the ad SDK's bootstrap (ads are not rebuilt): records that the app started it, and
 * serves no ads.
 */
public class SdkBootstrap {
    public static boolean preInitialized;
    public static Application application;

    public static void preInit() {
        preInitialized = true;
    }

    public static void init(Application app) {
        application = app;
    }
}
