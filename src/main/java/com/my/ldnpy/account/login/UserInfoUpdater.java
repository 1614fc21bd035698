package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.util.JsonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sends the signed-in user's profile as it stands in UserManager (request "1005": username,
 * nickname, telephone, weixin, email) and reports the server's answer.
 */
public class UserInfoUpdater extends ApiClient {
    public interface ResultCallback {
        void onSuccess(String msg);

        void onFailed(String errorMsg);
    }

    public UserInfoUpdater(Context context) {
        this.context = context;
    }

    public void update(final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UserManager user = UserManager.getInstance();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("username", user.username);
                    map.put("nickname", user.nickname);
                    map.put("telephone", user.phone);
                    map.put("weixin", user.wechat);
                    map.put("email", user.email);
                    TrialAccessChecker.checkTrialAccess(context, "1005", JsonUtils2.toJson(map), new com.my.ldnpy.core.callback.ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject j = new JSONObject(result);
                                String status = j.getString("status");
                                if (status.equals("0")) {
                                    callback.onSuccess(j.getString("descinfo"));
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(j.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String msg) {
                            callback.onFailed(msg);
                        }

                        @Override
                        public void onFailed(String code, String msg) {
                            ErrorHandler.handle(this, code, msg);
                        }
                    });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
