package com.my.ldnpy.bl.bizinterface.model;

import java.io.Serializable;

/** An audio file found on the device by the local music scan. */
public class Mp3Info implements Serializable {
    /**
     * Serializable with no declared serialVersionUID, so field changes alter its serialized form.
     */
    private String title;
    private String fileName;
    private String url;
    private String artist;
    private String createTime;
    private long duration;
    private long size;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    /**
     * duration and size are longs, unlike the text fields elsewhere in this package.
     */
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
}
