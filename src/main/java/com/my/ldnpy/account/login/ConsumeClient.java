/*
 * Spends coins through interface 1043 of TrialAccessChecker, sending the amount, a description and
 * a type as string fields. consumeCoins does its work on a new thread and reports through
 * ConsumeCallback: status "0" gives the response's coins field as a string, "100027" gives a fixed
 * hint about permissions or the app version, and any other status gives the server's descinfo.
 * Exceptions thrown on the worker thread outside response parsing become the network_error string
 * resource.
 */
package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.JsonUtils2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
* 消耗金幣類（接口 1043）
*/
public class ConsumeClient extends ApiClient {
    /**
     * onSuccess gets the coins value as an unparsed String, so any numeric conversion is left to
     * the caller.
     */
    public interface ConsumeCallback{
        void onSuccess(String coins);
        void onFailed(String reason);
    }

    public ConsumeClient(Context context) {
        this.context = context;
    }

    /**
     * 消耗金幣
     * @param descInfo  消耗事件描述
     * @param coins 消耗【數量】
     * @param consumeType 消耗【類型】
     */
    public void consumeCoins(ConsumeCallback view,String coins,String descInfo,String consumeType){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // The keys consumecoins, descinfo and consumetype are the field names sent to
                    // interface 1043, and the three values go into the map exactly as the caller
                    // passed them.
                    HashMap<String, String> map=new HashMap<>();
                    map.put("consumecoins",coins);
                    map.put("descinfo",descInfo);
                    map.put("consumetype",consumeType);
                    TrialAccessChecker.checkTrialAccess(context, "1043", JsonUtils2.toJson(map), new ResultCallback() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject obj=new JSONObject(data);
                                String status=obj.getString("status");
                                if(status.equals("0")){
                                    view.onSuccess(obj.getString("coins"));
                                }else{
                                    if(status.equals("100027")){
                                        view.onFailed("请检查权限或升级版本");
                                    }else{
                                        view.onFailed(obj.getString("descinfo"));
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

                        // A network failure or a refusal, passed on to the caller.
                        @Override
                        public void onFailed(String msg) {
                            view.onFailed(msg);

                        }
                    });

                }catch (Exception e){
                    // Covers exceptions from building the map, from JsonUtils2.toJson and from
                    // checkTrialAccess itself, such as one thrown before any callback runs.
                    view.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

}
