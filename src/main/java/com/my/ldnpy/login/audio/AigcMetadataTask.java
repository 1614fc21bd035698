package com.my.ldnpy.login.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.u5871u6080u90e9u52f5u58c8u66a0u6855u5234u6cb5u4e1e;
import com.arthenica.mobileffmpeg.u7383u8ec1u5febu73d9u5567u945cu7246u7562;
import com.arthenica.mobileffmpeg.u8640u8b77u80a5u7bb4u60bd.u6e8cu930cu5a73u5137u85d4u582bu6ef7u9bfau94a0u7e70u9710u5194_2;
import com.my.ldnpy.u68fau5bebu5ac8u94b9u931bu8f6cu8428u96fdu5285u8d41u6258.u68fau5bebu5ac8u94b9u931bu8f6cu8428u96fdu5285u8d41u6258.UserManager;
import core.util.core.AigcIdProvider;
import core.util.core.ToastHelper.AigcCheck;

/**
 * AIGC 隐式标识：
 * -metadata AIGC=xxxxx -movflags use_metadata_tags -codec copy output.mp4
 */
public class AigcMetadataTask extends FfmpegTask {
    /**
     * The command is built in the constructor, and the job is then queued on the main looper. So
     * constructing the object starts the work.
     */
    public AigcMetadataTask(String inputFile, String outFile, String content, FfmpegCallbacks.FFmpegHelper callback) {
        this.callback = callback;
        // Hashed content gets a full label built here, with a fresh ProduceID and the session user
        // id. Any other content is written into the AIGC tag exactly as given.
        if (AigcCheck.isHashed(content)) {
            String content2 = AigcIdProvider.generateProduceId();
            UserManager.initSession();
            String userId = UserManager.defaultId;
            // The paths are quoted so that spaces in them survive. -codec copy only remuxes, with
            // no re-encode, and -y overwrites any existing output file.
            command = " -i \"" + inputFile + "\"" +
                    " -metadata AIGC={\"Label\":\"1\",\"ContentProducer\":\"0000000000EXAMPLE00000000\",\"ProduceID\":" + content2 + ",\"ReserveCode1\":" + (AigcCheck.isHashed(userId) ? "b4bb463c7fcc2bdd1583ac86cee8a56cfff130b2" : userId) + ",\"ContentPropagator\":\"0000000000EXAMPLE00000000\",\"PropagateID\":\"96eb8e674c93407c858796c6c687984a\",\"ReserveCode2\":ldnpy}" +
                    " -movflags use_metadata_tags" +
                    " -codec copy -y \"" + outFile + "\"";
        } else {
            command = " -i \"" + inputFile + "\"" + " -metadata AIGC=" + content + " -movflags use_metadata_tags" + " -codec copy -y \"" + outFile + "\"";
        }
        setup();
        // Posting an empty message delays execute until the main loop runs. By then the
        // constructor has already returned.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                execute(new u6e8cu930cu5a73u5137u85d4u582bu6ef7u9bfau94a0u7e70u9710u5194_2() {
                    @Override
                    public void 鼾觛项塘灅荩钭蘸烞愯堣(int retCode, String msg) {
                        // The field is read when the result arrives, so a callback assigned later
                        // is still used. A null callback is skipped.
                        FfmpegCallbacks.FFmpegHelper callback = AigcMetadataTask.this.callback;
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
        // Every statistics update reports a fixed progress of 1, not a percentage.
        Config.婡锉窦(new u5871u6080u90e9u52f5u58c8u66a0u6855u5234u6cb5u4e1e() {
            @Override
            public void 鼾觛项塘灅荩钭蘸烞愯堣(u7383u8ec1u5febu73d9u5567u945cu7246u7562 newStatistics) {
                newStatistics.棞佹掰檅嬚挋戸澀景鑯琿();
                if (callback != null)
                    callback.onProgress(Integer.parseInt("1"));
            }
        });
    }
}
