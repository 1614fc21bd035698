package com.my.ldnpy.coin.net;

import android.content.Context;

import com.my.ldnpy.account.login.ApiClient;
import com.my.ldnpy.bl.bizinterface.model.RealInfo;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.JsonUtils2;

import java.util.HashMap;

/**
 * Alipay orders: each request asks the server for a signed order string ("orderinfo") to hand to
 * Alipay's PayTask. Codes: 2152 VIP/SVIP product, 2122 character pack, 2097 SVIP upgrade by months,
 * 2087 human-voice order (the Alipay twins of WxPayService's 1152, 1122, 1097, 1087).
 */
public class DownloadTask extends ApiClient {

    public interface Callback extends Answer {
    }

    public DownloadTask(Context context) {
        this.context = context;
    }

    public void requestPayOrder(Callback callback, double fee, double originPrice, String type, String productName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        // The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 30.0 is sent
        // as "30".
        params.put("fee", CommonUtils.formatNumber("#.##", fee + ""));
        params.put("originPrice", CommonUtils.formatNumber("#.##", originPrice + ""));
        params.put("productName", productName);
        post(callback, "2152", params, "orderinfo");
    }

    public void requestOrder(Callback callback, double fee, double originPrice, String productName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fee", CommonUtils.formatNumber("#.##", fee + ""));
        params.put("originPrice", CommonUtils.formatNumber("#.##", originPrice + ""));
        params.put("productName", productName);
        post(callback, "2122", params, "orderinfo");
    }

    public void requestVipOrder(Callback callback, double fee, double originPrice, String productName, String quantity) {
        HashMap<String, String> params = new HashMap<>();
        params.put("fee", CommonUtils.formatNumber("#.##", fee + ""));
        params.put("originPrice", CommonUtils.formatNumber("#.##", originPrice + ""));
        params.put("productName", productName);
        // quantity is the number of months, and it is passed on as given.
        params.put("quantity", quantity);
        post(callback, "2097", params, "orderinfo");
    }

    public void requestRealInfoOrder(Callback callback, RealInfo info) {
        // The info's fields become the parameters through a JSON round trip, so they are sent
        // under their JSON names.
        post(callback, "2087", JsonUtils2.fromJson(JsonUtils2.toJson(info), HashMap.class), "orderinfo");
    }
}
