package com.my.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the maker's widget library (com.my.widget): GradientView, a text label on a
 * rounded coloured background whose text and background colours can be set.
 */
public class GradientView extends TextView {
    private final GradientDrawable background = new GradientDrawable();

    public GradientView(Context context) {
        this(context, null);
    }

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setCornerRadius(12 * context.getResources().getDisplayMetrics().density);
        background.setColor(0xFFFF6A4D);
        setBackground(background);
        setGravity(Gravity.CENTER);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor") == null) {
            setTextColor(0xFFFFFFFF);
        }
    }

    public void setBgColor(int color) {
        background.setColor(color);
        invalidate();
    }

    public void setContentColor(int color) {
        setTextColor(color);
    }
}
