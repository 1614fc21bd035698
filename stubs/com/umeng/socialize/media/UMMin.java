package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's WeChat mini program card (not served).
 */
public class UMMin extends BaseMediaObject {
    private String path;
    private String userName;

    public UMMin(String webUrl) {
        super(webUrl);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "UMMin{url=" + url + ", path=" + path + ", userName=" + userName + ", title=" + title + "}";
    }
}
