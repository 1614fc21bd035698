package com.my.ldnpy.media.cache;

import com.my.ldnpy.MyApplication;
import com.my.ldnpy.music.download.DownloadManager;
import com.my.ldnpy.music.download.DownloadTask;

import java.io.File;

/** Whether a file to play is on the device, and whether it came from a finished download. */
public class MusicCache {
    /**
     * A missing file also has length 0, so absent and empty files both count as not cached.
     */
    public static boolean isCached(String path) {
        return path != null && new File(path).length() > 0;
    }

    /**
     * Only the manager's download list is searched. Imported local files live in its recent list,
     * so they never count here.
     */
    public static boolean isDownloaded(String path) {
        if (path == null) {
            return false;
        }
        for (DownloadTask task : DownloadManager.getInstance(MyApplication.getInstance()).getTasks()) {
            if (path.equals(task.filePath) && task.state == DownloadTask.State.Finished) {
                return true;
            }
        }
        return false;
    }
}
