package com.my.ldnpy.export.share;

import android.content.Intent;

import com.my.ldnpy.core.AudioMerger;
import com.my.ldnpy.dialog.DialogUtils;
import com.my.ldnpy.ui.usercenter.AddGroupActivity;

import common.util.common.ToastHelper;

/**
 * Handles the rename dialog result raised after a failed export.
 */
class AddGroupResultListener implements AudioMerger.ChargeCallback {
    final Mp3ExportCallback exportCallback;

    AddGroupResultListener(Mp3ExportCallback exportCallback) {
        this.exportCallback = exportCallback;
    }

    @Override
    public void onAddGroupResult(int status) {
        // Status 0 opens the group activity; any other status shows the refresh dialog.
        if (status == 0) {
            exportCallback.manager.context.startActivity(new Intent(exportCallback.manager.context, AddGroupActivity.class));
        } else {
            // Appending "" turns a null error message into the text "null" instead of leaving the
            // name null.
            exportCallback.manager.work.name = ToastHelper.Messages.getErrorMessage(exportCallback.manager.work.errorCode) + "";
            ErrorHandler manager = exportCallback.manager;
            DialogUtils.showRefreshDialog(manager.context, manager.work, new ExportRefreshCallback(this));
        }
    }
}
