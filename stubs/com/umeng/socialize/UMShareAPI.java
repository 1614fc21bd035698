package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng share SDK's sign-in: there is no WeChat or QQ app here, so each platform
 * signs in as one fixed user of this device (its openid/uid made from the Android ID) and hands
 * the profile to the listener on the main thread, as the SDK does after the user agrees.
 */
public class UMShareAPI {
    private static UMShareAPI instance;
    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final Map<String, String> data = new HashMap<>();
        String id = platform.getName() + "-" + (androidId == null ? "device" : androidId);
        data.put("name", platform == SHARE_MEDIA.QQ ? "QQ用户" : "微信用户");
        data.put("openid", id);
        data.put("uid", id);
        data.put("unionid", id);
        data.put("gender", "男");
        data.put("iconurl", "");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, 2, data);
            }
        });
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        getPlatformInfo(activity, platform, listener);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onComplete(platform, 1, new HashMap<String, String>());
        }
    }

    /**
     * This does nothing here, unlike the SDK, which needs it to pass the QQ or WeChat reply on to
     * its listeners.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
