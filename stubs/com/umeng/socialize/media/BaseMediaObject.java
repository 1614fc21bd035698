package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK's media base (not served): url, title, description, thumb.
 */
public abstract class BaseMediaObject {
    protected String url;
    protected String title;
    protected String description;
    protected UMImage thumb;

    public BaseMediaObject(String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{url=" + url + ", title=" + title + ", description=" + description + "}";
    }
}
