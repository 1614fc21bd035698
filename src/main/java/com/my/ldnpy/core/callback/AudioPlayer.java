package com.my.ldnpy.core.callback;

/**
 * What a real anchor's sample list reports: a sample's play button turned on (with its url) or
 * off, and a row's make button (its index, or -1 while orders are paused).
 */
public interface AudioPlayer {
    void onSampleSelected(String sampleUrl, boolean isActive);

    /**
     * position is -1 while orders are paused, so check it before indexing a list.
     */
    void onItemClick(int position);
}
