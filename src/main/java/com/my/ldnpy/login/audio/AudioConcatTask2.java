/*
 * Joins two audio files with ffmpeg: the first file's volume is scaled, the second file is
 * appended, and the result is encoded as MP3. The constructor builds the command and registers
 * progress reporting through setup. It then posts execution to the main looper and forwards the
 * return code and output to the callback.
 */
package com.my.ldnpy.login.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

public class AudioConcatTask2 extends FfmpegTask{
    public AudioConcatTask2(String file1, String file2, String volume, String outPath, AudioConverter.Callback callback){
        this.callback = callback;
        // Filter graph: input 0's audio gets the volume factor (e.g. "0.5" halves it) as [a0].
        // Then [a0] and input 1's audio are joined into one audio-only stream, [outa]. The -y flag
        // overwrites an existing outPath.
        command = " -i  \"" + file1 + "\" -i   \"" + file2 + "\"  -filter_complex  \"[0:a]volume=" + volume + "[a0];[a0][1:a]concat=n=2:v=0:a=1[outa]\" -map   \"[outa]\" -c:a libmp3lame -q:a 2 -y \"" + outPath + "\"";

        // setup runs before the message is posted, so the statistics callback is registered before
        // ffmpeg starts.
        setup();
        Handler handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                execute(new com.arthenica.mobileffmpeg.util.ExecuteCallback() {
                    @Override
                    public void apply(int returnCode, String stdOut) {
                        AudioConverter.Callback listener = AudioConcatTask2.this.callback;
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
        Config.enableStatisticsCallback(new StatisticsCallback(){
            @Override
            public void apply(Statistics statistics){
                statistics.getTime();
                if(callback!=null)callback.onProgress(Integer.parseInt("1"));
            }
        });
    }

}
