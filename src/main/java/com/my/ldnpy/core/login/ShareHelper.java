package com.my.ldnpy.core.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.my.ldnpy.R;
import com.my.ldnpy.config.settings.ConfigManager;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.util.QrCodeGenerator;

/**
 * The user's invite link and its QR code: the link is the mini program's start path with the
 * user's id (the same link the earn-cash page shares), the code is made from it with zxing.
 */
public class ShareHelper {
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);

        void onFailed(String code);
    }

    private final Context context;

    public ShareHelper(Context context) {
        this.context = context;
    }

    /**
     * Reports synchronously. On success it gives the link text, not a picture. When no user is
     * signed in it fails with "请先登录".
     */
    public void fetchQrCode(ResultCallback callback) {
        if (!UserManager.getInstance().isLogin()) {
            callback.onFailed("请先登录");
            return;
        }
        callback.onSuccess(ConfigManager.getInstance(context).getMiniProgramStartPath() + "?userid=" + UserManager.getInstance().userId);
    }

    public void setShareInfo(String url, BitmapCallback callback) {
        // The code is 200 dp square in pixels; at a density of 3.0 that is 600 by 600.
        int size = (int) (200 * context.getResources().getDisplayMetrics().density);
        try {
            Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_launch);
            callback.onBitmapLoaded(QrCodeGenerator.createBitmap("black", url, size, size, logo));
        } catch (Exception e) {
            // A null exception message arrives as "null".
            callback.onFailed(String.valueOf(e.getMessage()));
        }
    }
}
