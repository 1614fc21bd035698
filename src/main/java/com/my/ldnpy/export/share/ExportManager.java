package com.my.ldnpy.export.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.bl.bizinterface.model.RealInfo;
import com.my.ldnpy.bl.tts.AnchorManager;
import com.my.ldnpy.core.helper.AdHelper;
import com.my.ldnpy.core.helper.CoinHelper;
import com.my.ldnpy.core.helper.PayCallback;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.dialog.DialogUtils;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.tts.data.RecordAdapter;
import com.my.ldnpy.ui.exportshare.ExportUStorageActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Exports the current work as an MP3 file and hands it on by the chosen ExportType (save to the
 * card, WeChat, QQ, another app, USB storage, or a link). A work the user has not paid for and a
 * user without VIP go through coin payment first.
 */
public class ExportManager extends BaseSyncTask {
    /**
     * One shared instance: the work, the paid state and the export type carry over between
     * callers.
     */
    private static ExportManager instance;
    AudioWork work;
    RealInfo realInfo;
    boolean isPaid;
    AlertDialog dialog;
    ExportType exportType;

    public interface ExportStatusListener {
        void onWorkReady(AudioWork work);

        void onFinished(boolean b);
    }

    public interface ResultListener {
        void onResult(boolean isSuccess);
    }

    public static synchronized ExportManager getInstance(Context context) {
        if (instance == null) {
            instance = new ExportManager();
        }
        // The latest caller's context replaces the previous one. Several methods cast it to
        // Activity.
        instance.context = context;
        return instance;
    }

    public void setWork(AudioWork work) {
        this.work = work;
        // Resets the paid flag from the work, so call setPaid after setWork, not before.
        this.isPaid = work.mp3Purchased;
    }

    public void setPaid(boolean paid) {
        this.isPaid = paid;
    }

    public void setRealInfo(RealInfo realInfo) {
        this.realInfo = realInfo;
    }

    /**
     * Export of a dubbed work: a signed-in user only; a VIP or a work already paid for goes
     * straight on, anyone else pays with coins.
     */
    public void handleExport(String from, ExportType type, ExportStatusListener listener) {
        exportType = type;
        // Signed-out users are sent to sign in, and the flow ends with false.
        if (!UserManager.getInstance().isLogin()) {
            CommonUtils.goLogin((Activity) context);
            listener.onFinished(false);
            return;
        }
        // A VIP counts as having paid for this export.
        if (AdHelper.checkVip(context).isVip()) {
            isPaid = true;
        }
        new UiThreadCallback(this, listener, from).onSuccess();
    }

    /**
     * Export of a human-voice order's finished audio: it is fetched into the works folder, then
     * handed on like a work's MP3.
     */
    public void startExport(final RealInfo info, final ExportType type, final ExportStatusListener listener) {
        final AudioWork w = new AudioWork();
        w.title = info.title;
        // Falls back to the order id, e.g. id 42 gives "42.mp3".
        w.mp3worksName = (info.mp3worksName != null ? info.mp3worksName : info.id + ".mp3");
        w.shareUrl = info.shareUrl;
        w.ossMp3Url = info.resulturl;
        // The audio is an order's result, so the work counts as bought.
        w.mp3Purchased = true;
        work = w;
        exportType = type;
        // The download runs off the main thread. The result comes back through runOnUiThread, so
        // context must be an Activity.
        new Thread(() -> {
            boolean ok;
            try (InputStream in = new URL(info.resulturl).openStream()) {
                // The export folder may not exist yet. An existing file with the same name is
                // replaced.
                FileUtils.createDir(StoragePaths.getExportDir());
                Files.copy(in, new File(w.getMp3WorksPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                ok = true;
            } catch (Exception e) {
                ok = false;
            }
            final boolean done = ok;
            ((Activity) context).runOnUiThread(() -> {
                if (done) {
                    // handOn already reports onFinished(true); onWorkReady follows it.
                    handOn(listener);
                    listener.onWorkReady(w);
                } else {
                    DialogUtils.showMessage(context, null, "下载失败，请检查网络");
                    listener.onFinished(false);
                }
            });
        }).start();
    }

    /**
     * The MP3 of the work is made (or reused when it is already in the works folder), then handed
     * on by the export type.
     */
    void dispatchExport(final ExportStatusListener listener) {
        // A work with a saved name whose file still exists is handed on without making the MP3
        // again.
        if (work.mp3worksName != null && FileUtils.exists(work.getMp3WorksPath())) {
            handOn(listener);
            return;
        }
        // Kept in the field so copyFileAndRefresh can close it.
        dialog = DialogUtils.showProgressDialog(context, "正在导出...");
        new Mp3ExportCallback(this, new ResultCallback() {
            @Override
            public void onSuccess() {
                handOn(listener);
            }

            @Override
            public void onError(String msg) {
                listener.onFinished(false);
            }
        }).onSuccess();
    }

    void consumeCoinsAndExport(final ExportStatusListener listener, String from, String code) {
        // voiceName starts with the anchor id before ";", e.g. "a;b" gives "a". The first price
        // entry is the coin cost.
        int coins = AnchorManager.instance().getAnchorPriceById(work.voiceName.split(";")[0], work.textLength)[0];
        CoinHelper.getInstance(context).purchase(work, coins, work.title == null ? "导出" : work.title, code, new PayCallback() {
            @Override
            public void onSuccess() {
                // The paid state is saved on the work before the export starts, so a later setWork
                // with this work counts it as paid.
                isPaid = true;
                work.mp3Purchased = true;
                RecordAdapter.getInstance(context).updateRecord(work);
                dispatchExport(listener);
                listener.onWorkReady(work);
            }

            @Override
            public void onStart() {
                listener.onFinished(false);
            }
        });
    }

    /**
     * The saved audio of the work: its mix when there is one, else its synthesized audio.
     */
    String getSaveDir() {
        // Returns a file path, not a folder: the mix when it exists, otherwise the synthesized
        // audio.
        if (FileUtils.exists(work.mixPcmFileName)) {
            return work.mixPcmFileName;
        }
        return work.rawPcmFileName;
    }

    /**
     * The MP3 is in the works folder as fileName: the name is recorded on the work.
     */
    void copyFileAndRefresh(final ResultCallback callback, final String fileName, final String filePath) {
        work.mp3worksName = fileName;
        RecordAdapter.getInstance(context).updateRecord(work);
        // Dismissing over a destroyed Activity can throw, hence these checks.
        if (dialog != null && dialog.isShowing() && !((Activity) context).isDestroyed()) {
            dialog.dismiss();
        }
        callback.onSuccess();
    }

    private void handOn(ExportStatusListener listener) {
        // Link and USB exports leave the file where it is. Every other type goes through
        // ExportHelper.
        switch (exportType) {
            case ExportLinkType:
                UploadHelper.getInstance(context).startUpload(work, context);
                break;
            case ExportToUStorage:
            case RealToUStorage:
                // The USB page reports back through queryExportStatus.
                context.startActivity(new Intent(context, ExportUStorageActivity.class));
                break;
            default:
                ExportHelper helper = ExportHelper.getInstance(context);
                helper.setAudioWork(work);
                helper.setFile(work.getMp3WorksPath());
                switch (exportType) {
                    // The Real* types map to their Export* counterparts, which are the types
                    // ExportHelper acts on.
                    case RealCardType:
                        helper.setExportType(ExportType.ExportCardType);
                        break;
                    case RealToWX:
                        helper.setExportType(ExportType.ExportToWX);
                        break;
                    case RealToQQ:
                        helper.setExportType(ExportType.ExportToQQ);
                        break;
                    case RealToOther:
                        helper.setExportType(ExportType.ExportToOther);
                        break;
                    default:
                        helper.setExportType(exportType);
                        break;
                }
                break;
        }
        // Reported right after the hand-off is started, for every type.
        listener.onFinished(true);
    }

    /**
     * A scan on the USB export page names the folder of the storage to copy to; the work's MP3 is
     * copied there.
     */
    public void queryExportStatus(String result, ResultListener listener) {
        // Short-circuit: nothing is copied unless result, work and its name are all set. The file
        // keeps its name in the target folder.
        boolean ok = result != null && work != null && work.mp3worksName != null
                && FileUtils.copyFile(work.getMp3WorksPath(), new File(result, work.mp3worksName).getAbsolutePath());
        listener.onResult(ok);
    }
}
