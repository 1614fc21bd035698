package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for xUtils 2 (com.lidroid.xutils) HttpUtils, download only: fetches the URL into the
 * target file on a worker thread and reports on the main thread.
 */
public class HttpUtils {
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Only success or failure is reported; xUtils also calls onStart and onLoading with progress.
     */
    public void download(final String url, final String target, final RequestCallBack<File> callback) {
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                if (conn.getResponseCode() != 200) {
                    throw new HttpException(conn.getResponseCode(), "HTTP " + conn.getResponseCode());
                }
                File file = new File(target);
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
                main.post(() -> callback.onSuccess(new ResponseInfo<>(file)));
            } catch (Exception e) {
                HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(0, e.toString());
                main.post(() -> callback.onFailure(error, error.getMessage()));
            }
        }).start();
    }
}
