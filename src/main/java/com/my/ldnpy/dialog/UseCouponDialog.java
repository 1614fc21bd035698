/*
 * Shows a coupon purchase dialog. The caller sets the coupon, charge info, coupon kind, mode and
 * listener before showing it, and onCreate then fills in the countdown, name, expiry date, coupon
 * price, saving and struck-through old price. The user picks WeChat or Alipay, ticks agreement to
 * the membership terms and taps buy; without agreement a terms dialog is shown first. Closing or
 * buying writes the coupon, Gson-serialized and encrypted, to a cache file once and posts a
 * coupon_get event on the refresh RxBus tag. A confirmed purchase reports the pay type and mode to
 * the listener and dismisses.
 */
package com.my.ldnpy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.ChargeInfo;
import com.my.ldnpy.bl.bizinterface.model.CouponInfos;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.core.callback.AgreementCallback;
import com.my.ldnpy.config.settings.ConfigManager;
import com.my.ldnpy.core.util.AgreementLinks;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.UserManager;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.core.util.PhoneUtils;
import com.my.ldnpy.core.util.RecordAdapter;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.ui.usercenter.HelpActivity;

import java.io.File;

import com.google.gson.Gson;
import com.my.lrcview.DisplayUtil;

public class UseCouponDialog extends Dialog implements View.OnClickListener {

    @BindView(R.id.m_wechat_iv)
    ImageView mWechatIv;

    @BindView(R.id.m_alipay_iv)
    ImageView mAlipayIv;

    @BindView(R.id.m_agree_iv)
    ImageView mAgreeIv;

    @BindView(R.id.m_xieyi_tv)
    TextView mXieyiTv;

    @BindView(R.id.m_endtime_tv)
    TextView mEndtimeTv;

    @BindView(R.id.m_price_tv)
    TextView mPriceTv;

    @BindView(R.id.m_discount_price_tv)
    TextView mDiscountPriceTv;

    @BindView(R.id.m_discount_tv)
    TextView mDiscountTv;

    @BindView(R.id.m_coupon_time_tv)
    CountdownView mCouponTimeTv;

    @BindView(R.id.m_name_tv)
    TextView mNameTv;

    @BindView(R.id.m_old_price_tv)
    TextView mOldPriceTv;

    /**
     * Whether the terms checkbox is ticked; buy proceeds straight to confirmation only when this
     * is true.
     */
    boolean agreed = false ;
    OnPayTypeSelectedListener listener;
    /**
     * Selected payment: 1 for the WeChat row, 2 for the Alipay row; Alipay is the default until
     * the user taps a row.
     */
    int payType = 2;
    /**
     * 0 labels the offer as VIP (lifetime or yearly by charge quantity); any other value labels it
     * SVIP yearly.
     */
    int couponKind = 0;
    /**
     * Not read here; passed back unchanged to the listener together with the pay type.
     */
    int mode = 0;

    ChargeInfo chargeInfo;

    CouponInfos couponInfos;
    Context context;
    /**
     * Assigned at the end of onCreate, so the click paths that write the cache depend on onCreate
     * having run.
     */
    String cachePath;

    public UseCouponDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_use_coupon);
        ButterKnife.bind(this);
        Window window = getWindow();
        // Dialog width is the screen width less 80dp; height wraps the content.
        int width = RecordAdapter.getScreenWidth(context) - DisplayUtil.dip2px(context, 80f);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        // The coupon views are filled only when setCouponInfos was called before show; chargeInfo
        // must then also be set, since its quantity and promotion price are parsed below.
        if (couponInfos != null) {
            // An expired coupon is renewed as a window starting now and lasting the configured
            // offset in seconds, clamped to the coupon's own endtime. Example: now 1000 and offset
            // 600 give end 1600; an endtime of 1500 makes 1500 - 1600 negative, so end_time
            // becomes 1500.
            if (CommonUtils.isExpired(couponInfos.end_time)) {
                couponInfos.start_time = System.currentTimeMillis() / 1000 + "";
                int startSects = ConfigManager.getInstance(context).getTimeOffset();
                long end = Long.parseLong(couponInfos.start_time) + startSects;
                couponInfos.end_time = end + "";
                long endTime = Long.parseLong(CommonUtils.toTimestamp(couponInfos.endtime,"yyyy-MM-dd HH:mm:ss"));
                if (endTime - end > 0) {
                    couponInfos.end_time = end + "";
                } else {
                    couponInfos.end_time = endTime + "";
                }
            }

            // The window length in seconds picks the countdown format; in the example above, 1500
            // - 1000 = 500.
            long timeOffset =  Long.parseLong(couponInfos.end_time) - Long.parseLong(couponInfos.start_time);

            DynamicConfig.Builder builder = new DynamicConfig.Builder();
            //优惠券一小时以内时间倒数
            if(timeOffset < 3600) {
                builder.setShowDay(false);
                builder.setShowHour(true);
                builder.setShowMinute(true);
                builder.setShowSecond(true);
                builder.setShowMillisecond(false);
            }
            //优惠券一天以内时间倒数
            else if(timeOffset < 86400) {
                builder.setShowDay(false);
                builder.setShowHour(true);
                builder.setShowMinute(true);
                builder.setShowSecond(true);
                builder.setShowMillisecond(false);
            } else {
                // Windows of a day or more add the day field; shorter ones show hours, minutes and
                // seconds only.
                builder.setShowDay(true);
                builder.setShowHour(true);
                builder.setShowMinute(true);
                builder.setShowSecond(true);
                builder.setShowMillisecond(false);
            }
            DynamicConfig format = builder.build();
            mCouponTimeTv.dynamicShow(format);
            // Remaining seconds are measured from now to end_time, not from start_time, then
            // converted to milliseconds for CountdownView.start.
            long countTime = Long.parseLong(couponInfos.end_time) - System.currentTimeMillis() / 1000;
            mCouponTimeTv.start(countTime * 1000);
            mNameTv.setText(couponInfos.desc);
            mEndtimeTv.setText(PhoneUtils.formatTime(couponInfos.end_time+"","yyyy-MM-dd"));
            mPriceTv.setText(CommonUtils.formatNumber("#.##",couponInfos.price)+"");

           if(couponKind == 0) {
               // The quantity is parsed as an integer; 360 or more selects the lifetime label,
               // anything less the yearly one.
               if(Integer.parseInt(chargeInfo.getQuantity()) >= 360)
                   mDiscountTv.setText("永久VIP仅");
               else
                   mDiscountTv.setText("年VIP仅");
           } else {
               mDiscountTv.setText("SVIP年会员仅");
           }
            // The saving is promotion price minus coupon price as a float string; for example "98"
            // and "68" give "30.0" before #.## formatting.
            String discount = (Float.parseFloat(chargeInfo.promotionPrice) - Float.parseFloat(couponInfos.price)) + "";
            mDiscountPriceTv.setText(CommonUtils.formatNumber("#.##",discount)+"");
            mOldPriceTv.setText(chargeInfo.promotionPrice);
            // setFlags replaces all of the paint's flags with strike-through, so anti-aliasing is
            // switched back on in the next line.
            mOldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            mOldPriceTv.getPaint().setAntiAlias(true);// 抗锯齿
        }

        cachePath = StoragePaths.getCouponCachePath();
    }

    public void setListener(OnPayTypeSelectedListener mListener) {
        this.listener = mListener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setCouponKind(int couponKind) {
        this.couponKind = couponKind;
    }

    /**
     * Must be set before show whenever a coupon is set, because onCreate reads its quantity and
     * promotionPrice.
     */
    public void setChargeInfo(ChargeInfo chargeInfo) {
        this.chargeInfo = chargeInfo;
    }

    public void setCouponInfos(CouponInfos couponInfos) {
        this.couponInfos = couponInfos;
    }

    @Override
    @OnClick({R.id.m_wechat_ll, R.id.m_alipay_ll, R.id.m_close_iv, R.id.m_agree_iv, R.id.m_xieyi_tv, R.id.m_buy_tv})
    public void onClick(View v) {
        // Payment rows update payType and icons, the close button caches and dismisses, the agree
        // icon toggles, the terms text opens the help page and buy confirms.
        switch (v.getId()) {
            case R.id.m_wechat_ll:
                payType = 1;
                updatePayIcons();
                break;
            case R.id.m_alipay_ll:
                payType = 2;
                updatePayIcons();
                break;
            case R.id.m_close_iv:
                // Close caches the coupon only the first time: an existing file is left as it is
                // and no event is posted, so subscribers see coupon_get once per cache file.
                File cacheFile = new File(cachePath);
                if(!cacheFile.exists()) {
                    String couponStr = new Gson().toJson(couponInfos);

                    String des_coupon_json= UserManager.encrypt(couponStr,"ldnpy_coupon");
                    FileUtils.writeFile(cachePath, des_coupon_json, false);
                    RxEvent event = new RxEvent("coupon_get");
                    event.setCoupon(couponInfos);
                    RxBus.get().post("refresh",event);
                }
                dismiss();
                break;
            case R.id.m_agree_iv:
                // Toggles agreement and swaps the checkbox image to match.
                if (agreed == false) {
                    mAgreeIv.setImageResource(R.mipmap.icon_choice_red);
                    agreed = true;
                } else {
                    agreed = false;
                    mAgreeIv.setImageResource(R.mipmap.icon_pay_unchoice);
                }
                break;
            case R.id.m_xieyi_tv:
                // The cast requires the dialog to have been built with an Activity context.
                HelpActivity.start((Activity) context, "会员协议", AgreementLinks.getMembershipUrl());
                break;
            case R.id.m_buy_tv:
                // Without agreement, buy is deferred to the terms dialog, whose onAgree ticks the
                // box and then continues to confirmSelection.
                if (!agreed) {
                    ShowVipXieyiDialog showVipXieyiDialog = new ShowVipXieyiDialog(context);
                    showVipXieyiDialog.setListener(new AgreementCallback() {
                        @Override
                        public void onAgree() {
                            mAgreeIv.setImageResource(R.mipmap.icon_choice_red);
                            agreed = true;
                            confirmSelection();
                        }
                    });
                    showVipXieyiDialog.show();

                } else {
                    confirmSelection();
                }
                break;
        }
    }

    private void confirmSelection() {
        // Store the encrypted coupon and notify subscribers if it is not cached yet
        File cacheFile = new File(cachePath);
        if(!cacheFile.exists()) {
            String couponStr = new Gson().toJson(couponInfos);

            String des_coupon_json= UserManager.encrypt(couponStr,"ldnpy_coupon");
            FileUtils.writeFile(cachePath, des_coupon_json, false);
            RxEvent event = new RxEvent("coupon_get");
            event.setCoupon(couponInfos);
            RxBus.get().post("refresh",event);
        }
        // The listener must have been set; it receives payType (1 or 2) and the stored mode.
        listener.onPayTypeSelected(payType, mode);
        dismiss();
    }

    /**
     * Both icons are rewritten on every tap, so only the selected row shows the choice icon.
     */
    private void updatePayIcons() {
        mWechatIv.setImageResource(payType == 1 ? R.mipmap.icon_coupon_choice : R.mipmap.icon_coupon_unchoice);
        mAlipayIv.setImageResource(payType == 2 ? R.mipmap.icon_coupon_choice : R.mipmap.icon_coupon_unchoice);
    }


    /**
     * Implemented by the caller to start payment once the user confirms.
     */
    public interface OnPayTypeSelectedListener {
        void onPayTypeSelected(int type, int mode);
    }
}
