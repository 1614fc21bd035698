package com.my.ldnpy.core.util;

import android.app.Activity;
import android.graphics.Color;

import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * The look of the one-click login page, applied to the auth helper before it is raised.
 */
public class StyleHolder {
    private final Activity activity;
    private final PhoneNumberAuthHelper authHelper;

    private StyleHolder(Activity activity, PhoneNumberAuthHelper authHelper) {
        this.activity = activity;
        this.authHelper = authHelper;
    }

    /**
     * Each call makes a fresh holder; nothing is cached.
     */
    public static StyleHolder create(Activity activity, PhoneNumberAuthHelper authHelper) {
        return new StyleHolder(activity, authHelper);
    }

    /**
     * Call this before the login page is raised. The white button and title text assume dark
     * backgrounds behind them.
     */
    public void applyStyle() {
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(Color.WHITE)
                .setNavText("登录")
                .setNavTextColor(Color.WHITE)
                .setNumberColor(Color.BLACK)
                .setNumberSize(28)
                .create());
    }
}
