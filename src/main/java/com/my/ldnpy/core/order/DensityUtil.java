package com.my.ldnpy.core.order;

import android.content.Context;

import com.my.ldnpy.account.login.ApiClient;
import com.my.ldnpy.core.callback.ResultCallback;

import java.util.HashMap;

/**
 * 订单支付状态查询（接口 1090）：成功时回传 paystatus（"2" 为已支付）。
 */
public class DensityUtil extends ApiClient {

    public DensityUtil(Context context) {
        this.context = context;
    }

    /**
     * The last argument to post names the response field handed to onSuccess, so the callback gets
     * the paystatus text alone.
     */
    public void queryOrder(final String tradeNo, final ResultCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("out_trade_no", tradeNo);
        post(new Answer() {
            @Override
            public void onSuccess(String payStatus) {
                callback.onSuccess(payStatus);
            }

            @Override
            public void onFailed(String errorMsg) {
                callback.onFailed(errorMsg);
            }
        }, "1090", params, "paystatus");
    }
}
