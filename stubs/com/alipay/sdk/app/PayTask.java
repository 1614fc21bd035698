package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask. No Alipay app or cashier exists here, so every payment
 * ends as Alipay reports a payment the user left: resultStatus "6001" (user cancelled), nothing paid.
 */
public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Both arguments are ignored here; Alipay's SDK pays the order.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }

    public String getVersion() {
        return "15.8.00";
    }
}
