package com.my.ldnpy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.my.ldnpy.R;

/**
 * A small spinner dialog with a message; onCancel of the listener decides whether the back key
 * may close it.
 */
public class LoadingDialog extends Dialog {

    /**
     * Returning false from onCancel keeps the dialog open when back is pressed.
     */
    public interface OnCancelListener {
        boolean onCancel();
    }

    private final String message;
    private OnCancelListener cancelListener;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.DialogStyle);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        TextView text = findViewById(R.id.loading_tv);
        text.setText(message);
    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public void onBackPressed() {
        // With no listener set, back closes the dialog as usual.
        if (cancelListener == null || cancelListener.onCancel()) {
            super.onBackPressed();
        }
    }

    /**
     * Does nothing if the dialog is already showing, so repeated calls show it only once.
     */
    public void showLoading() {
        if (!isShowing()) {
            show();
        }
    }

    public void dismissLoading() {
        if (isShowing()) {
            dismiss();
        }
    }
}
