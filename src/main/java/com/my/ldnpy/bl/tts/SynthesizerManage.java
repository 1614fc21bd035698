/*
 * Keeps one shared WebSynthesizer and hands each caller the same object, replacing its Context
 * with the caller's on every call.
 */
package com.my.ldnpy.bl.tts;

import android.content.Context;

public class SynthesizerManage {

    private static BaseSynthesizer mWebSynthesizer;

    public synchronized static BaseSynthesizer instance(Context mContext) {
        if (null == mWebSynthesizer) {
            mWebSynthesizer = new WebSynthesizer(mContext);
        } else {
            mWebSynthesizer.mContext = mContext;
        }
        return mWebSynthesizer;
    }
}
