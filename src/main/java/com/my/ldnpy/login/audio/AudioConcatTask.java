/*
 * Concatenates the audio files listed in input into one MP3 at output with the ffmpeg concat
 * filter. Without a listener the command runs synchronously on the calling thread; with one, it
 * runs in the background after a main-looper post and the listener gets onSuccess or onFailed.
 */
package com.my.ldnpy.login.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;
import com.my.ldnpy.account.login.FileUploader.PlayEvent;

/**
 * 音频合并
 * <p>
 * ffmpeg -i 1.mp3 -i 2.mp3 -filter_complex "[0:0]concat=n=2:v=0:a=1[out] -map [out]  -c:a libmp3lame -q:a 2
 * ffmpeg -i 1.mp3 -i 2.mp3 -i 3.mp3 -i 4.mp3 -i 5.mp3 -filter_complex "[0:0]concat=n=5:v=0:a=1[out] -map [out]  -c:a libmp3lame -q:a 2
 */
public class AudioConcatTask extends FfmpegTask {
    //以 | 分隔的文件路径：file1.mp3|file2.mp3【无空格】
    public AudioConcatTask(String input, String output, final PlayEvent listener) {
        int num = 0;
        // The pipe is escaped because split takes a regex; "a.mp3|b.mp3" gives two inputs, and an
        // empty input still gives one empty path.
        String[] filePaths = input.split("\\|");
        for (int i = 0; i < filePaths.length; i++) {
            // command starts as the empty string from FfmpegTask, and paths are not quoted, so
            // they must not contain spaces.
            command += " -i " + filePaths[i];
            num++;
        }
        // num equals the number of inputs, e.g. concat=n=2 for two files; libmp3lame with -q:a 2
        // encodes variable-bitrate MP3.
        command += " -filter_complex [0:0]concat=n=" + num + ":v=0:a=1[out] -map [out]  -c:a libmp3lame -q:a 2 -y " + output;
        if (listener == null) {
            FFmpeg.execute(command);
        } else {
            setup();
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    execute(new ExecuteCallback() {
                        @Override
                        public void apply(int retCode, String msg) {
                            if (retCode == 0) {
                                listener.onSuccess("");
                            } else {
                                listener.onFailed("导出MP4文件失败");
                            }
                        }
                    }, command);
                }
            }.sendEmptyMessage(0);
        }
    }

    @Override
    public void setup() {
        super.setup();
        // Progress goes to the inherited callback field, not to listener.
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics newStatistics) {
                newStatistics.getTime();
                if (callback != null)
                    callback.onProgress(Integer.parseInt("1"));
            }
        });
    }
}
