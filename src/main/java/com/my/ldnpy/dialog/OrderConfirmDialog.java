package com.my.ldnpy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.R;
import com.my.ldnpy.account.login.OrderListApi;
import com.my.ldnpy.bl.bizinterface.model.RealInfo;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.core.callback.AgreementCallback;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.ToastUtils;

/**
 * Shows a human-voice order before it is placed (anchor, text length, price, phone); confirming
 * places it (1085, type "0"), tells the order list to reload and then the confirm listener.
 */
public class OrderConfirmDialog extends Dialog implements View.OnClickListener {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RealInfo info;
    private AgreementCallback listener;
    private volatile boolean placing;

    public OrderConfirmDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setInfo(RealInfo info) {
        this.info = info;
    }

    public void setOnConfirmListener(AgreementCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_order_confirm);
        ((TextView) findViewById(R.id.m_name_tv)).setText("配音主播：" + info.anchorname);
        ((TextView) findViewById(R.id.m_size_tv)).setText("文本字数：" + info.textlength);
        ((TextView) findViewById(R.id.m_price_tv)).setText("配音价格：" + CommonUtils.calcPrice(info.anchorprice, info.textlength) + "元");
        ((TextView) findViewById(R.id.m_mobile_tv)).setText("联系电话：" + info.telephone);
        findViewById(R.id.m_cancel_tv).setOnClickListener(this);
        findViewById(R.id.m_sure_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.m_cancel_tv) {
            dismiss();
            return;
        }
        if (placing) {
            return;
        }
        placing = true;
        new OrderListApi(context).request("0", info, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                final RealInfo order = new Gson().fromJson(result, RealInfo.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        info.out_trade_no = order.out_trade_no;
                        info.status = order.status;
                        ToastUtils.show(context, "下单成功");
                        RxBus.get().post("refresh", new RxEvent("work_refresh"));
                        dismiss();
                        if (listener != null) {
                            listener.onAgree();
                        }
                    }
                });
            }

            @Override
            public void onFailed(final String msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        placing = false;
                        ToastUtils.show(context, msg);
                    }
                });
            }

            @Override
            public void onFailed(String code, String msg) {
                placing = false;
                ErrorHandler.handle(this, code, msg);
            }
        });
    }
}
