package com.my.ldnpy.media.upload;

import java.io.Serializable;

/** A local audio file the user picked as background music: its title, path and size in bytes. */
public class ScanItem implements Serializable {
    public String name;
    public String path;
    /**
     * Bytes, shown by MusicAdapter2 as megabytes with one decimal.
     */
    public long size;
}
