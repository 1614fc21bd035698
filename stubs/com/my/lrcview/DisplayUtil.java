package com.my.lrcview;

import android.content.Context;

/**
 * Stand-in for the maker's lyrics-view library (com.my.lrcview): its display helper, dp to
 * pixels and the screen width.
 */
public class DisplayUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
