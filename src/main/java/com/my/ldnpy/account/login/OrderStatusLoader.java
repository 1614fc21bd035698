/*
 * Fetches a status result off the main thread by handing a request to TrialAccessChecker and
 * turning its JSON reply into a call on the caller's ResultCallback. A reply whose "status" is "0"
 * is passed on unchanged as the raw content. Status "100027" becomes a fixed message, and any
 * other status becomes the reply's "descinfo" text. The context set in the constructor is read
 * later by the worker thread, so it has to stay usable until the request ends.
 */
package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取订单状态的客户端
 */


public class OrderStatusLoader extends ApiClient {

    public OrderStatusLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns at once, and the result reaches callback later rather than through a return value.
     */
    public void loadStatus(final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TrialAccessChecker.checkTrialAccess(context, "1083",
                            "", new ResultCallback() {
                                @Override
                                public void onSuccess(String content) {

                                    try {
                                        JSONObject object = new JSONObject(content);
                                        String status = object.getString("status");
                                        if (status.equals("0")) {
                                            // On success the whole reply is forwarded, not just
                                            // the status, so the caller can read its other fields.
                                            callback.onSuccess(content);
                                        } else {
                                            if(status.equals("100027")) {
                                                callback.onFailed("请检查权限或升级版本");
                                            }else{
                                                callback.onFailed(object.getString("descinfo"));
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Errors passed to this single-argument overload are forwarded to
                                // the caller.
                                @Override
                                public void onFailed(String error) {
                                    callback.onFailed(error);
                                }

                                @Override
                                public void onFailed(String status, String error) {
                                    // Two-part failures go to ErrorHandler together with this
                                    // inner callback instead of going straight to the caller.
                                    ErrorHandler.handle(this, status, error);
                                }

                            });
                } catch (Exception e) {
                    // Any exception thrown while starting the check is reported on the worker
                    // thread as the localized network error string.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

}
