package com.my.ldnpy.media.player;

/** A raw PCM file (sample rate, channels, bits per sample) and the millisecond to start from. */
public class PcmSource {
    final String path;
    final int sampleRate;
    final int channels;
    final int bits;
    int position;

    public PcmSource(String path, int sampleRate, int channels, int bits) {
        this.path = path;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bits = bits;
    }

    /** Starts playback at this millisecond; a negative value starts at 0. */
    public void seek(int position) {
        this.position = Math.max(position, 0);
    }

    /**
     * Integer division truncates. For example, 16000 Hz mono 16-bit gives 32, while 44100 Hz
     * stereo 16-bit gives 176 (not 176.4). Below 1000 bytes per second it gives 0, which callers
     * raise to 1.
     */
    int bytesPerMs() {
        return sampleRate * channels * bits / 8 / 1000;
    }
}
