package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.JsonUtils2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Deacription  邮箱方式登录
 */
public class EmailLogin  extends ApiClient {
    public interface Callback {
        void onSuccess(String msg);
        void onFailed(String msg);
    }

    public EmailLogin(Context context) {
        this.context = context;
    }

    /**
     * 邮箱方式登录请求
     * @param callback 结果回调接口
     * @param email 邮箱
     */
    public void loginWithEmail(final Callback callback, final String email) {
        Thread runThread = new Thread(new Runnable() {
            public void run() {
                try {
                    HashMap<String, String> map2 = new HashMap<String, String>();
                    // The auth type is fixed to "email"; only the address is sent, with no
                    // password.
                    map2.put("authtype", "email");
                    map2.put("authname", email);
                    String s1 = JsonUtils2.toJson(map2);

                    // Request code "1006".
                    TrialAccessChecker.checkTrialAccess(context,"1006", s1, new ResultCallback() {
                        @Override
                        public void onFailed(String status) {
                            callback.onFailed(status);
                        }

                        @Override
                        public void onFailed(String message, String status) {
                            ErrorHandler.handle(this, message, status);
                        }

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject rootReport = new JSONObject(result);
                                String status = rootReport.getString("status");
                                if (status.equals("0")) {
                                    // Success only passes descinfo back; no user info is stored
                                    // here.
                                    callback.onSuccess(rootReport.getString("descinfo"));
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(rootReport.getString("descinfo"));
                                }
                            } catch (JSONException je) {
                                // A malformed reply is only printed and the caller is left without
                                // a result.
                                je.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Failures while sending are reported as a network error from the worker
                    // thread.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        });
        runThread.start();
    }
}
