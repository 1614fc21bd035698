package com.mobile.auth.gatewayauth.model;

import org.json.JSONObject;

/**
 * Stand-in for the one-click phone login SDK's result: a code ("600000" token got, "600001" page
 * shown, "600008" no usable phone number, "700000" cancelled), a message and the token.
 */
public class TokenRet {
    private String code = "";
    private String msg = "";
    private String token = "";

    public static TokenRet fromJson(String json) {
        TokenRet ret = new TokenRet();
        try {
            JSONObject object = new JSONObject(json);
            ret.code = object.optString("code");
            ret.msg = object.optString("msg");
            ret.token = object.optString("token");
        } catch (Exception e) {
            ret.code = "600011";
        }
        return ret;
    }

    public static String toJson(String code, String msg, String token) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("token", token).toString();
        } catch (Exception e) {
            return "{}";
        }
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}
