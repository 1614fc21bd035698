package com.my.ldnpy.core.user;

import android.os.Build;

public class UserManager {
    public static String deviceInfo = "";

    /**
     * Fills deviceInfo with the device's maker, model and Android release.
     */
    public static void loadDeviceInfo() {
        deviceInfo = Build.MANUFACTURER + "," + Build.MODEL + "," + Build.VERSION.RELEASE;
    }
}
