/*
 * Wraps a ZLoadingDialog set up as a blocking spinner with a white "处理中..." hint on a dark
 * translucent panel. Back presses and outside touches are both turned off, so callers build it,
 * call show(), and close it with onCancel(); a click reaching the dialog's own listener also calls
 * onCancel().
 */
package com.my.ldnpy.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

public class LoadingDialogHelper {
    private ZLoadingDialog loadingDialog;

    public LoadingDialogHelper(Context context, final LoadingCallback loadingCallback) {
        loadingDialog = new ZLoadingDialog(context);
        loadingDialog.setLoadingBuilder(Z_TYPE.CIRCLE_CLOCK);
        loadingDialog.setLoadingColor(Color.parseColor("#3A9FFB"));
        loadingDialog.setHintText("处理中...");
        loadingDialog.setHintTextSize(16);
        loadingDialog.setDurationTime(0.5);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setDialogBackgroundColor(Color.parseColor("#cc111111"));
        // With cancelling disabled below, this listener and direct onCancel() calls are the ways
        // the shown code closes the dialog.
        loadingDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCancel();
                    }
                });

        // Stops the back key from closing the spinner while work is running.
        loadingDialog.setCancelable(false);


        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setHintTextColor(Color.parseColor("#ffffff"));
    }

    public void show() {
        loadingDialog.show();
    }

    /**
     * Only dismisses and does not destroy the wrapped dialog, so show() can be called again on the
     * same helper.
     */
    public void onCancel() {
        loadingDialog.dismiss();
    }

    public interface LoadingCallback {
    }
}
