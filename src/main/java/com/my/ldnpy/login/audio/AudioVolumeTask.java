/*
 * Cuts the audio in inputFile to the span from startMs to endMs with the atrim filter and writes
 * it to outFile, keeping volume at a factor of 1.0. The command runs in the background after a
 * main-looper post, and the exit code and message go to callback.
 */
package com.my.ldnpy.login.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;

/**
 * 音频按时间截取
 */
public class AudioVolumeTask extends FfmpegTask {
    String filterFormat = "-i \"%s\" -af atrim=%s:%s,volume=%s %s -y";

    public AudioVolumeTask(String inputFile, String outFile, int startMs, int endMs, AudioConverter.Callback callback) {
        this.callback = callback;
        FFmpeg.getMediaInformation(inputFile);
        // Milliseconds become seconds, e.g. 1500 and 4000 give atrim=1.5:4.0; %s uses
        // Double.toString, so the decimal point does not depend on the locale.
        command = String.format(filterFormat, inputFile, startMs / 1000.0, endMs / 1000.0, 1.0, outFile);
        setup();
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                execute(new ExecuteCallback() {
                    @Override
                    public void apply(int retCode, String msg) {
                        AudioConverter.Callback callback = AudioVolumeTask.this.callback;
                        if (callback != null)
                            callback.onResult(retCode, msg);
                    }
                }, command);
            }
        }.sendEmptyMessage(0);
    }

    @Override
    public void setup() {
        super.setup();
        // This replaces any earlier statistics callback with one that ignores updates.
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics newStatistics) {
            }
        });
    }
}
