package com.my.ldnpy.login.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;

public class AudioConcatTask2 extends FfmpegTask{
    public AudioConcatTask2(String file1, String file2, String volume, String outPath, RecordAdapter.ConcatCallback callback){
        this.callback = callback;
        command = " -i  \"" + file1 + "\" -i   \"" + file2 + "\"  -filter_complex  \"[0:a]volume=" + volume + "[a0];[a0][1:a]concat=n=2:v=0:a=1[outa]\" -map   \"[outa]\" -c:a libmp3lame -q:a 2 -y \"" + outPath + "\"";

        setup();
        Handler handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                execute(new com.arthenica.mobileffmpeg.u8640u8b77u80a5u7bb4u60bd.u6e8cu930cu5a73u5137u85d4u582bu6ef7u9bfau94a0u7e70u9710u5194_2() {
                    @Override
                    public void 鼾觛项塘灅荩钭蘸烞愯堣(int returnCode, String stdOut) {
                        RecordAdapter.ConcatCallback listener = AudioConcatTask2.this.callback;
                        if(listener!=null)listener.onResult(returnCode,stdOut);
                    }
                },command);
            }
        };
        handler.sendEmptyMessage(0);
    }

    @Override
    public void setup(){
        super.setup();
        Config.婡锉窦(new com.arthenica.mobileffmpeg.u5871u6080u90e9u52f5u58c8u66a0u6855u5234u6cb5u4e1e(){
            @Override
            public void 鼾觛项塘灅荩钭蘸烞愯堣(com.arthenica.mobileffmpeg.u7383u8ec1u5febu73d9u5567u945cu7246u7562 statistics){
                statistics.棞佹掰檅嬚挋戸澀景鑯琿();
                if(callback!=null)callback.onFinished(Integer.parseInt("1"));
            }
        });
    }

}
