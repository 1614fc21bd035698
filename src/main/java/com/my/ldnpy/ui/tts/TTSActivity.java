/*
 * Text-to-speech editor screen. The user edits text, picks a voice, a speed and background music,
 * and inserts pause tags such as "[0.5秒]". The play button runs a preview: synthesis writes
 * numbered segment mp3 files into the temp directory, and the activity plays them one after
 * another while the music plays. The compose button runs a full synthesis and then opens the
 * settings screen with the result. All synthesis goes through the SynthesizerManage singleton,
 * which reports back through the listener callbacks; a main-thread Handler with message codes 102
 * to 108 sequences start, stop, progress and end. Playback state lives both in this activity's
 * fields and in the singleton's public flags, and editing the text or changing voice, speed or
 * music calls resetState, which deletes every cached segment.
 */
package com.my.ldnpy.ui.tts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.green.model.v20180509.TextScanRequest;
import com.aliyuncs.http.FormatType;
import com.aliyuncs.http.HttpResponse;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.gyf.immersionbar.ImmersionBar;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ldnpy.MyApplication;
import com.my.ldnpy.R;
import com.my.ldnpy.app.check.PluginChecker;
import com.my.ldnpy.app.music.MusicItem;
import com.my.ldnpy.app.music.MusicLibrary;
import com.my.ldnpy.util.player.PlaybackController;
import com.my.ldnpy.bl.rxbus.PlayerService;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.bl.tts.Anchor;
import com.my.ldnpy.bl.tts.AnchorManager;
import com.my.ldnpy.bl.tts.BaseSynthesizer;
import com.my.ldnpy.bl.tts.SynthesizerManage;
import com.my.ldnpy.core.helper.AdHelper;
import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.ldnpy.core.callback.SaveCallback;
import com.my.ldnpy.config.settings.ConfigManager;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.media.manager.MediaPlayerManager;
import com.my.ldnpy.account.login.TrialAccessChecker;
import com.my.ldnpy.core.util.AudioConverter;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.core.util.ImagePreview;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.core.util.PhoneUtils;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.dialog.CommonTipsDialog;
import com.my.ldnpy.dialog.CustomDialog;
import com.my.ldnpy.dialog.DialogUtils;
import com.my.ldnpy.dialog.LoadingDialog;
import com.my.ldnpy.dialog.SaveFileDialog;
import com.my.ldnpy.dialog.VipDialog;
import com.my.ldnpy.ui.bgmusic.SelectMusicActivity;
import com.my.ldnpy.ui.main.BaseActivity;
import com.my.ldnpy.ui.usercenter.CharacterActivity;
import com.my.ldnpy.ui.usercenter.ChargeActivity;
import com.my.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;
import com.my.widget.DelayTimeView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import core.util.common.PrefsUtils;
import com.my.ldnpy.core.util.ToastUtils;
import core.util.common.log.LogUtils;
import core.util.common.text.StringChecker;

/**
 * Acts as the synthesizer's listener, as the click handler for every view wired in initViews, and
 * as the progress listener of the pause slider.
 */
public class TTSActivity extends BaseActivity implements BaseSynthesizer.SynthesizerManageListener, View.OnClickListener, DelayTimeView.ProgressListener {
    private static final String TAG = TTSActivity.class.getSimpleName();
    private TextView speedText;
    private TextView anchorNameText;
    private TextView playButtonText;
    private TextView composeButton;
    private EditText contentEdit;
    private TextView wordCountText;
    private TextView musicNameText;
    private TextView progressText;
    private RelativeLayout ttsPanel;
    CircleImageView anchorImage;
    /**
     * Kept in a field so checkRemainingQuota can tell whether the dialog is already showing, and
     * so onRemainingConfirm can dismiss it.
     */
    CustomDialog.DialogBuilder<CustomDialog.DialogBuilder<?>> remainingDialog;

    private CommonTipsDialog synthesizeDialog;
    private MusicItem selectedMusic;
    private PlaybackController musicPlayer;
    /**
     * isPlaying is true while speech segments are playing. isMusicSelecting is true on the compose
     * path (startSynthesis, music selection) and false on the preview path (startCompose). That
     * flag decides whether progress callbacks feed the dialog, whether onSynthesizePlaying starts
     * playback, and whether onSynthesizeFlameEnd plays new segments. isExiting is set only by the
     * back view and makes onDestroy delete the output files. delayPanelShown records that the
     * keyboard swapped the panels.
     */
    private boolean isStartMarked,isPlaying = false, isExiting,delayPanelShown = false,isMusicSelecting = false;
    /**
     * currentSegment is the index of the segment file being played. totalSegments is the highest
     * index reported by onSynthesizeFlameEnd. maxSeconds and progressMax are recomputed in
     * startPlayback for the estimated progress of message 106. maxLength caps the editor text.
     */
    private int currentSegment = 0, totalSegments = 0, maxSeconds = 20, maxLength = 20000;
    /**
     * elapsedSeconds counts ticks of message 106 since startPlayback. progressMax is the value the
     * estimated progress reaches when elapsedSeconds equals maxSeconds.
     */
    int elapsedSeconds, progressMax;
    /**
     * The work handed to the synthesizer. Its text is rebuilt from the editor before each run and
     * then stripped of leading and trailing pause tags by parsePauseTags.
     */
    private AudioWork ttsData = null;
    /**
     * Whole text of the last input the online scan blocked. Any later input containing it is
     * rejected without a network call.
     */
    private String blockedText;
    private String voiceEmotion;
    /**
     * 1 when the run was started by the compose button, 0 for the play button. onRemainingConfirm
     * opens the settings screen only for 1.
     */
    int composeFlag = 0;
    /**
     * Set by the first VIP evaluation in checkRemainingQuota and cleared by resetState. While it
     * is true, checkRemainingQuota returns true at once.
     */
    boolean sensitiveChecked = false;
    boolean showYzs;
    /**
     * Seconds taken from pause tags at the very start and very end of the text. They delay the
     * first segment and the end message, and are passed to the settings screen as "start" and
     * "end".
     */
    float leadingPause,trailingPause;
    /**
     * Created lazily by message 107. onSynthesizeCombine sets it to null so the next 107 builds a
     * dialog with the new caption.
     */
    LoadingDialog loadingDialog3;
    private LinearLayout delayPanel;
    DelayTimeView pauseView;
    /**
     * Tag inserted at the cursor by the insert button. onProgressChanged rewrites it, and closing
     * the delay panel puts it back to half a second.
     */
    String pauseTag= "[0.5秒]";
    private CommonTipsDialog tipDialog;
    /**
     * Every message is handled on the main thread. The codes are: 102 start preview, 103 cancel
     * and stop, 104 play from segment 0, 105 playback ended, 106 progress tick, 107 show the
     * loading dialog with the caption in obj, 108 stop before choosing music.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Preview start. Clears the selection flags, marks playing, and defers segment 0
                // (message 104) by the leading pause. The background music is started at once.
                case 102:
                    isStartMarked=false;
                    isMusicSelecting=false;
                    isPlaying = true;
                    handler.sendEmptyMessageDelayed(104,(long) leadingPause*1000);
                    if (loadingDialog3 != null) {
                        loadingDialog3.dismissLoading();
                    }
                    if (selectedMusic != null && selectedMusic.musicPath != null){
                        if (musicPlayer == null) {
                            musicPlayer = new PlaybackController();
                        }
                        // A path naming diamond.wav is redirected to diamond.mp3 in the music
                        // directory, the same file the fallback item in updateSelectedMusic uses.
                        if (selectedMusic.musicPath.contains("diamond.wav")) selectedMusic.musicPath = StoragePaths.getMusicDir () + "diamond.mp3";
                        // If the music file is absent, the speech still plays, only without music.
                        if (FileUtils.exists(selectedMusic.musicPath)) {
                            musicPlayer.play(selectedMusic.musicPath);
                        }
                    }
                    playButtonText.setText(R.string.click_pause);
                    break;
                // Synthesis is cancelled in every case. The players are released and the PCM file
                // cleared only when something was playing.
                case 103:
                    SynthesizerManage.instance(TTSActivity.this).cancel();
                    if (isPlaying) {
                        MediaPlayerManager.getInstance().release();
                        if (musicPlayer != null) {
                            musicPlayer.release();
                        }
                        SynthesizerManage.instance(TTSActivity.this).clearPcmFile();
                    }
                    sendDelayedEnd(false);
                    isPlaying = false;
                    break;
                case 104:
                    currentSegment = 0;
                    playSegment(getSegmentPath(currentSegment));
                    break;
                // End of playback. obj is a Boolean from every sender in this class: true from
                // playSegment when the last segment finishes, false from sendDelayedEnd. The
                // remaining-quota tip appears only for a true end on the preview path.
                case 105:
                    // The music player is dropped only if it is still sounding. sendDelayedEnd
                    // posts 105 only while musicPlayer is non-null, and message 102 creates a new
                    // one on the next start.
                    if (musicPlayer != null && musicPlayer.isPlaying()){
                        musicPlayer.release();
                        musicPlayer =null;
                    }
                    isPlaying = false;
                    boolean isPlayingCompleted = (Boolean) message.obj;
                    if (!isMusicSelecting && isPlayingCompleted) {
                        DialogUtils.showRemainingTip(TTSActivity.this);
                    }
                    if (playButtonText!=null){
                        playButtonText.setText(R.string.click_play);
                        playButtonText.invalidate();
                    }
                    break;
                // Estimated progress while no real progress has arrived. Example: progressMax 90,
                // maxSeconds 20 and the 5th tick give 90*5/20 = 22 in integer arithmetic. Ticks
                // stop once elapsedSeconds passes maxSeconds.
                case 106:
                    elapsedSeconds++;
                    if (elapsedSeconds > maxSeconds) {
                        handler.removeMessages(106);
                        break;
                    }
                    if (synthesizeDialog != null) {
                        int progress = progressMax * elapsedSeconds / maxSeconds;
                        synthesizeDialog.setProgress(100, progress);

                    }
                    // Ticks are two seconds apart even though each adds one to elapsedSeconds, so
                    // maxSeconds counts ticks. onSynthesizeBufferProgress removes pending ticks
                    // once real progress arrives on the compose path.
                    handler.sendEmptyMessageDelayed(106, 2000);
                    break;
                // The caption in obj is used only when the dialog is created. An existing dialog
                // is shown again with its old caption, which is why onSynthesizeCombine nulls the
                // field before posting a new one.
                case 107:
                    String msg = (String) message.obj;
                    if(loadingDialog3==null&&TTSActivity.this!=null){
                        loadingDialog3 = new LoadingDialog(TTSActivity.this,msg);
                        loadingDialog3.setCanceledOnTouchOutside(false);
                        loadingDialog3.setOnCancelListener(new LoadingDialog.OnCancelListener() {
                            @Override
                            public boolean onCancel() {
                                return false;
                            }
                        });
                    }
                    loadingDialog3.showLoading();
                    break;
                // Sent before opening music selection. Unlike 103, it leaves synthesis and the PCM
                // file alone, and it rewinds currentSegment to 0.
                case 108:
                    if (isPlaying) {
                        MediaPlayerManager.getInstance().release();
                        currentSegment = 0;
                        if (musicPlayer != null) {
                            musicPlayer.release();
                        }
                    }
                    sendDelayedEnd(false);
                    isPlaying = false;
                    break;
            }
        }
    };

    /**
     * Returns true when onSynthesizeEnd should stop after saving, that is, when a
     * remaining-characters dialog is or was handled. Users who are not logged in, and users who
     * are neither VIP nor SVIP, get false. For VIPs, getTextCheckSize gives a percentage and a
     * length threshold. Example: percentage 80, threshold 1000, text of 1200 characters, VIP
     * allowance 10000 and 8500 used: 8500 >= 10000*80/100 = 8000, so the dialog shows 1200
     * consumed and 1500 remaining.
     */
    private boolean checkRemainingQuota() {
        if (sensitiveChecked) {
            return true;
        }
        if (remainingDialog!=null&&remainingDialog.isShowing()) {
            return true;
        }
        boolean isLogin = UserManager.getInstance().isLogin();
        if (!isLogin) {
            return false;
        }
        if (AdHelper.getInstance(this).isSVip() || AdHelper.getInstance(this).isVip()) {
            // Set before the length and allowance checks. Only the first call after resetState
            // evaluates them; later calls return true even when no dialog was shown.
            sensitiveChecked = true;
            String[] ssize = ConfigManager.getInstance(this).getTextCheckSize();
            // Integer.parseInt throws on a non-numeric config value. onSynthesizeEnd catches that
            // and prints it.
            int per = Integer.parseInt(ssize[0]);
            int limit = Integer.parseInt(ssize[1]);
            int len = contentEdit.getText().length();
            if (len >= limit) {
                String v = MusicSelectionHelper.getInstance(this).getVipTextSize();
                int vipTextSize = Integer.parseInt(v);
                if (vipTextSize > 0) {
                    String u = MusicSelectionHelper.getInstance(this).getVipTextNum();
                    int usedTextSize = Integer.parseInt(u);
                    int vipEnd = vipTextSize * per / 100;
                    boolean cond = usedTextSize >= vipEnd;
                    if (cond) {
                        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder<>(this);
                        remainingDialog=builder;
                        builder.setLayout(R.layout.dialog_tts_remaining_characters);
                        builder.setGravity(Gravity.CENTER);
                        builder.setAnimStyle(R.style.ScaleAnimStyle);
                        builder.setCancelable(false);
                        builder.setCanceledOnTouchOutside(false);
                        builder.setOnClickListener(R.id.m_sure_tv, (dialog, view) -> {
                            onRemainingConfirm(dialog, view);
                        });
                        TextView consumption = (TextView) remainingDialog.findView(R.id.consumption_tv);
                        TextView remaining = (TextView) remainingDialog.findView(R.id.surplus_tv);
                        consumption.setText(String.format("本次合成消耗字符：%d", len));
                        int remainingSize = vipTextSize - usedTextSize;
                        // Clamped so an overdrawn allowance shows 0 rather than a negative count.
                        if (remainingSize < 0) {
                            remainingSize = 0;
                        }
                        remaining.setText(String.format("剩余合成字符：%d", remainingSize));
                        remainingDialog.show();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Plays one segment, or decides what to do when its file is still empty. With a zero size
     * there are three outcomes. If the next file exists and more segments were reported, it skips
     * ahead. If the synthesizer reports 100 and this is the last segment, it posts the end (105,
     * true). Otherwise it returns and waits for onSynthesizeFlameEnd to call again.
     */
    private void playSegment(String filePath) {
        long filesize = FileUtils.getFileSize(this, filePath);
        if (filesize == 0) {
            // An empty segment is skipped when the next one already exists
            if (FileUtils.exists(getSegmentPath(currentSegment + 1))) {
                if (totalSegments > currentSegment) {
                    // continueSycn is requested when currentSegment-1 is a multiple of
                    // continueSize: at segment 1, 1+continueSize, and so on. For segment 0, Java
                    // gives -1 % n = -1, so no request is made there when continueSize is greater
                    // than one.
                    int merges = currentSegment - 1;
                    if (merges % BaseSynthesizer.continueSize == 0) {
                        SynthesizerManage.instance(TTSActivity.this).continueSycn();
                    }
                    playSegment(getSegmentPath(++currentSegment));
                    return;
                }
            }
            if (SynthesizerManage.instance(TTSActivity.this).mTotalBufferProgress == 100) {
                if (totalSegments == currentSegment) {
                    Message msg = new Message();
                    msg.obj =true;
                    msg.what = 105;
                    handler.sendMessage(msg);
                }
            }
            return;
        }
        // Reaching here means the file has content, so any "synthesizing" loading dialog is hidden
        // before playback starts.
        if (loadingDialog3 != null) {
            loadingDialog3.dismissLoading();
        }
        MediaPlayerManager.getInstance().play(filePath, new MediaPlayerManager.PlaybackCallback() {
            @Override
            public boolean onCompletion() {
                // The next segment is played only if its file exists and totalSegments shows
                // synthesis has gone past the current index. The same continueSycn cadence as the
                // empty-file branch applies.
                if (FileUtils.exists(getSegmentPath(currentSegment + 1)) && totalSegments > currentSegment) {
                    int merge = currentSegment - 1;
                    if (merge % BaseSynthesizer.continueSize == 0) {
                        SynthesizerManage.instance(TTSActivity.this).continueSycn();
                    }
                    currentSegment++;
                    playSegment(getSegmentPath(currentSegment));
                } else {
                    // When the last segment has played and synthesis reports 100, the preview is
                    // finished. The true flag lets message 105 show the remaining tip.
                    if (SynthesizerManage.instance(TTSActivity.this).mTotalBufferProgress == 100) {
                        if (totalSegments == currentSegment) {
                            Message msg = new Message();
                            msg.obj =true;
                            msg.what = 105;
                            handler.sendMessage(msg);
                            return true;
                        }
                    }
                    // Clearing isPlaying here lets onSynthesizeFlameEnd resume playback when the
                    // next segment arrives. The loading dialog covers the wait.
                    isPlaying = false;
                    Message msg = new Message();
                    msg.what = 107;
                    msg.obj = "正在合成...";
                    handler.sendMessage(msg);
                }
                return true;
            }

            @Override
            public void onPrepared() {
                isPlaying = true;
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                MediaPlayerManager.PlaybackCallback.super.onError(errorInfo);
            }

            @Override
            public void onPositionChanged(long i) {
                MediaPlayerManager.PlaybackCallback.super.onPositionChanged(i);
            }
        });
    }

    /**
     * Removes pause tags from the ends of ttsData.text and turns them into leadingPause and
     * trailingPause. Example: "[1秒][0.5秒]你好[2秒]" yields the values [1, 0.5, 2]. The start loop
     * strips "[1秒]" and "[0.5秒]" (value length + 3 characters each) for 1.5 seconds and stops at
     * the third value. The end loop strips "[2秒]" for 2 seconds and stops at "[0.5秒]", leaving
     * "你好". Tags inside the text stay in place.
     */
    private void parsePauseTags() {
        List<String> pauses = new ArrayList<String>();
        Matcher l = Pattern.compile("\\[(\\d+(?:\\.\\d+)?)秒]").matcher(ttsData.text);
        while (l.find()) {
            pauses.add(l.group(1));
        }
        leadingPause =0;
        trailingPause =0;
        String text = ttsData.text;
        // Leading tags are matched against the values in the order they were found, since the
        // first matches are the ones at the start. A text consisting only of "[1秒]" becomes empty
        // with leadingPause 1 and trailingPause 0.
        for (int j = 0; j < pauses.size()&&text.startsWith("["+pauses.get(j)+"秒]"); j++) {
            text = text.substring( pauses.get(j).length()+3);
            leadingPause =leadingPause+Float.parseFloat(pauses.get(j));
        }
        for (int j = pauses.size() - 1; j > -1&&text.endsWith("["+pauses.get(j)+"秒]"); j--) {
            text = text.substring(0, text.length() - pauses.get(j).length()-3);
            trailingPause =trailingPause+Float.parseFloat(pauses.get(j));
        }
        ttsData.text = text;
    }

    /**
     * Hands the synthesizer's finished work and both pauses to the settings screen. isExiting is
     * cleared so onDestroy keeps the output files that screen uses, and then local playback is
     * stopped.
     */
    private void goToSettings() {
        isExiting = false;
        AudioWork mTtsData = SynthesizerManage.instance(this).mTtsData;
        Intent intent = new Intent();
        intent.setClass(this, TTsSettingsActivity.class);
        intent.putExtra("key_tts_data", mTtsData);
        intent.putExtra("start", leadingPause);
        intent.putExtra("end", trailingPause);
        startActivity(intent);
        stopAll();

    }

    /**
     * Speed 50 shows the default label. Any other value shows s/125 + 0.6 with two decimals: 100
     * gives "1.40X" and 0 gives "0.60X". Speed 50 would come out as 1.00.
     */
    private String getSpeedText() {
        String EN = MusicSelectionHelper.getInstance(TTSActivity.this).getVoiceSpeed();
        int s = Integer.parseInt(EN);
        if (50 == s) {
            return getString(R.string.read_speed);
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        float f = s / 125f + 0.6f;
        return decimalFormat.format(f) + "X";
    }

    /**
     * Runs on the UI thread because it is also reached from synthesis paths. A single dialog is
     * reused. It cannot be cancelled by the user, and its dismissal cancels synthesis through
     * synthesizeListener.
     */
    private void showSynthesizingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (synthesizeDialog == null) {
                    synthesizeDialog = new CommonTipsDialog(TTSActivity.this, synthesizeListener);
                }
                synthesizeDialog.showWithRightButton("合成中，请稍候", null);
                synthesizeDialog.setCancelable(false);
                synthesizeDialog.showProgress(0);
            }
        });
    }

    /**
     * Restores the text onPause saved under "cache". setText fires the TextWatcher, which resets
     * cached audio and applies the maxLength cut. The cursor is moved to the end.
     */
    private void restoreCachedText() {
        String cache = (String) PrefsUtils.get(this, "cache", "");
        if (StringChecker.isNotBlank(cache)) {
            contentEdit.setText(cache);
        }
        String text = contentEdit.getText().toString();
        int length = text.length();
        if (length < 0) {
            length = 0;
        }
        contentEdit.setSelection(length);
    }

    /**
     * Pauses synthesis and, while musicPlayer exists, posts the end message after the trailing
     * pause. Example: trailingPause 1.5 posts 105 after 1500 ms.
     */
    private void sendDelayedEnd(boolean isComplate) {
        SynthesizerManage.instance(this).pauseSpeaking();
        if (musicPlayer != null) {
            Message msg = new Message();
            msg.obj = isComplate;
            msg.what = 105;
            handler.sendMessageDelayed(msg, (long) (trailingPause*1000));
        }
    }

    /**
     * Returns 1 to reject the text and 0 to let it through. Text shorter than the
     * getRealAnchorVersion value passes without a check. Text containing the last blocked input
     * fails without a network call. Otherwise only voices whose bit is set are scanned: bd_ 1, tx_
     * 2, xzs_ 4, al_ 8, soft_ 16, sbc_ 32. Example: flags 9 scans bd_ and al_ voices and passes
     * the rest. Exceptions before the request is sent propagate to the caller.
     */
    private int checkContentSafety(String content) throws Exception {
        int expectVer = ConfigManager.getInstance(this).getRealAnchorVersion();
        if (content.length() < expectVer) {
            LogUtils.d("sensitivityCheck", "Words to short, pass directly.");
            return 0;
        }
        if (!StringChecker.isEmptyOrNull(blockedText)) {
            if (content.contains(blockedText)) {
                LogUtils.d(TAG, "The same words, return illegal direct.");
                return 1;
            }
        }
        // Only voices whose engine bit is set in the flags are checked online
        int flags = ConfigManager.getInstance(this).getTextCheckFlag();
        // Prefixes are matched with contains in the order written, so the first branch whose
        // prefix appears anywhere in the id decides. An id matching none of them passes.
        String voicePersonId = MusicSelectionHelper.getInstance(this).getVoicePersonId();
        if (voicePersonId.contains("bd_")) {
            boolean vbd = (flags & 1) == 0;
            if (vbd) {
                return 0;
            }
        } else if (voicePersonId.contains("xzs_")) {
            boolean vxf = (flags & 4) == 0;
            if (vxf) {
                return 0;
            }
        } else if (voicePersonId.contains("al_")) {
            boolean val = (flags & 8) == 0;
            if (val) {
                return 0;
            }
        } else if (voicePersonId.contains("tx_")) {
            boolean vtx = (flags & 2) == 0;
            if (vtx) {
                return 0;
            }
        } else if (voicePersonId.contains("soft_")) {
            boolean vs = (flags & 16) == 0;
            if (vs) {
                return 0;
            }
        } else if (voicePersonId.contains("sbc_")) {
            boolean vs = (flags & 32) == 0;
            if (vs) {
                return 0;
            }
        } else {
            return 0;
        }
        String checkText = content;
        // Only one randomly chosen half of a longer text is sent. Example: 9 characters give mid
        // 4, so either characters 0 to 3 or 4 to 8 are sent. The piece is then cut to 5000
        // characters.
        if (content.length() > expectVer) {
            Random random = new Random();
            int rnd = random.nextInt(2);
            int end = content.length();
            int mid = end / 2;
            if (rnd == 0) {
                checkText = content.substring(0, mid);
            } else {
                checkText = content.substring(mid, end);
            }
        }
        if (checkText.length() > 5000) {
            checkText = checkText.substring(0, 5000);
        }
        // The client targets the cn-shanghai region. The endpoint host can be replaced through the
        // ldnpy.textscan.host system property.
        final DefaultProfile profile = DefaultProfile.getProfile("cn-shanghai", "YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
        DefaultProfile.addEndpoint("cn-shanghai", "cn-shanghai", "Green", System.getProperty("ldnpy.textscan.host", "green.cn-shanghai.aliyuncs.com"));
        IAcsClient client = new DefaultAcsClient(profile);
        TextScanRequest textScanRequest = new TextScanRequest();
        textScanRequest.setAcceptFormat(FormatType.JSON); // 指定api返回格式
        textScanRequest.setHttpContentType(FormatType.JSON);
        textScanRequest.setMethod(MethodType.POST); // 指定请求方法
        textScanRequest.setEncoding("UTF-8");
        textScanRequest.setRegionId("cn-shanghai");

        // One task with a random dataId is sent under the "antispam" scene.
        List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();
        Map<String, Object> task1 = new LinkedHashMap<String, Object>();
        task1.put("dataId", UUID.randomUUID().toString());
        // Half-second and one-second tags are removed entirely. Other tags only lose their
        // brackets, so "[2秒]" is sent as "2秒". Line breaks are removed and the result is trimmed.
        checkText = checkText.replaceAll("\\[0.5秒]", "").replaceAll("\\[1秒]","").replaceAll("\\[", "").replaceAll("]", "").replaceAll("\n", "").replaceAll("\r", "").trim();
        task1.put("content",checkText );
        tasks.add(task1);
        JSONObject data = new JSONObject();
        List<String> scenes = Arrays.asList("antispam");
        data.put("scenes", scenes);
        data.put("tasks", tasks);
        textScanRequest.setHttpContent(data.toJSONString().getBytes("UTF-8"), "UTF-8", FormatType.JSON);
        // Three seconds to connect and six to read. The request runs on the calling thread.
        textScanRequest.setConnectTimeout(3000);
        textScanRequest.setReadTimeout(6000);
        try {
            HttpResponse httpResponse = client.doAction(textScanRequest);
            // The first scene result whose suggestion is "block" settles the answer: 1 if its
            // label contains one of the "|"-separated labels from getBlockLabels, otherwise 0. An
            // empty label list returns 0 at the first result. A failed response, or an exception
            // during the request or parsing, also ends in 0.
            if (httpResponse.isSuccess()) {
                JSONObject scrResponse = JSON.parseObject(new String(httpResponse.getHttpContent(), "UTF-8"));
                if (200 == scrResponse.getInteger("code")) {
                    JSONArray taskResults = scrResponse.getJSONArray("data");
                    for (Object taskResult : taskResults) {
                        if (200 == ((JSONObject) taskResult).getInteger("code")) {
                            JSONArray sceneResults = ((JSONObject) taskResult).getJSONArray("results");
                            for (Object sceneResult : sceneResults) {
                                String suggestion = ((JSONObject) sceneResult).getString("suggestion");
                                String label = ((JSONObject) sceneResult).getString("label");
                                String blockLabels = ConfigManager.getInstance(this).getBlockLabels();
                                if (StringChecker.isEmptyOrNull(blockLabels)) {
                                    return 0;
                                }
                                String[] names = blockLabels.split("\\|");
                                LogUtils.i(TAG,"String check result: " + sceneResults);
                                if ("block".equals(suggestion)) {
                                    for (String name : names) {
                                        if (label.contains(name)) {
                                            LogUtils.i(TAG,"Block content.");
                                            // The full input is remembered, not just the half that
                                            // was sent, so a later text containing it is rejected
                                            // directly.
                                            blockedText = content;
                                            return 1;
                                        }
                                    }
                                    return 0;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Compose path. isMusicSelecting routes progress to the dialog and keeps onSynthesizePlaying
     * from starting playback. Any preview is stopped, and the state is reset when segment 0 is
     * empty. There are three outcomes. At 100 progress the PCM is saved and the settings screen
     * opens. Between 1 and 94 while working, the progress dialog is shown and the run is restarted
     * only if the synthesizer reports isOver. Otherwise the state decides: no raw PCM means scan
     * and start, an existing raw PCM means save and open settings, and a run still working is
     * restarted without a dialog.
     */
    private void startSynthesis() {
        isMusicSelecting = true;
        if (isPlaying) {
            isPlaying = false;
            MediaPlayerManager.getInstance().release();
            if (musicPlayer != null) {
                musicPlayer.release();
            }
        }
        // If segment 0 is missing, any progress left in the singleton is stale, so progress and
        // isWorking are cleared.
        if (!FileUtils.exists(getSegmentPath(0))) {
            SynthesizerManage.instance(this).mTotalBufferProgress = 0;
            SynthesizerManage.instance(this).isWorking = false;
        } else {
            long filesize = FileUtils.getFileSize(this, getSegmentPath(0));
            if (filesize == 0) {
                resetState();
            }
        }
        SynthesizerManage.instance(TTSActivity.this).isContinue = false;
        SynthesizerManage.instance(TTSActivity.this).isMulti = false;
        if (SynthesizerManage.instance(TTSActivity.this).mTotalBufferProgress >= 100) {
            SynthesizerManage.instance(TTSActivity.this).pauseSpeaking();
            SynthesizerManage.instance(TTSActivity.this).savePcmFileAndDeleteSrcFile();
            SynthesizerManage.instance(this).cancel();
            goToSettings();
        } else if (SynthesizerManage.instance(TTSActivity.this).mTotalBufferProgress >= 1 && SynthesizerManage.instance(TTSActivity.this).mTotalBufferProgress < 95 && SynthesizerManage.instance(TTSActivity.this).isWorking) {
            showSynthesizingDialog();
            if (SynthesizerManage.instance(this).isWorking && !SynthesizerManage.instance(TTSActivity.this).isOver) {
                return;
            }
            if (!SynthesizerManage.instance(TTSActivity.this).isComplete) {
                // Before restarting an incomplete run, the segment file after the last reported
                // index is removed.
                FileUtils.deleteFile(getSegmentPath(totalSegments + 1));
            }
            SynthesizerManage.instance(TTSActivity.this).pauseSpeaking();
            SynthesizerManage.instance(this).cancel();
            startPlayback(false);
        } else {
            if (!SynthesizerManage.instance(TTSActivity.this).isWorking) {
                String rawPcmFilePath = SynthesizerManage.instance(this).getRawPcmFilePath();
                // An existing raw PCM file means audio for this text already exists, so it is
                // saved and the settings screen opens without a new synthesis.
                if (!FileUtils.exists(rawPcmFilePath)) {
                    try {
                        String content = contentEdit.getText().toString();
                        int ret = checkContentSafety(content);
                        if (0 != ret) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtils.showTipDialog(TTSActivity.this, new CommonTipsDialog.DialogCallback() {
                                        @Override
                                        public void onLeftClick() {
                                        }

                                        @Override
                                        public void onDismiss() {
                                        }
                                    }, getString(R.string.sensitivity_remind));
                                }
                            });
                        } else {
                            startPlayback(false);
                            showSynthesizingDialog();
                        }
                    } catch (Exception e) {
                        try {
                            LogUtils.e(TAG,"Next step: " + e.getMessage());
                        } catch (Exception ex) {
                            LogUtils.e(TAG,"String check exception: " + ex.getMessage());
                        }
                    }
                } else {
                    SynthesizerManage.instance(TTSActivity.this).savePcmFileAndDeleteSrcFile();
                    goToSettings();
                }
            } else {
                startPlayback(false);
            }
        }
    }

    /**
     * SVIP takes precedence over VIP, and both over the default limit. Called again on the
     * "userinfo" bus event so the cap follows membership changes.
     */
    private void refreshMaxLength() {
        if (AdHelper.getInstance(this).isSVip()) {
            maxLength = ConfigManager.getInstance(this).getSvipMaxTextSize();
        } else if (AdHelper.getInstance(this).isVip()) {
            maxLength = ConfigManager.getInstance(this).getVipMaxTextSize();

        } else {
            maxLength = ConfigManager.getInstance(this).getMaxTextSize();
        }
    }

    /**
     * Preview path. isMusicSelecting is cleared so onSynthesizePlaying will post 102. The loading
     * dialog is shown before synthesis starts in continue mode. A blocked text shows a notice and
     * starts nothing. Exceptions from the scan are printed and nothing starts.
     */
    private void startCompose() {
        isMusicSelecting = false;
        try {
            String content = contentEdit.getText().toString();
            int ret = checkContentSafety(content);
            if (0 == ret) {
                Message msg = new Message();
                msg.what = 107;
                msg.obj = "正在合成...";
                handler.sendMessage(msg);
                if (!SynthesizerManage.instance(this).isComplete){
                    FileUtils.deleteFile(getSegmentPath(totalSegments + 1));
                }
                startPlayback(true);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showTipDialog(TTSActivity.this, new CommonTipsDialog.DialogCallback() {
                            @Override
                            public void onLeftClick() {
                            }

                            @Override
                            public void onDismiss() {
                            }
                        }, getString(R.string.sensitivity_remind));
                    }
                });
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A new dialog is built on each call. onClick dismisses the previous one first. The call to
     * setEditTipShown records that the tip has been seen.
     */
    private void showEditTips() {
        tipDialog = new CommonTipsDialog(null, R.style.edittip_dlgalpha_anim);
        tipDialog.setCancelable(true);
        tipDialog.setTitle("编辑技巧");
        tipDialog.showWithRightButton(getString(R.string.tts_edit_tps),getString(R.string.dialog_common_i_know));
        MusicSelectionHelper.getInstance(this).setEditTipShown();
    }

    /**
     * Starts a synthesis run (it does not play anything itself). The estimated-progress ticker is
     * reset from the text length, and the first tick comes after one second. The singleton's mode
     * flags are set and this activity is registered as its listener before start, so no early
     * callback is missed.
     */
    private void startPlayback(boolean continueSycn) {
        elapsedSeconds = 0;
        MusicSelectionHelper.getInstance(TTSActivity.this).getVoicePersonId();
        progressMax = CommonUtils.calcProgressMax(ttsData.text.length());
        maxSeconds = CommonUtils.calcMaxSeconds(ttsData.text.length());
        handler.sendEmptyMessageDelayed(106, 1000);
        SynthesizerManage.instance(this).isContinue = continueSycn;
        SynthesizerManage.instance(this).isMulti = false;
        SynthesizerManage.instance(this).setSynthesizerManageListener(TTSActivity.this);
        SynthesizerManage.instance(this).start(ttsData);
    }

    /**
     * Removes only messages 102 to 104. A pending end (105) or progress tick (106) still runs.
     */
    private void stopAll() {
        SynthesizerManage.instance(this).cancel();
        handler.removeMessages(102);
        handler.removeMessages(103);
        handler.removeMessages(104);
        isPlaying = false;
        MediaPlayerManager.getInstance().release();
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        playButtonText.setText(R.string.click_play);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard that was opened explicitly by the user on screen.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Callers must set ttsData.text first, because parsePauseTags strips tags from it and
     * startCompose synthesizes it. currentSegment is rewound so playback begins at segment 0.
     */
    private void resetAndStart() {
        ttsData.voicePersonName = MusicSelectionHelper.getInstance(this).getVoicePersonName();
        currentSegment = 0;
        parsePauseTags();
        startCompose();
    }

    /**
     * Brings the voice, speed and music labels up to date with the stored choices. xzs/yzs voices
     * are replaced by al_sijia unless showYzs is set, and so are sbc voices when sbc is disabled.
     * A different name or emotion from what is displayed resets cached audio and the speed to 50.
     * On the first call voiceEmotion is null, so that reset always happens once. Emotional voices
     * also clear progress and totalSegments and reset the speed each time.
     */
    private void refreshAnchor(){
        if (!showYzs) {
            String name = MusicSelectionHelper.getInstance(this).getVoicePersonId();
            if (name.contains("xzs") || name.contains("yzs")) {
                MusicSelectionHelper.getInstance(this).setVoicePersonId("al_sijia");
            }
        }
        if (!ConfigManager.getInstance(this).isSbcEnable() && MusicSelectionHelper.getInstance(this).getVoicePersonId().contains("sbc")) {
            MusicSelectionHelper.getInstance(this).setVoicePersonId("al_sijia");
        }
        String name = MusicSelectionHelper.getInstance(this).getVoicePersonName();
        String emotion = MusicSelectionHelper.getInstance(this).getVoiceEmotion();
        if (!name.equals(anchorNameText.getText()) || !emotion.equals(voiceEmotion)) {
            resetState();
            MusicSelectionHelper.getInstance(this).setVoiceSpeed(50);
        }
        voiceEmotion = emotion;
        if (MusicSelectionHelper.getInstance(this).isVoiceEmotion()) {
            SynthesizerManage.instance(this).mTotalBufferProgress = 0;
            totalSegments = 0;
            MusicSelectionHelper.getInstance(this).setVoiceSpeed(50);
        }

        if (AnchorManager.instance().getAnchorByName(name) != null) {
            // The anchor found by name: until the anchor list has loaded, only the by-name lookup
            // answers (with the default anchor).
            Anchor anchor = AnchorManager.instance().getAnchorByName(name);
            // An anchor without a remote icon falls back to its local resource id, and -1 there
            // means the default picture. A remote icon loads with the default as placeholder.
            if (StringChecker.isEmptyOrNull(anchor.getDetail().getAnchor().getIcon())) {
                int icon = AnchorManager.instance().getAnchorByName(name).getIcon();
                if (-1 != icon) {
                    anchorImage.setImageResource(icon);
                } else {
                    anchorImage.setImageResource(R.mipmap.woman_1);
                }
            } else {
                ImagePreview preview = ImagePreview.with(this);
                preview.placeholder(R.mipmap.woman_1);
                preview.load(anchor.getDetail().getAnchor().getIcon());
                preview.into(anchorImage);
            }
        } else {
            anchorImage.setImageResource(R.mipmap.woman_1);
        }
        anchorNameText.setText(name);
        String musicName = MusicSelectionHelper.getInstance(this).getBackgroundMusicName();
        showTip(musicName);
        updateSelectedMusic();
        speedText.setText(getSpeedText());
    }

    /**
     * Segment files are hidden files numbered from 0. Example: index 3 gives the temp directory
     * followed by ".3.mp3".
     */
    private String getSegmentPath(int i) {
        return StoragePaths.getTempDir() + "." + i + ".mp3";
    }

    /**
     * Dismissing the synthesizing dialog cancels synthesis, so code that dismisses it also stops
     * the run whenever the dialog fires this callback.
     */
    CommonTipsDialog.DialogCallback synthesizeListener = new CommonTipsDialog.DialogCallback() {
        @Override
        public void onLeftClick() {
        }

        @Override
        public void onDismiss() {
            SynthesizerManage.instance(TTSActivity.this).cancel();
        }
    };

    /**
     * Only a compose run opens the settings screen from this dialog. A preview only closes the
     * quota and progress dialogs.
     */
    private void onRemainingConfirm(CustomDialog dialog, View view) {
        if (composeFlag == 1) {
            goToSettings();
        }
        remainingDialog.dismiss();
        if (synthesizeDialog!=null&&synthesizeDialog.isShowing()){
            synthesizeDialog.dismiss();
        }
    }

    /**
     * Discards every cached result for the current text. Playback is stopped, the quota flag, task
     * id, progress and mode flags are cleared, synthesis is cancelled, the temp directory holding
     * the segments is recreated empty, and the raw PCM is deleted. currentSegment is left as it
     * is; callers that start again rewind it themselves.
     */
    private void resetState() {
        if (isPlaying) {
            handler.sendEmptyMessage(103);
            SynthesizerManage.instance(this).pauseSpeaking();
        }
        sensitiveChecked = false;
        SynthesizerManage.instance(TTSActivity.this).mTaskId = "";
        SynthesizerManage.instance(this).mTotalBufferProgress = 0;
        SynthesizerManage.instance(this).isWorking = false;
        SynthesizerManage.instance(this).isOnlySync = false;
        SynthesizerManage.instance(this).isMulti = false;
        SynthesizerManage.instance(this).cancel();
        totalSegments=0;
        FileUtils.deleteDir(StoragePaths.getTempDir());
        FileUtils.createDir(StoragePaths.getTempDir());
        FileUtils.deleteFile(SynthesizerManage.instance(this).getRawPcmFilePath());
    }

    /**
     * Called with the keyboard's open state. The delay panel is shown while the keyboard is open,
     * and the height is ignored.
     */
    private void onDelayChanged(boolean isOpen, int delay) {
        setDelayPanelVisible(isOpen);
    }

    /**
     * Besides updating the label, it stores whether background music is enabled. An empty name
     * shows the "empty" string and disables music.
     */
    private void showTip(String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (StringChecker.isEmptyOrNull(s) || "".equals(s)) {
                    musicNameText.setText(getString(R.string.empty));
                    MusicSelectionHelper.getInstance(TTSActivity.this).setBackgroundMusicEnabled(false);
                } else {
                    MusicSelectionHelper.getInstance(TTSActivity.this).setBackgroundMusicEnabled(true);
                    musicNameText.setText(s);
                }
            }
        });
    }

    private void loadText() {
        restoreCachedText();
    }

    /**
     * Bus registration comes first so refresh events are received. refreshMaxLength runs before
     * initViews because loadText there fills the editor, and the TextWatcher cuts to maxLength.
     * initData runs last since refreshAnchor writes into the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tts);
        RxBus.get().register(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ConfigManager.getInstance(this).refresh();
        refreshMaxLength();
        initViews();
        initData();
    }

    void initData() {
        // showYzs must be read before refreshAnchor, which uses it to decide whether xzs/yzs
        // voices stay selected.
        showYzs = (Boolean) PrefsUtils.get(this, "isShowYZS", Boolean.FALSE);
        refreshAnchor();
        SynthesizerManage.instance(this).clearPcmFile();
        musicPlayer = new PlaybackController();
        // The music plays at 0.3 volume under the speech. Message 102 creates a fresh
        // PlaybackController after this one has been dropped, without setting a volume.
        musicPlayer.setVolume(0.3f);
        // ttsData is shared with AdHelper, so both see the same object as onClick fills it.
        ttsData = new AudioWork();
        AdHelper.getInstance(this).setTtsData(ttsData);
    }

    /**
     * Unregisters from the bus and stops all audio. After the back view, it also deletes the last
     * work's mykj, lrc and pcm files. After onBackPressed or goToSettings, isExiting is false and
     * the files stay.
     */
    @Override
    protected void onDestroy() {
        RxBus.get().unregister(this);
        handler.removeMessages(102);
        handler.removeMessages(103);
        SynthesizerManage.instance(this).cancel();
        MediaPlayerManager.getInstance().release();
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        sendDelayedEnd(false);
        if (isExiting) {
            AudioWork data = SynthesizerManage.instance(this).mTtsData;
            if (data != null) {
                if (StringChecker.isNotBlank(data.mykjPath)) {
                    File file = new File(data.mykjPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                if (StringChecker.isNotBlank(data.lrcPath)) {
                    File file = new File(data.lrcPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                if (StringChecker.isNotBlank(data.pcmPath)) {
                    File file = new File(data.pcmPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
        super.onDestroy();
    }

    /**
     * The keyboard listener drives the swap between the TTS panel and the delay panel. The
     * TextWatcher is attached before loadText so restored text is counted and cut like typed text.
     */
    void initViews() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(findViewById(R.id.m_root_ll));
        immersionBar.statusBarDarkFont(true);
        immersionBar.navigationBarDarkIcon(true);
        immersionBar.keyboardEnable(true);
        immersionBar.keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        immersionBar.setOnKeyboardListener((boolean isOpen, int keyboardHeight) ->
                onDelayChanged(isOpen, keyboardHeight));
        immersionBar.init();
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.title).setOnClickListener(this);
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.select_music).setOnClickListener(this);
        anchorImage = (CircleImageView) findViewById(R.id.m_anchor_iv);
        anchorNameText = (TextView) findViewById(R.id.anchor_name);
        speedText = (TextView) findViewById(R.id.speed);
        findViewById(R.id.select_anchor).setOnClickListener(this);
        findViewById(R.id.change_speed).setOnClickListener(this);
        findViewById(R.id.m_delete_iv).setOnClickListener(this);
        findViewById(R.id.single_tv).setOnClickListener(this);
        findViewById(R.id.polyphonic_tv).setOnClickListener(this);
        ImageView insertTip = findViewById(R.id.tip);
        playButtonText = findViewById(R.id.m_play_tv);
        composeButton = findViewById(R.id.m_compose_tv);
        playButtonText.setText(R.string.click_play);
        playButtonText.setOnClickListener(this);
        composeButton.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.content);
        contentEdit.setOnClickListener(this);
        wordCountText = (TextView) findViewById(R.id.text_size);
        delayPanel = findViewById(R.id.delay_panel);
        ttsPanel = findViewById(R.id.tts_panel);
        musicNameText = findViewById(R.id.tts_music_name);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit stops playback and discards cached segments, so the next play
                // synthesizes the new text.
                if (isPlaying) {
                    handler.sendEmptyMessage(103);
                    SynthesizerManage.instance(TTSActivity.this).pauseSpeaking();
                }
                resetState();
                String text = contentEdit.getText().toString();

                // Cutting the text calls setText, which runs this watcher once more with the
                // shortened text. Example: with maxLength 20000, pasting 20005 characters keeps
                // the first 20000 and shows the notice.
                if (text.length() > maxLength) {
                    text = text.substring(0, maxLength);
                    contentEdit.setText(text);
                    DialogUtils.showTipDialog(TTSActivity.this, null, "最多支持" + maxLength + "字，您输入的字数超过最大字数，已经为您截断");
                }
                wordCountText.setText("字数：" + text.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        loadText();
        wordCountText.setText("字数：" + contentEdit.getText().length());
        pauseView = (DelayTimeView) this.findViewById(R.id.pause);
        pauseView .setProgressListener(this);
        progressText = (TextView) findViewById(R.id.m_progress_tv);
        findViewById(R.id.m_insert_tv).setOnClickListener(this);
    }

    /**
     * Hides the pause label when the slider stops.
     */
    @Override
    public void onProgressFinished() {
        progressText.setVisibility(View.GONE);
    }

    /**
     * Opening swaps to the delay panel. Closing undoes the swap only if it was made, and resets
     * the insert tag to half a second.
     */
    public void setDelayPanelVisible(boolean isOpen) {
        if (isOpen) {
            delayPanelShown = true;
            ttsPanel.setVisibility(View.GONE);
            delayPanel.setVisibility(View.VISIBLE);
        } else {
            if (delayPanelShown) {
                pauseTag= "[0.5秒]";
                delayPanelShown = false;
                ttsPanel.setVisibility(View.VISIBLE);
                delayPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Converts the slider value into a pause tag and a label at a tenth of a second per step, with
     * values above 97 treated as 100. Example: 30 gives the tag "[3秒]" (format "#.##") and the
     * label "停顿3.0秒" (format "0.0"). Example: 98 becomes 100, giving "[10秒]" and "停顿10秒".
     */
    @Override
    public void onProgressChanged(int p) {
        if (p > 97) {
            p = 100;
        }
        progressText.setVisibility(View.VISIBLE);
        String n = "10";
        int np = p;
        float npf = CommonUtils.divide("" + np, n, 2);
        String ns = CommonUtils.formatNumber("#.##", "" + npf);
        pauseTag= "[" + ns + "秒]";

        if (npf < 10) {
            String f = "0.0";
            String npfs = CommonUtils.formatNumber(f, "" + npf);
            progressText.setText("停顿" + npfs + "秒");
        } else {
            progressText.setText("停顿10秒");
        }
    }

    /**
     * The activity is finished before audio stops. isExiting is not set here, so onDestroy keeps
     * the output files.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopAll();
    }

    /**
     * Finds the MusicItem for the saved music name: bundled items first, then online items, both
     * compared ignoring case. A non-blank name with no match gets a fallback item playing
     * diamond.mp3, so any non-blank name ends up with a selection. A blank name clears the
     * selection and disables music.
     */
    protected void updateSelectedMusic() {
        ArrayList<MusicItem> items = MusicLibrary.getDefault(MyApplication.getInstance()).getItems();
        ArrayList<MusicItem> onlines = MusicLibrary.getDefault(MyApplication.getInstance()).getOnlineItems();
        int len = items.size();
        String savedName = MusicSelectionHelper.getInstance(this).getBackgroundMusicName();
        boolean found = false;
        if (StringChecker.isNotBlank(savedName) && !"".equals(savedName)) {
            for (int i = 0; i < len; i++) {
                MusicItem item = items.get(i);
                if (item.name.equalsIgnoreCase(savedName)) {
                    selectedMusic = item;
                    found = true;
                    break;
                }
            }
            if (!found) {
                for (int i = 0; i < onlines.size(); i++) {
                    MusicItem item = onlines.get(i);
                    if (item.name.equalsIgnoreCase(savedName)) {
                        selectedMusic = item;
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                if (!StringChecker.isEmptyOrNull(savedName)) {
                    MusicItem item = new MusicItem();
                    item.name = "免费音乐";
                    item.id = 0;
                    item.sourceType = MusicItem.SourceType.Raw;
                    item.rawResId = R.raw.diamond;
                    item.musicPath = StoragePaths.getMusicDir() + "diamond.mp3";
                    selectedMusic = item;
                    musicNameText.setText("免费音乐");
                    found = true;
                }
            }
            if (!found) {
                selectedMusic = null;
                MusicSelectionHelper.getInstance(this).setBackgroundMusicEnabled(false);
            } else {
                MusicSelectionHelper.getInstance(this).setBackgroundMusicEnabled(true);
            }
        } else {
            selectedMusic = null;
            MusicSelectionHelper.getInstance(this).setBackgroundMusicEnabled(false);
        }
        // The background-music pref holds "name;path". When the selected name equals the first
        // part, the second part becomes the path. The cache's .pcm copy is deleted and, if the
        // cached file exists, converted again. Otherwise the path is rebuilt from the music
        // directory by source type: Store items whose text ends in mp3 get name + ".mp3" and other
        // Store items the bare name, Local items name + ".mp3", and other types keep the pref
        // path.
        if (selectedMusic != null && selectedMusic.musicPath != null) {
            String musicList = MusicSelectionHelper.getInstance(this).getBackgroundMusicPath();
            String[] musicArray = musicList.split(";");
            if (selectedMusic.name.equals(musicArray[0])) {
                selectedMusic.musicPath = musicArray[1];
                File customFile = new File(StoragePaths.getCachePath() + ".pcm");
                File lastFile = new File(StoragePaths.getCachePath());
                if (customFile.exists()) {
                    customFile.delete();
                }
                if (lastFile.exists()) {
                    try {
                        AudioConverter.convert( StoragePaths.getCachePath(),  StoragePaths.getCachePath() + ".pcm");
                    } catch (Exception e) {
                        LogUtils.e(TAG, "Convert music error: " + e.getMessage());
                    }
                } else {
                    switch (selectedMusic.sourceType) {
                        case Store:
                            if (selectedMusic.text.endsWith("mp3")) {
                                selectedMusic.musicPath = StoragePaths.getMusicDir() + selectedMusic.name + ".mp3";
                            } else {
                                selectedMusic.musicPath = StoragePaths.getMusicDir() + selectedMusic.name;
                            }
                            break;
                        case Local:
                            selectedMusic.musicPath = StoragePaths.getMusicDir() + selectedMusic.name + ".mp3";
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Dispatches every view wired in initViews. Voice, speed and music selection stop playback
     * before leaving the screen, because the returning bus event or onResume resets the cached
     * audio.
     */
    @Override
    public  void onClick(View v) {
        switch (v.getId()) {
            case R.id.title:
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
                showEditTips();
                break;
            case R.id.play:
            // Play toggles. Clicks within one second are refused and login is required. While
            // audio plays or synthesis runs, the button stops everything; otherwise it starts a
            // preview. Pending start and end messages are removed first so an older run cannot act
            // on the new one.
            case R.id.m_play_tv:
                if (CommonUtils.isFastClick(1000)) {
                    ToastUtils.show(this, "请不要快速点击");
                    return;
                }
                if (!UserManager.getInstance().isLogin()) {
                    CommonUtils.goLogin(this);
                    return;
                }
                composeFlag = 0;
                hideKeyboard(this);
                ttsData.text = contentEdit.getText().toString().trim();
                ttsData.textLength = ttsData.text.length();
                ttsData.voicePersonName = MusicSelectionHelper.getInstance(this).getVoicePersonName();
                handler.removeMessages(102);
                handler.removeMessages(103);
                handler.removeMessages(105);
                handler.removeMessages(104);
                String content = contentEdit.getText().toString().trim();
                if (!StringChecker.isNotBlank(content)) {
                    Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
                    return;
                }
                if (isPlaying || SynthesizerManage.instance(this).isWorking) {//正在播放或者合成
                    isPlaying = false;
                    SynthesizerManage.instance(this).cancel();
                    MediaPlayerManager.getInstance().release();
                    int last = 0;
                    // last is the number of files in the temp directory minus one. Example: three
                    // files check ".2.mp3". When that file is empty the cache is discarded. A
                    // failed listing leaves last at 0.
                    try {
                        last = FileUtils.listFiles(StoragePaths.getTempDir()).size() - 1;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (FileUtils.exists(TTSActivity.this.getSegmentPath(last))) {
                        long len = FileUtils.getFileSize(TTSActivity.this, TTSActivity.this.getSegmentPath(last));
                        if (len == 0) {
                            resetState();
                        }
                    }
                    if (musicPlayer != null&&musicPlayer.isPlaying()) {
                        musicPlayer.release();
                        musicPlayer = null;
                    }
                    playButtonText.setText(R.string.click_play);
                } else {
                    // Before a preview, other playback is stopped through the bus and the player
                    // service, and the loop index is cleared.
                    RxBus.get().post("refresh", new RxEvent("stop_play"));
                    stopService(new Intent(this, PlayerService.class));
                    PrefsUtils.put(this, "loop_index", -1);
                    if (MusicSelectionHelper.getInstance(this).isBackgroundMusic()) {
                        // With background music on and no SVIP, a save dialog comes first, and on
                        // confirm the text is cut to getSegmentLimit. Example: limit 300 and 500
                        // characters synthesize the first 300.
                        boolean isAdAvailablc = AdHelper.getInstance(this).isSVip();
                        if (!isAdAvailablc) {
                            SaveFileDialog dlg = new SaveFileDialog(this);
                            dlg.setFileName(contentEdit.getText().toString().trim());
                            dlg.setOnSaveListener(new SaveCallback() {
                                @Override
                                public void onConfirm() {
                                    int limit = ConfigManager.getInstance(TTSActivity.this).getSegmentLimit();
                                    String content = contentEdit.getText().toString().trim();
                                    if (content.length() > limit) {
                                        ttsData.text = content.substring(0, limit);
                                    } else {
                                        ttsData.text = content;
                                    }
                                    ttsData.textLength = ttsData.text.length();
                                    resetAndStart();
                                }
                            });
                            dlg.show();
                            return;
                        } else {
                            ttsData.text = contentEdit.getText().toString().trim();
                            ttsData.textLength = ttsData.text.length();
                        }
                    } else {
                        ttsData.text = contentEdit.getText().toString().trim();
                        ttsData.textLength = ttsData.text.length();
                    }
                    resetAndStart();
                }
                break;
            case R.id.select_music:
                // Set before 108 so the end message it triggers shows no remaining tip and
                // onSynthesizePlaying does not restart playback.
                isMusicSelecting = true;
                handler.sendEmptyMessage(108);
                Intent intent = new Intent(this, SelectMusicActivity.class);
                startActivity(intent);
                break;
            case R.id.select_anchor:
                handler.sendEmptyMessage(103);
                Intent anchor = new Intent(this, AnchorActivity.class);
                startActivity(anchor);
                break;
            case R.id.back:
                SynthesizerManage.instance(this).cancel();
                MediaPlayerManager.getInstance().release();
                if (musicPlayer != null) {
                    musicPlayer.release();
                }
                // isExiting makes onDestroy delete the output files of the last work.
                isExiting = true;
                stopAll();
                finish();
                break;
            case R.id.change_speed:
                handler.sendEmptyMessage(103);
                SpeedActivity.start(this);
                break;
            case R.id.m_compose_tv:
                // Compose requires login, SVIP when background music is on, mounted storage with
                // free space, and non-empty text.
                composeFlag = 1;
                if (!UserManager.getInstance().isLogin()) {
                    CommonUtils.goLogin(this);
                    return;
                }
                if (MusicSelectionHelper.getInstance(TTSActivity.this).isBackgroundMusic() && !AdHelper.getInstance(this).isSVip()) {
                    new VipDialog(this).show();
                    return;
                }

                ttsData.text = contentEdit.getText().toString().trim();
                ttsData.textLength = ttsData.text.length();
                ttsData.voicePersonName = MusicSelectionHelper.getInstance(this).getVoicePersonName();
                handler.removeMessages(105);
                handler.removeMessages(104);
                if (!StoragePaths.isMounted()) {
                    Toast.makeText(this, "存储卡加载异常，请检查后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                String path = StoragePaths.getStorageRoot();
                long available = StoragePaths.getAvailableBytes(path);
                if (available <= 0) {
                    Toast.makeText(this, "存储卡空间不足，请检查后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                String content1 = contentEdit.getText().toString().trim();
                if (!StringChecker.isNotBlank(content1)) {
                    Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // isOnlySync is decided twice. First it needs an empty temp directory and
                    // fewer than 5000 characters. Then it is set to true again if the temp
                    // directory is empty and the text is under getComposeLimit, and this second
                    // check never clears it. Example: empty temp directory, 6000 characters,
                    // compose limit 8000: false first, then true.
                    if (FileUtils.listFiles(StoragePaths.getTempDir()).size() == 0 && ttsData.text.length() < 5000) {
                        SynthesizerManage.instance(this).isOnlySync = true;
                    } else {
                        SynthesizerManage.instance(this).isOnlySync = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                RxBus.get().post("refresh", new RxEvent("stop_play"));
                stopService(new Intent(this, PlayerService.class));
                PrefsUtils.put(this, "loop_index", -1);
                try {
                    if (FileUtils.listFiles(StoragePaths.getTempDir()).size() == 0
                            && ttsData.text.length() < ConfigManager.getInstance(this).getComposeLimit()) {
                        SynthesizerManage.instance(this).isOnlySync = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Tags must be stripped before startSynthesis so the pauses are ready for
                // goToSettings.
                parsePauseTags();
                startSynthesis();
                break;
            case R.id.m_delete_iv:
                String text = contentEdit.getText().toString();
                if (!StringChecker.isEmptyOrNull(text)) {
                    // The text is cleared in the dialog's onDismiss callback. That runs the
                    // TextWatcher, which resets cached audio.
                    DialogUtils.showDialog(this, "温馨提示", "是否要清除文本？", "清除", "取消", new CommonTipsDialog.DialogCallback() {
                        @Override
                        public void onLeftClick() {

                        }

                        @Override
                        public void onDismiss() {
                            contentEdit.setText("");
                        }
                    });
                }
                break;
            case R.id.single_tv:
                String pinCheckContent = contentEdit.getText().toString().trim();
                if (!StringChecker.isNotBlank(pinCheckContent)) {
                    ToastUtils.show(this, "请输入内容");
                    return;
                }
                // Passes the trimmed text and the current ttsData.
                Intent singleIntent = new Intent(this, SingleSyncActivity.class);
                singleIntent.putExtra("input", pinCheckContent);
                singleIntent.putExtra("data", ttsData);
                startActivity(singleIntent);
                break;
            case R.id.polyphonic_tv:
                String text2 = contentEdit.getText().toString().trim();
                if (!StringChecker.isNotBlank(text2)) {
                    ToastUtils.show(this, "请输入内容");
                    return;
                }
                Intent polyphonicIntent = new Intent(this, PolyphonicActivity.class);
                polyphonicIntent.putExtra("input", text2);
                startActivity(polyphonicIntent);
                break;
            case R.id.m_insert_tv:
                // Inserts at the start of the selection, so a selected range is kept and the tag
                // goes before it.
                int start = contentEdit.getSelectionStart();
                contentEdit.getText().insert(start, pauseTag);
                break;
        }

    }

    /**
     * Handles "refresh" bus events on the main thread. Voice changes re-run refreshAnchor. A speed
     * change resets only if the displayed label changes. Music changes reload the selection and
     * rewind to segment 0. A saved file clears state. Membership changes reset state when nothing
     * plays. "userinfo" updates the cap. "muiltInput" reloads the cached text.
     */
    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RxEvent event) {
        String action = event.action;
        if (action.equals("anchor")) {
            refreshAnchor();
        } else if (action.equals("speed")) {
            String speed = getSpeedText();
            if (!speed.equals(speedText.getText().toString())) {
                resetState();
            }
            speedText.setText(speed);
        } else if (action.equals("music")) {
            String musicName = MusicSelectionHelper.getInstance(this).getBackgroundMusicName();
            showTip(musicName);
            this.updateSelectedMusic();
            currentSegment = 0;
        } else if (action.equals("save_file")) {
            resetState();
            SynthesizerManage.instance(this).cancel();
        } else if (action.equals("vip")) {
            if (!isPlaying) {
                resetState();
            }
        } else if (action.equals("userinfo")) {
            refreshMaxLength();
        } else if (action.equals("muiltInput")) {
            resetState();
            restoreCachedText();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading the anchor here picks up a voice chosen in the anchor screen even without a
        // bus event.
        refreshAnchor();
        MobclickAgent.onResume(this);
        // If the plugin check fails, dismissing the notice ends the whole process.
        boolean ready = new PluginChecker(this).isPluginReady();
        if (!ready) {
            DialogUtils.showTipDialog(this, new CommonTipsDialog.DialogCallback() {
                @Override
                public void onLeftClick() {
                }

                @Override
                public void onDismiss() {
                    System.exit(0);
                }
            }, getString(R.string.invalid_version));
        }
    }

    /**
     * The saved text is what restoreCachedText puts back on the next start.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        String content = contentEdit.getText().toString();
        PrefsUtils.put(this,"cache", content);
    }

    /**
     * Runs on the UI thread and is ignored once the activity is finishing. On the compose path,
     * real progress replaces the estimated ticker. On the preview path the progress dialog is
     * simply closed.
     */
    @Override
    public void onSynthesizeBufferProgress(int progress) {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isMusicSelecting) {
                    if (synthesizeDialog != null) {
                        handler.removeMessages(106);
                        synthesizeDialog.showProgress(0);
                        synthesizeDialog.setProgress(100, progress);

                    }
                } else {
                    if (synthesizeDialog != null) {
                        synthesizeDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Mode 1 replaces both dialogs with a loading dialog captioned "音频生成中...". The field is nulled
     * first so message 107 builds it with that caption. Any other mode just closes the loading
     * dialog.
     */
    @Override
    public void onSynthesizeCombine(int mode) {
        if (mode == 1) {
            if (synthesizeDialog != null) {
                synthesizeDialog.dismiss();
            }
            if (loadingDialog3 != null) {
                loadingDialog3.dismiss();
            }
            loadingDialog3 = null;
            Message msg = new Message();
            msg.what = 107;
            msg.obj = "音频生成中...";
            handler.sendMessage(msg);
        } else {
            if (loadingDialog3 != null) {
                loadingDialog3.dismiss();
            }
            loadingDialog3 = null;
        }
    }

    /**
     * Two specific error codes show purchase prompts. Any other non-zero code shows an error whose
     * OK button cancels synthesis and resets state. Code 0 marks progress 100 and saves the PCM.
     * Then, unless checkRemainingQuota takes over, a compose run opens the settings screen.
     * Exceptions in the handling are printed.
     */
    @Override
    public void onSynthesizeEnd(int errorType, String errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (errorType == 11111) {
                        handler.removeMessages(107);
                        if (loadingDialog3 != null) {
                            loadingDialog3.dismissLoading();
                        }
                        // The work's isVip flag decides whether the prompt leads to buying
                        // characters or to the VIP purchase screen.
                        if (ttsData.isVip) {
                            CommonUtils.showConfirmDialog(TTSActivity.this, "本月试听额度已用尽,如要试听请购买字符！", "取消", "购买", new ChargeCallback() {
                                @Override
                                public void onClick(int t) {
                                    if (t == 1) {
                                        Intent intent = new Intent(TTSActivity.this, CharacterActivity.class);
                                        startActivity(intent);
                                    }
                                    return;
                                }
                            });
                        } else {
                            CommonUtils.showConfirmDialog(TTSActivity.this, "本月试听额度已用尽,如要试听请开通VIP！", "取消", "购买", new ChargeCallback() {
                                @Override
                                public void onClick(int t) {
                                    if (t == 1) {
                                        Intent intent = new Intent(TTSActivity.this, ChargeActivity.class);
                                        startActivity(intent);
                                    }
                                    return;
                                }
                            });
                        }
                    } else if (errorType == 100055) {
                        handler.removeMessages(107);
                        if (loadingDialog3 != null) {
                            loadingDialog3.dismissLoading();
                        }
                        String str = errorMsg;
                        CommonUtils.showConfirmDialog(TTSActivity.this, str, "取消", "购买", new ChargeCallback() {
                            @Override
                            public void onClick(int t) {
                                if (t == 1) {
                                    Intent intent = new Intent(TTSActivity.this, CharacterActivity.class);
                                    startActivity(intent);
                                }
                                return;
                            }
                        });
                    } else if (errorType != 0) {
                        String str = errorMsg;
                        isPlaying = false;
                        if (loadingDialog3 != null) {
                            loadingDialog3.dismissLoading();
                        }
                        if (synthesizeDialog != null) {
                            synthesizeDialog.dismiss();
                        }
                        handler.removeMessages(107);
                        // An empty message from the synthesizer is replaced by a generic hint to
                        // check the network or switch voices.
                        String message = StringChecker.isEmptyOrNull(str)
                                ? "合成异常，请检查网络后重试或者切换其他发音人后重试！"
                                : str;
                        new AlertDialog.Builder(TTSActivity.this, R.style.DialogStyle).setTitle(null).setMessage(message)
                                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onSynthesizePause();
                                        SynthesizerManage.instance(TTSActivity.this).cancel();
                                        resetState();
                                    }
                                }).show();
                    } else if (errorType == 0) {
                        SynthesizerManage.instance(TTSActivity.this).mTotalBufferProgress = 100;
                        SynthesizerManage.instance(TTSActivity.this).savePcmFileAndDeleteSrcFile();
                        boolean isShowRemaining = checkRemainingQuota();
                        if (isShowRemaining) {
                            return;
                        }
                        if (isMusicSelecting) {
                            goToSettings();
                        }
                        if (synthesizeDialog != null) {
                            synthesizeDialog.dismiss();
                        }
                    } else {
                        checkRemainingQuota();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onSynthesizePause() {
    }

    /**
     * Closes both dialogs and always discards cached audio. Synthesis is cancelled explicitly only
     * for trial error codes.
     */
    @Override
    public void onSynthesizeFailed(String errorMsg) {
        if (synthesizeDialog != null) {
            synthesizeDialog.dismiss();
        }
        if (loadingDialog3 != null) {
            loadingDialog3.dismiss();
        }
        boolean tip = TrialAccessChecker.isTrialErrorCode(errorMsg);
        if (tip) {
            SynthesizerManage.instance(TTSActivity.this).cancel();
        }
        this.resetState();
    }

    @Override
    public void onSynthesizeRange(int current, int duration) {

    }

    /**
     * The preview starts once: only when not already playing, not on the compose path, and not
     * finishing. isPlaying is set here so repeated callbacks before message 102 runs cannot post
     * it again.
     */
    @Override
    public void onSynthesizePlaying() {
        if (loadingDialog3 != null) {
            loadingDialog3.dismissLoading();
        }
        currentSegment = 0;
        if (!isPlaying && !isMusicSelecting && !isFinishing()) {
            isPlaying = true;
            handler.sendEmptyMessage(102);
        }
    }


    @Override
    public void onSynthesizePlayProgress(int current) {
    }

    /**
     * Records the highest finished segment and resumes a preview that was waiting. Example:
     * segment 0 ends before segment 1 exists, so onCompletion clears isPlaying. When this callback
     * arrives with index 1, currentSegment 0 <= 1 becomes 1 and segment 1 plays.
     */
    @Override
    public void onSynthesizeFlameEnd(int index, String tag) {
        this.totalSegments = index;
        if (!isMusicSelecting) {
            if (!isPlaying) {
                if (currentSegment <= index) {
                    currentSegment = currentSegment+1;
                    playSegment(getSegmentPath(currentSegment));
                }
            }
        }
    }

    @Override
    public void onSynthesizeFile(AudioWork work, int lastEnd) throws IOException {
    }
}
