package com.my.ldnpy.core.callback;

/**
 * Answer of a backend request: the raw reply on success, a message on failure, or a code and a
 * message when the request itself failed.
 */
public interface ResultCallback {
    void onSuccess(String result);

    /**
     * There are two failure forms, and ErrorHandler turns either one into the other.
     */
    void onFailed(String msg);

    void onFailed(String code, String msg);
}
