/*
 * Wraps a sync-task result callback: errors pass straight through, while success picks an MP3 file
 * name, makes sure the export directory exists and starts converting the saved audio into it. If
 * the conversion throws, it is reported, passed on as error -1, and followed by a confirm dialog
 * whose answer goes to AddGroupResultListener.
 */
package com.my.ldnpy.export.share;

import android.app.Activity;

import com.my.ldnpy.login.audio.AudioConverter;
import com.my.ldnpy.config.settings.ErrorReporter;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.StoragePaths;

import java.io.File;


class Mp3ExportCallback implements BaseSyncTask.ResultCallback {
    final BaseSyncTask.ResultCallback callback;
    final ExportManager manager;

    Mp3ExportCallback(ExportManager manager, BaseSyncTask.ResultCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onError(String msg) {
        callback.onError(msg);
    }

    @Override
    public void onSuccess() {

        File targetFile = new File(manager.getSaveDir());

        // A stored mp3worksName wins: demomp3 becomes demo.mp3, and demo.mp3 or demo stay as they
        // are. Without it, a non-empty title gives title.mp3. Otherwise time.mp3 is used and is
        // also stored back into the work.
        String tempName = String.format("%s.mp3", manager.work.time);
        if (manager.work.mp3worksName != null) {
            if (!manager.work.mp3worksName.endsWith(".mp3") && manager.work.mp3worksName.endsWith("mp3")) {
                // a trailing "mp3" without the dot becomes ".mp3"
                tempName = manager.work.mp3worksName.substring(0, manager.work.mp3worksName.length() - 3) + ".mp3";
            } else {
                tempName = manager.work.mp3worksName;
            }
        } else {
            if (manager.work.title != null && !manager.work.title.isEmpty()) {
                tempName = String.format("%s.mp3", manager.work.title);
            } else {
                manager.work.mp3worksName = tempName;
            }
        }

        String dir = StoragePaths.getExportDir();

        File exportDir = new File(dir);
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }

        // The directory string is joined to the name without a separator, so it must already end
        // with one.
        String mp3Path = dir + tempName;

        try {
            AudioConverter.convert(manager.getSaveDir(), mp3Path, manager.work.aigc, new Mp3DownloadListener(this, tempName, mp3Path, targetFile));
        } catch (Exception e) {
            ErrorReporter.report(manager.context, "export_error", "exception= " + e.getMessage() + ";;;" + e.getCause());
            callback.onError("-1");
            // Dismissal is skipped when the dialog is absent or hidden or the Activity is
            // destroyed, and the context must be an Activity here.
            if (manager.dialog != null && manager.dialog.isShowing() && !((Activity) manager.context).isDestroyed()) {
                manager.dialog.dismiss();
            }
            CommonUtils.showConfirmDialog(((Activity) manager.context), "可能由于文件名不合规导致文件导出失败,请点击重命名,反复失败请联系客服", "联系客服", "重命名", new AddGroupResultListener(this));
        }
    }
}
