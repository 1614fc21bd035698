package com.my.ldnpy.core.common;

import android.app.Activity;
import android.content.Context;

import com.my.ldnpy.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Shares a picture or a web page to a platform through the Umeng share SDK.
 */
public class ShareManager {
    private static ShareManager instance;
    private Context context;

    public static synchronized ShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShareManager();
        }
        // The context is replaced on every call, so shares use the last caller's context, and that
        // context must be an Activity.
        instance.context = context;
        return instance;
    }

    /** A URL of a picture (png, jpg, jpeg, gif, webp), shared as an image rather than a page. */
    public static boolean isMediaUrl(String url) {
        if (url == null) {
            return false;
        }
        // Case is ignored, so "A.PNG" counts. A query string after the extension does not match.
        String u = url.toLowerCase();
        return u.endsWith(".png") || u.endsWith(".jpg") || u.endsWith(".jpeg") || u.endsWith(".gif") || u.endsWith(".webp");
    }

    /** Follows the title of a shared picture. */
    public static String getShareSuffix() {
        return "";
    }

    public void shareMedia(String url, SHARE_MEDIA platform, String text) {
        // The cast throws ClassCastException when the held context is not an Activity.
        new ShareAction((Activity) context).setPlatform(platform).withText(text)
                .withMedia(new UMImage(context, url)).share();
    }

    public void shareWeb(SHARE_MEDIA platform, String url, String title, String content) {
        UMWeb web = new UMWeb(url);
        // A null title falls back to the app name; an empty title is kept as it is.
        web.setTitle(title == null ? context.getString(R.string.app_name) : title);
        web.setDescription(content);
        // The page URL also serves as the thumbnail source.
        web.setThumb(new UMImage(context, url));
        new ShareAction((Activity) context).setPlatform(platform).withMedia(web).share();
    }
}
