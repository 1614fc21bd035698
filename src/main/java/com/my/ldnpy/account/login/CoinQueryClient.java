/*
 * Looks up one integer for a given code through interface 1012 of TrialAccessChecker. queryCoins
 * puts the code in a one-entry map, serializes it with JsonUtils2, and makes the call on a new
 * thread, so it returns at once. The response's status field picks the PlayEvent method: "0" gives
 * the integer value field, "100027" gives a fixed hint about permissions or the app version, and
 * any other status gives the server's descinfo text.
 */
package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.JsonUtils2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 數值查詢類（接口 1012）
 */
public class CoinQueryClient extends ApiClient {

    /**
     * Receives the outcome of queryCoins on whatever thread TrialAccessChecker uses to run its
     * callback, not on the thread that called queryCoins.
     */
    public interface PlayEvent{
        void onSuccess(int value);
        void onFailed(String reason);
    }

    public CoinQueryClient(Context context) {
        this.context = context;
    }

    /**
     * 以 code 查詢，成功時回傳 value。
     *
     * @param playEvent 結果回調
     * @param code 查詢代碼
     */
    public void queryCoins(PlayEvent playEvent, String code){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map=new HashMap<>();
                map.put("code",code);
                TrialAccessChecker.checkTrialAccess(context, "1012", JsonUtils2.toJson(map), new ResultCallback() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject json = new JSONObject(data);
                            String status = json.getString("status");
                            // Example: {"status":"0","value":25} calls onSuccess(25), while
                            // {"status":"7","descinfo":"busy"} skips the "100027" check and calls
                            // onFailed("busy").
                            if (status.equals("0")) {
                                playEvent.onSuccess(json.getInt("value"));
                            } else {
                                if(status.equals("100027")){
                                    playEvent.onFailed("请检查权限或升级版本");
                                }else{
                                    playEvent.onFailed(json.getString("descinfo"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String errorCode,String message) {
                        ErrorHandler.handle(this, errorCode, message);
                    }

                    @Override
                    public void onFailed(String msg) {
                        playEvent.onFailed(msg);
                    }
                });

            }
        }).start();
    }

}
