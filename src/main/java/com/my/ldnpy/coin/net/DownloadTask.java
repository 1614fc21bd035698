package com.my.ldnpy.coin.net;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.account.login.ApiClient;
import com.my.ldnpy.account.login.TrialAccessChecker;
import com.my.ldnpy.bl.bizinterface.model.RealInfo;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.JsonUtils2;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Alipay orders: each request asks the server for a signed order string ("orderinfo") to hand to
 * Alipay's PayTask. Codes: 2152 VIP/SVIP product, 2122 character pack, 2097 SVIP upgrade by months,
 * 2087 human-voice order (the Alipay twins of WxPayService's 1152, 1122, 1097, 1087).
 */
public class DownloadTask extends ApiClient {

    public interface Callback {
        void onSuccess(String orderInfo);

        void onFailed(String errorMsg);
    }

    public DownloadTask(Context context) {
        this.context = context;
    }

    public void requestPayOrder(Callback callback, double fee, double originPrice, String type, String productName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("fee", CommonUtils.formatNumber("#.##", fee + ""));
        params.put("originPrice", CommonUtils.formatNumber("#.##", originPrice + ""));
        params.put("productName", productName);
        request(callback, "2152", params);
    }

    public void requestOrder(Callback callback, double fee, double originPrice, String productName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fee", CommonUtils.formatNumber("#.##", fee + ""));
        params.put("originPrice", CommonUtils.formatNumber("#.##", originPrice + ""));
        params.put("productName", productName);
        request(callback, "2122", params);
    }

    public void requestVipOrder(Callback callback, double fee, double originPrice, String productName, String quantity) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fee", CommonUtils.formatNumber("#.##", fee + ""));
        params.put("originPrice", CommonUtils.formatNumber("#.##", originPrice + ""));
        params.put("productName", productName);
        params.put("quantity", quantity);
        request(callback, "2097", params);
    }

    public void requestRealInfoOrder(Callback callback, RealInfo info) {
        request(callback, "2087", JsonUtils2.fromJson(JsonUtils2.toJson(info), HashMap.class));
    }

    private void request(final Callback callback, final String sign, final HashMap params) {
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
                                    callback.onSuccess(result.getString("orderinfo"));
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
