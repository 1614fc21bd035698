package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.AnchorDetails;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.JsonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Deacription 获取主播信息
 */
public class AnchorDetailsFetcher extends ApiClient {
    public interface PlayEvent {
        void onSuccess(AnchorDetails msg);
        void onFailed(String msg);
    }

    /**
     * Kept in its own field and not in the inherited context used by the other request classes.
     */
    Context appContext;

    public AnchorDetailsFetcher(Context context) {
        this.appContext = context;
    }

    public void loadDetails(final PlayEvent callback) {
        Thread runThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Request code "1101" takes an empty body.
                    TrialAccessChecker.checkTrialAccess(appContext,"1101", "", new ResultCallback() {
                        @Override
                        public void onFailed(String status) {
                            callback.onFailed(status);
                        }

                        @Override
                        public void onFailed(String message, String status) {
                            ErrorHandler.handle(this, message, status);
                        }

                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject rootReport = new JSONObject(result);
                                String status = rootReport.getString("status");
                                if (status.equals("0")) {
                                    // The whole reply is mapped onto AnchorDetails, so its fields
                                    // follow the top-level keys of the response.
                                    AnchorDetails entity = JsonUtils2.fromJson(result, AnchorDetails.class);
                                    callback.onSuccess(entity);
                                } else if (status.equals("100027")) {
                                    // Status "100027" gets a fixed message instead of descinfo.
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(rootReport.getString("descinfo"));
                                }
                            } catch (JSONException je) {
                                // Parse errors are only printed; the caller gets no callback.
                                je.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    callback.onFailed(appContext.getString(R.string.network_error));
                }
            }
        });
        runThread.start();
    }
}
