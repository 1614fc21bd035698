/*
 * Handles the button chosen in the export-failure confirm dialog: status 0 opens AddGroupActivity,
 * while any other status relabels the work and shows a refresh dialog whose callback can save the
 * work and refresh the export lists.
 */
package com.my.ldnpy.export.share;

import android.content.Intent;

import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.ldnpy.dialog.DialogUtils;
import com.my.ldnpy.ui.usercenter.AddGroupActivity;

class AddGroupResultListener implements ChargeCallback {
    final Mp3ExportCallback exportCallback;

    AddGroupResultListener(Mp3ExportCallback exportCallback) {
        this.exportCallback = exportCallback;
    }

    @Override
    public void onClick(int status) {
        // Only 0 opens the activity, and every other status takes the retry path below.
        if (status == 0) {
            exportCallback.manager.context.startActivity(new Intent(exportCallback.manager.context, AddGroupActivity.class));
        } else {
            // The refresh dialog shows the work's title as the reason.
            exportCallback.manager.work.title = "导出失败，请重命名后重试";
            ExportManager manager = exportCallback.manager;
            DialogUtils.showRefreshDialog(manager.context, manager.work, new ExportRefreshCallback(this));
        }
    }
}
