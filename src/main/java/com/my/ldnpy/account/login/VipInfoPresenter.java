/*
 * Runs the request with code "1080" on a background thread and forwards the outcome to a
 * caller-supplied ResultCallback instead of a view interface. A status of "0" passes the raw JSON
 * string through unchanged, so the caller does the parsing. Status "100027" and any other status
 * become onFailed messages; the latter carry the reply's descinfo.
 */
package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class VipInfoPresenter extends ApiClient {
    public VipInfoPresenter(Context context) {
        this.context = context;
    }

    public void loadVipInfo(ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TrialAccessChecker.checkTrialAccess(context, "1080", "", new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject.getString("status");
                                if (status.equals("0")) {
                                    // The full reply, status field included, is handed over
                                    // unparsed.
                                    callback.onSuccess(result);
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
                        public void onFailed(String error) {
                            // Single-message failures from the checker pass straight through to
                            // the caller.
                            callback.onFailed(error);

                        }

                        @Override
                        public void onFailed(String p0, String p1) {
                            // ErrorHandler receives this inner callback, not the caller's
                            // callback.
                            ErrorHandler.handle(this, p0, p1);
                        }
                    });
                } catch (Exception e) {
                    // Exceptions thrown by checkTrialAccess are reported to the caller as the
                    // app's network-error string.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
