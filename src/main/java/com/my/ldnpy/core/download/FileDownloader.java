package com.my.ldnpy.core.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file by URL into dir + name on a thread of its own, and reports to the callback
 * on that thread.
 */
public class FileDownloader {
    private static final FileDownloader instance = new FileDownloader();

    public interface DownloadCallback {
        void onSuccess();

        void onError(String errorMessage);
    }

    public interface Listener {
        void onDownloadSuccess(File file);

        void onDownloadFailed(Exception ex);

        void onDownloading(int progress);
    }

    public static FileDownloader getInstance() {
        return instance;
    }

    public void download(String url, String dir, String name, final DownloadCallback callback) {
        try {
            // URL text that can't be parsed throws here and reaches onError at once, on the
            // calling thread.
            download(new URL(url), dir, name, new Listener() {
                @Override
                public void onDownloadSuccess(File file) {
                    callback.onSuccess();
                }

                @Override
                public void onDownloadFailed(Exception ex) {
                    // String.valueOf turns a null message into "null" rather than passing null.
                    callback.onError(String.valueOf(ex.getMessage()));
                }

                @Override
                public void onDownloading(int progress) {
                }
            });
        } catch (Exception e) {
            callback.onError(String.valueOf(e.getMessage()));
        }
    }

    public void download(URL url, String dir, String name, Listener listener) {
        // Starts a new thread per download, with no limit or queue.
        new Thread(() -> save(url, dir, name, listener)).start();
    }

    private void save(URL url, String dir, String name, Listener listener) {
        File file = new File(dir, name);
        // Data goes to a .part file that is renamed at the end, so the final name never holds a
        // partial download.
        File part = new File(dir, name + ".part");
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            // Any status but 200, including 206 or a redirect that was not followed, fails the
            // download.
            if (connection.getResponseCode() != 200) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // This is -1 when the server sends no length, and progress is then not reported.
            long total = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // done * 100 is computed as a long, so 4096 of 8192 bytes gives 50.
                        listener.onDownloading((int) (done * 100 / total));
                    }
                }
            }
            // renameTo may not replace an existing file, so the old file is deleted first.
            file.delete();
            if (!part.renameTo(file)) {
                throw new java.io.IOException("can't write " + file);
            }
        } catch (Exception e) {
            part.delete();
            listener.onDownloadFailed(e);
            return;
        }
        // Success is reported outside the try, so an exception thrown by the listener is not
        // reported as a failed download.
        listener.onDownloadSuccess(file);
    }
}
