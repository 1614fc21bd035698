package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK's image by URL (not served).
 */
public class UMImage extends BaseMediaObject {
    public UMImage(Context context, String url) {
        super(url);
    }
}
