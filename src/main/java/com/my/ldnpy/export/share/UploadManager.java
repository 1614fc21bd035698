package com.my.ldnpy.export.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.my.ldnpy.account.login.FileUploader;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * Uploads a local file to the server (1020, by FileUploader), which keeps it and answers the URL
 * it serves it under.
 */
public class UploadManager {
    private static UploadManager instance;
    private Context context;
    private FileUploader uploader;

    public static synchronized UploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadManager();
        }
        // Each call replaces the context, but the uploader below keeps the one from its first use.
        instance.context = context;
        return instance;
    }

    /**
     * The file goes up as dir/name.ext, its bytes in a data URL; the callback gets the file's URL
     * (as message and as id), on the main thread.
     */
    public void upload(String filePath, String dir, String name, String ext, String mime, final MusicSelectionHelper callback) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(new File(filePath).toPath());
        } catch (Exception e) {
            // Any read failure is reported as a missing file.
            callback.onResult(false, "文件不存在", null);
            return;
        }
        if (uploader == null) {
            uploader = new FileUploader(context);
        }
        String md5;
        try {
            // Signum 1 keeps the digest positive, and %032x pads it, so a digest starting 0x0a
            // still begins with "0a".
            md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            md5 = "";
        }
        final Handler main = new Handler(Looper.getMainLooper());
        // NO_WRAP keeps line breaks out of the data URL.
        String url = "data:" + mime + ";base64," + Base64.encodeToString(bytes, Base64.NO_WRAP);
        // The size goes as the byte count in decimal, e.g. "2048".
        uploader.upload(dir + "/" + name + "." + ext, url, md5, String.valueOf(bytes.length), new FileUploader.PlayEvent() {
            @Override
            public void onSuccess(String fileUrl) {
                // Posted to the main thread. Progress reaches 1 before the result is delivered.
                main.post(() -> {
                    callback.onProgress(1f);
                    callback.onResult(true, fileUrl, fileUrl);
                });
            }

            @Override
            public void onFailed(String msg) {
                main.post(() -> callback.onResult(false, msg, null));
            }
        });
    }
}
