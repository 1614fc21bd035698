/*
 * Fetches bills in the background and reports them to a BillsPresenterView. loadBills starts a new
 * thread that calls TrialAccessChecker.checkTrialAccess with request code "1030" and an empty
 * second argument, then sorts the JSON reply by its status field: "0" becomes a Bills object,
 * "100027" becomes a fixed message, and any other status becomes the reply's descinfo text. The
 * context set by the constructor is read both by the request and by the network-error message.
 */
package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.JsonUtils2;
import com.my.ldnpy.bl.bizinterface.model.Bills;

import core.util.common.log.LogUtils;

import org.json.JSONObject;

public class BillsPresenter extends ApiClient {
    /**
     * Log tag, used only by the outer catch in loadBills.
     */
    private static final String TAG = "\u863a\u55bc\u5f63\u4f6d\u5ca0";

    public BillsPresenter(Context context) {
        this.context = context;
    }

    public interface BillsPresenterView {
        void onBillsLoaded(Bills bills);

        void onError(String info);
    }

    public void loadBills(BillsPresenterView view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TrialAccessChecker.checkTrialAccess(context, "1030", "", new ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject.getString("status");
                                // For a reply such as {"status":"0",...}, JsonUtils2 maps the
                                // whole string into Bills, so the bill fields sit at the top level
                                // beside status.
                                if (status.equals("0")) {
                                    Bills bills = JsonUtils2.fromJson(result, Bills.class);
                                    view.onBillsLoaded(bills);
                                } else if (status.equals("100027")) {
                                    view.onError("请检查权限或升级版本");
                                } else {
                                    // getString throws if descinfo is absent, and that exception
                                    // lands in the catch below.
                                    view.onError(jsonObject.getString("descinfo"));
                                }
                            } catch (Exception e) {
                                // Any parse or mapping error, including a missing status, reports
                                // an empty message.
                                view.onError("");
                                e.printStackTrace();
                            }
                        }

                        // A refusal (the server's descinfo, such as no bills) or a network failure.
                        @Override
                        public void onFailed(String error) {
                            view.onError(error);
                        }

                        @Override
                        public void onFailed(String p0, String p1) {
                            // The two-argument failure goes to ErrorHandler with this callback and
                            // does not reach the view.
                            ErrorHandler.handle(this, p0, p1);
                        }
                    });
                } catch (Exception e) {
                    // Exceptions thrown by checkTrialAccess itself end here; they are logged, then
                    // reported as the app's network-error string.
                    LogUtils.e(TAG,"err: " + e.getMessage());
                    view.onError(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
