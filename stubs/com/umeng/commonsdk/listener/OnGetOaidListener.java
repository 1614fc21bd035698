package com.umeng.commonsdk.listener;

/**
 * Stand-in for the Umeng analytics SDK (not served): the OAID answer.
 */
public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
