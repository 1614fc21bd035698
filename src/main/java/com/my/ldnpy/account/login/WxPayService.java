/*
 * Requests payment parameters from the server for several kinds of purchase and hands them back
 * through PayCallback. Each public method starts its own thread, builds a parameter map,
 * serializes it to JSON and passes it with a distinct code to TrialAccessChecker. The anonymous
 * ResultCallback then reads status and either unpacks the signing fields or reports a failure
 * message. Apart from the map contents and the code, the methods differ in one way: payByFee
 * forwards out_trade_no, while the rest pass an empty string in its place. The context set by the
 * constructor is shared by every request.
 */
package com.my.ldnpy.account.login;

import android.content.Context;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.RealInfo;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.JsonUtils2;

import java.util.HashMap;

import org.json.JSONObject;

public class WxPayService extends ApiClient {
    /**
     * Result receiver. onSuccess arguments follow the response keys partnerid, prepayid, noncestr,
     * timestamp, packagevalue, out_trade_no and sign in that order, with the sixth argument empty
     * unless payByFee supplied it.
     */
    public interface PayCallback {
        void onFailed(String msg);
        void onSuccess(String partnerid, String prepayid, String noncestr, String timestamp, String packagevalue, String outtradeno, String sign);
    }
    

    /**
     * Stores the context used by every request and by the network_error lookup. The field is
     * declared in the ApiClient hierarchy, not in this class.
     */
    public WxPayService(Context context) {
        this.context = context;
    }
    /**
     * Sends type, the formatted fee and originPrice, productName and the fixed flag
     * neednotifyadd=1 with code "1152".
     */
    public void payByType(final PayCallback callback, final double fee, final double originPrice, final String type, final String productName) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    HashMap params = new HashMap();
                    params.put("type", type);
                    // fee+"" uses Double.toString before formatNumber applies the "#.##" pattern.
                    // For example, 19.9 becomes "19.9", 100.0 becomes "100.0" and ten million
                    // becomes "1.0E7".
                    params.put("fee", CommonUtils.formatNumber("#.##",fee+""));
                    params.put("originPrice", CommonUtils.formatNumber("#.##",originPrice+""));
                    params.put("neednotifyadd", "1");
                    params.put("productName", productName);
                    
                    TrialAccessChecker.checkTrialAccess(context, "1152", JsonUtils2.toJson(params), new ResultCallback() {
        
                        public void onSuccess(String json) {
                            try {
                                JSONObject result = new JSONObject(json);
                                // org.json getString turns a numeric status into text, so 0 and
                                // "0" both reach the success branch.
                                String status = result.getString("status");
                                if (status.equals("0")) {
                                    // Each argument is read with getString. A missing key makes it
                                    // throw before the callback is called, so onSuccess never
                                    // receives partial data.
                                    callback.onSuccess(result.getString("partnerid"),result.getString("prepayid"),result.getString("noncestr"),result.getString("timestamp"),result.getString("packagevalue"),"",result.getString("sign"));
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    String descinfo = result.getString("descinfo");
                                    callback.onFailed(descinfo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
        
                        public void onFailed(String message) {
                            callback.onFailed(message);
                        }
        
                        public void onFailed(String errCode, String errMsg) {
                            // The caller's PayCallback is not reached directly here; ErrorHandler
                            // is given this inner ResultCallback.
                            ErrorHandler.handle(this, errCode, errMsg);
                        }
                    });
                    
                } catch (Exception e) {
                    // Exceptions from building the map, serializing it or calling checkTrialAccess
                    // become the localized network_error text. That text is delivered on the
                    // worker thread.
                    callback.onFailed(context.getString(R.string.network_error));
                }

            }
        }).start();
    }
    /**
     * Places an order described by RealInfo under code "1087". Most fields are copied into the map
     * as they are, and only paid goes through formatNumber.
     */
    public void submitOrder(final PayCallback callback, final RealInfo info) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    HashMap params = new HashMap();
                    params.put("fee", info.fee);
                    // paid is handed to formatNumber without the +"" conversion the other methods
                    // use. info.fee itself is sent unformatted.
                    params.put("paid", CommonUtils.formatNumber("#.##",info.paid));
                    params.put("giftcard", info.giftcard);
                    params.put("neednotifyadd", "1");
                    params.put("originTradeNo", info.originTradeNo);
                    params.put("anchorid", info.anchorid);
                    params.put("anchorname", info.anchorname);
                    params.put("samplename", info.samplename);
                    params.put("sampleurl", info.sampleurl);
                    params.put("text", info.text);
                    params.put("textlength", info.textlength);
                    params.put("bgmurl", info.bgmurl);
                    params.put("bgmname", info.bgmname);
                    params.put("videourl", info.videourl);
                    params.put("isaudition", info.isaudition);
                    params.put("note", info.note);
                    // This status key belongs to the request body. It is unrelated to the status
                    // read from the response.
                    params.put("status", info.status);
                    params.put("telephone", info.telephone);
                    
                    // WxPayService.this.context is the same field the other methods reach as
                    // context. The qualifier only makes the outer instance explicit inside the
                    // anonymous classes.
                    TrialAccessChecker.checkTrialAccess(WxPayService.this.context, "1087", JsonUtils2.toJson(params), new ResultCallback() {
        
                        public void onSuccess(String json) {
                            try {
                                JSONObject result = new JSONObject(json);
                                String status = result.getString("status");
                                if (status.equals("0")) {
                                    callback.onSuccess(result.getString("partnerid"),result.getString("prepayid"),result.getString("noncestr"),result.getString("timestamp"),result.getString("packagevalue"),"",result.getString("sign"));
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    String descinfo = result.getString("descinfo");
                                    callback.onFailed(descinfo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
        
                        public void onFailed(String message) {
                            callback.onFailed(message);
                        }
        
                        public void onFailed(String errCode, String errMsg) {
                            ErrorHandler.handle(this, errCode, errMsg);
                        }
                    });
                    
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }

            }
        }).start();
    }
    /**
     * Works like payByType but sends a quantity instead of a type, under code "1097". quantity is
     * sent exactly as the given string.
     */
    public void payByQuantity(final PayCallback callback, final double fee, final double originPrice, final String productName, final String quantity) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    HashMap params = new HashMap();
                    
                    params.put("fee", CommonUtils.formatNumber("#.##",fee+""));
                    params.put("originPrice", CommonUtils.formatNumber("#.##",originPrice+""));
                    params.put("neednotifyadd", "1");
                    params.put("productName", productName);
                    params.put("quantity", quantity);
                    
                    TrialAccessChecker.checkTrialAccess(context, "1097", JsonUtils2.toJson(params), new ResultCallback() {
        
                        public void onSuccess(String json) {
                            try {
                                JSONObject result = new JSONObject(json);
                                String status = result.getString("status");
                                if (status.equals("0")) {
                                    callback.onSuccess(result.getString("partnerid"),result.getString("prepayid"),result.getString("noncestr"),result.getString("timestamp"),result.getString("packagevalue"),"",result.getString("sign"));
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    String descinfo = result.getString("descinfo");
                                    callback.onFailed(descinfo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
        
                        public void onFailed(String message) {
                            callback.onFailed(message);
                        }
        
                        public void onFailed(String errCode, String errMsg) {
                            ErrorHandler.handle(this, errCode, errMsg);
                        }
                    });
                    
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }

            }
        }).start();
    }

    /**
     * Builds the same map as payByType, with the same keys and formatting, but sends it with code
     * "1122".
     */
    public void payByTypeAndProduct(final PayCallback callback, final double fee, final double originPrice, final String type, final String productName) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    HashMap params = new HashMap();
                    params.put("type", type);
                    params.put("fee",CommonUtils.formatNumber("#.##",fee+""));
                    params.put("originPrice",CommonUtils.formatNumber("#.##",originPrice+""));
                    params.put("neednotifyadd", "1");
                    params.put("productName", productName);
                    
                    TrialAccessChecker.checkTrialAccess(context, "1122", JsonUtils2.toJson(params), new ResultCallback() {
        
                        public void onSuccess(String json) {
                            try {
                                JSONObject result = new JSONObject(json);
                                String status = result.getString("status");
                                if (status.equals("0")) {
                                    callback.onSuccess(result.getString("partnerid"),result.getString("prepayid"),result.getString("noncestr"),result.getString("timestamp"),result.getString("packagevalue"),"",result.getString("sign"));
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    String descinfo = result.getString("descinfo");
                                    callback.onFailed(descinfo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
        
                        public void onFailed(String message) {
                            callback.onFailed(message);
                        }
        
                        public void onFailed(String errCode, String errMsg) {
                            ErrorHandler.handle(this, errCode, errMsg);
                        }
                    });
                    
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }

            }
        }).start();
    }

    /**
     * Sends only the formatted fee and neednotifyadd under code "1089". It is the one method whose
     * success path forwards out_trade_no.
     */
    public void payByFee(final PayCallback callback, final double fee) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    HashMap params = new HashMap();
                    params.put("fee", CommonUtils.formatNumber("#.##",fee+""));
                    params.put("neednotifyadd", "1");
                    
                    TrialAccessChecker.checkTrialAccess(context, "1089", JsonUtils2.toJson(params), new ResultCallback() {
        
                        public void onSuccess(String json) {
                            try {
                                JSONObject result = new JSONObject(json);
                                String status = result.getString("status");
                                if (status.equals("0")) {
                                    // out_trade_no is read like the other keys, so if it is absent
                                    // the success call does not happen.
                                    callback.onSuccess(result.getString("partnerid"),result.getString("prepayid"),result.getString("noncestr"),result.getString("timestamp"),result.getString("packagevalue"),result.getString("out_trade_no"),result.getString("sign"));
                                } else if (status.equals("100027")) {
                                    callback.onFailed("请检查权限或升级版本");
                                } else {
                                    String descinfo = result.getString("descinfo");
                                    callback.onFailed(descinfo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
        
                        public void onFailed(String message) {
                            callback.onFailed(message);
                        }
        
                        public void onFailed(String errCode, String errMsg) {
                            ErrorHandler.handle(this, errCode, errMsg);
                        }
                    });
                    
                } catch (Exception e) {
                    callback.onFailed(context.getString(R.string.network_error));
                }

            }
        }).start();
    }
}
