/*
 * Shares an AudioWork: if it already has a share URL the share dialog opens at once; otherwise its
 * cloud mp3 and lyric URLs are published through SongPublisher and the dialog opens afterwards.
 * When either cloud URL is missing, the inherited cloud-status check, checkAndUpload and, if a
 * local mp3 exists, uploadLocalFile run first. Each step continues from the previous step's
 * success callback, and the cancelled flag is read between steps. One shared instance is used, and
 * its context is replaced by getInstance and by startUpload.
 */
package com.my.ldnpy.export.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.my.ldnpy.PlayEvent;
import com.my.ldnpy.R;
import com.my.ldnpy.account.login.SongPublisher;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.tts.data.RecordAdapter;
import com.my.ldnpy.dialog.CommonTipsDialog;
import com.my.ldnpy.dialog.DialogUtils;
import com.my.ldnpy.dialog.ShareDialog2;

public class UploadHelper extends BaseSyncTask implements CommonTipsDialog.DialogCallback {
    /**
     * Created lazily by getInstance and reused after that.
     */
    private static UploadHelper instance;
    private SongPublisher uploader;
    /**
     * Reset to false by startUpload and read before each later upload step; once true, the
     * remaining steps are skipped.
     */
    boolean cancelled;
    /**
     * Tips dialog that onLeftClick and onDismiss close when it is not null.
     */
    private CommonTipsDialog task;

    public UploadHelper(Context context) {
        this.context = context;
    }

    /**
     * Last step of every successful path in startUpload; the dialog receives the work so it can
     * use the stored share URL.
     */
    final void showUploadDialog(AudioWork work) {
        ShareDialog2 dialog = new ShareDialog2(context);
        dialog.setAudioWork(work);
        dialog.show();
    }

    /**
     * Shows a progress dialog, publishes the work, and reports the result as a message on a
     * Handler bound to the calling thread's looper, where the dialogs are updated.
     */
    final void uploadToCloud(final AudioWork work, final BaseSyncTask.Callback callback) {
        final AlertDialog progressDialog = DialogUtils.showProgressDialog(context, context.getString(R.string.UploadDataToCloud));
        // what 0: upload finished, what 1: upload failed with the error text in obj
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {

                    // The error alert is shown only while the context's activity is not finishing;
                    // the context is cast to Activity here, so this path expects an Activity
                    // context.
                    case 1:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Context context2 = context;
                        if (context2 != null && !((Activity) context2).isFinishing()) {
                            new AlertDialog.Builder(context, R.style.DialogStyle)
                                    .setTitle(null)
                                    .setMessage((String) message.obj)
                                    .setPositiveButton(context.getString(R.string.OK), null)
                                    .show();
                        }
                        break;
                    case 0:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Only the success case calls the callback, so after a failure the flow
                        // ends at the alert.
                        callback.onSuccess();
                        break;
                }
                return false;
            }
        });
        // Built once with the context current at that moment and kept for later calls.
        if (this.uploader == null) {
            this.uploader = new SongPublisher(this.context);
        }
        // The duration is narrowed to int by the cast before it is passed to the publisher.
        this.uploader.publish(work.ossMp3Url, work.ossLrcUrl, work.title, work.desc, work.textLength, work.voiceName, work.bgMusicName, "default", (int) work.duration, new SongPublisher.PublishCallback() {
            @Override
            public void onSuccess(String str) {
                // The share URL is stored and the record saved before the message is sent, so a
                // later startUpload for this work takes the direct share-dialog branch.
                work.shareUrl = str;
                RecordAdapter.getInstance(UploadHelper.this.context).updateRecord(work);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed(String str) {
                Message message = new Message();
                message.what = 1;
                message.obj = str;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls only swap
     * in the new context.
     */
    public static synchronized UploadHelper getInstance(Context context2) {
        if (instance == null) {
            instance = new UploadHelper(context2);
        } else {
            instance.context = context2;
        }
        return instance;
    }

    @Override
    public void onLeftClick() {
        // Dismisses only when the dialog exists and is showing.
        if (task != null && task.isShowing()) {
            task.dismiss();
        }
    }

    /**
     * Chooses one of three paths: the work already has a share URL, so the dialog opens; a cloud
     * URL is missing, so the cloud check and uploads run first; or both cloud URLs exist, so it
     * publishes directly.
     */
    public void startUpload(final AudioWork work, Context context) {
        this.cancelled = false;
        this.context = context;
        if (work.shareUrl != null && work.shareUrl.length() > 0) {
            showUploadDialog(work);
        } else if (work.ossMp3Url == null || work.ossMp3Url.length() <= 0 || work.ossLrcUrl == null || work.ossLrcUrl.length() <= 0) {
            // Only reached when ossMp3Url or ossLrcUrl is null or empty; the cloud check and
            // checkAndUpload steps come first, and both onError handlers do nothing, so a failure
            // there ends the flow silently.
            checkCloudStatus(this.context, work, new BaseSyncTask.ResultCallback() {

                @Override
                public void onSuccess() {
                    if (!UploadHelper.this.cancelled) {
                        UploadHelper.this.checkAndUpload(work, UploadHelper.this.isCancelled(), new BaseSyncTask.ResultCallback() {

                            @Override
                            public void onSuccess() {
                                if (!UploadHelper.this.cancelled) {
                                    // With no local mp3 it publishes at once; otherwise the local
                                    // file is uploaded before publishing.
                                    if (!FileUtils.exists(work.getMp3WorksPath())) {
                                        if (!UploadHelper.this.cancelled) {
                                            UploadHelper.this.uploadToCloud(work, new BaseSyncTask.Callback() {

                                                @Override
                                                public void onSuccess() {
                                                    UploadHelper.this.showUploadDialog(work);
                                                }
                                            });
                                        }
                                    } else {
                                        UploadHelper.this.uploadLocalFile(work, new BaseSyncTask.Callback() {

                                            @Override
                                            public void onSuccess() {
                                                if (!UploadHelper.this.cancelled) {
                                                    UploadHelper.this.uploadToCloud(work, new BaseSyncTask.Callback() {

                                                        @Override
                                                        public void onSuccess() {
                                                            UploadHelper.this.showUploadDialog(work);
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void onError(String str) {
                            }
                        }, context);
                    }
                }

                @Override
                public void onError(String str) {
                }
            });
        } else {
            // Both cloud URLs are present, so no upload is needed before publishing.
            uploadToCloud(work, new BaseSyncTask.Callback() {

                @Override
                public void onSuccess() {
                    UploadHelper.this.showUploadDialog(work);
                }
            });
        }
    }

    @Override
    public void onDismiss() {
        // When the user is not logged in, the options menu of the context's activity is closed,
        // falling back to the PlayEvent activity, and the tips dialog is dismissed. The check that
        // follows runs in every case and dismisses the dialog if it is still showing.
        if (!UserManager.getInstance().isLoggedIn()) {
            Activity activity = this.context instanceof Activity ? (Activity) this.context : PlayEvent.getInstance().getActivity();
            if (activity != null) {
                activity.closeOptionsMenu();
            }
            if (this.task != null) {
                this.task.dismiss();
            }
        }
        if (this.task != null && this.task.isShowing()) {
            this.task.dismiss();
        }
    }
}
