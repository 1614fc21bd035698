package com.aliyun.player;

import android.content.Context;

/**
 * Stand-in for the Aliyun player SDK's factory: makes an AliPlayer that plays through Android's
 * MediaPlayer.
 */
public class AliPlayerFactory {
    /**
     * traceId is ignored here.
     */
    public static AliPlayer createAliPlayer(Context context, String traceId) {
        return new AliPlayer(context);
    }

    public static AliPlayer createAliPlayer(Context context) {
        return new AliPlayer(context);
    }
}
