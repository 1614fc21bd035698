package com.my.ldnpy.HandlerCompat;

import android.content.Context;
import android.widget.Toast;

public class ImmersionHelper {
    public static void showToast(Context context, CharSequence msg) {
        // Short-length toast; call it on a thread with a Looper, normally the main one.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
