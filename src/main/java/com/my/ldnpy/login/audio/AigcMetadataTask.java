/*
 * Writes an AIGC metadata tag into a stream-copied duplicate of inputFile at outFile with
 * mobile-ffmpeg. The constructor builds the command, calls setup, then posts to the main looper,
 * whose handler starts the job on a background executor; the exit code and message go to the
 * callback field.
 */
package com.my.ldnpy.login.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;
import com.my.ldnpy.core.user.UserManager;

/**
 * AIGC 隐式标识：
 * -metadata AIGC=xxxxx -movflags use_metadata_tags -codec copy output.mp4
 */
public class AigcMetadataTask extends FfmpegTask {
    public AigcMetadataTask(String inputFile, String outFile, String content, AudioConverter.Callback callback) {
        this.callback = callback;
        // When isHashed(content) is true the given content is not used; a fixed-layout label with
        // a newly generated ProduceID is written instead.
        if (AigcIdProvider.isHashed(content)) {
            String content2 = AigcIdProvider.generateProduceId();
            UserManager.initSession();
            String userId = UserManager.defaultId;
            // ReserveCode1 takes the session's defaultId, or a fixed string when that id itself
            // passes isHashed; use_metadata_tags lets the MP4 muxer keep a custom key such as
            // AIGC.
            command = " -i \"" + inputFile + "\"" +
                    " -metadata AIGC={\"Label\":\"1\",\"ContentProducer\":\"0000000000EXAMPLE00000000\",\"ProduceID\":" + content2 + ",\"ReserveCode1\":" + (AigcIdProvider.isHashed(userId) ? "b4bb463c7fcc2bdd1583ac86cee8a56cfff130b2" : userId) + ",\"ContentPropagator\":\"0000000000EXAMPLE00000000\",\"PropagateID\":\"96eb8e674c93407c858796c6c687984a\",\"ReserveCode2\":ldnpy}" +
                    " -movflags use_metadata_tags" +
                    " -codec copy -y \"" + outFile + "\"";
        } else {
            command = " -i \"" + inputFile + "\"" + " -metadata AIGC=" + content + " -movflags use_metadata_tags" + " -codec copy -y \"" + outFile + "\"";
        }
        setup();
        // Posting through the main-looper Handler starts the job on the main thread, and only
        // after the constructor has returned.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                execute(new ExecuteCallback() {
                    @Override
                    public void apply(int retCode, String msg) {
                        AudioConverter.Callback callback = AigcMetadataTask.this.callback;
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
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics newStatistics) {
                // Each statistics update reports a constant progress of 1 rather than the elapsed
                // time.
                newStatistics.getTime();
                if (callback != null)
                    callback.onProgress(Integer.parseInt("1"));
            }
        });
    }
}
