/*
 * Appends timestamped lines to a log file under the storage root, but only while the static
 * enabled flag is set. log also prefixes each line with the caller's class file, line number and
 * method, taken from the current stack trace.
 */
package com.my.ldnpy.core.util;

public class PreferenceUtils {

    public static String logFilePath = StoragePaths.getStorageRoot() + "log.txt";
    /**
     * Off by default, so both log methods return without writing until this is set to true.
     */
    public static boolean enabled = false;

    static {
        String fatalLogPath = StoragePaths.getStorageRoot() + "al_log/debug.log";
    }


    public static void log(String content) {
        if (!enabled) {
            return;
        }
        FileUtils.appendText(logFilePath, buildLogLine(4,content) + "\n", true);
    }

    private static String buildLogLine(int layer, String msg) {

        // The fixed depth 4 assumes buildLogLine is reached only through log. Calling it from any
        // other depth would attribute the line to a different frame.
        StackTraceElement callStack = Thread.currentThread().getStackTrace()[layer];
        String className = callStack.getClassName();
        String[] strings = className.split("\\.");
        if (strings.length > 0) {
            className = strings[strings.length-1] + ".java";
        }
        // Inner and anonymous classes are reported under their outer class file
        className = className.contains("$") ? className.split("\\$")[0] + ".java" : className;
        String methodName = callStack.getMethodName();
        int lineNumber = callStack.getLineNumber();
        // Negative line numbers, used for native or unknown frames, are shown as 0.
        lineNumber = lineNumber < 0 ? 0 : lineNumber;

        String currentClassName = PhoneUtils.formatTime(System.currentTimeMillis() / 1000 + "","yyyy-MM-dd HH:mm:ss") + ":" + "   ";
        currentClassName += "[ (" + className + ":" + lineNumber + ")#" + methodName + " ] ";
        currentClassName = currentClassName + "~~~~~" + msg;
        return currentClassName;
    }

    public static void logWithTime(String message) {
        if (!enabled) {
            return;
        }
        FileUtils.appendText(logFilePath, PhoneUtils.formatTime(System.currentTimeMillis() / 1000 + "", "yyyy-MM-dd HH:mm:ss") + ":" + "   " + message + "\n", true);
    }
}
