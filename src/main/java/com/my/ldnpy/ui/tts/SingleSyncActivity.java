package com.my.ldnpy.ui.tts;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.bl.tts.BaseSynthesizer;
import com.my.ldnpy.bl.tts.SynthesizerManage;
import com.my.ldnpy.core.util.ToastUtils;
import com.my.ldnpy.media.manager.MediaPlayerManager;
import com.my.ldnpy.ui.main.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import core.util.common.PrefsUtils;
import core.util.common.text.StringChecker;

/**
 * Single-sentence synthesis: the text ("input") is shown for editing; start and end mark the
 * sentence at the cursor, play synthesizes and plays just that part (the whole text when nothing
 * is marked), and sure hands the edited text back to the TTS screen ("muiltInput").
 */
public class SingleSyncActivity extends BaseActivity implements BaseSynthesizer.SynthesizerManageListener {
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_start_tv)
    TextView mStartTv;
    @BindView(R.id.m_end_tv)
    TextView mEndTv;
    @BindView(R.id.m_size_tv)
    TextView mSizeTv;
    @BindView(R.id.m_input_et)
    EditText mInputEt;
    @BindView(R.id.m_play_tv)
    TextView mPlayTv;
    /**
     * Character offsets into the text, -1 when unset. A part counts as marked only when start >= 0
     * and end > start.
     */
    private int start = -1;
    private int end = -1;
    private boolean playing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_sync);
        ButterKnife.bind(this);
        initStatusBar(findViewById(R.id.m_root_ll));
        mTitleTv.setText("单句合成");
        mInputEt.setText(getIntent().getStringExtra("input"));
        showSize();
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            @Override
            public void onTextChanged(CharSequence s, int a, int b, int c) {
                // Any edit clears both marks, as the old offsets would no longer point at the same
                // sentence.
                start = -1;
                end = -1;
                showSize();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void showSize() {
        String text = mInputEt.getText().toString();
        // With 20 characters, start 3 and end 8, this shows "字数：20  已选：5".
        mSizeTv.setText(start >= 0 && end > start
                ? String.format("字数：%d  已选：%d", text.length(), end - start)
                : "字数：" + text.length());
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_start_tv:
                // The cursor position is taken. The marks can be set in either order, but an end
                // at or before start leaves nothing marked.
                start = mInputEt.getSelectionStart();
                showSize();
                break;
            case R.id.m_end_tv:
                end = mInputEt.getSelectionStart();
                showSize();
                break;
            case R.id.m_play_tv:
                if (playing) {
                    stop();
                    return;
                }
                String text = mInputEt.getText().toString();
                // end <= length guards against marks left past the text. With "abcdef", start 1
                // and end 4 give "bcd"; otherwise the whole text is played.
                String part = start >= 0 && end > start && end <= text.length() ? text.substring(start, end) : text;
                if (StringChecker.isEmpty(part.trim())) {
                    ToastUtils.show(this, "请输入内容");
                    return;
                }
                AudioWork work = new AudioWork();
                // The synthesizer gets the trimmed part, and textLength counts the trimmed
                // characters.
                work.text = part.trim();
                work.textLength = work.text.length();
                // Set before starting, so onSynthesizeEnd can tell a live request from one that
                // stop has already ended.
                playing = true;
                mPlayTv.setText(R.string.click_pause);
                BaseSynthesizer synthesizer = SynthesizerManage.instance(this);
                // The instance comes from SynthesizerManage, so these flags and the listener are
                // set on every play, and settings left by an earlier use do not carry over.
                synthesizer.isMulti = false;
                synthesizer.isContinue = false;
                synthesizer.isOnlySync = false;
                synthesizer.mTaskId = "";
                synthesizer.setSynthesizerManageListener(this);
                synthesizer.start(work);
                break;
            case R.id.m_sure_tv:
                // The whole edited text is stored under "cache", not just the marked part; the
                // "muiltInput" event tells the TTS screen to read it.
                PrefsUtils.put(this, "cache", mInputEt.getText().toString());
                RxBus.get().post("refresh", new RxEvent("muiltInput"));
                finish();
                break;
        }
    }

    private void stop() {
        playing = false;
        mPlayTv.setText(R.string.click_play);
        SynthesizerManage.instance(this).cancel();
        MediaPlayerManager.getInstance().release();
    }

    @Override
    protected void onDestroy() {
        // Cancelled and released whether or not anything is playing.
        SynthesizerManage.instance(this).cancel();
        MediaPlayerManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void onSynthesizeEnd(int errorNum, String error) {
        // Work is moved to the main thread because it touches views and reads playing.
        runOnUiThread(() -> {
            // Playback was stopped while synthesizing, so the result is dropped.
            if (!playing) {
                return;
            }
            if (errorNum != 0) {
                stop();
                ToastUtils.show(this, StringChecker.isEmpty(error) ? "合成异常，请检查网络后重试或者切换其他发音人后重试！" : error);
                return;
            }
            MediaPlayerManager.getInstance().play(SynthesizerManage.instance(this).getSynthesizerFilePath(),
                    new MediaPlayerManager.PlaybackCallback() {
                        @Override
                        public boolean onCompletion() {
                            runOnUiThread(() -> stop());
                            return true;
                        }
                    });
        });
    }

    @Override
    public void onSynthesizeFailed(String code) {
        // Any failure resets the button and releases the player.
        runOnUiThread(this::stop);
    }

    @Override
    public void onSynthesizeCombine(int state) {
    }

    @Override
    public void onSynthesizeRange(int start, int end) {
    }

    @Override
    public void onSynthesizeBufferProgress(int bufferPercent) {
    }

    @Override
    public void onSynthesizePlayProgress(int playPercent) {
    }

    @Override
    public void onSynthesizeFile(AudioWork param, int totalFrames) {
    }

    @Override
    public void onSynthesizePause() {
    }

    @Override
    public void onSynthesizePlaying() {
    }

    @Override
    public void onSynthesizeFlameEnd(int errorNum, String error) {
    }
}
