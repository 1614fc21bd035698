package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Umeng share SDK's ShareAction (not served): there is no WeChat or QQ app here,
 * so share() records what would be sent (platform, text, media) in {@link #shared()} and reports
 * success to the callback on the main thread. open() shows no share board: it shares to the first
 * platform of the display list, as a tap on it would.
 */
public class ShareAction {
    /** One share as the SDK would hand it to the platform. */
    public static class Shared {
        public final SHARE_MEDIA platform;
        public final String text;
        public final BaseMediaObject media;

        Shared(SHARE_MEDIA platform, String text, BaseMediaObject media) {
            this.platform = platform;
            this.text = text;
            this.media = media;
        }

        @Override
        public String toString() {
            return platform + " text=" + text + " media=" + media;
        }
    }

    private static final List<Shared> SHARED = Collections.synchronizedList(new ArrayList<>());
    private final Activity activity;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList;
    private String text;
    private BaseMediaObject media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    /** The shares made so far, oldest first. */
    public static List<Shared> shared() {
        return new ArrayList<>(SHARED);
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        if (platform == null && displayList != null && displayList.length > 0) {
            platform = displayList[0];
        }
        share();
    }

    /**
     * It never calls onError or onCancel, and it reports success even with no platform set, unlike
     * the SDK, which reports the platform app's outcome.
     */
    public void share() {
        final SHARE_MEDIA target = platform;
        final UMShareListener listener = callback;
        SHARED.add(new Shared(target, text, media));
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                listener.onStart(target);
                listener.onResult(target);
            });
        }
    }
}
