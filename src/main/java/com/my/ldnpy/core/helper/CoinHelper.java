/*
 * Handles coin-paid purchases against a locally stored balance read from MusicSelectionHelper.
 * When purchase finds enough coins and a network, it stores the callback and cost in shared
 * fields, asks PayInfoManager to fetch pay info, and posts a delayed message. The handler then
 * subtracts those coins, shows a dialog for one second, calls onSuccess and reloads pay info. When
 * the balance is short, it calls onStart and opens either the pay center or a VIP prompt. One
 * shared instance is kept, and each getInstance call replaces its context.
 */
package com.my.ldnpy.core.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.ldnpy.coin.pay.PayInfoManager;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.ui.exportshare.PayCenterActivity;
import com.my.ldnpy.ui.usercenter.ChargeActivity;

import com.my.ldnpy.core.util.ToastUtils;

public class CoinHelper {

    public static String CODE_6 = "6";
    public static String CODE_2 = "2";
    public static String CODE_1 = "1";
    public static String CODE_5 = "5";
    public static String CODE_4 = "4";
    /** The consume type of a coin-paid export (a coin spend: bills type 0). */
    public static String TYPE_EXPORT = "0";
    private Context context;
    private PayCallback callback;
    /**
     * Cost of the pending purchase, set by purchase and read by the handler a second later; a
     * second purchase within that second overwrites it and the callback.
     */
    private int coins;

    // Deducts the spent coins locally, shows a short success dialog, then notifies the callback
    // and reloads the pay info.
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MusicSelectionHelper.getInstance(context).setCoins(MusicSelectionHelper.getInstance(context).getCoins() - coins);
            AlertDialog alertDialog =
                    new AlertDialog.Builder(context).setTitle(null).setMessage(context.getString(R.string.coin_cosume_success))
                            .setPositiveButton(null, null).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The context must be an Activity here or the cast throws; the dialog is
                    // dismissed only while that activity is not finishing.
                    if ((!((Activity) context).isFinishing()) && !((Activity) context).isFinishing()) {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                    }
                    // onSuccess and the pay-info reload run even when the dialog was not
                    // dismissed.
                    callback.onSuccess();
                    PayInfoManager.getInstance(context).loadPayInfo("", null);
                }
            }, 1000);
        }
    };

    private static CoinHelper instance;

    /**
     * Later calls swap in the caller's context, so dialogs and intents use the most recent
     * caller's context.
     */
    public static synchronized CoinHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CoinHelper(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    public CoinHelper(Context context) {
        this.context = context;
    }

    public int getCoins() {
        return MusicSelectionHelper.getInstance(context).getCoins();
    }

    // Spends coins when the balance suffices; otherwise sends the user to recharge or to VIP.
    public void purchase(AudioWork audioWork,final int coins, final String title, String pid, PayCallback callback) {
        // A cost equal to the balance passes; for example, a balance of 10 and a cost of 10 give
        // 0.
        if (MusicSelectionHelper.getInstance(context).getCoins() - coins >= 0) {
            if (!CommonUtils.isNetworkAvailable(context)) {
                ToastUtils.show(context, "无网络，请联网重试！");
            } else {
                this.callback = callback;
                this.coins = coins;
                PayInfoManager.getInstance(context).fetchPayInfo(null, "" + coins, title, pid);
                // The local deduction fires one second later whatever the fetch returns, since no
                // result is awaited.
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        } else {
            // Only the short-balance path calls onStart; the success path reaches onSuccess
            // through the handler.
            callback.onStart();
            Intent intent = new Intent();
            // Both this fixed title and a null audioWork open the pay center with the needed coin
            // count.
            if (title.equals("去除广告")) {
                intent.setClass(context, PayCenterActivity.class);
                intent.putExtra("type", PayCenterActivity.EXPORT_TYPE);
                intent.putExtra("coins", coins);
                context.startActivity(intent);
            } else if (audioWork == null) {
                intent.setClass(context, PayCenterActivity.class);
                intent.putExtra("type", PayCenterActivity.EXPORT_TYPE);
                intent.putExtra("coins", coins);
                context.startActivity(intent);
            } else {
                CommonUtils.showConfirmDialog(context, "开通VIP,即可使用此功能!", "取消", "去开通", new ChargeCallback() {
                    @Override
                    public void onClick(int index) {
                        // Index 1 is the second button, which opens ChargeActivity with index
                        // extra 0.
                        if (index == 1) {
                            Intent intent = new Intent();
                            intent.setClass(context, ChargeActivity.class);
                            intent.putExtra("index", 0);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        }
    }
}
