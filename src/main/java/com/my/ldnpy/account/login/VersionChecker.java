/*
 * Sends a request under code "1048" on a background thread and reports the outcome through
 * VersionCallback. Status "0" passes the reply's descinfo to onSuccess. Status 100027 gets a fixed
 * message, any other status passes descinfo to onFailed, and a thrown exception yields the
 * network-error string.
 */
package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionChecker extends ApiClient {
    public interface VersionCallback {
        void onSuccess(String desc);
        void onFailed(String msg);
    }

    public VersionChecker(Context context) {
        this.context = context;
    }

    public void check(final VersionCallback callback) {
        // The request runs off the calling thread, and callbacks are not posted back to the main
        // thread here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TrialAccessChecker.checkTrialAccess(context, "1048", "", new ResultCallback() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject j = new JSONObject(data);
                                String s = j.getString("status");
                                if (s.equals("0")) {
                                    callback.onSuccess(j.getString("descinfo"));
                                } else if (s.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(j.getString("descinfo"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A network failure or a refusal, passed on to the caller.
                        @Override
                        public void onFailed(String networkError) {
                            callback.onFailed(networkError);
                        }

                        @Override
                        public void onFailed(String error, String message) {
                            ErrorHandler.handle(this, error, message);
                        }
                    });
                } catch (Exception e) {
                    // Any exception while starting the request is reported as the network-error
                    // string from resources.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

}
