package com.my.ldnpy.app.music;

/**
 * One background music track the dub can be mixed with.
 */
public class MusicItem {
    public enum SourceType {Store, Local, Raw}

    public int id;
    public String name;
    /** The track's source name or url; a store track's file keeps its ".mp3" ending. */
    public String text;
    /**
     * New items start as Store; MusicLibrary sets Local for files in the music dir.
     */
    public SourceType sourceType = SourceType.Store;
    public int rawResId;
    public String musicPath;
}
