package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.JsonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Account requests on the signed-in user: unregister (request "1007": userid, token, sessionkey,
 * password).
 */
public class AccountApi extends ApiClient {
    public interface Callback {
        void onSuccess(String msg);

        void onFailed(String msg);
    }

    public AccountApi(Context context) {
        this.context = context;
    }

    public void unregister(final Callback callback, final String userId, final String token, final String sessionKey, final String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("userid", userId);
                    map.put("token", token);
                    map.put("sessionkey", sessionKey);
                    map.put("password", password);
                    TrialAccessChecker.checkTrialAccess(context, "1007", JsonUtils2.toJson(map), new ResultCallback() {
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
