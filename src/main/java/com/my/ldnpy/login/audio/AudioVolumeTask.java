package com.my.ldnpy.login.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.u5871u6080u90e9u52f5u58c8u66a0u6855u5234u6cb5u4e1e;
import com.arthenica.mobileffmpeg.u5a61u9509u7aa6_2;
import com.arthenica.mobileffmpeg.u7383u8ec1u5febu73d9u5567u945cu7246u7562;
import com.arthenica.mobileffmpeg.u8640u8b77u80a5u7bb4u60bd.u6e8cu930cu5a73u5137u85d4u582bu6ef7u9bfau94a0u7e70u9710u5194_2;

/**
 * 音频按时间截取
 */
public class AudioVolumeTask extends FfmpegTask {
    /**
     * Arguments in order are the input, trim start in seconds, trim end in seconds, volume factor
     * and output.
     */
    String filterFormat = "-i \"%s\" -af atrim=%s:%s,volume=%s %s -y";

    public AudioVolumeTask(String inputFile, String outFile, int startMs, int endMs, FfmpegCallbacks.FFmpegHelper callback) {
        this.callback = callback;
        u5a61u9509u7aa6_2.婡锉窦(inputFile);
        // Milliseconds become seconds, so 1500 becomes 1.5. A volume of 1.0 leaves the level
        // unchanged, which makes this a time trim only.
        command = String.format(filterFormat, inputFile, startMs / 1000.0, endMs / 1000.0, 1.0, outFile);
        setup();
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                execute(new u6e8cu930cu5a73u5137u85d4u582bu6ef7u9bfau94a0u7e70u9710u5194_2() {
                    @Override
                    public void 鼾觛项塘灅荩钭蘸烞愯堣(int retCode, String msg) {
                        // The field is read at result time, and a null callback is skipped.
                        FfmpegCallbacks.FFmpegHelper callback = AudioVolumeTask.this.callback;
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
        // Statistics updates are received here but ignored, so no progress is reported.
        Config.婡锉窦(new u5871u6080u90e9u52f5u58c8u66a0u6855u5234u6cb5u4e1e() {
            @Override
            public void 鼾觛项塘灅荩钭蘸烞愯堣(u7383u8ec1u5febu73d9u5567u945cu7246u7562 newStatistics) {
            }
        });
    }
}
