/*
 * Base for the ffmpeg tasks, holding the command string and result callback that subclasses fill
 * in.
 */
package com.my.ldnpy.login.audio;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;

public class FfmpegTask {
    protected String command = "";
    protected AudioConverter.Callback callback;

    public void execute(ExecuteCallback executeJob, String command) {
        // THREAD_POOL_EXECUTOR lets several tasks run in parallel rather than one at a time.
        new com.arthenica.mobileffmpeg.util.AsyncExecuteTask(command, executeJob).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setup() {
        Config.resetStatistics();
    }
}
