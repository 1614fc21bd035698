package com.my.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the maker's widget library (com.my.widget): ProgressWheel, a spinning busy wheel.
 */
public class ProgressWheel extends ProgressBar {
    private int barWidth;

    public ProgressWheel(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        invalidate();
    }
}
