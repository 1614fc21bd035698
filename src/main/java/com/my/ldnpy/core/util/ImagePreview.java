package com.my.ldnpy.core.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads an image from a URL or path into a view with Glide, showing a placeholder until it comes.
 */
public class ImagePreview {
    private final Context context;
    /**
     * 0 means no placeholder, since Android never gives a resource the id 0.
     */
    private int placeholder;
    private String url;

    private ImagePreview(Context context) {
        this.context = context;
    }

    public static ImagePreview with(Context context) {
        return new ImagePreview(context);
    }

    public ImagePreview placeholder(int resId) {
        this.placeholder = resId;
        return this;
    }

    public ImagePreview load(String url) {
        this.url = url;
        return this;
    }

    public void into(ImageView view) {
        RequestBuilder<android.graphics.drawable.Drawable> request = Glide.with(context).load(url);
        if (placeholder != 0) {
            // The same drawable is shown while loading and again when the load fails.
            request = request.apply(new RequestOptions().placeholder(placeholder).error(placeholder));
        }
        request.into(view);
    }
}
