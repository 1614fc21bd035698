/*
 * Cuts a clip of timeLength from inputPath starting at timeStart into the temporary file path,
 * running ffmpeg in the background after a main-looper post and reporting success or failure to
 * listener.
 */
package com.my.ldnpy.login.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.util.ExecuteCallback;
import com.my.ldnpy.account.login.FileUploader.PlayEvent;
import com.my.ldnpy.core.util.StoragePaths;

/**
 * 按时间裁剪指定文件内视频timeStart时间开始总共timeLength时间结束
 */
public class VideoCutTask extends FfmpegTask {
    public VideoCutTask(String inputPath, String timeStart, String timeLength, final PlayEvent listener) {
        // timeStart and timeLength are passed unchanged, so they must already use ffmpeg time
        // syntax, such as "00:00:05" or "5". The output target is StoragePaths.getTempFilePath().
        this.command = " -y" + " -i " + "\"" + inputPath + "\"" + " -ss " + timeStart + " -t " + timeLength + " " + StoragePaths.getTempFilePath();
        // setup resets ffmpeg statistics before the run; because -ss follows -i, ffmpeg decodes
        // and discards the input up to timeStart.
        setup();
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                execute(new ExecuteCallback() {
                    @Override
                    public void apply(int retCode, String msg) {
                        // listener must not be null, as the result reaches it without a check.
                        if (retCode == 0) {
                            listener.onSuccess("");
                        } else {
                            listener.onFailed("裁剪失败");
                        }
                    }
                }, command);
            }
        }.sendEmptyMessage(0);
    }
}
