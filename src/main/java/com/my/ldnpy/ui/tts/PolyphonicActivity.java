/*
 * Shows the text from the "input" extra with each polyphonic word or character coloured and
 * clickable, and lets the user choose a reading for it. highlightPolyphonic rebuilds annotatedText
 * from inputText. It first marks pattern matches as words, then single characters that have more
 * than one pinyin, and records positions in markedPositions. Tapping a PolyphonicSpan opens
 * PolyphonicDialog with tone-numbered readings. The choice is spliced into the text as
 * "[char=pinyin]", inputText takes the new string, and highlighting runs again. Confirm saves the
 * annotated inputText to preferences and posts a refresh event before finishing.
 */
package com.my.ldnpy.ui.tts;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.dialog.PolyphonicDialog;
import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.ldnpy.ui.main.BaseActivity;

import java.util.HashMap;
import java.util.regex.Matcher;

import core.util.common.PrefsUtils;

public class PolyphonicActivity extends BaseActivity {

    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_input_tv)
    TextView mInputTv;

    String inputText;

    // 标注后的文本
    SpannableStringBuilder annotatedText;

    // 只是简单标识位置。
    HashMap<Integer, Boolean> markedPositions = new HashMap<>();

    /**
     * 高亮显示多音词
     */
    private void highlightPolyphonic() {
        // 标注多音词
        Matcher matcher = PolyphonicPattern.matcher(inputText);

        // A fresh builder on every pass, so no span from an earlier text carries over. inputText
        // must be non-null, since its length drives the loop below.
        annotatedText = new SpannableStringBuilder(inputText);
        annotatedText.clearSpans();
        while (matcher.find()) {
            String word = matcher.group();
            int start = matcher.start();

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF3661"));
            PolyphonicSpan querySpan = new PolyphonicSpan(word, start, word.length());

            markedPositions.put(start, true);
            annotatedText.setSpan(querySpan, start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            annotatedText.setSpan(colorSpan, start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 标注多音字
        for (int i = 0; i < inputText.length(); i++) {
            if (PinyinHelper.hasMultiPinyin(inputText.charAt(i))) {
                // Skips a character whose previous index holds true, i.e. the second character of
                // a matched word. Example: a word matched at 3 stores 3→true, so index 4 gets no
                // single-character span.
                if (markedPositions.get(i - 1) != null && !Boolean.FALSE.equals(markedPositions.get(i - 1))) {
                    continue;
                }
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF3661"));
                // Length 0 marks a single-character span, so the dialog callback replaces the
                // character at start itself rather than at start + 1.
                PolyphonicSpan querySpan = new PolyphonicSpan(String.valueOf(inputText.charAt(i)), i, 0);
                if (!markedPositions.containsKey(i)) markedPositions.put(i, false);

                annotatedText.setSpan(querySpan, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                annotatedText.setSpan(colorSpan, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        //设置文本
        mInputTv.setMovementMethod(LinkMovementMethod.getInstance());
        mInputTv.setText(annotatedText);
    }

    /**
     * Clickable region for one highlighted entry: pinyin holds the matched text, start its index
     * in the text it was built on, and length the word length or 0.
     */
    public class PolyphonicSpan extends ClickableSpan {
        String pinyin;
        int start;
        int length;

        public PolyphonicSpan(String pinyin, int start, int length) {
            this.pinyin = pinyin;
            this.start = start;
            this.length = length;
        }

        @Override
        public void onClick(View widget) {
            final char character;
            // For a word, the character at index 1 is the one asked about, which matches the
            // replacement at start + 1 below. For example, a word at index 3 asks about the
            // character at index 4.
            if (pinyin.length() > 1) {
                character = pinyin.charAt(1);
            } else {
                character = pinyin.charAt(0);
            }
            // 获取拼音
            String[] pinyins = PinyinHelper.convertToPinyinArray(character,
                    PinyinFormat.WITH_TONE_NUMBER);

            // Readings ending in 5 get 0 instead, e.g. "ma5" becomes "ma0", and that form is what
            // gets written into the text.
            for (int i = 0; i < pinyins.length; i++) {
                if (pinyins[i].endsWith("5")) {
                    pinyins[i] = pinyins[i].replace("5", "0");
                }
            }

            PolyphonicDialog dialog = new PolyphonicDialog(PolyphonicActivity.this);
            dialog.setItems(pinyins);
            dialog.setListener(new ChargeCallback() {
                @Override
                public void onClick(int selected) {
                    if (length > 0) {
                        // start was taken at highlight time; since the text is rebuilt after every
                        // replacement, it still matches the current content. Only the word's
                        // second character (the one asked about) is replaced, the rest is kept.
                        outerActivity().annotatedText.replace(start + 1, start + 2, "[" + character + "=" + pinyins[selected] + "]");
                    } else {
                        // A single character is replaced in place. For example, start 7 turns that
                        // one character into "[c=py]" and shifts all later text to the right.
                        outerActivity().annotatedText.replace(start, start + 1, "[" + character + "=" + pinyins[selected] + "]");
                    }


                    // The annotation lengthens the text, so every later index shifts. Taking the
                    // new string and clearing the map before re-highlighting recomputes all span
                    // positions.
                    inputText = outerActivity().annotatedText.toString();
                    annotatedText.clearSpans();
                    markedPositions.clear();
                    // 强制刷新
                    highlightPolyphonic();
                }
            });
            dialog.show();
        }

        final PolyphonicActivity outerActivity() {
            return PolyphonicActivity.this;
        }
    }

    @OnClick({R.id.m_back_iv, R.id.m_confirm_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_confirm_tv:
                // The saved text keeps the bracketed annotations, and listeners are told through
                // the "refresh" tag.
                PrefsUtils.put(this, "cache", inputText);
                RxBus.get().post("refresh", new RxEvent("muiltInput"));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polyphonic);
        ButterKnife.bind(this);

        // loadInput reads the same extra again, so this value is overwritten there.
        inputText = getIntent().getStringExtra("input");
        loadInput();
    }

    protected void loadInput() {
        initStatusBar(findViewById(R.id.m_root_ll));

        mTitleTv.setText("纠正发音");

        inputText = getIntent().getStringExtra("input");

        // Plain text is set first, then highlightPolyphonic replaces it with the spanned version.
        mInputTv.setText(inputText);
        highlightPolyphonic();
    }
}
