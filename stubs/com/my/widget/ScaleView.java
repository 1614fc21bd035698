package com.my.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stand-in for the maker's widget library (com.my.widget): ScaleView, a scale slider (0 to 100)
 * that reports the chosen value.
 */
public class ScaleView extends SeekBar {
    public interface OnProgressListener {
        void onProgressChanged(float value);
    }

    private OnProgressListener listener;

    public ScaleView(Context context) {
        this(context, null);
    }

    public ScaleView(Context context, AttributeSet attrs) {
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
            }
        });
    }

    public void setProgressListener(OnProgressListener listener) {
        this.listener = listener;
    }
}
