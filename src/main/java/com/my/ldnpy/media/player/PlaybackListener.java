package com.my.ldnpy.media.player;

/** What a StreamPlayer tells its owner, on the main thread. */
public interface PlaybackListener {
    void onPlaybackStart();

    void onPlaybackStop();

    void onPlaybackFinished();

    /**
     * Sent instead of onPlaybackStop when a pause ended the loop.
     */
    void onPlaybackPause();
}
