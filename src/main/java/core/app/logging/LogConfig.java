package core.app.logging;

/**
 * Whether debug logs are written, and under which tag; LogUtils reads both.
 */
public class LogConfig {
    /**
     * Off until configure sets it. Only LogUtils.d and the log methods check it.
     */
    public static boolean debug;
    public static String tag = "";

    public static void configure(boolean debug, String tag) {
        LogConfig.debug = debug;
        LogConfig.tag = tag;
    }
}
