package com.my.ldnpy.media.listener;

/**
 * What a list of audio files asks of its screen: play a file, or (choice true) pause the one
 * playing.
 */
public interface AudioPlayer {
    void play(String fileName, boolean choice);

    void onProgress(int pro);
}
