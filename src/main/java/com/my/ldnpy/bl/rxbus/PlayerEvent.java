package com.my.ldnpy.bl.rxbus;

/**
 * A playback message on the "music" RxBus tag, to PlayerService ("play_music_pcm",
 * "pause_music_pcm", "stop_music_pcm", "stop_tracking_touch", "lrc_click", "activity_destroy")
 * and back from it ("play_start", "update_seekbar", "update_dur", "play_mp3_completion", ...).
 */
public class PlayerEvent {
    public String action;
    /** The file to play, its cached copy and its fallback copy. */
    public String sourcePath;
    public String path;
    public String fallbackPath;
    public String musicId;
    public String name;
    public String url;
    public int type;
    public int mode;
    public int index;
    public int position;
    public int offset;
    public int duration;
    /** 1: a screen shows this playback and wants its progress; otherwise it loops in the background. */
    public int fromType;
    public boolean useCache;

    /**
     * Only action is set here. Every other field is filled in afterwards, and any left unset stays
     * 0, false or null.
     */
    public PlayerEvent(String action) {
        this.action = action;
    }
}
