/*
 * Requests an auth code for a telephone number on a background thread and reports it through a
 * ResultCallback. sendAuthCode puts the number into a one-entry map and serialises it with
 * JsonUtils2. It passes the result to TrialAccessChecker.checkTrialAccess under request code
 * "1057". The inner callback reads the response status and routes the result to the caller's
 * onSuccess or onFailed, and the constructor's context supplies the network error text.
 */
package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.callback.ErrorHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthCodeSender extends ApiClient {

    public AuthCodeSender(Context context) {
        this.context = context;
    }
    /**
     * Returns at once, because the click guard and the request both run on a new thread.
     */
    public void sendAuthCode(final ResultCallback callback,final String telephone) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // When isFastClick(800) reports true, the thread ends without calling the
                    // callback, so a rejected repeat gets no reply at all.
                    if(com.my.ldnpy.core.util.CommonUtils.isFastClick(800)){
                        return;
                    }
                    final HashMap<String,String> data = new HashMap<>();
                    data.put("telephone", telephone);
                    TrialAccessChecker.checkTrialAccess(context, "1057", com.my.ldnpy.core.util.JsonUtils2.toJson(data),new ResultCallback() {
                        @Override
                        public void onSuccess(String content) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                String status = jsonObject.getString("status");
                                //请求成功始终是0
                                if (status.equals("0")) {
                                    // The code is read as an int and turned into its decimal
                                    // string, so 4821 reaches the caller as "4821".
                                    int authcode = jsonObject.getInt("authcode");
                                    callback.onSuccess(authcode+"");
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(jsonObject.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                // A body that is not valid JSON, or that lacks status or descinfo
                                // where they are read, is only printed, and neither callback
                                // method is called.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String content) {
                            callback.onFailed(content);
                        }

                        @Override
                        public void onFailed(String code, String content) {
                            // Two-argument failures go to ErrorHandler.handle with this inner
                            // callback rather than being forwarded to the caller's callback.
                            ErrorHandler.handle(this,code,content);
                        }
                    });
                } catch (Exception e) {
                    // Exceptions thrown while building or starting the request are reported as the
                    // network_error resource string.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
