package com.my.ldnpy.media.player;

/**
 * Told by an anchor's emotion list: an emotion was chosen to dub with, or its sample's play state
 * changed (slot -1: nothing playing).
 */
public interface VideoPlayer {
    void play(int selectedIndex, int position);

    void updateState(int selectedIndex, int position);
}
