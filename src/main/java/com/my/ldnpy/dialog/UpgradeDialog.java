package com.my.ldnpy.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.core.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Offers a newer version of the app: its name and what is new; "立即更新" downloads the package
 * and hands it to the installer through UpdateFileProvider.
 */
public class UpgradeDialog {
    /**
     * Must match the authority of the FileProvider declared in the manifest, or getUriForFile
     * throws and the install is skipped.
     */
    public static final String AUTHORITY = "com.my.ldnpy.fileprovider";
    private final Context context;
    private String versionName = "";
    private String content = "";
    private String url = "";

    public UpgradeDialog(Context context) {
        this.context = context;
    }

    /**
     * Returns this so show can be chained.
     */
    public UpgradeDialog setVersion(String versionName, String content, String url) {
        this.versionName = versionName;
        this.content = content;
        this.url = url;
        return this;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + versionName)
                .setMessage(content)
                .setNegativeButton("以后再说", null)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download();
                    }
                })
                .show();
    }

    /** The downloaded package: the cache dir's update.apk. */
    public static File apkFile() {
        // The name is fixed, so each download overwrites the previous package.
        return new File(StoragePaths.getCacheDir(), "update.apk");
    }

    private void download() {
        ToastUtils.show(context, "正在下载新版本...");
        final Handler main = new Handler(Looper.getMainLooper());
        // Network reads must stay off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = apkFile();
                boolean ok;
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream, which ends the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    // ok is set inside the try, so a failure while closing the streams also counts
                    // as a failed download.
                    ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ok = false;
                }
                final boolean done = ok;
                // The toast and the installer are started from the main thread.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            install(file);
                        } else {
                            ToastUtils.show(context, "下载失败，请稍后重试");
                        }
                    }
                });
            }
        }).start();
    }

    private void install(File file) {
        ToastUtils.show(context, "下载完成");
        try {
            Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The installer needs read permission on the content URI. NEW_TASK lets a context that
            // is not an Activity start it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
