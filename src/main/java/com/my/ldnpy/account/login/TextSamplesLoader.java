/*
 * Fetches text samples on a background thread and delivers them as a TextSamplesType object.
 * loadTextSamples calls TrialAccessChecker.checkTrialAccess with request code "1026" and an empty
 * payload. The inner callback checks the response status. On "0" it hands the whole response body
 * to JsonUtils2.fromJson; otherwise it reports a message through onFailed, and the constructor's
 * context supplies the network error text.
 */
package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.TextSamplesType;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.JsonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class TextSamplesLoader extends ApiClient {

    /**
     * Receiver for loadTextSamples: onSuccess gets the parsed samples, and onFailed gets a message
     * text.
     */
    public interface TextSamplesCallback {
        void onFailed(String content);

        void onSuccess(TextSamplesType textSamplesType);
    }

    public void loadTextSamples(final TextSamplesCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TrialAccessChecker.checkTrialAccess(context, "1026", "", new ResultCallback() {
                        @Override
                        public void onSuccess(String content) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                String status = jsonObject.getString("status");
                                //请求成功始终是0
                                if (status.equals("0")) {
                                    // The full body, status and descinfo included, is mapped to
                                    // TextSamplesType. jsonObject is used only to read the status
                                    // first.
                                    callback.onSuccess(JsonUtils2.fromJson(content, TextSamplesType.class));
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(jsonObject.getString("descinfo"));
                                }
                            } catch (JSONException e) {
                                // If the body is not valid JSON, or a needed field is missing, the
                                // error is printed and neither callback method runs.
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
                            // callback instead of the caller's TextSamplesCallback.
                            ErrorHandler.handle(this, code, content);
                        }
                    });
                } catch (Exception e) {
                    // Exceptions thrown while starting the request are reported as the
                    // network_error resource string.
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

    /**
     * Stores the context that loadTextSamples later passes to checkTrialAccess and uses for the
     * error message.
     */
    public TextSamplesLoader(Context context) {
        this.context = context;
    }
}
