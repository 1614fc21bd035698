package com.my.ldnpy.config.settings;

import android.content.Context;

import core.util.common.log.LogUtils;

/**
 * Records a named app event with its details (the statistics service is not served, so the event
 * goes to the log).
 */
public class ErrorReporter {
    public static void report(Context context, String event, String value) {
        // Only logs at info level; nothing is sent or stored.
        LogUtils.i("Event", event + ": " + value);
    }
}
