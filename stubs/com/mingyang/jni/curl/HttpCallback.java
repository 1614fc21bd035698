package com.mingyang.jni.curl;

/**
 * Stand-in for the maker's native curl library (com.mingyang.jni.curl): the answer callback.
 */
public interface HttpCallback {
    void fail(int code);

    void progress(float progress);

    void success(String result);
}
