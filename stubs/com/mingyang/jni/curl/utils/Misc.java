package com.mingyang.jni.curl.utils;

import android.content.Context;

/**
 * Stand-in for the maker's native curl library: the app's private folder, with a trailing slash.
 */
public class Misc {
    public static String getAppDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/";
    }
}
