package com.mobile.auth.gatewayauth;

/**
 * Stand-in for the one-click phone login SDK's result listener; each result is a TokenRet's JSON.
 */
public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
