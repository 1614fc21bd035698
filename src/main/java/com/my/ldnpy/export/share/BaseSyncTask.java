package com.my.ldnpy.export.share;

import android.app.Activity;
import android.content.Context;

import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.tts.data.RecordAdapter;

/**
 * The base of the export and upload helpers: the work they act on, their callbacks, the export
 * types, and the upload of a work's files before it is published.
 */
public class BaseSyncTask {
    protected Context context;
    protected AudioWork audioWork;
    /**
     * Package-visible so classes in this package can set it; others read it through isCancelled.
     */
    boolean cancelled;

    public enum ExportType {
        ExportCardType, ExportFileType, ExportLinkType, ExportToWX, ExportToQQ, ExportToUStorage, ExportToOther,
        RealCardType, RealToWX, RealToQQ, RealToUStorage, RealToOther
    }

    public interface Callback {
        void onSuccess();
    }

    public interface ResultCallback {
        void onSuccess();

        void onError(String msg);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Uploads the work's files and publishes it; on success shareUrl holds its share link.
     */
    void upload(final AudioWork work, final Callback callback) {
        // Publishing runs only after the local files report success.
        final UploadHelper helper = UploadHelper.getInstance(context);
        helper.uploadLocalFile(work, new Callback() {
            @Override
            public void onSuccess() {
                helper.uploadToCloud(work, callback);
            }
        });
    }

    /**
     * Publishing needs a signed-in user: otherwise the sign-in screen opens.
     */
    void checkCloudStatus(Context context, AudioWork work, ResultCallback callback) {
        if (UserManager.getInstance().isLogin()) {
            callback.onSuccess();
        } else {
            // context must be an Activity here. The caller still gets onError after the sign-in
            // screen opens.
            CommonUtils.goLogin((Activity) context);
            callback.onError("未登录");
        }
    }

    void checkAndUpload(AudioWork work, boolean cancelled, ResultCallback callback, Context context) {
        // Decides by the cancelled argument, not by the field.
        if (cancelled) {
            callback.onError("已取消");
        } else {
            callback.onSuccess();
        }
    }

    /**
     * Uploads the work's exported MP3 and its lyrics file (each one not yet uploaded) and keeps
     * their URLs on the work.
     */
    void uploadLocalFile(final AudioWork work, final Callback callback) {
        // A millisecond timestamp names the uploaded object. The recursive call picks a new one
        // for the lyrics file.
        final String name = String.valueOf(System.currentTimeMillis());
        // The MP3 goes first. Once it succeeds the method calls itself, this check passes, and the
        // lyrics step runs.
        if (work.ossMp3Url == null || work.ossMp3Url.isEmpty()) {
            UploadManager.getInstance(context).upload(work.getMp3WorksPath(), "works", name, "mp3", "audio/mpeg", new MusicSelectionHelper() {
                @Override
                public void onResult(boolean success, String message, String url) {
                    if (success) {
                        work.ossMp3Url = url;
                        // Saved right away so a later run skips a file that is already uploaded.
                        RecordAdapter.getInstance(context).updateRecord(work);
                        uploadLocalFile(work, callback);
                    }
                }

                @Override
                public void onProgress(float progress) {
                }
            });
        } else if ((work.ossLrcUrl == null || work.ossLrcUrl.isEmpty()) && FileUtils.exists(work.lrcFileName)) {
            // Lyrics are sent only when the file exists and has no URL yet. The callback fires
            // after that upload.
            UploadManager.getInstance(context).upload(work.lrcFileName, "works", name, "lrc", "text/plain", new MusicSelectionHelper() {
                @Override
                public void onResult(boolean success, String message, String url) {
                    if (success) {
                        work.ossLrcUrl = url;
                        RecordAdapter.getInstance(context).updateRecord(work);
                        callback.onSuccess();
                    }
                }

                @Override
                public void onProgress(float progress) {
                }
            });
        } else {
            // Nothing is left to upload, so success is reported at once.
            callback.onSuccess();
        }
    }
}
