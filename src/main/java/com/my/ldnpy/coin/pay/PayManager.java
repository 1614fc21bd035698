/*
 * Starts Alipay payments for several purchase kinds and routes their outcome. Each public pay
 * method stores the caller's context and a payAction code in the shared singleton, shows a
 * progress dialog, and asks DownloadTask for an order string. It then runs PayTask.payV2 on a new
 * thread and hands the result map to resultHandler as message 1. resultHandler turns the result
 * status into a toast and, on success, into an RxBus "refresh" event and/or a PayInfoManager
 * reload chosen by payAction and payType. Because these fields are shared, a result is routed by
 * whatever the most recent call stored, and order-request failures go to errorHandler.
 */
package com.my.ldnpy.coin.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.bl.bizinterface.model.RealInfo;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.coin.net.DownloadTask;
import com.my.ldnpy.core.util.MusicSelectionHelper;

import java.util.Map;

public class PayManager {
    private static PayManager instance;
    private Context context;
    /**
     * Selects the success handling: 0 is a coin purchase, 3 real info, 4 export, 5 char, and any
     * other value (startVipPay uses 1) takes the delayed VIP branch.
     */
    private int payAction = 0;
    /**
     * Read only in the VIP branch, where "2" picks the paySVip reload; startPay and startVipPay
     * set it, while the other two methods leave the earlier value.
     */
    private String payType;

    private PayManager(Context context) {
        this.context = context;
    }

    /**
     * Rebuilds the instance only when none exists or its context is null; otherwise the passed
     * context is ignored here, and each pay method overwrites context itself.
     */
    public static synchronized PayManager getInstance(Context context) {
        if (instance == null || instance.context == null) {
            instance = new PayManager(context);
        }
        return instance;
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the PayManager, and messages from the pay threads are handled on that
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled; the pay threads always send 1, and any other code is
            // ignored.
            switch (msg.what) {
                case 1:
                    // msg.obj is the map returned by payV2; parse() must run before
                    // getResultStatus is read.
                    PrefsHolder authResultHolder = new PrefsHolder((Map<String, String>) msg.obj);
                    authResultHolder.parse();
                    String resultStatus = authResultHolder.getResultStatus();
                    // "9000" means paid, "8000" means the result is still being confirmed
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        // Example: payRealInfo called with payAction 3 lands in the next branch,
                        // posting pay_real_success with no PayInfoManager reload.
                        if (payAction == 0) {
                            MusicSelectionHelper.getInstance(context).setConsumeNum(0);
                            PayInfoManager.getInstance(context).loadPayInfo("payCoin", null);
                        } else if (payAction == 3) {
                            RxBus.get().post("refresh", new RxEvent("pay_real_success"));
                        } else if (payAction == 4) {
                            RxEvent exportEvent = new RxEvent("pay_export_success");
                            RxBus.get().post("refresh", exportEvent);
                        } else if (payAction == 5) {
                            RxBus.get().post("refresh", new RxEvent("pay_char_success"));
                            // Passes an empty key to loadPayInfo, unlike the named keys used by
                            // the coin and VIP branches.
                            PayInfoManager.getInstance(context).loadPayInfo("", null);
                        } else {
                            // Covers payAction 1 from startVipPay and any unmatched code; it waits
                            // 2000 ms before resetting the consume count, posting pay_vip_success
                            // and reloading. The new Handler uses the current thread's Looper, the
                            // same one resultHandler runs on.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MusicSelectionHelper.getInstance(context).setConsumeNum(0);
                                    RxBus.get().post("refresh", new RxEvent("pay_vip_success"));
                                    // Example: after startVipPay, payType is "2", so paySVip is
                                    // reloaded; startPay with type "1" would reload payVip
                                    // instead.
                                    if (payType.equals("2")) {
                                        PayInfoManager.getInstance(context).loadPayInfo("paySVip", null);
                                    } else {
                                        PayInfoManager.getInstance(context).loadPayInfo("payVip", null);
                                    }
                                }
                            }, 2000);
                        }
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Ignores msg.what and shows msg.obj, the error text from DownloadTask, as a long toast on its
     * Looper's thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Fixes payAction to 1 and payType to "2", so a success always takes the delayed branch and
     * reloads paySVip; couponId and fee are forwarded after point and sale.
     */
    public void startVipPay(final String fee, final String couponId, double point, double sale, Context context) {
        this.context = context;
        payAction = 1;
        this.payType = "2";
        // Both callbacks dismiss the dialog first, so it closes whether the order request succeeds
        // or fails.
        final ProgressDialog progressDialog = ProgressDialog.show(context, null, "会员订阅中...");
        DownloadTask task = new DownloadTask(this.context);
        task.requestVipOrder(new DownloadTask.Callback() {
            @Override
            public void onSuccess(final String orderInfo) {
                progressDialog.dismiss();
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // PayTask needs an Activity, so the context stored by the latest call must
                        // be one, or this cast throws ClassCastException.
                        PayTask alipay = new PayTask((Activity) PayManager.this.context);
                        // payV2 blocks until the Alipay flow returns, which is why it runs on its
                        // own thread rather than the one that owns resultHandler.
                        Map<String, String> result = alipay.payV2(orderInfo, true);

                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        // Sends the map back to resultHandler's thread, where the toasts, RxBus
                        // posts and reloads happen.
                        resultHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            public void onFailed(String errorMsg) {
                progressDialog.dismiss();
                Message msg = new Message();
                msg.obj = errorMsg;
                errorHandler.sendMessage(msg);
            }
        }, point, sale, couponId, fee);
    }

    /**
     * Works like startVipPay, but the caller chooses payAction and type; type is both stored as
     * payType and sent with pid to requestPayOrder.
     */
    public void startPay(final String pid, String type, double point, double sale, int payAction, Context context) {
        this.context = context;
        this.payAction = payAction;
        this.payType = type;
        final ProgressDialog progressDialog = ProgressDialog.show(context, null, "会员订阅中...");
        DownloadTask task = new DownloadTask(this.context);
        task.requestPayOrder(new DownloadTask.Callback() {
            @Override
            public void onSuccess(final String orderInfo) {
                progressDialog.dismiss();
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask((Activity) PayManager.this.context);
                        Map<String, String> result = alipay.payV2(orderInfo, true);

                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        resultHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            public void onFailed(String errorMsg) {
                progressDialog.dismiss();
                Message msg = new Message();
                msg.obj = errorMsg;
                errorHandler.sendMessage(msg);
            }
        }, point, sale, type, pid);
    }

    public void noopPay(Context context, double price, int payAction) {

    }

    /**
     * Does not touch payType, so a VIP-branch success here reloads based on the type stored by an
     * earlier call; the order is requested with pid after point and sale.
     */
    public void fetchOrderAndPay(final String pid, double point, double sale, int payAction, Context context) {
        this.context = context;
        this.payAction = payAction;
        final ProgressDialog progressDialog = ProgressDialog.show(context, null, "获取订单中...");
        DownloadTask task = new DownloadTask(this.context);
        task.requestOrder(new DownloadTask.Callback() {
            @Override
            public void onSuccess(final String orderInfo) {
                progressDialog.dismiss();
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask((Activity) PayManager.this.context);
                        Map<String, String> result = alipay.payV2(orderInfo, true);

                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        resultHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            public void onFailed(String errorMsg) {
                progressDialog.dismiss();
                Message msg = new Message();
                msg.obj = errorMsg;
                errorHandler.sendMessage(msg);
            }
        }, point, sale, pid);
    }

    /**
     * Sends the RealInfo object as the order request; with payAction 3, a success posts
     * pay_real_success, and payType keeps its earlier value.
     */
    public void payRealInfo(RealInfo realInfo, int payAction, final Context context) {
        this.context = context;
        this.payAction = payAction;
        final ProgressDialog progressDialog = ProgressDialog.show(context, null, "会员订阅中...");
        DownloadTask task = new DownloadTask(context);
        task.requestRealInfoOrder(new DownloadTask.Callback() {
            @Override
            public void onSuccess(final String orderInfo) {
                progressDialog.dismiss();
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask((Activity) PayManager.this.context);
                        Map<String, String> result = alipay.payV2(orderInfo, true);

                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        resultHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }

            @Override
            public void onFailed(String errorMsg) {
                progressDialog.dismiss();
                Message msg = new Message();
                msg.obj = errorMsg;
                errorHandler.sendMessage(msg);
            }
        }, realInfo);
    }
}
