/*
 * Sends user feedback on a background thread: the five fields go into a map, which is serialized
 * to JSON and passed to TrialAccessChecker.checkTrialAccess with the code "1088". The JSON reply
 * is then mapped onto the caller's ResultCallback. A status of "0" sends descinfo to onSuccess,
 * while other statuses, transport failures and exceptions raised while starting the request go to
 * onFailed. Nothing here posts results back to the main thread.
 */
package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.callback.ErrorHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the context field inherited from ApiClient, which the constructor fills in.
 */
public class FeedbackSubmitter extends ApiClient {

    public FeedbackSubmitter(Context context) {
        this.context = context;
    }

    public void submitFeedback(final String title,
                               final String type,
                               final String advice,
                               final String contact,
                               final String url,
                               final ResultCallback callback) {
        // Each call starts its own thread, so the method returns at once and submissions are
        // neither queued nor merged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    //初始化所有数据
                    final HashMap<String,String> data = new HashMap<>();
                    data.put("title", title);
                    data.put("type", type);
                    data.put("advice", advice);
                    data.put("contact", contact);
                    data.put("url", url);
                    TrialAccessChecker.checkTrialAccess(context, "1088", com.my.ldnpy.core.util.JsonUtils2.toJson(data), new ResultCallback() {
                        @Override
                        public void onSuccess(String content) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                //请求成功始终是0
                                String status = jsonObject.getString("status");
                                // For a reply {"status":"0","descinfo":"ok"} the caller gets
                                // onSuccess("ok"). For status "100027" it gets a fixed message in
                                // place of the server's descinfo. For any other status, the
                                // server's descinfo goes to onFailed.
                                if (status.equals("0")) {
                                    String descinfo = jsonObject.getString("descinfo");
                                    callback.onSuccess(descinfo);
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(jsonObject.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String content) {
                            callback.onFailed(content);

                        }

                        @Override
                        public void onFailed(String code, String content) {
                            // This branch hands the inner callback, not the caller's, to
                            // ErrorHandler, so it does not call the caller's callback itself.
                            ErrorHandler.handle(this,code,content);
                        }
                    });
                } catch (Exception e) {
                    // Only exceptions thrown while building the map or starting the check reach
                    // here, and they are reported with the app's network_error string.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
