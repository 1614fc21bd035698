package com.my.ldnpy.core.util;

import com.mingyang.jni.curl.HttpManager;

/**
 * Whether the user agreed to the privacy terms, the install channel, and the pages of the terms,
 * which the backend serves.
 */
public class AgreementLinks {
    /**
     * Kept only in memory: both values start over on every process start.
     */
    public static boolean agreePermission = false;
    public static String channel = "";

    public static String getPrivacyUrl() {
        // The path is joined without a separator, so backendUrl() must end in "/".
        return HttpManager.backendUrl() + "agreement/privacy.html";
    }

    public static String getUserAgreementUrl() {
        return HttpManager.backendUrl() + "agreement/user.html";
    }

    public static String getMembershipUrl() {
        return HttpManager.backendUrl() + "agreement/member.html";
    }
}
