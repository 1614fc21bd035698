package com.my.ldnpy.ui.tts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.bl.tts.WorkSaveThread;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.core.util.ToastUtils;
import com.my.ldnpy.dialog.DialogUtils;
import com.my.ldnpy.dialog.LoadingDialog;
import com.my.ldnpy.media.manager.MediaPlayerManager;
import com.my.ldnpy.music.download.DownloadManager;
import com.my.ldnpy.music.download.DownloadTask;
import com.my.ldnpy.tts.data.RecordAdapter;
import com.my.ldnpy.ui.main.BaseActivity;

import java.io.File;
import java.util.List;

import core.util.common.text.StringChecker;
import sound.util.sound.mix.AudioMixThread;

/**
 * The last step of a dub: the synthesized speech ("key_tts_data") is mixed with the background
 * music, or with silence when none is on, after a leading pause ("start") and before a trailing
 * one ("end"), in seconds. The user listens to the mix and saves it as a work in the works
 * database; "save_file" on the "refresh" bus tells the other screens.
 */
public class TTsSettingsActivity extends BaseActivity implements View.OnClickListener {
    private AudioWork ttsData;
    /**
     * Pauses are in seconds; the mix rounds them to whole seconds, so 1.5 becomes 2 and 0.4
     * becomes 0.
     */
    private float startPause;
    private float endPause;
    /**
     * Null until a mix has been made. It is reset when the music changes, so the next play or save
     * mixes again.
     */
    private String mixPath;
    private boolean playing;
    private TextView playText;
    private EditText nameEdit;
    private LoadingDialog loadingDialog;
    /** Play once the music is settled (set when play met a locked track). */
    boolean autoPlay;
    /** 2 while other music is being picked: the mix is made again with it. */
    private int musicMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tts_settings);
        initStatusBar(findViewById(R.id.m_root_ll));
        ttsData = (AudioWork) getIntent().getSerializableExtra("key_tts_data");
        startPause = getIntent().getFloatExtra("start", 0);
        endPause = getIntent().getFloatExtra("end", 0);
        playText = findViewById(R.id.m_play_tv);
        nameEdit = findViewById(R.id.m_name_et);
        findViewById(R.id.m_back_iv).setOnClickListener(this);
        playText.setOnClickListener(this);
        findViewById(R.id.m_save_tv).setOnClickListener(this);
        showInfo();
        String text = ttsData.text == null ? "" : ttsData.text.trim();
        // The work name starts as the first 10 characters of the trimmed text.
        nameEdit.setText(text.length() > 10 ? text.substring(0, 10) : text);
    }

    private void showInfo() {
        MusicSelectionHelper sp = MusicSelectionHelper.getInstance(this);
        String music = sp.isBackgroundMusic() ? sp.getBackgroundMusicName() : getString(R.string.empty);
        ((TextView) findViewById(R.id.tts_info)).setText(String.format("发音人：%s\n背景音乐：%s\n字数：%d",
                ttsData.voicePersonName, music, ttsData.textLength));
    }

    void setMusicMode(int mode) {
        musicMode = mode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a music pick made while musicMode is 2 counts. The old mix is dropped and, if play
        // asked for it, remade and played.
        if (requestCode == 1000 && musicMode == 2) {
            musicMode = 0;
            mixPath = null;
            showInfo();
            if (autoPlay) {
                mix(this::play);
            }
        }
    }

    /**
     * A background track still priced in coins is locked: the dialog offers to unlock or change it.
     * Online tracks and imported local files are both looked at.
     */
    private boolean isMusicLocked(boolean play) {
        MusicSelectionHelper sp = MusicSelectionHelper.getInstance(this);
        // No lock when background music is off or the track is already unlocked.
        if (!sp.isBackgroundMusic() || sp.isUnlockedMusic(sp.getBackgroundMusicName())) {
            return false;
        }
        List<DownloadTask> tasks = DownloadManager.getInstance(this).getTasks();
        tasks.addAll(DownloadManager.getInstance(this).getRecentTasks());
        for (DownloadTask task : tasks) {
            // Tracks are matched by name; the first one with a positive price shows the dialog.
            if (task.price > 0 && sp.getBackgroundMusicName().equals(task.name)) {
                // Records whether play (true) or save (false) met the lock.
                autoPlay = play;
                DialogUtils.showLockDialog(this, String.format("背景音乐《%s》需要%d金币解锁", task.name, task.price),
                        new LockDialogListener(this, task));
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.m_back_iv) {
            finish();
        } else if (id == R.id.m_play_tv) {
            if (playing) {
                stopPlay();
            } else if (!isMusicLocked(true)) {
                mix(this::play);
            }
        } else if (id == R.id.m_save_tv) {
            // A name is required before saving; playback stops first so the mix file is not in
            // use.
            if (StringChecker.isEmpty(nameEdit.getText().toString().trim())) {
                ToastUtils.show(this, "请输入作品名称");
                return;
            }
            stopPlay();
            if (!isMusicLocked(false)) {
                mix(this::save);
            }
        }
    }

    private void play() {
        playing = true;
        playText.setText(R.string.click_pause);
        MediaPlayerManager.getInstance().play(mixPath, new MediaPlayerManager.PlaybackCallback() {
            @Override
            public boolean onCompletion() {
                runOnUiThread(() -> stopPlay());
                return true;
            }
        });
    }

    private void stopPlay() {
        playing = false;
        playText.setText(R.string.click_play);
        MediaPlayerManager.getInstance().release();
    }

    private void save() {
        ttsData.title = nameEdit.getText().toString().trim();
        // Copies the synthesis fields into the ones the works database stores.
        ttsData.time = ttsData.startTime;
        ttsData.voiceName = ttsData.voicePersonName;
        ttsData.bgMusicName = MusicSelectionHelper.getInstance(this).isBackgroundMusic()
                ? MusicSelectionHelper.getInstance(this).getBackgroundMusicName() : "";
        ttsData.rawPcmFileName = ttsData.pcmPath;
        ttsData.lrcFileName = ttsData.lrcPath;
        ttsData.aigc = ttsData.aigcInfo;
        RecordAdapter.getInstance(this).insertRecord(ttsData);
        ToastUtils.show(this, "保存成功");
        // Posted after the insert, so screens refreshing on "save_file" see the new work.
        RxBus.get().post("refresh", new RxEvent("save_file"));
        finish();
    }

    /** Makes the mix once (on a worker thread), then runs done on the main thread. */
    private void mix(final Runnable done) {
        // A finished mix is reused, and done runs at once on the calling thread.
        if (mixPath != null) {
            done.run();
            return;
        }
        loadingDialog = new LoadingDialog(this, "音频生成中...");
        loadingDialog.showLoading();
        // Every file of a mix is named after the work's timestamp, so a new mix overwrites the
        // previous one's files.
        final String base = StoragePaths.getAudioDir() + ttsData.timestamp;
        final String ttsPcm = base + "raw.pcm";
        final String bgmPcm = base + "bgm.pcm";
        final String outPcm = base + "mix.pcm";
        final String bgmFile = getBgmFile();
        new Thread(() -> {
            // Both sources must decode to PCM; either failure ends the mix.
            if (!AudioMixThread.decode(ttsData.mykjPath, ttsPcm) || !AudioMixThread.decode(bgmFile, bgmPcm)) {
                onMixError();
                return;
            }
            // At 16-bit 16000 Hz mono, 32,000 bytes make one second, so 320,000 bytes give 10.0.
            double ttsDur = AudioMixThread.bytesToSeconds(new File(ttsPcm).length(), 16, 16000);
            MusicSelectionHelper sp = MusicSelectionHelper.getInstance(this);
            WorkSaveThread thread = new WorkSaveThread(ttsPcm, bgmPcm, 0, 1, 0, Math.round(startPause),
                    Math.round(endPause), outPcm, sp.getBackgroundMusicVolume(), sp.getTextVolume(), null,
                    ttsDur, true, false);
            thread.startMix(new AudioMixThread.MixListener() {
                @Override
                public void onFinish() {
                    String mp3 = base + ".mp3";
                    // Raw PCM has no header, so its format is given with -f/-ar/-ac. -y lets a
                    // remade mix overwrite the mp3.
                    int rc = FFmpeg.execute(new String[]{"-y", "-f", "s16le", "-ar", "16000", "-ac", "1", "-i", outPcm, mp3});
                    // mixPath stays null on failure, so the next tap tries again.
                    if (rc != Config.RETURN_CODE_SUCCESS) {
                        onMixError();
                        return;
                    }
                    // Set on the worker thread before the hop to the main thread; save reads them
                    // after this.
                    ttsData.pcmPath = ttsPcm;
                    // the work keeps the mix as PCM (16 kHz mono s16), as the works player reads it
                    ttsData.mixPcmFileName = outPcm;
                    ttsData.duration = AudioMixThread.bytesToSeconds(new File(outPcm).length(), 16, 16000);
                    runOnUiThread(() -> {
                        loadingDialog.dismissLoading();
                        // Only a mix that was fully converted is remembered.
                        mixPath = mp3;
                        done.run();
                    });
                }

                @Override
                public void onError() {
                    onMixError();
                }
            });
        }).start();
    }

    private void onMixError() {
        runOnUiThread(() -> {
            // On error the dialog closes and done never runs.
            loadingDialog.dismissLoading();
            ToastUtils.show(this, "音频生成失败，请重试");
        });
    }

    /** The chosen background music, the free track when its file is missing, or silence when off. */
    private String getBgmFile() {
        MusicSelectionHelper sp = MusicSelectionHelper.getInstance(this);
        String dir = StoragePaths.getMusicDir();
        if (!sp.isBackgroundMusic()) {
            // The silence file is copied again each time music is off.
            FileUtils.copyRawFile(this, R.raw.silent, "silent.mp3", dir);
            return dir + "silent.mp3";
        }
        // the picked track is stored as "name;path"
        String path = sp.getBackgroundMusicPath().substring(sp.getBackgroundMusicPath().indexOf(';') + 1);
        if (FileUtils.exists(path)) {
            return path;
        }
        // The free track is copied only once and then reused.
        if (!FileUtils.exists(dir + "diamond.mp3")) {
            FileUtils.copyRawFile(this, R.raw.diamond, "diamond.mp3", dir);
        }
        return dir + "diamond.mp3";
    }

    @Override
    protected void onDestroy() {
        MediaPlayerManager.getInstance().release();
        super.onDestroy();
    }
}
