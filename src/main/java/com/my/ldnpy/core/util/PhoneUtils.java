package com.my.ldnpy.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.my.ldnpy.core.callback.ChargeCallback;

import com.my.ldnpy.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * App-wide helpers that read package data through MyApplication.getInstance().
 */
public class PhoneUtils {

    /**
     * The install channel from the manifest's UMENG_CHANNEL meta-data, or "" when none is set.
     */
    public static String getChannel() {
        try {
            MyApplication app = MyApplication.getInstance();
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none, and a numeric value arrives as
            // Integer, hence toString.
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
        // Context.checkSelfPermission needs API 23.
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
        // seconds must be decimal digits, or parseLong throws. They are multiplied by 1000 into
        // milliseconds and formatted in the device's default time zone and locale.
        return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds) * 1000));
    }

    /** Where the view sits on the screen, {x, y}: the place for a permission tip. */
    public static int[] getViewPosition(View view) {
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        return position;
    }

    /**
     * Runs the callback (with 1) when the app may save images to storage: always from Android 10
     * on, before that once the storage permission is granted; otherwise asks for it.
     */
    public static void checkPermission(int[] tipPosition, Activity activity, ChargeCallback callback) {
        // From API 29 the app saves images without this permission, so the callback runs at once.
        if (Build.VERSION.SDK_INT >= 29 || hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            callback.onClick(1);
        } else {
            // Request code 1. The answer goes to the activity's onRequestPermissionsResult, and
            // the callback is not run here.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Opens the file at path, or the raw resource rawId when path is empty.
     */
    public static java.io.InputStream openResource(String path, int rawId) throws java.io.FileNotFoundException {
        // A null or empty path falls back to the raw resource.
        if (path != null && path.length() > 0) {
            return new java.io.FileInputStream(path);
        }
        return MyApplication.getInstance().getResources().openRawResource(rawId);
    }

    /** The text without any whitespace (spaces, tabs, line breaks). */
    public static String stripSpaces(String text) {
        // \s matches ASCII whitespace only, so a full-width space (U+3000) stays.
        return text.replaceAll("\\s", "");
    }

    /** The review account's phone number that the server's settings name ("default_phone"); it
     * signs in without an SMS code. Empty when the server names none. */
    public static String getDefaultPhone() {
        return com.my.ldnpy.config.settings.ConfigManager.getInstance(MyApplication.getInstance()).getDefaultPhone();
    }

    /** A text as a one-line title: line breaks become spaces, cut at 20 characters with "...". */
    public static String formatText(String text) {
        String line = text == null ? "" : text.replaceAll("[\\r\\n]+", " ").trim();
        // Runs of line breaks count as one space. The limit counts UTF-16 units: 25 characters
        // give the first 20 plus "...".
        return line.length() > 20 ? line.substring(0, 20) + "..." : line;
    }
}
