package com.zyao89.view.zloading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the zloading library (not served): a plain dialog with a spinner and a hint text.
 */
public class ZLoadingDialog {
    private final Context context;
    private Dialog dialog;
    private int loadingColor;
    private String hintText = "";
    private float hintTextSize = 14;
    private int hintTextColor = 0xffffffff;
    private int backgroundColor = 0xcc111111;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private View.OnClickListener clickListener;

    public ZLoadingDialog(Context context) {
        this.context = context;
    }

    /**
     * The type is ignored, and the stub always shows a plain ProgressBar; the library draws the
     * chosen animation.
     */
    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        loadingColor = color;
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        hintText = text;
        return this;
    }

    public ZLoadingDialog setHintTextSize(float size) {
        hintTextSize = size;
        return this;
    }

    public ZLoadingDialog setHintTextColor(int color) {
        hintTextColor = color;
        return this;
    }

    /**
     * This is ignored here, while the library sets the animation speed with it.
     */
    public ZLoadingDialog setDurationTime(double times) {
        return this;
    }

    public ZLoadingDialog setDialogBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public ZLoadingDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ZLoadingDialog setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        return this;
    }

    public ZLoadingDialog setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
        return this;
    }

    public Dialog show() {
        if (dialog == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(48, 48, 48, 48);
            layout.setBackgroundColor(backgroundColor);
            layout.addView(new ProgressBar(context));
            TextView hint = new TextView(context);
            hint.setText(hintText);
            hint.setTextColor(hintTextColor);
            hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, hintTextSize);
            layout.addView(hint);
            layout.setOnClickListener(clickListener);
            dialog = new Dialog(context);
            dialog.setContentView(layout);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
        dialog.show();
        return dialog;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
