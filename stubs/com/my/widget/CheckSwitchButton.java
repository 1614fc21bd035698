package com.my.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * Stand-in for the maker's widget library (com.my.widget): CheckSwitchButton, an on/off switch.
 */
public class CheckSwitchButton extends Switch {
    public CheckSwitchButton(Context context) {
        super(context);
    }

    public CheckSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
