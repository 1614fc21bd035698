package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Stand-in for the hjq Toast library (not served): shows plain Android toasts on the main thread.
 */
public class ToastUtils {
    private static Application application;
    private static boolean debugMode;

    public static void init(Application app) {
        application = app;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void show(final CharSequence text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
