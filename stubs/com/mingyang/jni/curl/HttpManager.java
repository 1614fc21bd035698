package com.mingyang.jni.curl;

import android.content.Context;

/**
 * Stand-in for the maker's native curl library: hands out request managers that post to the
 * backend stand-in, whose address is the system property "ldnpy.backend".
 */
public enum HttpManager {
    INSTANCE;

    public static String backendUrl() {
        return System.getProperty("ldnpy.backend", "http://localhost:8711/");
    }

    private int timeoutSeconds = 15;

    public void Init(int timeoutSeconds, Context context) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public void Uninit() {
    }

    public RequestManager getRequest() {
        return new RequestManager(timeoutSeconds);
    }
}
