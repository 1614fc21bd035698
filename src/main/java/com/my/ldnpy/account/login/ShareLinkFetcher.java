package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.config.settings.ConfigManager;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.user.UserManager;

import core.util.common.PrefsUtils;

/**
 * The user's invite link for sharing: the mini program id from the settings, then the link (the
 * mini program's start path with the user's id), kept as "time;link" under "BizWXGetUrlRequest"
 * for the earn-cash page to reuse for a day.
 */
public class ShareLinkFetcher extends ApiClient {

    public ShareLinkFetcher(Context context) {
        this.context = context;
    }

    public void fetchMiniAppId(ResultCallback callback) {
        // Answers at once, on the caller's thread, from the settings; no request is made.
        callback.onSuccess(ConfigManager.getInstance(context).getShareVipSmallId());
    }

    public void fetchShareUrl(String minappId, ResultCallback callback) {
        // The link is the start path plus the user's id; for example, path "p" and user 42 give
        // "p?userid=42".
        String link = ConfigManager.getInstance(context).getMiniProgramStartPath() + "?userid=" + UserManager.getInstance().userId;
        // Saved as "<millis>;<link>" before the callback runs, so the stored link is already
        // current when it does.
        PrefsUtils.put(context, "BizWXGetUrlRequest", System.currentTimeMillis() + ";" + link);
        callback.onSuccess(link);
    }
}
