/*
 * Plays back a synthesized audio work with scrolling lyrics, a seekbar and elapsed and total time
 * labels. Works whose raw file name ends in "pcm" go through a StreamPlayer that reports back
 * through the PlaybackListener callbacks; any other file is copied to a temp path and played by
 * the shared MediaPlayerManager, and pcmMode picks the branch everywhere. initData loads the work
 * from the intent, saves it, sets up the header and lyrics, and wires the seekbar and lyric-tap
 * listeners. Playback UI runs through uiHandler message codes, where the progress and lyrics ticks
 * repost themselves every 100 until cancelled. Back and the done button stop playback, delete temp
 * files, post a refresh and open the home screen.
 */
package com.my.ldnpy.ui.play;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aliyun.player.bean.ErrorInfo;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.bl.tts.AnchorManager;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.tts.data.RecordAdapter;
import com.my.ldnpy.core.history.WorkHistory;
import com.my.ldnpy.media.manager.MediaPlayerManager;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.core.util.MusicListAdapter;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.ToastUtils;
import com.my.lrcview.DisplayUtil;
import core.util.common.PrefsUtils;
import core.util.common.text.StringChecker;
import com.my.ldnpy.core.util.ImagePreview;
import com.my.ldnpy.dialog.DialogUtils;
import com.my.ldnpy.dialog.PolyphonicDialogUtil;
import com.my.ldnpy.ui.exportshare.ExportActivity;
import com.my.ldnpy.ui.main.BaseActivity;
import com.my.ldnpy.ui.main.HomeActivity;
import com.my.ldnpy.ui.tts.RemoveHeadTailActivity;
import com.my.widget.CircleImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.wcy.lrcview.LrcView;

import com.my.ldnpy.media.player.PlaybackListener;
import com.my.ldnpy.media.player.StreamPlayer;
import com.my.ldnpy.media.player.PcmSource;

public class MusicPlayerActivity extends BaseActivity implements PlaybackListener {
    @BindView(R.id.m_right_tv)
    TextView mRightTv;
    @BindView(R.id.m_back_iv)
    ImageView mBackIv;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_lrc_view)
    LrcView mLrcView;
    @BindView(R.id.played_dur)
    TextView playedDur;
    @BindView(R.id.total_dur)
    TextView totalDur;
    @BindView(R.id.seekbar)
    SeekBar seekbar;
    @BindView(R.id.m_play_btn)
    ImageView mPlayBtn;
    @BindView(R.id.m_anchor_name_tv)
    TextView mAnchorNameTv;
    @BindView(R.id.m_anchor_iv)
    CircleImageView mAnchorIv;
    @BindView(R.id.m_export_tv)
    TextView mExportTV;

    /**
     * Work being played, read from the "tts_data" extra and replaced by the copy ExportActivity
     * hands back in onActivityResult.
     */
    private AudioWork ttsData;

    /**
     * File actually fed to the player: the mix or raw PCM file in pcmMode, otherwise the temp copy
     * made in initData.
     */
    private String audioPath = null;
    private boolean lrcSeeking;
    /**
     * Set only between a seekbar touch starting and ending, so onStopTrackingTouch restarts
     * playback only after a drag this screen began.
     */
    private boolean seekTracking = false;
    boolean isDestroyed = false;
    /**
     * In media-player mode this is the play button's toggle state: true from onPrepared until
     * completion or a pause.
     */
    boolean isPrepared = false;

    boolean pcmMode = false;

    /**
     * Total length shown in totalDur and used as the seekbar maximum; also the limit that ends the
     * lyrics tick.
     */
    private int duration;
    private StreamPlayer player;
    /**
     * Last position pushed to the lyrics view; set by lyric taps, the lyrics tick, and reset to 0
     * on stop or completion.
     */
    int currentPosition;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 1 shows the pause icon, 2 shows the play icon, 3 is the progress tick, 4 the
            // lyrics tick, and 5 reloads lyrics then falls through into 4 so the view is synced
            // right after the reload.
            switch (msg.what) {
                case 1:
                    mPlayBtn.setImageResource(R.mipmap.icon_pause);
                    break;
                case 2:
                    mPlayBtn.setImageResource(R.mipmap.icon_play);
                    break;
                case 5:
                    loadLyrics();
                case 4:
                    updateLyricsPosition();
                    break;
                case 3:

                    // The position is read from whichever player the work uses; a zero reading
                    // never moves the bar back to the start, while the label still shows it.
                    if (pcmMode) {
                        if (player.getCurrentPosition() != 0) {
                            seekbar.setProgress(player.getCurrentPosition());
                        }

                        playedDur.setText(CommonUtils.formatDuration(player.getCurrentPosition()));
                    } else {
                        if (MediaPlayerManager.getInstance().getCurrentPosition() != 0) {
                            seekbar.setProgress(MediaPlayerManager.getInstance().getCurrentPosition());
                        }
                        playedDur.setText(CommonUtils.formatDuration(MediaPlayerManager.getInstance().getCurrentPosition()));
                    }
                    // The tick reposts itself, so it keeps running until something removes message
                    // 3 (pause, stop, completion, destroy).
                    uiHandler.sendEmptyMessageDelayed(3, 100);
                    break;
            }
        }
    };

    /**
     * Syncs the lyrics view with the active player and reschedules itself; once the position
     * passes duration the chain stops on its own.
     */
    private void updateLyricsPosition() {
        if (pcmMode) {
            currentPosition = player.getCurrentPosition();
        } else {
            currentPosition = MediaPlayerManager.getInstance().getCurrentPosition();
        }
        mLrcView.updateTime(currentPosition);
        if (currentPosition <= duration) {
            uiHandler.sendEmptyMessageDelayed(4, 100);
        }
    }

    private void showRenameDialog(View v) {
        // A renamed title is shown at once in the header.
        DialogUtils.show(this, ttsData, new DialogUtils.RenameCallback() {
            @Override
            public void onNameChanged(String name) {
                mTitleTv.setText(name);
            }

            @Override
            public void onClear() {
                PolyphonicDialogUtil.clearItem(this);
            }

            @Override
            public void onDismiss() {

            }
        });
    }


    /**
     * Passes the work as a serializable extra; any failure to start is printed and not reported to
     * the caller.
     */
    public static void start(Activity mContext, AudioWork data) {
        try {
            Intent intent = new Intent(mContext, MusicPlayerActivity.class);
            intent.putExtra("tts_data", data);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveAndExit() {

        // In pcmMode the player is only paused here; it is released in onDestroy, which finish()
        // leads to.
        if (pcmMode) {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                }

            }
        } else {
            MediaPlayerManager.getInstance().stop();
        }
        // Clears every pending tick before the views go away.
        uiHandler.removeCallbacksAndMessages(null);
        FileUtils.deleteFile(StoragePaths.getTempFilePath());
        FileUtils.deleteFile(StoragePaths.getTempDir() + ".combine.mp3");
        FileUtils.deleteFile(StoragePaths.getTempDir() + ".content.mp3");
        setResult(Activity.RESULT_OK);
        // Other screens listening on the "refresh" tag get an event with index 0, and the home
        // screen opens with index 1.
        RxEvent rxEvent = new RxEvent("work_index");
        rxEvent.index = 0;
        RxBus.get().post("refresh", rxEvent);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("index", 1);
        startActivity(intent);
        finish();
    }

    private void initData() {
        // The views bound by ButterKnife in onCreate are already available here.
        initStatusBar(findViewById(R.id.m_root_ll));
        Serializable serializable = getIntent().getSerializableExtra("tts_data");
        ttsData = (AudioWork) serializable;

        mRightTv.setVisibility(View.VISIBLE);
        mBackIv.setVisibility(View.GONE);
        if (ttsData != null) {
            mTitleTv.setText(ttsData.title);
            mTitleTv.setMaxEms(6);
            MusicListAdapter.setCompoundIcon(this, mTitleTv, R.mipmap.ic_edit,
                    DisplayUtil.dip2px(this, 17.0F),
                    DisplayUtil.dip2px(this, 19.0F));
            mTitleTv.setOnClickListener(v -> showRenameDialog(v));
        } else {
            mTitleTv.setText("作品试听");
        }

        mRightTv.setText("完成");

        // Registered before the checks below may finish(); onDestroy unregisters in either case.
        RxBus.get().register(this);


        if (null == ttsData) {
            ToastUtils.show(this, "合成异常，请重新合成");
            finish();
            return;
        } else {
            // The raw file must exist for either mode, since both play from it or from a copy of
            // it.
            if (!FileUtils.exists(ttsData.rawPcmFileName)) {
                ToastUtils.show(this, "合成文件丢失，请重新合成");
                finish();
                return;

            }
        }


        if (ttsData.rawPcmFileName.endsWith("pcm")) {
            pcmMode = true;
            player = new StreamPlayer();
            player.init(this);
            // The PCM path takes the stored duration, while the other path asks the media player
            // for the file's length.
            duration = (int) ttsData.duration;
            // A mix file is preferred only when it is a PCM file and exists; otherwise the raw
            // voice track is used.
            if (FileUtils.isPcmFile(ttsData.mixPcmFileName) && FileUtils.exists(ttsData.mixPcmFileName)) {
                audioPath = ttsData.mixPcmFileName;
            } else {
                audioPath = ttsData.rawPcmFileName;
            }
        } else {
            pcmMode = false;
            // The work's file is played from a copy, which onDestroy deletes.
            audioPath = StoragePaths.getTempFilePath();
            FileUtils.copyFile(ttsData.rawPcmFileName, audioPath);

            // The length is turned into text and parsed back to int, so it must print as a plain
            // integer or parsing throws.
            duration = Integer.parseInt(MediaPlayerManager.getInstance().getFileDuration(audioPath) + "");
        }
        // Normalizes a name missing its dot: "storymp3" becomes "story.mp3", while "story.mp3" and
        // names without "mp3" stay as they are.
        if (!StringChecker.isEmpty(ttsData.mp3worksName)) {
            if (!ttsData.mp3worksName.endsWith(".mp3")) {
                if (ttsData.mp3worksName.endsWith("mp3")) {
                    ttsData.mp3worksName = ttsData.mp3worksName.substring(0, ttsData.mp3worksName.length() - 3) + ".mp3";
                }
            }
        }

        RecordAdapter ttsDatabaseHelper = RecordAdapter.getInstance(this);
        // The normalized work is written back to the record store and then saved to history.
        ttsDatabaseHelper.updateRecord(ttsData);
        totalDur.setText(CommonUtils.formatDuration(duration));
        playedDur.setText("00:00");

        // The anchor is looked up by the first entry of the ";"-separated voice list; a missing
        // anchor or empty icon URL falls back to the default image.
        if (AnchorManager.instance().getAnchorByName(ttsData.voiceName.split(";")[0]) != null) {
            String iconUrl = AnchorManager.instance().getAnchorByName(ttsData.voiceName.split(";")[0]).getDetail().getAnchor().getIcon();
            if (StringChecker.isEmpty(iconUrl)) {
                mAnchorIv.setImageResource(R.mipmap.woman_1);
            } else {
                ImagePreview preview = ImagePreview.with(this);
                preview.placeholder(R.mipmap.woman_1);
                preview.load(iconUrl);
                preview.into(mAnchorIv);
            }
        } else {
            mAnchorIv.setImageResource(R.mipmap.woman_1);
        }

        int price = AnchorManager.instance().getAnchorPriceById(ttsData.voiceName.split(";")[0], ttsData.textLength)[0];
        WorkHistory.getInstance(this).save(ttsData);
        mExportTV.setText("导出音频文件");

        loadLyrics();
        mLrcView.setOnPlayClickListener(new LrcView.OnPlayClickListener() {
            @Override
            public boolean onPlayClick(long time) {
                // Tapping a lyric line restarts playback from that line's time in either mode.
                lrcSeeking = true;
                currentPosition = (int) time;
                // A tap at time 0 reloads the lyrics before playback restarts.
                if (currentPosition == 0) {
                    loadLyrics();
                }
                if (pcmMode) {
                    // A fresh PcmSource is built and moved to the tapped time each time; errors
                    // are printed and playback stays stopped.
                    player.stop();
                    try {
                        PcmSource pcmSource = new PcmSource(audioPath, 16000, 1, 16);
                        pcmSource.seek(currentPosition);
                        player.play(pcmSource);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    pausePlayback();
                    playFromPosition(currentPosition);
                }


                return true;
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // Playback is halted while dragging so the tick does not fight the user over the
                // bar position.
                if (pcmMode) {
                    if (player.isPlaying()) {
                        player.pause();
                    }
                } else {
                    if (MediaPlayerManager.getInstance().isPlaying())
                        MediaPlayerManager.getInstance().stop();
                }
                seekTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Playback resumes from the released position whether or not audio was playing
                // before the touch.
                if (seekTracking) {
                    if (pcmMode) {
                        PcmSource pcmSource = new PcmSource(audioPath, 16000, 1, 16);
                        pcmSource.seek(seekbar.getProgress());
                        player.play(pcmSource);
                    } else {
                        playFromPosition(seekbar.getProgress());
                    }
                }
                seekTracking = false;
            }
        });
    }

    /**
     * Loads lyrics from the work's own file when set; otherwise tries the cached
     * "<audioDir><id>lrc.lrc" file, e.g. id 42 gives audioDir + "42lrc.lrc", and downloads it if
     * missing. Errors are printed and the view is left as is.
     */
    private void loadLyrics() {

        if (mLrcView != null) {
            try {
                if (StringChecker.isEmpty(ttsData.lrcFileName)) {
                    String lrcName = String.format("%s%slrc.lrc", StoragePaths.getAudioDir(), ttsData.id);
                    File file = new File(lrcName);
                    if (file.exists()) {
                        mLrcView.loadLrc(new File(lrcName));
                    } else {
                        downloadLyrics(ttsData);
                    }
                } else {
                    mLrcView.loadLrc(new File(ttsData.lrcFileName));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the lyric file to the same cache path loadLyrics checks, so later loads read it
     * locally. Works without a lyric URL are skipped, and failures are ignored.
     */
    private void downloadLyrics(AudioWork data) {
        if (StringChecker.isEmpty(data.ossLrcUrl)) {
            return;
        }

        String lrcName = String.format("%s%slrc.lrc", StoragePaths.getAudioDir(), data.id);
        final HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(data.ossLrcUrl, lrcName, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> arg0) {
                try {
                    FileInputStream fis = new FileInputStream(lrcName);
                    // The downloaded text is stripped of its time tags before being stored as the
                    // work's text.
                    String content = readStreamToString(fis);

                    data.text = content;
                    data.textLength = content.length();
                    // Setting lrcFileName makes the reload below read the downloaded file directly
                    // instead of downloading again.
                    data.lrcFileName = lrcName;

                    // Message 5 reloads lyrics and then starts the lyrics tick.
                    uiHandler.sendEmptyMessageDelayed(5, 300);

                    // The stripped text is cached in preferences under a key built from the work
                    // id.
                    PrefsUtils.put(MusicPlayerActivity.this, "cache_lrc_key_" + data.id, content);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }
        });
    }

    /**
     * Shows the play icon, cancels the progress and lyrics ticks, and stops the media player
     * outright; resuming goes back through playFromPosition with the seekbar progress.
     */
    private void pausePlayback() {
        uiHandler.removeMessages(1);
        uiHandler.removeMessages(2);
        uiHandler.sendEmptyMessage(2);
        uiHandler.removeMessages(4);
        uiHandler.removeMessages(3);
        MediaPlayerManager.getInstance().stop();
    }


    /**
     * Starts the media player on audioPath and drives the UI from its callbacks; the seek to
     * position happens only once the player reports it is prepared.
     */
    private void playFromPosition(int position) {
        MediaPlayerManager.getInstance().startPlayer(audioPath, new MediaPlayerManager.PlaybackCallback() {
            @Override
            public boolean onCompletion() {
                // Completion resets the bar, the label and the lyrics position to the start,
                // skipping the views once the screen is destroyed.
                isPrepared = false;
                if (!isDestroyed) {
                    uiHandler.sendEmptyMessage(2);
                    uiHandler.removeMessages(3);
                    uiHandler.removeMessages(4);
                    seekbar.setProgress(0);
                    currentPosition = 0;
                    playedDur.setText("00:00");

                }

                MediaPlayerManager.getInstance().stop();
                return true;
            }

            @Override
            public void onPrepared() {
                // Marks playback as running for the play button toggle, then seeks, restarts both
                // ticks and shows the pause icon.
                isPrepared = true;

                MediaPlayerManager.getInstance().seek(position);
                if (mLrcView != null) {
                    mLrcView.updateTime(currentPosition);
                    uiHandler.sendEmptyMessageDelayed(4, 100);
                }
                uiHandler.removeMessages(3);
                uiHandler.sendEmptyMessage(1);

                uiHandler.sendEmptyMessageDelayed(3, 100);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                MediaPlayerManager.PlaybackCallback.super.onError(errorInfo);
            }

            @Override
            public void onPositionChanged(long position) {
                MediaPlayerManager.PlaybackCallback.super.onPositionChanged(position);
            }

        });
    }

    /**
     * Reads the stream line by line and collects the tag-stripped text; lines are joined with no
     * separator.
     */
    public String readStreamToString(InputStream inputStream) throws IOException {
        InputStreamReader isr = new InputStreamReader(inputStream);
        BufferedReader reader = new BufferedReader(isr);

        StringBuilder content = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            stripTimeTags(line, content);
        }
        return content.toString();
    }

    /**
     * A line contributes text only when it holds a [mm:ss.xx] tag, with each tag turned into a
     * space: "[00:01.23]Hello" becomes " Hello", while a line with no tag adds nothing.
     */
    public void stripTimeTags(String lyricsText, StringBuilder strippedLyrics) {
        Pattern timePattern = Pattern.compile("\\[(\\d{2}:\\d{2}\\.\\d{2})\\]");
        Matcher matcher = timePattern.matcher(lyricsText);
        while (matcher.find()) {
            String result = matcher.replaceAll(" ");
            strippedLyrics.append(result);
        }
    }

    /**
     * Request code used to match the export screen's result in onActivityResult.
     */
    int exportRequestCode = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The export screen's returned work replaces the current one, keeping purchase state in
        // sync.
        if (null != data && requestCode == exportRequestCode) {
            Serializable serializable = data.getSerializableExtra("data");
            ttsData = (AudioWork) serializable;
            // The label is set only when the returned work is VIP or already purchased.
            if (ttsData.isVip || ttsData.mp3Purchased) {
                mExportTV.setText("导出音频文件");
            }

        }
    }

    @Override
    public void onBackPressed() {
        saveAndExit();
    }

    @OnClick({R.id.m_remove_tv, R.id.m_play_btn, R.id.m_right_tv, R.id.m_export_tv})
    public void onClick(View v) {
        // One intent is built per click and filled only for the cases that open another screen.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.m_remove_tv:
                // Playback is stopped before leaving so audio does not continue under the
                // head/tail removal screen.
                isPrepared = false;
                pausePlayback();
                intent.setClass(this, RemoveHeadTailActivity.class);
                intent.putExtra("data", ttsData);
                startActivity(intent);
                break;
            case R.id.m_play_btn:
                if (pcmMode) {
                    // The player is recreated if missing before toggling.
                    if (player == null) {
                        player = new StreamPlayer();
                        player.init(this);
                    }
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        // The source is chosen again on each play, so a mix file that appears
                        // later is picked up; playback starts from the current seekbar progress.
                        if (FileUtils.isPcmFile(ttsData.mixPcmFileName) && FileUtils.exists(ttsData.mixPcmFileName)) {
                            if (new File(ttsData.mixPcmFileName).exists()) {
                                audioPath = ttsData.mixPcmFileName;
                            }
                        } else {
                            audioPath = ttsData.rawPcmFileName;
                        }
                        try {
                            PcmSource pcmSource = new PcmSource(audioPath, 16000, 1, 16);
                            pcmSource.seek(seekbar.getProgress());
                            player.play(pcmSource);
                            seekbar.setMax((int) ttsData.duration);
                        } catch (Exception e) {
                            // Any failure to open or start the PCM source is shown as a toast and
                            // playback stays stopped.
                            Toast.makeText(this, "播放错误", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // isPrepared acts as the playing flag here: true pauses, false restarts from
                    // the seekbar position.
                    if (isPrepared) {
                        isPrepared = false;
                        pausePlayback();
                    } else {
                        playFromPosition(seekbar.getProgress());
                        seekbar.setMax(duration);
                    }
                }
                break;
            case R.id.m_right_tv:
                saveAndExit();
                break;
            case R.id.m_export_tv://导出音频文件
                intent.setClass(this, ExportActivity.class);
                intent.putExtra("key_tts_data", ttsData);
                intent.putExtra("from", "tts");
                startActivityForResult(intent, exportRequestCode);

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        // Views must be bound before initData, which reads and configures them.
        ButterKnife.bind(this);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before the players stop so any late completion or stop callback leaves the views
        // alone.
        isDestroyed = true;
        RxBus.get().unregister(this);
        uiHandler.removeCallbacksAndMessages(null);
        if (pcmMode) {
            if (player != null) {
                player.release();
            }
        } else {
            // In media-player mode audioPath is the temp copy, so this removes that copy.
            FileUtils.deleteFile(audioPath);
            MediaPlayerManager.getInstance().stop();
        }
    }

    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("refresh")
            }
    )
    public void onRefresh(RxEvent event) {
        // A "pay_export_success" event on the "refresh" tag marks the export as paid for this
        // screen's copy of the work.
        if (event.action.equals("pay_export_success")) {
            ttsData.mp3Purchased = true;
            mExportTV.setText("导出音频文件");
        }
    }

    /**
     * StreamPlayer's start mirrors onPrepared in media mode: the lyrics view syncs, both ticks
     * restart and the pause icon shows.
     */
    @Override
    public void onPlaybackStart() {
        if (mLrcView != null) {
            mLrcView.updateTime(currentPosition);
            uiHandler.sendEmptyMessageDelayed(4, 100);
        }
        uiHandler.removeMessages(3);
        uiHandler.sendEmptyMessage(1);

        uiHandler.sendEmptyMessageDelayed(3, 100);
    }

    /**
     * A stop resets the bar, the label and the lyrics position to the start unless the screen is
     * already destroyed.
     */
    @Override
    public void onPlaybackStop() {
        if (!isDestroyed) {
            uiHandler.sendEmptyMessage(2);
            uiHandler.removeMessages(3);
            seekbar.setProgress(0);
            currentPosition = 0;
            playedDur.setText("00:00");
        }
    }

    @Override
    public void onPlaybackFinished() {

    }

    /**
     * A pause shows the play icon and stops the progress tick; the bar keeps its position for the
     * next play.
     */
    @Override
    public void onPlaybackPause() {
        uiHandler.removeMessages(1);
        uiHandler.removeMessages(2);
        uiHandler.sendEmptyMessage(2);

        uiHandler.removeMessages(3);
    }
}
