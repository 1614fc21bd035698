package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobile.auth.gatewayauth.model.TokenRet;

/**
 * Stand-in for the carrier one-click phone login SDK: there is no SIM or carrier here, so it signs
 * in the phone number it is set to (setPhoneNumber, or the system property "ldnpy.phone") and
 * hands back the token "onekey-" + number, which the backend stand-in's 1144 turns back into the
 * number. With no number set it answers "600008" (no usable phone number).
 */
public class PhoneNumberAuthHelper {
    public static final int SERVICE_TYPE_LOGIN = 2;
    private static PhoneNumberAuthHelper instance;
    private static String phoneNumber;
    private TokenResultListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public static void setPhoneNumber(String number) {
        phoneNumber = number;
    }

    public static class Reporter {
        public void setLoggerEnable(boolean enable) {
        }
    }

    public Reporter getReporter() {
        return new Reporter();
    }

    public void setAuthSDKInfo(String info) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void checkEnvAvailable() {
    }

    /**
     * This does nothing and reports nothing, unlike the SDK, which answers the environment check
     * through the token listener.
     */
    public void checkEnvAvailable(int type) {
    }

    public void keepAuthPageLandscapeFullSreen(boolean keep) {
    }

    public void getLoginToken(Context context, int timeout) {
        final TokenResultListener target = listener;
        if (target == null) {
            return;
        }
        final String number = phoneNumber != null ? phoneNumber : System.getProperty("ldnpy.phone");
        main.post(new Runnable() {
            @Override
            public void run() {
                if (number == null || number.isEmpty()) {
                    target.onTokenFailed(TokenRet.toJson("600008", "no usable phone number", ""));
                } else {
                    target.onTokenSuccess(TokenRet.toJson("600001", "page shown", ""));
                    target.onTokenSuccess(TokenRet.toJson("600000", "token got", "onekey-" + number));
                }
            }
        });
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }
}
