/*
 * Builds a payment screen for a RealInfo passed in the launching Intent, prices it, and hands it
 * to one of two payment managers. onCreate inflates the layout and calls initViews, which reads
 * the Intent extras, binds views and calls showPayInfo. showPayInfo computes the amounts and
 * writes paid, fee and status back into the shared realInfo, so the object passed on at pay time
 * already carries them. The activity stays registered on the RxBus until onDestroy, and a
 * "pay_real_success" event sends the user to HomeActivity.
 */
package com.my.ldnpy.ui.real;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ldnpy.R;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.bl.bizinterface.model.RealInfo;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.bl.tts.RealAnchorManager;
import com.my.ldnpy.coin.pay.PayManager;
import com.my.ldnpy.core.pay.DownloadManager;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.dialog.ConfirmDialog2;
import com.my.ldnpy.ui.main.BaseActivity;
import com.my.ldnpy.ui.main.HomeActivity;

import core.util.common.text.StringChecker;

public class RealPayActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout titleLayout;
    ImageView backIv, chooseWxIv, chooseAliIv;
    TextView titleTv, sizeTv, musicTv, couponTv, totalPriceTv, payTv;
    LinearLayout musicLl, videoLl, auditionLl, txtLl, couponLl, totalLl, wechatLl, alipayLl;
    TextView videoPriceTv, auditionPriceTv, txtPriceTv;
    View couponLine;

    /**
     * Starts at 1, which matches the m_wechat_ll row; onClick switches it to 2 for the m_alipay_ll
     * row and back.
     */
    int payType = 1;

    String type;
    RealInfo realInfo;
    /**
     * Whole-number amounts that are shown with a "元" suffix; computed only in showPayInfo.
     */
    int textPrice, videoPrice, couponAmount, totalFee,
            payAmount;

    private void showPayInfo() {
        titleLayout.setBackgroundResource(R.color.white);
        backIv.setImageResource(R.mipmap.icon_arrow_left_black);
        titleTv.setTextColor(ContextCompat.getColor(this, R.color.title_txt));
        titleTv.setText("支付");
        sizeTv.setText(realInfo.textlength);
        // Replaces any anchorprice that came in the Intent with the price held by
        // RealAnchorManager for this anchor id, so textPrice always uses that current price.
        realInfo.anchorprice = RealAnchorManager.instance()
                .getAnchorById(realInfo.anchorid).getAnchor().getPrice();
        textPrice = CommonUtils.calcPrice(realInfo.anchorprice, realInfo.textlength);
        if (StringChecker.isEmpty(realInfo.videourl)) {
            videoPrice = 0;
        } else {
            videoPrice = 100;
        }
        // parseInt throws NumberFormatException if giftcard is not a plain integer string.
        if (StringChecker.isEmpty(realInfo.giftcard)) {
            couponAmount = 0;
        } else {
            couponAmount = Integer.parseInt(realInfo.giftcard);
        }
        // The fixed 10 is added here and then either subtracted or kept, depending on the branch
        // below. For example, textPrice 50 with a video gives 50 + 100 + 10 = 160.
        totalFee = textPrice + videoPrice + 10;


        // type must be non-null here, since equals is called on it; any value other than "pay"
        // takes the else branch.
        if (type.equals("pay")) {
            musicLl.setVisibility(View.GONE);
            videoLl.setVisibility(View.VISIBLE);
            auditionLl.setVisibility(View.GONE);
            txtLl.setVisibility(View.VISIBLE);
            totalLl.setVisibility(View.VISIBLE);

            videoPriceTv.setText(videoPrice + "元");
            txtPriceTv.setText(textPrice + "元");

            if (StringChecker.isEmpty(realInfo.giftcard)) {
                couponLl.setVisibility(View.GONE);
                couponLine.setVisibility(View.GONE);
                couponAmount = 0;
                couponTv.setText("0元");
            } else {
                couponAmount = Integer.parseInt(realInfo.giftcard);
                // A giftcard of "0" hides the coupon row but still shows "-0元" in couponTv.
                if (couponAmount == 0) {
                    couponLl.setVisibility(View.GONE);
                    couponLine.setVisibility(View.GONE);
                } else {
                    couponLl.setVisibility(View.VISIBLE);
                    couponLine.setVisibility(View.VISIBLE);
                }

                couponTv.setText("-" + realInfo.giftcard + "元");
            }

            // Both branches give the same payAmount but different fees. With totalFee 160 and
            // coupon 20: isaudition "0" gives fee 150 and pay 130, while any other value keeps fee
            // 160 and pay 130.
            if (realInfo.isaudition.equals("0")) {
                totalFee = totalFee - 10;
                payAmount = totalFee - couponAmount;
            } else {
                payAmount = totalFee - couponAmount - 10;
            }
            totalPriceTv.setText(payAmount + "元");
            // Stored as strings on realInfo because the payment calls below receive the whole
            // object rather than these fields.
            realInfo.paid = payAmount + "";
            realInfo.fee = totalFee + "";
            realInfo.status = "3";
        } else {
            // In this mode the charged amount is a flat "10" while fee still records the full
            // total, and the object is marked as an audition.
            realInfo.paid = "10";
            realInfo.fee = totalFee + "";
            realInfo.status = "1";
            realInfo.isaudition = "1";

            if (StringChecker.isEmpty(realInfo.bgmname)){
                realInfo.bgmname = "无";
            }
            musicTv.setText(realInfo.bgmname);
        }
    }

    private void initViews() {
        initStatusBar(findViewById(R.id.m_root_ll));
        // Registration lets onRefresh receive "refresh" events; it is undone in onDestroy to pair
        // with this call.
        RxBus.get().register(this);
        type = getIntent().getStringExtra("type");
        // realInfo is used without a null check in showPayInfo, so callers must put a "realInfo"
        // Serializable extra.
        realInfo = (RealInfo) getIntent().getSerializableExtra("realInfo");

        titleLayout = findViewById(R.id.title_layout);
        backIv = findViewById(R.id.m_back_iv);
        titleTv = findViewById(R.id.m_title_tv);

        sizeTv = findViewById(R.id.m_size_tv);
        musicLl = findViewById(R.id.m_music_ll);
        musicTv = findViewById(R.id.m_music_tv);
        videoLl = findViewById(R.id.m_video_ll);
        videoPriceTv = findViewById(R.id.m_video_price_tv);
        auditionLl = findViewById(R.id.m_audition_ll);
        auditionPriceTv = findViewById(R.id.m_audition_price_tv);
        txtLl = findViewById(R.id.m_txt_ll);
        txtPriceTv = findViewById(R.id.m_txt_price_tv);
        couponLl = findViewById(R.id.m_coupon_ll);
        couponTv = findViewById(R.id.m_coupon_tv);
        couponLine = findViewById(R.id.coupon_line);
        totalLl = findViewById(R.id.m_total_ll);
        totalPriceTv = findViewById(R.id.m_total_price_tv);
        wechatLl = findViewById(R.id.m_wechat_ll);
        chooseWxIv = findViewById(R.id.m_choose_wx_iv);
        alipayLl = findViewById(R.id.m_alipay_ll);
        chooseAliIv = findViewById(R.id.m_choose_ali_iv);
        payTv = findViewById(R.id.m_pay_tv);
        payTv.setOnClickListener(this);
        wechatLl.setOnClickListener(this);
        alipayLl.setOnClickListener(this);
        backIv.setOnClickListener(this);

        // Runs last because it writes into views bound by the findViewById calls above.
        showPayInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_alipay_ll:
                payType = 2;
                chooseWxIv.setImageResource(R.mipmap.icon_unchice_pay);
                chooseAliIv.setImageResource(R.mipmap.icon_choice_pay);
                break;
            case R.id.m_wechat_ll:
                payType = 1;
                chooseWxIv.setImageResource(R.mipmap.icon_choice_pay);
                chooseAliIv.setImageResource(R.mipmap.icon_unchice_pay);
                break;
            case R.id.m_pay_tv:
                // Payment starts only for a logged-in user; otherwise a dialog offers the login
                // screen and nothing is charged.
                if (UserManager.getInstance().isLogin()) {
                    if (payType == 1) {
                        // Both payment paths receive the realInfo fields set in showPayInfo and
                        // the same constant 3.
                        DownloadManager.getInstance(this).startRealInfoPayment(realInfo, 3, this);
                    } else {
                        PayManager.getInstance(this).payRealInfo(realInfo, 3, this);
                    }
                } else {
                    final ConfirmDialog2 dialog = new ConfirmDialog2(this, "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                    dialog.setListener(new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            CommonUtils.goLogin(RealPayActivity.this);
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.m_back_iv:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_pay);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RxEvent event) {
        // This activity also gets the two "refresh" events it posts below, but their actions
        // differ, so the check stops them from repeating this branch.
        if (event.action.equals("pay_real_success")) {
            RxEvent event1 = new RxEvent("work_index");
            event1.index = 1;
            RxBus.get().post("refresh", event1);
            RxBus.get().post("refresh", new RxEvent("work_refresh"));

            // Index 1 is passed both by the bus event and the Intent extra, and finish removes
            // this screen from the back stack.
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("index", 1);
            startActivity(intent);
            finish();
        }
    }
}
