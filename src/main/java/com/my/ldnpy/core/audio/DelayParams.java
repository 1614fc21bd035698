package com.my.ldnpy.core.audio;

/**
 * What a pause file is made of: its length in seconds, the channel count and the number of
 * repeats (AudioMerger.generateSilence).
 */
public class DelayParams {
    public final String seconds;
    public final String channels;
    public final int repeat;

    private DelayParams(String seconds, String channels, int repeat) {
        this.seconds = seconds;
        this.channels = channels;
        this.repeat = repeat;
    }

    /**
     * seconds stays text and is parsed only when the pause is generated, so bad text fails at that
     * point.
     */
    public static DelayParams create(String seconds, String channels, int repeat) {
        return new DelayParams(seconds, channels, repeat);
    }
}
