package com.my.widget.wheelview;

/**
 * Stand-in for the maker's widget library (com.my.widget): told when the wheel's current item
 * changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
