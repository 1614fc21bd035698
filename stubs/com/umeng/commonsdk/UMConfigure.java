package com.umeng.commonsdk;

import android.content.Context;
import android.provider.Settings;

import com.umeng.commonsdk.listener.OnGetOaidListener;

/**
 * Stand-in for the Umeng analytics SDK (not served): keeps the settings it is given, reports
 * nothing anywhere, and answers the OAID with the device's Android ID.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static boolean logEnabled;
    public static boolean initialized;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
    }

    public static void enableIccidCollection(boolean enabled) {
    }

    public static void enableImsiCollection(boolean enabled) {
    }

    public static void enableImeiCollection(boolean enabled) {
    }

    public static void preInit(Context context, String appKey, String channel) {
    }

    /**
     * This only marks initialized, while the SDK starts collecting and reporting statistics.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = true;
    }

    public static void getOaid(Context context, OnGetOaidListener listener) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        listener.onGetOaid(id == null ? "" : id);
    }
}
