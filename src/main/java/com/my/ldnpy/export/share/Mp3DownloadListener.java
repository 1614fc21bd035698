/*
 * Receives the MP3 conversion result and hands the export path to the manager to copy and refresh,
 * through the outer result callback.
 */
package com.my.ldnpy.export.share;

import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.login.audio.AudioConverter;

import java.io.File;

class Mp3DownloadListener implements AudioConverter.Callback {
    final Mp3ExportCallback exportCallback;
    final String fileName;
    final String filePath;
    final File targetFile;

    Mp3DownloadListener(Mp3ExportCallback exportCallback, String fileName, String filePath, File targetFile) {
        this.exportCallback = exportCallback;
        this.fileName = fileName;
        this.filePath = filePath;
        this.targetFile = targetFile;
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onResult(int status, String str) {
        try {
            if (status == 0) {
                exportCallback.manager.copyFileAndRefresh(exportCallback.callback, fileName, filePath);
            } else {
                // On a non-zero status the unconverted source file is copied to the export path as
                // it is, so the next step still finds a file at that path.
                FileUtils.copyFile(targetFile.getPath(), filePath);
                exportCallback.manager.copyFileAndRefresh(exportCallback.callback, fileName, filePath);
            }
        } catch (Exception e) {
            // Exceptions are only printed, and the result callback is not told.
            e.printStackTrace();
        }
    }


}
