package com.my.ldnpy.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.StrictMode;

import com.my.ldnpy.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PhoneUtils {

    /**
     * The install channel from the manifest's UMENG_CHANNEL meta-data, or "" when none is set.
     */
    public static String getChannel() {
        try {
            MyApplication app = MyApplication.getInstance();
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode() {
        try {
            MyApplication app = MyApplication.getInstance();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Lets the app's own requests run on whichever thread calls them.
     */
    public static void initPolicies() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    /**
     * Formats a time given in whole seconds, as text, with the given pattern.
     */
    public static String formatTime(String seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds) * 1000));
    }
}
