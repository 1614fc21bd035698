package com.my.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stand-in for the maker's widget library (com.my.widget): DelayTimeView, a slider (0 to 100)
 * for a pause length that reports each change and the end of a drag.
 */
public class DelayTimeView extends SeekBar {
    public interface ProgressListener {
        void onProgressChanged(int progress);

        void onProgressFinished();
    }

    private ProgressListener listener;

    public DelayTimeView(Context context) {
        this(context, null);
    }

    public DelayTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) listener.onProgressChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onProgressFinished();
            }
        });
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }
}
