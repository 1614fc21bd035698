package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's Statistics (not served): the time processed so far, in ms.
 */
public class Statistics {
    private final int time;

    public Statistics(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }
}
