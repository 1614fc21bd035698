package com.my.ldnpy.core.callback;

import core.util.common.log.LogUtils;

/**
 * Handles a request failure that came with a code: logs it and hands the message to the
 * callback's one-argument failure.
 */
public class ErrorHandler {
    /**
     * The code is only logged; the callback sees just the message.
     */
    public static void handle(ResultCallback callback, String code, String msg) {
        LogUtils.w("ErrorHandler", code + ": " + msg);
        callback.onFailed(msg);
    }

    /**
     * Handles a failure that came without a code (the one-argument failure): logs it and hands it
     * to the callback's two-argument failure as code "500".
     */
    public static void handleError(ResultCallback callback, String msg) {
        LogUtils.w("ErrorHandler", msg);
        // Uses "500" as the code for every failure that came without one.
        callback.onFailed("500", msg);
    }
}
