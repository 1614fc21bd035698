/*
 * Shows a payment screen for exporting or sharing one audio work and, after a cash payment, polls
 * the order until it is paid. initViews reads the work from the intent, derives its coin price and
 * cash price, and routes every control to onClick. onClick records the chosen payType, then either
 * opens ChargeActivity for the VIP or coin options or starts a WeChat or Alipay payment. Results
 * arrive as RxBus "refresh" events: "pay_cash" stores the trade number on the work, and
 * "pay_export_success" starts the handler loop that runs queryPayResult about once a second, at
 * most six times.
 */
package com.my.ldnpy.ui.exportshare;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.bl.tts.AnchorManager;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.helper.CoinHelper;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.tts.data.RecordAdapter;
import com.my.ldnpy.core.order.DensityUtil;
import com.my.ldnpy.coin.pay.PayManager;
import com.my.ldnpy.core.pay.DownloadManager;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.ui.main.BaseActivity;
import com.my.ldnpy.ui.usercenter.ChargeActivity;
import com.my.ldnpy.ui.usercenter.HelpActivity;

/**
 * 支付中心（导出和分享时用）
 */
public class PayCenterActivity2 extends BaseActivity implements View.OnClickListener {
    ImageView backIv;
    TextView titleTv;
    TextView rightTv;
    LinearLayout buyVipLl;
    LinearLayout buyCoinLl;
    LinearLayout alipayLl;
    LinearLayout wechatLl;
    TextView payTv;
    ImageView vipChoiceIv;
    ImageView coinChoiceIv;
    ImageView wxChoiceIv;
    ImageView aliChoiceIv;
    //账户
    TextView accountTv;
    TextView tipTv;
    //支付类型
    int payType = 1;
    //金币价格
    int coinPrice;
    //人民币价格
    float price;

    /**
     * Read from the "data" extra; initViews dereferences it at once, so the screen cannot open
     * without it.
     */
    private AudioWork orderData;
    /**
     * Set only in onRefresh on a "pay_cash" event and read by queryPayResult.
     */
    String payTradeNo;
    /**
     * Never reset, so every poll started in one activity instance shares the same limit of six
     * queries.
     */
    int retryCount = 0;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 4 is one polling step and message 5 means the order was reported paid.
            switch (msg.what) {
                case 4:
                    // Trace: the first message 4 arrives with the count at 0, raises it to 1 and
                    // queries. Each answer other than "2" schedules another 4, so the message that
                    // arrives with the count at 6 closes the screen instead.
                    if (retryCount < 6) {
                        ++retryCount;
                        queryPayResult();
                    } else {
                        finish();
                    }
                    break;
                case 5:
                    // Reached only when a query returns "2"; the purchase flag is saved before the
                    // two refresh events are posted and the screen closes.
                    orderData.mp3Purchased = true;
                    RecordAdapter.getInstance(PayCenterActivity2.this).updateRecord(orderData);
                    RxBus.get().post("refresh", new RxEvent("export"));
                    RxBus.get().post("refresh", new RxEvent("export2"));
                    finish();
                    break;
            }
        }
    };

    private void initViews() {
        orderData = (AudioWork) getIntent().getSerializableExtra("data");
        backIv = (ImageView) findViewById(R.id.m_back_iv);
        titleTv = (TextView) findViewById(R.id.m_title_tv);
        rightTv = (TextView) findViewById(R.id.m_right_tv);
        buyVipLl = (LinearLayout) findViewById(R.id.m_buy_vip_ll);
        buyCoinLl = (LinearLayout) findViewById(R.id.m_buy_coin_ll);
        alipayLl = (LinearLayout) findViewById(R.id.m_alipay_ll);
        wechatLl = (LinearLayout) findViewById(R.id.m_wechat_ll);
        payTv = (TextView) findViewById(R.id.m_pay_tv);
        vipChoiceIv = (ImageView) findViewById(R.id.m_choice_vip_iv);
        coinChoiceIv = (ImageView) findViewById(R.id.m_choice_coin_iv);
        wxChoiceIv = (ImageView) findViewById(R.id.m_choice_wx_iv);
        aliChoiceIv = (ImageView) findViewById(R.id.m_choice_ali_iv);
        accountTv = (TextView) findViewById(R.id.m_account_tv);
        tipTv = (TextView) findViewById(R.id.m_tip_tv);

        titleTv.setText("支付中心");
        // For a record with source type 5 (a recorded sample) its fee is the coin price. Otherwise the price
        // comes from the anchor's price table, first entry.
        if (orderData.sourceType == 5) {
            coinPrice = orderData.fee;
        } else {
            // For a voiceName such as "a;b" only "a" is priced, using the text length; the first
            // element of the returned array becomes the coin price.
            coinPrice = AnchorManager.instance().getAnchorPriceById(orderData.voiceName.split(";")[0], orderData.textLength)[0];
        }
        // The cash price is the coin price over ten, so 35 coins give 3.5, which is shown for
        // WeChat and Alipay and passed to their payment calls.
        price = CommonUtils.divide(coinPrice + "", "10", 1);
        // The balance is read once here and is not refreshed while the screen stays open.
        accountTv.setText("(账户金币:" + CoinHelper.getInstance(this).getCoins() + ")");
        tipTv.setText("开通会员或单条付费\n即可导出和分享作品");

        backIv.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        buyVipLl.setOnClickListener(this);
        buyCoinLl.setOnClickListener(this);
        alipayLl.setOnClickListener(this);
        wechatLl.setOnClickListener(this);
        payTv.setOnClickListener(this);
    }

    /**
     * Exactly one icon is highlighted, the one matching payType; each option click sets payType
     * first and then calls this.
     */
    private void updateChoiceIcons() {
        vipChoiceIv.setImageResource(payType == 1 ? R.mipmap.icon_choice_red : R.mipmap.icon_pay_unchoice);
        coinChoiceIv.setImageResource(payType == 2 ? R.mipmap.icon_choice_red : R.mipmap.icon_pay_unchoice);
        wxChoiceIv.setImageResource(payType == 3 ? R.mipmap.icon_choice_red : R.mipmap.icon_pay_unchoice);
        aliChoiceIv.setImageResource(payType == 4 ? R.mipmap.icon_choice_red : R.mipmap.icon_pay_unchoice);
    }

    private void queryPayResult() {
        // Runs asynchronously. An answer of "2" sends message 5 at once, any other answer
        // schedules message 4 after 1000 ms, and neither failure callback sends a message, so a
        // failure ends the polling.
        new DensityUtil(this).queryOrder(payTradeNo,
                new ResultCallback() {

                    @Override
                    public void onFailed(String result, String reason) {
                        ErrorHandler.handle(this, result, reason);
                    }

                    @Override
                    public void onFailed(String result) {
                    }

                    @Override
                    public void onSuccess(String result) {
                        if (result.equals("2")) {
                            handler.sendEmptyMessage(5);
                        } else {
                            handler.sendEmptyMessageDelayed(4, 1000);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_right_tv:
                HelpActivity.start(this, "收费标准",
                        "http://www.pay-help.example/app/android/help/zh_hans/payhelp/index-new.html");
                break;
            // The option clicks only change the selection and the tip; no payment starts until the
            // pay button is pressed.
            case R.id.m_buy_vip_ll:
                payType = 1;
                tipTv.setText("开通会员或单条付费\n即可导出和分享作品");
                updateChoiceIcons();
                break;
            case R.id.m_buy_coin_ll:
                payType = 2;
                tipTv.setText("导出文件需" + coinPrice + "金币");
                updateChoiceIcons();
                break;
            case R.id.m_alipay_ll:
                payType = 4;
                tipTv.setText("需支付金额 " + price + "元");
                updateChoiceIcons();
                break;
            case R.id.m_wechat_ll:
                payType = 3;
                tipTv.setText("需支付金额 " + price + "元");
                updateChoiceIcons();
                break;
            case R.id.m_pay_tv:
                //确认支付
                Intent it = new Intent();
                switch (payType) {
                    // VIP and coin both open ChargeActivity with index 0 or 1 from payType - 1,
                    // and this screen is finished so going back does not return to it.
                    case 1:
                    case 2:
                        it.setClass(this, ChargeActivity.class);
                        it.putExtra("index", payType - 1);
                        startActivity(it);
                        finish();
                        break;
                    // The cash branches keep this screen open so that its RxBus subscription can
                    // receive the payment events and start polling.
                    case 3: //微信
                        DownloadManager.getInstance(this).startCashPayment(this, price, 4);
                        break;
                    case 4: //支付宝
                        PayManager.getInstance(this).noopPay(this, price, 4);
                        break;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_center2);
        // Registration lets onRefresh receive "refresh" events on the main thread until onDestroy
        // unregisters it.
        RxBus.get().register(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        // Removes any pending delayed poll, so no query or finish runs after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RxEvent event) {
        String action = event.action;
        // Polling begins only on this event and relies on payTradeNo having been set by an earlier
        // "pay_cash" event.
        if (action.equals("pay_export_success")) {
            // 开始轮询支付结果
            handler.sendEmptyMessage(4);
        } else if (action.equals("pay_cash")) {
            // The trade number is saved with isCash before the payment is confirmed. This lets
            // the record link the cash order to its work even if polling never sees a result of
            // "2".
            payTradeNo = event.getOrderNo();
            orderData.isCash = true;
            orderData.orderId = payTradeNo;
            RecordAdapter.getInstance(this).updateRecord(orderData);
        }
    }

}
