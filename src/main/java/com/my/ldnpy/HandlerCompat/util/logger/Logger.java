package com.my.ldnpy.HandlerCompat.util.logger;

import core.util.common.log.LogUtils;

public class Logger {
    public static void warn(String msg) {
        // Every warning is logged under the single tag "Logger".
        LogUtils.w("Logger", msg);
    }
}
