package com.my.ldnpy.core.order;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.account.login.ApiClient;
import com.my.ldnpy.account.login.TrialAccessChecker;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.JsonUtils2;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 订单支付状态查询（接口 1090）：成功时回传 paystatus（"2" 为已支付）。
 */
public class DensityUtil extends ApiClient {

    public DensityUtil(Context context) {
        this.context = context;
    }

    public void queryOrder(final String tradeNo, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("out_trade_no", tradeNo);
                try {
                    TrialAccessChecker.checkTrialAccess(context, "1090", JsonUtils2.toJson(params), new ResultCallback() {
                        @Override
                        public void onSuccess(String json) {
                            try {
                                JSONObject result = new JSONObject(json);
                                String status = result.getString("status");
                                if (status.equals("0")) {
                                    callback.onSuccess(result.getString("paystatus"));
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    callback.onFailed(result.getString("descinfo"));
                                }
                            } catch (Exception e) {
                                callback.onFailed(context.getString(R.string.network_error));
                            }
                        }

                        @Override
                        public void onFailed(String message) {
                            callback.onFailed(message);
                        }

                        @Override
                        public void onFailed(String code, String message) {
                            ErrorHandler.handle(this, code, message);
                        }
                    });
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
