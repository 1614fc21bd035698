package com.umeng.socialize;

/**
 * Stand-in for the Umeng share SDK (not served): keeps the platform keys it is given.
 */
public class PlatformConfig {
    public static String weixinId;
    public static String qqId;
    public static String fileProvider;

    public static void setWeixin(String appId, String secret) {
        // The secret is dropped, unlike the SDK.
        weixinId = appId;
    }

    public static void setWXFileProvider(String authority) {
        fileProvider = authority;
    }

    public static void setQQZone(String appId, String appKey) {
        qqId = appId;
    }

    public static void setQQFileProvider(String authority) {
        fileProvider = authority;
    }
}
