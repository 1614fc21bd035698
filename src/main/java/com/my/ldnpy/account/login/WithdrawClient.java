/*
 * Wraps six server calls made through TrialAccessChecker, each named by an interface code. Three
 * send an empty body (1051, 1053, 1054). Three send a JSON map: 1052 with bindUserid, 1055 with
 * type, and 1056 with account, name, phone and cash. Every method follows the same path: it
 * serializes the optional map with JsonUtils2, makes the call on a fresh thread, then uses the
 * response's status field to choose between onSuccess with the whole raw response and onFailed
 * with a message. The methods share only the inherited context, and the code imposes no order
 * between calls.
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
* 金幣提現類
*
*/
public class WithdrawClient extends ApiClient {
    /**
     * onSuccess receives the full response text, status field included, rather than one extracted
     * field. Each caller must parse the payload it expects from that text.
     */
    public interface WithdrawCallback {
        void onSuccess(String json);
        void onFailed(String errorMessage);
    }

    /**
     * Keeps the context in the field inherited from ApiClient. Every method passes it to
     * checkTrialAccess and uses it to look up the network_error string.
     */
    public WithdrawClient(Context context) {
        this.context = context;
    }

    /**
     * 提現設置【獲取】（接口 1051）
     */
    public void loadSettings(WithdrawCallback view){
        // The request starts on a new thread, so the result arrives after loadSettings has
        // returned, on whatever thread checkTrialAccess runs the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Sends no parameters: the body argument is the empty string rather than a
                    // serialized map.
                    TrialAccessChecker.checkTrialAccess(context, "1051", "", new ResultCallback() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject obj=new JSONObject(data);
                                String status=obj.getString("status");
                                // Status checks run in a fixed order. "0" succeeds with the raw
                                // data, "100027" becomes a fixed permissions-or-version hint, and
                                // any other value forwards descinfo; for example,
                                // {"status":"3","descinfo":"closed"} gives onFailed("closed").
                                if(status.equals("0")){
                                    view.onSuccess(data);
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
                            // Failures that carry an error code go to ErrorHandler together with
                            // this callback, not straight to view.
                            ErrorHandler.handle(this, errorCode, message);
                        }

                        // A refusal (the server's descinfo) or a network failure, here and in every
                        // other method of this class.
                        @Override
                        public void onFailed(String msg) {
                            view.onFailed(msg);
                        }
                    });

                }catch (Exception e){
                    // Exceptions thrown on this thread by checkTrialAccess, or by the code before
                    // it, are reported as the network_error string, not with their own message.
                    view.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

    /**
     * 提現：綁定用戶【修改】（接口 1052）
     */
    public void bindUser(WithdrawCallback view,String userId){
        // Each call starts its own thread, so two quick calls to bindUser may finish in either
        // order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    HashMap<String, String> map=new HashMap<>();
                    // The user id is sent under the key bindUserid, serialized into the body with
                    // JsonUtils2.
                    map.put("bindUserid",userId);
                    // Status handling is the same as in loadSettings; only the interface code,
                    // 1052, and the body differ.
                    TrialAccessChecker.checkTrialAccess(context, "1052", JsonUtils2.toJson(map), new ResultCallback() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject obj=new JSONObject(data);
                                String status=obj.getString("status");
                                if(status.equals("0")){
                                    view.onSuccess(data);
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

                        @Override
                        public void onFailed(String msg) {
                            view.onFailed(msg);
                        }
                    });

                }catch (Exception e){
                    view.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

    /**
     * 提現：綁定狀態【獲取】（接口 1054）
     */
    public void loadStatus(WithdrawCallback view){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Another call with no parameters, interface 1054, handled exactly like
                    // loadSettings apart from the code.
                    TrialAccessChecker.checkTrialAccess(context, "1054", "", new ResultCallback() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject obj=new JSONObject(data);
                                String status=obj.getString("status");
                                if(status.equals("0")){
                                    view.onSuccess(data);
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

                        @Override
                        public void onFailed(String msg) {
                            view.onFailed(msg);
                        }
                    });

                }catch (Exception e){
                    // A thrown exception ends this thread after a single onFailed call, and
                    // nothing is retried.
                    view.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

    /**
     * 提現：用戶提交【修改】（接口 1056）
     */
    public void submitWithdraw(WithdrawCallback view,String account,String name,String phone,String cash){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // All four submission fields go into one map as strings. cash stays text, so
                    // its format is whatever the caller chose, and it is sent unchanged.
                    HashMap<String, String> map=new HashMap<>();
                    map.put("account",account);
                    map.put("name",name);
                    map.put("phone",phone);
                    map.put("cash",cash);
                    // Sent as interface 1056. A status "0" reply reaches view.onSuccess with the
                    // full response text for the caller to read.
                    TrialAccessChecker.checkTrialAccess(context, "1056", JsonUtils2.toJson(map), new ResultCallback() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject obj=new JSONObject(data);
                                String status=obj.getString("status");
                                if(status.equals("0")){
                                    view.onSuccess(data);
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

                        @Override
                        public void onFailed(String msg) {
                            view.onFailed(msg);
                        }
                    });

                }catch (Exception e){
                    // Besides the call itself, this catch also covers building the four-field map
                    // and serializing it.
                    view.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

    /**
     * 提現：用戶記錄【獲取】（接口 1053）
     */
    public void loadRecords(WithdrawCallback view){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // Interface 1053 with no body. Everything in the response beyond status and
                    // descinfo goes to onSuccess untouched, because this class reads no other
                    // field.
                    TrialAccessChecker.checkTrialAccess(context, "1053", "", new ResultCallback() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject obj=new JSONObject(data);
                                String status=obj.getString("status");
                                if(status.equals("0")){
                                    view.onSuccess(data);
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

                        @Override
                        public void onFailed(String msg) {
                            view.onFailed(msg);
                        }
                    });

                }catch (Exception e){
                    view.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }

    /**
     * 提現：分類查詢【獲取】（接口 1055）
     *
     * @param type 分類類型
     */
    public void queryByType(WithdrawCallback view,String type){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    HashMap<String, String> map=new HashMap<>();
                    // The type argument is the only request field, sent as given under the key
                    // type to interface 1055.
                    map.put("type",type);
                    TrialAccessChecker.checkTrialAccess(context, "1055", JsonUtils2.toJson(map), new ResultCallback() {
                        @Override
                        public void onSuccess(String data) {
                            try {
                                JSONObject obj=new JSONObject(data);
                                String status=obj.getString("status");
                                if(status.equals("0")){
                                    view.onSuccess(data);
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

                        @Override
                        public void onFailed(String msg) {
                            view.onFailed(msg);
                        }
                    });

                }catch (Exception e){
                    // Any exception here, including one from JsonUtils2.toJson on the map,
                    // produces the same network_error message as in the other methods.
                    view.onFailed(context.getString(R.string.network_error));
                }
            }
        }).start();
    }
}
