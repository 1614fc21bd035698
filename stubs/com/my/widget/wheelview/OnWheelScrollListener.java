package com.my.widget.wheelview;

/**
 * Stand-in for the maker's widget library (com.my.widget): told when a wheel drag starts and ends.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
