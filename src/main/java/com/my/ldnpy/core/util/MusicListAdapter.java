/*
 * Holds two static view helpers. One sizes a drawable resource and sets it as a TextView's left
 * compound drawable. The other fills an ImageView with an anchor's avatar, loaded from its remote
 * address or taken from a local fallback.
 */
package com.my.ldnpy.core.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.tts.Anchor;

public class MusicListAdapter {

    /**
     * Returns false when the view is null or the resource cannot be resolved. setBounds is needed
     * because setCompoundDrawables does not size the drawable itself.
     */
    public static boolean setCompoundIcon(Context context, TextView tView, int iconResId, int iconWidth, int iconHeight) {
        if (tView == null) {
            return false;
        }
        Drawable drawable = AppCompatResources.getDrawable(context, iconResId);
        if (drawable == null) {
            return false;
        }
        // -1 keeps the drawable's intrinsic size
        drawable.setBounds(0, 0,iconWidth == -1 ? drawable.getIntrinsicWidth() :iconWidth,
                iconHeight == -1 ? drawable.getIntrinsicHeight() : iconHeight);

        tView.setCompoundDrawables(drawable, null, null, null);
        return true;
    }

    public static void loadAnchorAvatar(Context ctx, ImageView iv, Anchor anchor) {
        int icon = anchor.getIcon();
        int defIcon = R.drawable.avatar_default;
        // No avatar URL: use the local icon, or the default avatar
        if (TextUtils.isEmpty(anchor.getDetail().getAnchor().getIcon())) {
            if (-1 != icon) {
                iv.setImageResource(icon);
            } else {
                iv.setImageResource(defIcon);
            }
        }
        else
        {
            // The context is cast to Activity, so callers that reach the remote-avatar path must
            // pass an Activity.
            final ImagePreview ip = ImagePreview.with((Activity) ctx);
            ip.load(anchor.getDetail().getAnchor().getIcon());
            ip.into(iv);
        }
    }
}
