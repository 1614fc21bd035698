package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.JsonUtils2;

import org.json.JSONObject;

import java.util.Map;

/**
 * Base of the request classes: holds the context their requests run in.
 */
public class ApiClient {
    protected Context context;

    /** What a request answers: the asked-for field of the reply, or a message. */
    public interface Answer {
        void onSuccess(String value);

        void onFailed(String errorMsg);
    }

    /**
     * Posts the params under the sign code on a worker thread; status "0" hands on the reply's
     * field (the whole reply when field is null), any other status its message.
     */
    protected void post(final Answer answer, final String sign, final Map<String, String> params, final String field) {
        // Runs on a new thread, so answer is called off the main thread and must post back before
        // it touches views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TrialAccessChecker.checkTrialAccess(context, sign, JsonUtils2.toJson(params), new ResultCallback() {
                        @Override
                        public void onSuccess(String json) {
                            try {
                                JSONObject result = new JSONObject(json);
                                String status = result.getString("status");
                                if (status.equals("0")) {
                                    // A null field hands on the raw reply. A missing field throws
                                    // and ends as the network-error message.
                                    answer.onSuccess(field == null ? json : result.getString(field));
                                } else if (status.equals("100027")) {
                                    // Status "100027" gets this fixed message instead of the
                                    // server's descinfo.
                                    answer.onFailed("请检查权限或升级版本");
                                } else {
                                    answer.onFailed(result.getString("descinfo"));
                                }
                            } catch (Exception e) {
                                // Any parse failure, including a missing status or descinfo,
                                // reports the network-error string.
                                answer.onFailed(context.getString(R.string.network_error));
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            answer.onFailed(message);
                        }

                        @Override
                        public void onFailed(String code, String message) {
                            // The two-part failure goes to ErrorHandler with this inner callback
                            // rather than straight to answer.
                            ErrorHandler.handle(this, code, message);
                        }
                    });
                } catch (Exception e) {
                    // An exception while sending, for example while building the JSON, also ends
                    // as the network-error message.
                    answer.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
