/*
 * Uploads a downloaded track in two stages and writes the result back onto the task. uploadTrack
 * sends the file through UploadManager, then passes the returned task id as the file path to
 * FileUploader with the track's metadata, and stores the returned URL on the task before
 * refreshing DownloadManager. One shared instance keeps the latest context.
 */
package com.my.ldnpy.media.upload;

import android.content.Context;

import com.my.ldnpy.music.download.DownloadManager;
import com.my.ldnpy.music.download.DownloadTask;
import com.my.ldnpy.export.share.UploadManager;
import com.my.ldnpy.account.login.FileUploader;

import java.util.UUID;

public class MusicSelectionHelper {
    private static MusicSelectionHelper instance;
    private FileUploader uploader;
    /**
     * Each call replaces the stored context, so later uploads use the latest caller's context;
     * synchronized stops two first calls from creating two instances.
     */
    public synchronized static MusicSelectionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MusicSelectionHelper(context);
        } else {
            instance.context = context;
        }
        return instance;
    }
    Context context;

    public MusicSelectionHelper(Context context) {
        this.context = context;
    }

    final void uploadAudio(String filePath, String title, String artist, String album, Callback callback) {
        // Built lazily from the context current at first use and reused after that, so a later
        // context change does not reach it.
        if (uploader == null) {
            uploader = new FileUploader(context);
        }
        uploader.upload(title, filePath, album, artist, new FileUploader.PlayEvent() {
            @Override
            public void onSuccess(String newUrl) {
                callback.onSuccess(newUrl);
            }

            @Override
            public void onFailed(String message) {

            }


        });
    }

    void uploadUserMusic(String filePath, final Callback callback) {
        // A fresh random UUID names each upload, so repeated uploads of the same file get distinct
        // names.
        UUID uuid = UUID.randomUUID();
        UploadManager.getInstance(context).upload(filePath, "usermusic", uuid.toString(), "mp3", "video/mpeg", new com.my.ldnpy.export.share.MusicSelectionHelper() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onResult(boolean success, String message, String taskId) {
                // The callback fires only on success and receives the task id rather than the
                // local path.
                if (success) {
                    callback.onSuccess(taskId);
                }
            }
        });
    }

    public void uploadTrack(DownloadTask task) {
        final String title = task.title;
        uploadUserMusic(task.filePath, new Callback() {
            @Override
            public void onSuccess(String filePath) {
                uploadAudio(filePath, title, task.artist, task.album, new Callback() {
                    @Override
                    public void onSuccess(String newUrl) {
                        task.url = newUrl;
                        task.songTitle = filePath;
                        DownloadManager.getInstance(context).refresh();
                    }
                });
            }
        });
    }

    public interface Callback {
        /**
         * Called with the result of a successful upload.
         */
        void onSuccess(String newUrl);
    }
}
