package com.my.ldnpy.util.player;

/**
 * Told about the play list: a track started, the list finished, the next track was asked for.
 */
public interface PlaybackListener {
    void onPlayerStart();

    /**
     * The whole list finished; a single track starting is onPlayerStart.
     */
    void onPlayerComplete();

    void onNextClick();
}
