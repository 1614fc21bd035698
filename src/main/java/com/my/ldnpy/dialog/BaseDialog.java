package com.my.ldnpy.dialog;

import android.app.Dialog;
import android.content.Context;

import com.my.ldnpy.R;

/**
 * Base of the app's plain dialogs: a Dialog in the app's dialog style.
 */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        // The same DialogStyle that CouponDialog and CustomDialog use.
        super(context, R.style.DialogStyle);
    }
}
