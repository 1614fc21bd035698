package core.util.common.log;

import android.util.Log;

import core.app.logging.LogConfig;

/**
 * Logs under LogConfig's tag; debug lines only when LogConfig.debug is set.
 */
public class LogUtils {
    public static void d(String tag, String msg) {
        if (LogConfig.debug) {
            // The caller's tag is appended to LogConfig.tag, not used alone.
            Log.d(LogConfig.tag + tag, msg);
        }
    }

    /**
     * w, e and i write whatever LogConfig.debug says.
     */
    public static void w(String tag, String msg) {
        Log.w(LogConfig.tag + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(LogConfig.tag + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(LogConfig.tag + tag, msg);
    }

    /** A debug line (callers' log/report name). */
    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(LogConfig.tag + tag, msg, tr);
    }

    /** A debug line under the app's own tag. */
    public static void log(String msg) {
        d("", msg);
    }
}
