package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's music card (not served): the audio URL and the page it opens.
 */
public class UMusic extends BaseMediaObject {
    private String targetUrl;

    public UMusic(String musicUrl) {
        super(musicUrl);
    }

    public void setmTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getmTargetUrl() {
        return targetUrl;
    }

    @Override
    public String toString() {
        return "UMusic{url=" + url + ", target=" + targetUrl + ", title=" + title + ", description=" + description + "}";
    }
}
