/*
 * Fetches a RecordSamplesType from the server on a new thread and reports it through a two-method
 * callback. fetchRecordSamples passes the code "1027" and an empty parameter string to
 * TrialAccessChecker. The response status then decides between a parsed success and a failure
 * message. The Context set by the constructor is needed both for that call and for looking up the
 * network-error string.
 */
package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.RecordSamplesType;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.JsonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordSamplesService extends ApiClient {
    /**
     * Caller-supplied receiver. onFailed is called on the worker thread started by
     * fetchRecordSamples when the request setup throws.
     */
    public interface RecordSamplesCallback {
        void onSuccess(RecordSamplesType result);
        void onFailed(String msg);
    }

    /**
     * Sets the context field that this class uses but does not declare. It must be non-null before
     * fetchRecordSamples runs, because the worker dereferences it in the catch block.
     */
    public RecordSamplesService(Context context) {
        this.context = context;
    }
    public void fetchRecordSamples(final RecordSamplesCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String param = "";
                    TrialAccessChecker.checkTrialAccess(context, "1027", param, new ResultCallback() {
        
                        public void onSuccess(String json) {
                            try {
                                JSONObject result = new JSONObject(json);
                                String status = result.getString("status");
                                // getString returns the status as text even when the JSON holds a
                                // number, so a numeric 0 also matches. On "0" the whole body, not
                                // a sub-object, is mapped to RecordSamplesType.
                                if (status.equals("0")) {
                                    callback.onSuccess(JsonUtils2.fromJson(json, RecordSamplesType.class));
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    String descinfo = result.getString("descinfo");
                                    callback.onFailed(descinfo);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
        
                        // Plain failure messages are passed on to the caller, as in WxPayService.
                        public void onFailed(String message){
                            callback.onFailed(message);
                        }
        
                        // The caller's callback is not called directly here; ErrorHandler receives
                        // this inner ResultCallback, not the RecordSamplesCallback.
                        public void onFailed(String errCode, String errMsg) {
                            ErrorHandler.handle(this, errCode, errMsg);
                        }
                    });
                    
                } catch (Exception e) {
                    // Any exception thrown while starting the request becomes the localized
                    // network_error text.
                    callback.onFailed(context.getString(R.string.network_error));
                }

            }
        }).start();
    }
}
