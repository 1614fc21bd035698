package com.my.ldnpy.core.local;

import android.content.Context;

import com.my.ldnpy.music.download.DownloadManager;
import com.my.ldnpy.music.download.DownloadTask;

/**
 * The user's imported local tracks: unlocking one keeps it, free, at the top of the local list.
 */
public class LocalMusicManager {
    private static LocalMusicManager instance;
    private final Context context;

    private LocalMusicManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocalMusicManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalMusicManager(context);
        }
        return instance;
    }

    /**
     * The caller's task object is changed: its price is set to 0 before it is handed to
     * DownloadManager.
     */
    public void unlock(DownloadTask task) {
        task.price = 0;
        DownloadManager.getInstance(context).addTask(task);
    }
}
