/*
 * Starts WeChat app payments for several kinds of purchase and reacts once a payment is reported
 * done. Each start method stores the purchase kind in payMode on the shared singleton and shows a
 * progress dialog. It then asks WxPayService for an order. The callback either builds a PayReq
 * from the returned fields and sends it through the WeChat API, or passes the error to a handler
 * that toasts it. dispatchPayResult later reads the payMode and payType left by the most recent
 * start call to choose the refresh event and pay-info reload, so it must run after that call and
 * before another start method overwrites them.
 */
package com.my.ldnpy.core.pay;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.account.login.WxPayService;
import com.my.ldnpy.bl.bizinterface.model.RealInfo;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.coin.pay.PayInfoManager;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class DownloadManager {

    /**
     * All payment kinds keep their state in this one instance, so a second payment started before
     * the first is dispatched replaces that state.
     */
    private static DownloadManager instance;
    /**
     * Rebuilt on every successful order response, so it holds only the latest request sent to
     * WeChat.
     */
    private PayReq payReq;
    private int payMode=0;//0表示金币支付，1表示SVIP支付，3表示支付实名，4表示导出支付，5表示char支付
    /**
     * Set only by the cash payment callback, from the order number the service returns.
     */
    String orderNo;
    /**
     * dispatchPayResult reads this: "2" sends the VIP branch to the paySVip reload, and any other
     * value to payVip.
     */
    String payType;


    /**
     * The WeChat API object is built once here, with the first context given.
     */
    private DownloadManager(Context ctx) {
        this.context = ctx;
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
    }

    /**
     * Synchronized so two threads making the first call cannot build two instances. Later calls
     * ignore ctx, and each start method swaps in its own context instead.
     */
    public static synchronized DownloadManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new DownloadManager(ctx);
        }

        return instance;
    }

    private IWXAPI wxApi;
    private Context context;


    /**
     * Created when the singleton is built, so the no-argument constructor binds it to the looper
     * of the thread that first called getInstance.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // msg.obj carries the error text from a failed order request, cast back to String for
            // a long toast.
            Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Coin purchase. payMode comes from the caller, so dispatchPayResult takes the coin branch
     * only when 0 is passed here.
     */
    public void startCoinPayment(String payPrice,double coinNum,double discountPrice,int payMode, final Context context){
        this.context=context;
        this.payMode=payMode;
        final ProgressDialog dialog = ProgressDialog.show(context, null, "获取订单中...");

        WxPayService service=new WxPayService(this.context);

        WxPayService.PayCallback requestCallback = new WxPayService.PayCallback() {
            @Override
            public void onFailed(String error) {

                dialog.dismiss();
                // Passing the error through the handler shows the toast on the handler's thread,
                // not on the thread that ran the callback.
                Message message = new Message();
                message.obj = error;
                handler.sendMessage(message);

            }

            @Override
            public void onSuccess(String partnerId, String prepayId, String nonceStr, String timeStamp,
                                  String packageValue, String orderNo, String sign) {
                payReq = new PayReq();
                payReq.appId = "YOUR_WX_APP_ID";
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timeStamp;
                payReq.packageValue = packageValue;
                payReq.sign = sign;
                payReq.extData = "app data";
                wxApi.registerApp("YOUR_WX_APP_ID");

                wxApi.sendReq(payReq);


                // Dismissed only after sendReq returns. The send result is not checked, so the
                // dialog closes either way.
                dialog.dismiss();
            }
        };

        // This method does not set payType, so the value sent is whatever startSvipPayment or
        // startTypedPayment last stored, or null if neither has run.
        service.payByTypeAndProduct(requestCallback, coinNum,discountPrice,payType,payPrice);


    }

    public void startSvipPayment(String ld_price,String vip_month,double price,double membership_price, final Context context){

        this.context=context;
        this.payMode=1;//1标示支付SVIP会员
        // With payMode 1, this value makes dispatchPayResult take its delayed branch and reload
        // "paySVip".
        payType="2";
        final ProgressDialog dialog = ProgressDialog.show(context, null, "获取订单中...");

        WxPayService service=new WxPayService(this.context);

        WxPayService.PayCallback requestCallback = new WxPayService.PayCallback() {
            @Override
            public void onFailed(String error) {

                dialog.dismiss();
                Message message = new Message();
                message.obj = error;
                handler.sendMessage(message);

            }

            @Override
            public void onSuccess(String partnerId, String prepayId, String nonceStr, String timeStamp,
                                  String packageValue, String orderNo, String sign) {
                payReq = new PayReq();
                payReq.appId = "YOUR_WX_APP_ID";
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timeStamp;
                payReq.packageValue = packageValue;
                payReq.sign = sign;
                payReq.extData = "app data";
                Log.d("PAY_GET", "PayReq end");
                wxApi.registerApp("YOUR_WX_APP_ID");

                wxApi.sendReq(payReq);


                dialog.dismiss();
            }
        };

        service.payByQuantity(requestCallback,price,membership_price,vip_month,ld_price);


    }

    /**
     * Paid real-name submission. Passing 3 as payMode makes dispatch post pay_real_success.
     */
    public void startRealInfoPayment(RealInfo realInfo,int payMode, final Context context) {
        this.context = context;
        this.payMode=payMode;
        final ProgressDialog dialog = ProgressDialog.show(context, null, "获取订单中...");

        WxPayService service = new WxPayService(this.context);

        WxPayService.PayCallback requestCallback = new WxPayService.PayCallback() {
            @Override
            public void onFailed(String error) {

                dialog.dismiss();
                Message message = new Message();
                message.obj = error;
                handler.sendMessage(message);

            }

            @Override
            public void onSuccess(String partnerId, String prepayId, String nonceStr, String timeStamp,
                                  String packageValue, String orderNo, String sign) {

                payReq = new PayReq();
                payReq.appId = "YOUR_WX_APP_ID";
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timeStamp;
                payReq.packageValue = packageValue;
                payReq.sign = sign;
                payReq.extData = "app data";
                Log.d("PAY_GET", "PayReq end");
                wxApi.registerApp("YOUR_WX_APP_ID");

                wxApi.sendReq(payReq);


                dialog.dismiss();
            }
        };

        service.submitOrder(requestCallback, realInfo);

        }

    /**
     * Pays a plain fee amount. Unlike the other kinds, it announces the order before WeChat is
     * opened.
     */
    public void startCashPayment(final Context context,double payFee, int payMode) {
        this.context = context;
        this.payMode=payMode;

        final ProgressDialog dialog = ProgressDialog.show(context, null, "获取订单中...");

        WxPayService service = new WxPayService(this.context);

        WxPayService.PayCallback requestCallback = new WxPayService.PayCallback() {
            @Override
            public void onFailed(String error) {

                dialog.dismiss();
                Message message = new Message();
                message.obj = error;
                handler.sendMessage(message);

            }

            @Override
            public void onSuccess(String partnerId, String prepayId, String nonceStr, String timeStamp,
                                  String packageValue, String orderNo, String sign) {

                payReq = new PayReq();
                // Qualified because the callback parameter orderNo shadows the field.
                DownloadManager.this.orderNo=orderNo;
                // Subscribers on "refresh" get the order number as soon as the order exists,
                // before the WeChat request is sent.
                RxEvent rxEvent = new RxEvent("pay_cash");
                rxEvent.setOrderNo(orderNo);
                RxBus.get().post("refresh",rxEvent);

                payReq.appId = "YOUR_WX_APP_ID";
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timeStamp;
                payReq.packageValue = packageValue;
                payReq.sign = sign;
                payReq.extData = "app data";
                Log.d("PAY_GET", "PayReq end");
                wxApi.registerApp("YOUR_WX_APP_ID");
                wxApi.sendReq(payReq);
                dialog.dismiss();
            }
        };
        service.payByFee(requestCallback, payFee);
    }


    /**
     * vip_month is both sent to the service and kept as payType, so a value of "2" later routes
     * dispatch to the paySVip reload.
     */
    public void startTypedPayment(String ld_price,String vip_month,
                                  double price, double membership_price,
                                  int payMode, final Context context){
        this.context=context;
        this.payMode=payMode;
        this.payType=vip_month;
        final ProgressDialog dialog = ProgressDialog.show(context, null, "获取订单中...");

        WxPayService service=new WxPayService(this.context);

        WxPayService.PayCallback requestCallback = new WxPayService.PayCallback() {
            @Override
            public void onFailed(String error) {

                dialog.dismiss();
                Message message = new Message();
                message.obj = error;
                handler.sendMessage(message);

            }

            @Override
            public void onSuccess(String partnerId, String prepayId, String nonceStr, String timeStamp,String packageValue, String orderNo, String sign) {
                payReq = new PayReq();
                payReq.appId = "YOUR_WX_APP_ID";
                payReq.partnerId = partnerId;
                payReq.prepayId = prepayId;
                payReq.nonceStr = nonceStr;
                payReq.timeStamp = timeStamp;
                payReq.packageValue = packageValue;
                payReq.sign = sign;
                payReq.extData = "app data";
                Log.d("PAY_GET", "PayReq end");
                wxApi.registerApp("YOUR_WX_APP_ID");
                wxApi.sendReq(payReq);
                dialog.dismiss();

            }
        };
        service.payByType(requestCallback,price,membership_price,vip_month,ld_price);

    }

    /**
     * Uses only the stored payMode, payType and context, and does not check the payment itself.
     * Modes 0, 3, 4 and 5 act at once. Every other value, including 1 from startSvipPayment, takes
     * the delayed VIP path.
     */
    public void dispatchPayResult() {
        if (payMode == 0) {//0表示金币支付
            MusicSelectionHelper.getInstance(context).setConsumeNum(0);
            PayInfoManager.getInstance(context).loadPayInfo("payCoin",null);
        } else if(payMode == 3){//3表示支付实名
            RxBus.get().post("refresh",new RxEvent("pay_real_success"));
        } else if(payMode == 4){
            RxEvent rxEvent = new RxEvent("pay_export_success");
            RxBus.get().post("refresh",rxEvent);
        }else if (payMode==5){
            RxBus.get().post("refresh",new RxEvent("pay_char_success"));
            PayInfoManager.getInstance(context).loadPayInfo("",null);
        }else{
            // VIP 结果延时 2 秒后再通知
            new Handler().postDelayed(
                    new Runnable() {
                        // Example: after startSvipPayment, payMode is 1 and payType is "2", so
                        // 2000 ms later this posts pay_vip_success, resets the consume count and
                        // reloads "paySVip". The enclosing Handler is created on the calling
                        // thread, which therefore needs a looper.
                        @Override
                        public void run() {
                            RxBus.get().post("refresh",new RxEvent("pay_vip_success"));
                            MusicSelectionHelper.getInstance(context).setConsumeNum(0);
                            if("2".equals(payType)){
                                PayInfoManager.getInstance(context).loadPayInfo("paySVip",null);
                            }else{
                                PayInfoManager.getInstance(context).loadPayInfo("payVip",null);
                            }
                        }
                    },
                    2000
            );
        }
    }


}
