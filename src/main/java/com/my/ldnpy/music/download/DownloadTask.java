package com.my.ldnpy.music.download;

import java.io.Serializable;

/**
 * One background-music file: an online track being downloaded to filePath, or a local file the
 * user imported (sourceType Local).
 */
public class DownloadTask implements Serializable {
    /**
     * Saved Waiting and Downloading states turn into Paused when the manager loads.
     */
    public enum State {Waiting, Downloading, Paused, Failed, Finished}

    public enum SourceType {Online, Local, Raw}

    public enum Source {Store, Local}

    /**
     * Written with Java serialization by DownloadManager. Changing fields can make the stored
     * lists unreadable, which starts both lists empty.
     */
    public String id;
    public String name;
    public String url;
    public String filePath;
    /** Size in MB as the list gives it, and as shown for a local file. */
    public String size;
    public String sizeText;
    public String suffix;
    public int price;
    public int delayMs;
    /**
     * Bytes. While downloading, total is at least 1.
     */
    public long downloaded;
    public long total;
    public State state = State.Waiting;
    public SourceType sourceType = SourceType.Online;
    public Source source = Source.Store;
    public String sourceUrl;
    public String title;
    public String artist;
    public String album;
    public String songTitle;
    /** The file's own name, for an imported local file. */
    public String fileName;
}
