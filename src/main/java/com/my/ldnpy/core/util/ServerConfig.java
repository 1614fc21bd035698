package com.my.ldnpy.core.util;

/**
 * Where the app's own files (such as the free music diamond.wav) are served: the server the
 * requests go to, read at each use as the request library reads it (system property "ldnpy.backend").
 */
public class ServerConfig {
    private static String baseUrl = "";

    public static void init() {
        // Empty when the property is unset.
        baseUrl = System.getProperty("ldnpy.backend", "");
    }

    public static String getBaseUrl() {
        // Reread on every call, so a property set after start-up takes effect.
        init();
        return baseUrl;
    }

    /** A url the server gave relative to itself (e.g. "dub/voice/x.mp3") made absolute; others as given. */
    public static String resolve(String url) {
        // Absolute paths and full urls pass through unchanged. The base is joined with no
        // separator added, so it must end with "/".
        if (url == null || url.isEmpty() || url.startsWith("/") || url.contains("://")) {
            return url;
        }
        return getBaseUrl() + url;
    }
}
