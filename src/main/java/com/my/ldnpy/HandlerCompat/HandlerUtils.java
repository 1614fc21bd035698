package com.my.ldnpy.HandlerCompat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Main-thread posting and keyboard helpers for screens; posts are dropped once the screen is
 * finishing.
 */
public class HandlerUtils {
    /**
     * A single Handler on the main looper, shared by every caller, so posted runs execute on the
     * UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Needs the focused view's window token; with nothing focused there is no keyboard to
        // hide.
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static boolean post(Activity activity, Runnable run) {
        // Returns false without posting once the activity is finishing. A run that was queued
        // earlier still runs.
        return !activity.isFinishing() && MAIN.post(run);
    }

    public static boolean postDelayed(Activity activity, Runnable run, long delayMillis) {
        return !activity.isFinishing() && MAIN.postDelayed(run, delayMillis);
    }

    public static boolean postAtTime(Activity activity, Runnable run, long uptimeMillis) {
        return !activity.isFinishing() && MAIN.postAtTime(run, uptimeMillis);
    }
}
