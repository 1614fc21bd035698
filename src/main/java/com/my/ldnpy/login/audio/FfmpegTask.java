package com.my.ldnpy.login.audio;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.u8640u8b77u80a5u7bb4u60bd.u6e8cu930cu5a73u5137u85d4u582bu6ef7u9bfau94a0u7e70u9710u5194_2;

public class FfmpegTask {
    protected String command = "";
    protected FfmpegCallbacks.FFmpegHelper callback;

    public void execute(u6e8cu930cu5a73u5137u85d4u582bu6ef7u9bfau94a0u7e70u9710u5194_2 executeJob, String command) {
        // Runs on the shared thread pool rather than AsyncTask's default serial executor, so one
        // long job does not hold up the others.
        new com.arthenica.mobileffmpeg.u8640u8b77u80a5u7bb4u60bd.u9f3eu89dbu9879u5858u7045u8369u94adu8638u70deu612fu5823(command, executeJob).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Subclasses override this to install a statistics listener, calling super first.
     */
    public void setup() {
        Config.耴鱕();
    }
}
