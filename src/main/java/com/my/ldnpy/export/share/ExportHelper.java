/*
 * Carries out one export of an audio work's file, chosen by ExportType. Most routes first make
 * sure a copy sits in ldnpy/works on external storage. They then save it there, hand it to a
 * system chooser, WeChat or QQ, or open a USB export screen. The link route instead shares the
 * work's share URL through Umeng, storing and uploading the work first when it has no URL. Calling
 * setExportType starts the export at once, so setAudioWork (and setFile, which must come after it)
 * has to be called first. The context, audioWork and filePath live on one shared instance, and
 * each step reads them when its callback runs.
 */
package com.my.ldnpy.export.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.my.ldnpy.R;
import com.my.ldnpy.dialog.DialogUtils;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.ui.exportshare.ExportUStorageActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import common.util.lrc.LrcWriter;

import java.io.File;

public class ExportHelper extends BaseSyncTask {
    public ExportHelper(Context context) {
        this.context = context;
    }

    private ExportType exportType;
    // the file this export hands on: the work's lyrics, or the MP3 that ExportManager made
    private String filePath;

    //分享链接（微信、朋友圈、QQ空间），没有链接时先上传作品---------------------------------
    private void shareLink() {

        // Null and empty both count as no link: the file is then stored on the card and uploaded,
        // and the share sheet opens with whatever shareUrl holds once upload calls back.
        if (audioWork.shareUrl == null || audioWork.shareUrl.length() == 0) {
            ensureStorage(new Callback() {
                @Override
                public void onSuccess() {
                    upload(audioWork,new Callback(){
                        @Override
                        public void onSuccess() {
                            new ShareAction((Activity) context).withText(audioWork.shareUrl).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE).open();
                        }
                    });
                }
            });

        } else {
            new ShareAction((Activity) context).withText(audioWork.shareUrl).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE).open();
        }
    }

    /**
     * Calls back at once when the file is already in the card's ldnpy/works folder; otherwise
     * copies it there (the lyrics are written from the work's text when they are missing), and on
     * failure shows a message and never calls back.
     */
    private void ensureStorage(Callback callback){
        // An existing card copy is used as it is and is not refreshed from filePath, so a changed
        // source file with the same name keeps the old copy.
        if (FileUtils.exists(getPath())) {
            callback.onSuccess();
            return;
        }
        // audioWork's text and duration are read here, so the work must be set even when setFile
        // chose the path.
        if (!FileUtils.exists(filePath)) {
            LrcWriter.writeLrcFile(filePath, audioWork.text, audioWork.duration);
        }
        boolean success = FileUtils.copyFile(filePath, getPath());
        if (success) {
            callback.onSuccess();
        } else {
            DialogUtils.showMessage(context, null, "无法存储，请联系客服解决。");
        }
    }

    /**
     * Plain alias for ensureStorage, used by the exportByType routes.
     */
    private void checkStorage(Callback callback) {
        ensureStorage(callback);
    }

    //分享文件---------------------------------------------------------
    private void shareFile() {
        // Shares the card copy under ldnpy/works, not the file at filePath.
        ensureStorage(new Callback() {
            @Override
            public void onSuccess() {
                File f = new File(getPath());
                Intent intentFile = new Intent(Intent.ACTION_SEND);
                intentFile.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                intentFile.setType("text/plain");//此处type的值不同，分享出去的格式也不同
                context.startActivity(Intent.createChooser(intentFile, context.getString(R.string.ExportLrcFile)));
            }
        });
    }

    //打开U盘导出页面
    private void openUStorage() {
        // The USB export screen gets no extras, so this intent tells it nothing about the file.
        Intent intent = new Intent(context, ExportUStorageActivity.class);
        context.startActivity(intent);

    }

    private void exportByType() {

        // A null exportType throws NullPointerException in this switch, and a constant without a
        // case does nothing.
        switch (exportType) {
            case ExportCardType:
                // Card export runs ensureStorage twice: once here through checkStorage, then again
                // inside saveToCard, where the file now exists so it calls back at once.
                checkStorage(new Callback() {
                    @Override
                    public void onSuccess() {
                        saveToCard();
                    }
                });
                break;
            // The file and link routes call ensureStorage themselves (the link route only when it
            // must upload), so they skip checkStorage.
            case ExportFileType:
                shareFile();
                break;
            case ExportLinkType:
                shareLink();
                break;
            case ExportToWX:
                checkStorage(new Callback() {
                    @Override
                    public void onSuccess() {
                        shareToWeChat();
                    }
                });
                break;
            case ExportToQQ:
                checkStorage(new Callback() {
                    @Override
                    public void onSuccess() {
                        shareToQq();
                    }
                });
                break;
            case ExportToUStorage:
                checkStorage(new Callback() {
                    @Override
                    public void onSuccess() {
                        openUStorage();
                    }
                });
                break;
            case ExportToOther:
                checkStorage(new Callback() {
                    @Override
                    public void onSuccess() {
                        shareToOther();
                    }
                });
                break;
        }

    }

    /**
     * Public entry point: it stores the type and runs the export at once, so the work and file
     * must already be set.
     */
    public void setExportType(ExportType type) {
        this.exportType = type;
        exportByType();
    }

    private void shareToWeChat() {
        String APP_ID = "YOUR_WECHAT_APP_ID";
        // The API object is created and registered again on each call; nothing is cached between
        // shares.
        final IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
        // The card's ldnpy/works copy that ensureStorage made.
        String path = Environment.getExternalStorageDirectory() + "/ldnpy/works/" + getFileName();
        WXFileObject fileObject = new WXFileObject();
        fileObject.setFilePath(path);
        WXMediaMessage msg = new WXMediaMessage();
        msg.description = getFileName();
        msg.mediaObject = fileObject;
        msg.mediaTagName = getFileName();
        msg.title = getFileName();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-stamped id, "file" followed by the current milliseconds, tells this request apart
        // from earlier ones.
        req.transaction = "file" + System.currentTimeMillis();
        // WXSceneSession sends the file into a chat rather than to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = msg;
        // A false result from sendReq is the only failure seen here. It brings up a dialog whose
        // confirm button opens a help page in the browser and whose close button does nothing
        // more.
        boolean success = api.sendReq(req);

        if (!success) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("微信导出失败");
            builder.setMessage("导出文件大于10M，需要直接从微信应用里面导出，是否查看导出教程?");
            builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intend = new Intent();
                    intend.setAction("android.intent.action.VIEW");
                    Uri contentUrl = Uri.parse("http://help.example/app/android/help/zh_hans/export_help.html?app=texttospeech");
                    intend.setData(contentUrl);
                    context.startActivity(intend);
                }
            });
            builder.setNegativeButton("关闭", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.show();
        }
    }

    private void saveToCard() {
        ensureStorage(new Callback() {
            @Override
            public void onSuccess() {
                // Example: a filePath of /a/b/song.lrc shows 存储卡/ldnpy/works/song.lrc.
                DialogUtils.showInfo(context, null, "文件位置",
                        String.format("存储卡/%s/works/%s", "ldnpy", getFileName()));
            }
        });
    }

    private static ExportHelper instance;
    /**
     * One shared helper: each call swaps in the latest context, while exportType, audioWork and
     * filePath stay from earlier exports until they are set again.
     */
    public static synchronized ExportHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ExportHelper(context);
        } else {
            instance.context = context;
        }
        return instance;
    }


    private void shareToQq() {
        try {
            File f = new File(Environment.getExternalStorageDirectory() + "/ldnpy/works/" + getFileName());
            Intent intentFile = new Intent(Intent.ACTION_SEND);
            intentFile.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
            intentFile.setType("text/html");
            intentFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The explicit component aims the intent at QQ's JumpActivity instead of letting any
            // app take it.
            intentFile.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
            context.startActivity(Intent.createChooser(intentFile, "Share"));
        } catch (Exception e) {

        }
    }


    private void shareToOther() {
        File file = new File(Environment.getExternalStorageDirectory() + "/ldnpy/works/" + getFileName());
        Uri uri = Uri.fromFile(file);
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        Intent chooser = Intent.createChooser(share, "分享到:");
        context.startActivity(chooser);

    }

    public void setAudioWork(AudioWork audioWork) {
        this.audioWork = audioWork;
        // Every call resets filePath to the lyrics file, so setFile must follow to export another
        // file; a null work clears the path, and getFileName would then throw
        // NullPointerException.
        this.filePath = audioWork == null ? null : audioWork.lrcFileName;
    }

    /**
     * Package-private override of the file to export; call it after setAudioWork, which would
     * otherwise overwrite it.
     */
    void setFile(String filePath) {
        this.filePath = filePath;
    }

    private String getFileName() {
        // Takes the last path segment: /x/y/song.mp3 gives song.mp3, which also names the card
        // copy.
        return new File(filePath).getName();
    }

    /** Where the file is put on the card. */
    private String getPath() {
        return Environment.getExternalStorageDirectory() + "/ldnpy/works/" + getFileName();
    }
}
