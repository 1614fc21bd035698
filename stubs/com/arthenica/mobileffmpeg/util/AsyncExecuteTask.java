package com.arthenica.mobileffmpeg.util;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.FFmpeg;

/**
 * Stand-in for mobile-ffmpeg's util AsyncExecuteTask (not served): runs the command off the main
 * thread and hands its return code and output to the callback on the main thread.
 */
public class AsyncExecuteTask extends AsyncTask<Void, Void, Integer> {
    private final String command;
    private final ExecuteCallback executeCallback;
    private String output;

    public AsyncExecuteTask(String command, ExecuteCallback executeCallback) {
        this.command = command;
        this.executeCallback = executeCallback;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        synchronized (FFmpeg.class) {
            int rc = FFmpeg.execute(command);
            output = FFmpeg.getLastCommandOutput();
            return rc;
        }
    }

    @Override
    protected void onPostExecute(Integer rc) {
        if (executeCallback != null) {
            executeCallback.apply(rc, output);
        }
    }
}
