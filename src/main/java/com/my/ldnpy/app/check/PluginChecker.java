package com.my.ldnpy.app.check;

import android.content.Context;

/**
 * Tells whether this copy of the app is the one it was built as: its package must be the app's own.
 */
public class PluginChecker {
    private static final String PACKAGE = "com.my.ldnpy";
    private final Context context;

    public PluginChecker(Context context) {
        this.context = context;
    }

    public boolean isPluginReady() {
        // False when the app runs under any other package name, for example a repackaged copy.
        return PACKAGE.equals(context.getPackageName());
    }
}
