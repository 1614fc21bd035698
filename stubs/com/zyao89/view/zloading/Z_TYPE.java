package com.zyao89.view.zloading;

/**
 * Stand-in for the zloading library (not served): the animation styles.
 */
public enum Z_TYPE {
    CIRCLE_CLOCK
}
