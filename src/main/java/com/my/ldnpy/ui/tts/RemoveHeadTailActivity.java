/*
 * Lets the user trim a fixed or typed length from the start and end of an AudioWork's audio,
 * preview the result and pass it on to export. onCreate reads the work from the intent, and
 * initData picks and prepares a source file in audioTitle. Play and export clicks go through
 * trimAudio, which checks the two lengths against the total and then cuts the audio, or copies a
 * cached file, into a new mediaUrl. The shared ready flag records that mediaUrl holds a cut
 * matching the current inputs; any edit or mode switch clears it, so the next play or export cuts
 * again. prepareExport converts mediaUrl to PCM before opening ExportActivity.
 */
package com.my.ldnpy.ui.tts;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.tts.AnchorManager;
import com.my.ldnpy.dialog.ConfirmDialog;
import com.my.ldnpy.dialog.ConfirmDialog2;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.core.helper.AdHelper;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.core.util.JsonUtils2;
import com.my.ldnpy.core.util.MusicListAdapter;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.login.audio.AudioConverter;
import com.my.ldnpy.ui.AudioBaseActivity;
import com.my.ldnpy.ui.exportshare.ExportActivity;
import com.my.ldnpy.ui.usercenter.ChargeActivity;

import android.text.TextUtils;

import java.io.File;

import core.util.common.log.LogUtils;

/**
 * 去头去尾
 */
public class RemoveHeadTailActivity extends AudioBaseActivity implements View.OnClickListener {
    private ImageView anchorIv;
    private TextView titleTv;
    private TextView contentTv;
    private TextView durationTv;
    private TextView anchorTv;
    private TextView playTv;
    EditText headEt;
    EditText endEt;
    String endText;
    String headText;
    private ImageView switchIv;
    /**
     * Starts true to match the switch being selected in onCreate; while it is true the two fields
     * are locked to 2000 and 0.
     */
    boolean useDefaultTrim = true;
    /**
     * Copied from item.duration in initData; trimAudio compares the typed head and end values
     * against it, so they share its unit.
     */
    long totalDuration = 0;                                      // 总时长
    private int headTime = 0;                                     //去头部分时长
    private int endTime;                                      // 去尾部分时长
    /**
     * Equals totalDuration minus endTime; with a total of 10000 and an end of 1500 it is 8500, and
     * it is passed to the cut after headTime.
     */
    private int trimmedDuration;                              // 去尾后的结束时间
    AudioWork item;
    /**
     * Set when play is requested and cleared by a second play click or by onCompletion; it decides
     * whether the play button starts or stops playback.
     */
    boolean isPlaying = false;

    private void initData() {
        ready = false;
        // An mp3 mix file is used only if it exists on disk; otherwise audioTitle keeps whatever
        // value it already held.
        if (!TextUtils.isEmpty(item.mixPcmFileName) && item.mixPcmFileName.endsWith(".mp3")) {
            if (new File(item.mixPcmFileName).exists()) {
                audioTitle = item.mixPcmFileName;
            }
        } else {
            // Any other mix name falls back to the raw file when the mix file is missing.
            audioTitle = FileUtils.exists(item.mixPcmFileName) ? item.mixPcmFileName : item.rawPcmFileName;
        }
        LogUtils.d("RemoveHeadTail", "showView:" + JsonUtils2.toJson(item));
        // mykj files are copied to temp.mp3 and that copy becomes the source. mp3 files are also
        // copied there, but audioTitle keeps the original path. Anything else is encoded to a new
        // timestamped mp3 with the arguments 16000 and 1, and that file becomes the source.
        if (audioTitle.endsWith("mykj")) {
            FileUtils.copyFile(audioTitle, StoragePaths.getAudioDir() + "temp.mp3");
            audioTitle = StoragePaths.getAudioDir() + "temp.mp3";
        } else if (audioTitle.endsWith("mp3")) {
            FileUtils.copyFile(audioTitle, StoragePaths.getAudioDir() + "temp.mp3");
        } else {
            String temp = StoragePaths.getAudioDir() + System.currentTimeMillis() + ".mp3";
            AudioConverter.encode(audioTitle, temp, 16000, 1);
            audioTitle = temp;
        }
        LogUtils.d("RemoveHeadTail", "mInputAudio:" + audioTitle);
        // Falls back to a built-in avatar when no anchor matches the voice name.
        if (AnchorManager.instance().getAnchorByName(item.voiceName) != null) {
            MusicListAdapter.loadAnchorAvatar(this, anchorIv, AnchorManager.instance().getAnchorByName(item.voiceName));
        } else {
            anchorIv.setImageResource(com.my.ldnpy.R.drawable.woman_1);
        }
        totalDuration = (long) item.duration;
        titleTv.setText("去头去尾");
        contentTv.setText(item.title);
        anchorTv.setText("主播：" + item.voiceName);
        durationTv.setText("时长：" + CommonUtils.formatDuration((long) item.duration));
        // Shows the media panel that onCreate hid and hides the add panel.
        findViewById(com.my.ldnpy.R.id.m_media_rl).setVisibility(View.VISIBLE);
        findViewById(com.my.ldnpy.R.id.m_add_rl).setVisibility(View.GONE);
    }

    /**
     * 导出音频：
     */
    private void prepareExport() {
        // Converts the trimmed file at mediaUrl into the shared temp.pcm, which becomes both the
        // raw and the mix file of a new AudioWork handed to ExportActivity. The loading dialog is
        // closed whatever the result, but export opens only on result 0.
        AudioConverter.convertPcm(mediaUrl, StoragePaths.getAudioDir() + "temp.pcm", new AudioConverter.Callback() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onResult(int result, String errorMessage) {
                if (result == 0) {
                    AudioWork ttsData = new AudioWork();
                    ttsData.rawPcmFileName = StoragePaths.getAudioDir() + "temp.pcm";
                    ttsData.mixPcmFileName = StoragePaths.getAudioDir() + "temp.pcm";
                    ttsData.title = item.title;
                    ttsData.desc = getString(R.string.app_name) + "-专业配音服务软件";
                    // The name carries a seconds timestamp, so repeated exports of one title get
                    // different file names.
                    ttsData.mp3worksName = item.title + "_" + System.currentTimeMillis() / 1000 + ".mp3";
                    ttsData.time = String.valueOf(System.currentTimeMillis());
                    ttsData.text = item.text;
                    ttsData.textLength = item.textLength;
                    ttsData.voiceName = item.voiceName;
                    ttsData.aigc = item.aigc;
                    ttsData.isVip = item.isVip;
                    // duration is copied only for default trimming of an mp3 raw source; otherwise
                    // it is not set here.
                    if (useDefaultTrim) {
                        if (item.rawPcmFileName != null && item.rawPcmFileName.endsWith(".mp3")) {
                            ttsData.duration = item.duration;
                        }
                    }
                    LogUtils.d("RemoveHeadTail", "ttsData:" + JsonUtils2.toJson(ttsData));
                    ExportActivity.startForTts(RemoveHeadTailActivity.this, "tools", ttsData);
                }
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 去头去尾逻辑：
     */
    private void trimAudio(boolean isPlay) {
        // Checks the inputs, computes the cut bounds, then cuts or copies into a new mediaUrl;
        // isPlay chooses whether the result is played or exported afterwards.
        if (TextUtils.isEmpty(audioTitle)) {
            showWarningToast("请选择音频文件！");
            return;
        }
        //使用自定去头去尾
        if (!useDefaultTrim) {
            headText = headEt.getText().toString();
            endText = endEt.getText().toString();
            if (TextUtils.isEmpty(headText)) {
                showWarningToast("请输入有效去头部分时间！");
                return;
            }
            if (TextUtils.isEmpty(endText)) {
                showWarningToast("请输入有效去尾部分时间！");
                return;
            }
            // Integer.parseInt throws on non-numeric or out-of-int-range text, so that case is
            // caught here. The field only guarantees that the text is non-empty.
            try {
                headTime = Integer.parseInt(headText);
                endTime = Integer.parseInt(endText);
            } catch (NumberFormatException e) {
                showWarningToast("请输入有效时间！");
                return;
            }
        } else {
            // In default mode the fields are disabled and hold the 2000 and 0 set by the switch or
            // onCreate, so they are parsed without the NumberFormatException guard.
            headText = headEt.getText().toString();
            endText = endEt.getText().toString();
            if (TextUtils.isEmpty(headText)) {
                showWarningToast("请输入有效去头部分时间！");
                return;
            }
            if (TextUtils.isEmpty(endText)) {
                showWarningToast("请输入有效去尾部分时间！");
                return;
            }
            headTime = Integer.parseInt(headText);
            endTime = Integer.parseInt(endText);
        }
        // Each length alone, and then their sum, must fit in totalDuration. With a total of 3000,
        // a head of 2000 and an end of 0 passes; a head of 2000 and an end of 1500 fails the sum
        // check at 3500.
        if (headTime > totalDuration) {
            showWarningToast("去除开始时间大于总时长！");
            return;
        }
        if (endTime > totalDuration) {
            showWarningToast("去除结尾时间大于总时长！");
            return;
        }
        if (headTime + endTime > totalDuration) {
            showWarningToast("去除首尾时间大于总时长！");
            return;
        }
        // The cast narrows the long difference to int; for a total of 10000, a head of 2000 and an
        // end of 1500, the cut receives 2000 and 8500.
        trimmedDuration = (int) (totalDuration - endTime);
        // Each trim writes to a fresh timestamped file, so mediaUrl changes on every run and
        // onDestroy deletes only the latest one.
        mediaUrl = StoragePaths.getOutputDir() + System.currentTimeMillis() + ".mp3";
        showLoadingDialog("处理中...");
        if (useDefaultTrim) {
            // In default mode a work with a cacheFile is copied instead of cut, and ready is set
            // at once because no asynchronous step follows.
            if (TextUtils.isEmpty(item.cacheFile)) {
                cutAndSave(isPlay);
            } else {
                FileUtils.copyFile(item.cacheFile, mediaUrl);
                dismissLoadingDialog();
                ready = true;
                if (isPlay) {
                    playAudio(mediaUrl);
                } else {
                    prepareExport();
                }
            }
        } else {
            cutAndSave(isPlay);
        }
    }

    /**
     * Cuts audioTitle into mediaUrl asynchronously; on success it marks ready and then plays or
     * exports. On failure ready stays false and only the dialog is closed, so the next click tries
     * the cut again.
     */
    private void cutAndSave(boolean isPlay) {
        AudioConverter.cut(audioTitle, mediaUrl, headTime, trimmedDuration,
                new AudioConverter.Callback() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onResult(int result, String errorMessage) {
                        if (result == 0) {
                            ready = true;
                            if (isPlay) {
                                playAudio(mediaUrl);
                            } else {
                                prepareExport();
                            }
                        }
                        dismissLoadingDialog();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The new mode is the inverse of the switch's current selection, and ready is cleared so
        // the next play or export cuts again with the new values.
        if (id == R.id.m_switch_iv) {
            useDefaultTrim = !switchIv.isSelected();
            switchIv.setSelected(useDefaultTrim);
            ready = false;
            if (useDefaultTrim) {
                // These setText calls fire the TextWatchers, which also update headText and
                // endText and clear ready.
                headEt.setText("2000");
                endEt.setText("0");
                headText = "2000";
                endText = "0";
                headEt.setEnabled(false);
                endEt.setEnabled(false);
            } else {
                headEt.setEnabled(true);
                endEt.setEnabled(true);
            }
        } else if (id == R.id.m_play_tv) {
            // Previewing requires a logged-in user.
            if (!UserManager.getInstance().isLogin()) {
                CommonUtils.goLogin(RemoveHeadTailActivity.this);
                return;
            }
            // isPlaying is set as soon as play is requested, even while the cut is still running;
            // a second click releases the player and resets the label.
            if (!isPlaying) {
                if (!ready) {
                    trimAudio(true);
                } else {
                    playAudio(mediaUrl);
                }
                isPlaying = true;
            } else {
                releasePlayer();
                isPlaying = false;
                playTv.setText("修改试听");
            }

        } else if (id == R.id.export) {//导出音频
            // Stops any preview before exporting.
            releasePlayer();
            if (UserManager.getInstance().isLogin()) {
                // A non-VIP whose check is not expired stops here: the upgrade dialog appears only
                // when isFreeLimit(500) is false, and the method returns either way. A non-VIP
                // whose check is expired continues to export.
                if (!AdHelper.checkVip(this).isVip()) {
                    if (!AdHelper.checkVip(this).isExpired()) {
                        if (!CommonUtils.isFreeLimit(500)) {
                            ConfirmDialog dialog = new ConfirmDialog(this);
                            dialog.setTitleText("温馨提示");
                            dialog.setMessage("开通VIP,即可使用此功能!");
                            dialog.setNegativeButton("取消", null);
                            dialog.setPositiveButton("开通", R.drawable.bg_tip_left, R.color.white, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(RemoveHeadTailActivity.this, ChargeActivity.class);
                                    intent.putExtra("index", 0);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                        return;
                    }
                }
                LogUtils.d("RemoveHeadTail", "isHandling:" + ready);
                // A ready cut skips trimming and goes straight to conversion; otherwise trimAudio
                // runs with isPlay false and exports once the cut succeeds.
                if (ready) {
                    showLoadingDialog("处理中...");
                    prepareExport();
                } else {
                    trimAudio(false);
                }
            } else {
                // Logged-out users get a prompt whose confirm button opens login.
                ConfirmDialog2 dialog = new ConfirmDialog2(this, "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                dialog.setListener(new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        CommonUtils.goLogin(RemoveHeadTailActivity.this);
                    }
                });
                dialog.show();
            }
        } else if (id == R.id.m_back_iv) {
            finish();
        }
    }

    /**
     * Resets the playing state and the label when playback finishes, so the next play click starts
     * playback again.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        super.onCompletion(mp);
        LogUtils.d("RemoveHeadTail", "onCompletion：：" + Thread.currentThread().getName());
        isPlaying = false;
        playTv.setText("修改试听");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_head_tail);
        // Registered here and unregistered in onDestroy.
        RxBus.get().register(this);
        // The work comes from the "data" extra; when it is absent, initData is skipped.
        item = (AudioWork) getIntent().getSerializableExtra("data");
        LogUtils.d("RemoveHeadTail", "onCreate:" + JsonUtils2.toJson(item));
        fitStatusBar(findViewById(R.id.m_root_ll));
        findViewById(R.id.m_media_rl).setVisibility(View.GONE);
        findViewById(com.my.ldnpy.R.id.m_change_tv).setOnClickListener(this);
        findViewById(com.my.ldnpy.R.id.m_back_iv).setOnClickListener(this);
        titleTv = findViewById(com.my.ldnpy.R.id.m_title_tv);
        contentTv = findViewById(com.my.ldnpy.R.id.m_content_tv);
        anchorTv = findViewById(com.my.ldnpy.R.id.m_anchor_tv);
        durationTv = findViewById(com.my.ldnpy.R.id.m_duration_tv);
        findViewById(com.my.ldnpy.R.id.m_change_tv).setVisibility(View.GONE);
        findViewById(com.my.ldnpy.R.id.m_add_rl).setOnClickListener(this);
        findViewById(com.my.ldnpy.R.id.m_play_tv).setOnClickListener(this);
        findViewById(com.my.ldnpy.R.id.export).setOnClickListener(this);
        anchorIv = findViewById(com.my.ldnpy.R.id.m_anchor_iv);
        playTv = findViewById(com.my.ldnpy.R.id.m_play_tv);
        headEt = findViewById(com.my.ldnpy.R.id.m_head_et);
        switchIv = findViewById(com.my.ldnpy.R.id.m_switch_iv);
        endEt = findViewById(com.my.ldnpy.R.id.m_end_et);
        // Starts in default mode with the switch selected and the fields locked at 2000 and 0.
        // These setText calls run before the watchers are added, so they do not touch ready.
        switchIv.setSelected(true);
        headEt.setText("2000");
        endEt.setText("0");
        headText = "2000";
        endText = "0";
        headEt.setEnabled(false);
        endEt.setEnabled(false);
        // Any edit clears ready, so a cut made with old values is never reused for play or export.
        headEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                headText = headEt.getText().toString();
                ready = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        endEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                endText = endEt.getText().toString();
                ready = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        if (item != null) {
            initData();
        }
        // The switch listener is attached last, after initData has run.
        switchIv.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        LogUtils.d("RemoveHeadTail", "onDestroy --------");
        item = null;
        // Only the most recent trimmed output in mediaUrl is deleted here.
        if (!TextUtils.isEmpty(mediaUrl)) {
            FileUtils.deleteFile(mediaUrl);
        }
    }

    @Override
    protected void playAudio(final String path) {
        super.playAudio(path);
        playTv.setText("暂停播放");
    }
}
