package com.mingyang.jni.curl.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's native curl library: holds the session values (app info, device id,
 * user id) that every request carries to the backend stand-in.
 */
public class CryptographicUtils {
    private static final JSONObject SESSION = new JSONObject();

    public static synchronized JSONObject session() {
        try {
            return new JSONObject(SESSION.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static synchronized void set(String key, String value) {
        try {
            SESSION.put(key, value == null ? "" : value);
        } catch (JSONException ignored) {
        }
    }

    public void initAppinfo(String appId, String channel, String version, String deviceInfo, Context context) {
        set("appId", appId);
        set("channel", channel);
        set("version", version);
        set("deviceInfo", deviceInfo);
    }

    public void setDeviceId(String deviceId) {
        set("deviceId", deviceId);
    }

    public void setUserId(String userId, Context context) {
        set("userId", userId);
    }
}
