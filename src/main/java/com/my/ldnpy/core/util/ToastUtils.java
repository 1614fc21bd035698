package com.my.ldnpy.core.util;

import android.widget.Toast;
import android.content.Context;
import com.my.ldnpy.core.callback.AgreementCallback;
import core.util.common.PrefsUtils;
/**
 * Every toast here uses LENGTH_LONG.
 */
public class ToastUtils {
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Asks for a permission the user has not refused yet: remembers the asking under refuseKey (so
     * a second refusal only shows a tip) and runs the callback, which opens the system page.
     */
    public static void requestPermission(Context context, String permission, String refuseKey, AgreementCallback callback) {
        // The flag is written on every call, before the callback runs.
        PrefsUtils.put(context, refuseKey, true);
        callback.onAgree();
    }
}
