package com.my.ldnpy.account.login;

import android.content.Context;

import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.JsonUtils2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import core.util.common.text.StringChecker;

/**
 * @Deacription 使用帐号密码登录
 */
public class PasswordLogin extends ApiClient {
    public interface Callback {
        void onSuccess(String msg);
        void onFailed(String msg);
    }

    public PasswordLogin(Context context) {
        this.context = context;
    }

    /**
     *
     * @param callback 结果回调接口
     * @param authType 登录方式
     * @param authName 帐号
     * @param authPassword 登录密码
     */
    public void loginWithPassword(final Callback callback, final String authType, final String authName, final String authPassword) {
        // Runs off the calling thread, so every callback method is invoked from a background
        // thread.
        Thread runThread = new Thread(new Runnable() {
            public void run() {
                try {
                    HashMap<String, String> map2 = new HashMap<String, String>();
                    map2.put("authtype", authType);
                    map2.put("authname", authName);
                    map2.put("authpassword", authPassword);
                    String s1 = JsonUtils2.toJson(map2);

                    // Request code "1004" carries authtype, authname and authpassword as one JSON
                    // string.
                    TrialAccessChecker.checkTrialAccess(context,"1004", s1, new ResultCallback() {
                        @Override
                        public void onFailed(String status) {
                            if (callback != null) {
                                callback.onFailed(status);
                            }
                        }

                        @Override
                        public void onFailed(String message, String status) {
                            // Two-argument failures go to ErrorHandler and never reach callback.
                            ErrorHandler.handle(this, message, status);
                        }

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject rootReport = new JSONObject(result);
                                String status = rootReport.getString("status");
                                if (status.equals("0")) {
                                    // Only status "0" fills the shared user info; a missing field
                                    // or a non-numeric "sex" stops the fill partway, and
                                    // parseInt's NumberFormatException escapes to the outer catch
                                    // as a network error.
                                    UserManager.getUserInfo().userId = rootReport.getString("userid");
                                    UserManager.getUserInfo().sid = rootReport.getString("sid");
                                    UserManager.getUserInfo().nickname = rootReport.getString("name");
                                    UserManager.getUserInfo().sex = Integer.parseInt(rootReport.getString("sex"));
                                    UserManager.getUserInfo().qq = rootReport.getString("qq");
                                    UserManager.getUserInfo().wechat = rootReport.getString("weixin");
                                    UserManager.getUserInfo().phone = rootReport.getString("telephone");
                                    UserManager.getUserInfo().email = rootReport.getString("email");
                                    UserManager.getUserInfo().avatarUrl = rootReport.getString("photo");
                                    UserManager.getUserInfo().uuid = rootReport.getString("uuid");

                                    // Saved before the uuid fallback, so a uuid generated below is
                                    // held in memory but not in the stored copy.
                                    UserManager.getUserInfo().save();

                                    if (StringChecker.isEmpty(UserManager.getUserInfo().uuid)) {
                                        UserManager.getUserInfo().uuid = CommonUtils.generateUuid(context);
                                    }
                                    CryptographicUtils mCryptographic = new CryptographicUtils();
                                    // Hands the new user id to the native crypto helper so
                                    // requests after login carry it.
                                    mCryptographic.setUserId(UserManager.getUserInfo().userId, PasswordLogin.this.context);

                                    // callback is used here without the null check that guards the
                                    // single-argument onFailed above.
                                    callback.onSuccess(rootReport.getString("descinfo"));
                                } else if (status.equals("100027")) {
                                    // Status "100027" gets a fixed message instead of the server's
                                    // descinfo.
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(rootReport.getString("descinfo"));
                                }
                            } catch (JSONException je) {
                                // A malformed reply or missing key is only printed; the caller
                                // gets neither onSuccess nor onFailed.
                                je.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Errors thrown while building or sending the request are reported as a
                    // network error, on this worker thread.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        });
        runThread.start();
    }
}
