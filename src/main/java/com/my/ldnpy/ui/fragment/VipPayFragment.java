/*
 * Builds the VIP purchase screen: a header with the user's avatar, name and VIP expiry, a grid of
 * purchasable options passed in as arguments, a two-way payment choice, an agreement tick box and
 * a tip text with clickable agreement links. Price state is shared between the grid click handler,
 * refreshSelectedCharge, submitPay and the RxBus handler: totalPrice keeps the option's
 * undiscounted price while promotionPrice holds what is actually charged after any coupon
 * deduction. Coupon events arriving on the "refresh" tag set couponInfo, show a countdown and
 * rewrite promotionPrice. A pay click checks login and agreement, then calls submitPay, which
 * hands productId and both prices to one of two payment managers chosen by payType. The bus
 * registration made in onCreateView is released in onDestroyView.
 */
package com.my.ldnpy.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ldnpy.R;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.callback.AgreementCallback;
import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.ldnpy.bl.bizinterface.model.ChargeInfo;
import com.my.ldnpy.bl.bizinterface.model.CouponInfos;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.coin.pay.PayManager;
import com.my.ldnpy.core.pay.DownloadManager;
import com.my.ldnpy.core.util.AgreementLinks;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.ImagePreview;
import com.my.ldnpy.core.util.PhoneUtils;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.config.settings.ConfigManager;
import com.my.ldnpy.dialog.ConfirmDialog2;
import com.my.ldnpy.dialog.ConfirmDialog2.ConfirmListener;
import com.my.ldnpy.dialog.ShowVipXieyiDialog;
import com.my.ldnpy.ui.adapter.PrivilegeAdapter;
import com.my.ldnpy.ui.adapter.VipChargeAdapter;
import com.my.ldnpy.ui.usercenter.HelpActivity;
import com.my.widget.GridViewForScrollView;
import com.my.widget.RoundImageView;

import com.my.lrcview.DisplayUtil;
import core.util.common.text.StringChecker;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 要开通的VIP界面
 */

public class VipPayFragment extends Fragment implements View.OnClickListener {

    RelativeLayout userInfoLayout;
    RoundImageView avatarView;
    TextView nameView;
    TextView dateView;
    TextView vipTipView;
    GridViewForScrollView vipGrid;
    LinearLayout aliPayLayout;
    LinearLayout wxPayLayout;
    ImageView aliChooseView;
    ImageView wxChooseView;
    TextView payView;
    TextView priceView;
    GridViewForScrollView powerGrid;
    TextView tipView;
    ImageView agreeView;
    TextView xieyiView;
    //以下为金额赠送相关
    LinearLayout couponLayout;
    TextView couponPriceView;
    CountdownView countdownView;

    //type:1微信支付，2支付宝支付
    private int payType=2;
    //vip购买选项
    List<ChargeInfo> chargeInfos;
    VipChargeAdapter chargeAdapter;
    //促销价格
    String promotionPrice;
    /**
     * Index of the option last clicked in the grid; only the item click handler writes it, while
     * refreshSelectedCharge and the vip_index event move chargeAdapter.selectedPosition instead.
     */
    int selectedIndex;
    //商品ID
    String productId;
    //总价
    String totalPrice;
    //商品来源
    private int channel=1;

    /**
     * Text shown in dateView, rebuilt on every refreshUserInfo call.
     */
    String expireText;
    PrivilegeAdapter powerAdapter;
    /**
     * Empty means no VIP and "1" means currently VIP; any other value is shown the same way as
     * empty.
     */
    String vipStatus;
    /**
     * Path of the coupon cache file; whether that file exists is what decides if a coupon discount
     * may be applied.
     */
    String cachePath;
    TextView couponNameView;
    /**
     * Set only by the coupon_get event, so it stays null until that event arrives; the grid click
     * handler only sets couponApplied when this is non-null.
     */
    CouponInfos couponInfo;
    //是否已经使用过赠送金额
    boolean couponApplied=false;
    //是否已发起支付
    boolean payRequested=false;
    /**
     * Agreement tick state; pressing pay while it is false shows the agreement dialog instead of
     * paying directly.
     */
    boolean agreeChecked=false;

    /**
     * Labels for the privilege grid; they pair by index with powerIcons, so both arrays must keep
     * the same length and order.
     */
    String[] powerNames={"普通主播","5千字/次","循环播放","背景音乐","尊贵标识"};
    int[] powerIcons={R.mipmap.icon_vip_anchor,R.mipmap.icon_vip_limit,R.mipmap.icon_vip_loop,R.mipmap.icon_vip_music,R.mipmap.icon_vip_tag};

    /**
     * Reads the option list from the arguments, binds every view, builds the styled tip text,
     * sizes the option grid and wires click listeners, then calls initData. It must run before
     * initData because initData uses vipGrid and priceView.
     */
    private void initViews(View view) {
        if (getArguments() != null) {
            // The cast is unchecked; with no arguments chargeInfos stays null, and the
            // option-dependent code below is skipped behind null checks.
            chargeInfos = (List<ChargeInfo>) getArguments().getSerializable("vips");
        }

        ImageView vipIconView=view.findViewById(R.id.m_vip_iv);
        avatarView=view.findViewById(R.id.m_head_iv);
        nameView=view.findViewById(R.id.m_name_tv);
        dateView=view.findViewById(R.id.m_date_tv);
        vipTipView =view.findViewById(R.id.m_viptip_tv);
        userInfoLayout=view.findViewById(R.id.m_userinfo_rl);
        vipGrid=view.findViewById(R.id.m_vip_gv);
        payView=view.findViewById(R.id.m_pay_tv);
        priceView=view.findViewById(R.id.m_price_tv);
        wxPayLayout=view.findViewById(R.id.m_wxpay_ll);
        aliPayLayout=view.findViewById(R.id.m_alipay_ll);
        wxChooseView=view.findViewById(R.id.m_choose_wx_iv);
        aliChooseView=view.findViewById(R.id.m_choose_ali_iv);
        powerGrid=view.findViewById(R.id.m_power_gv);
        tipView=view.findViewById(R.id.m_tip_tv);
        agreeView=view.findViewById(R.id.m_agree_iv);
        xieyiView=view.findViewById(R.id.m_xieyi_tv);
        couponLayout=view.findViewById(R.id.m_get_coupon_ll);
        couponPriceView=view.findViewById(R.id.m_coupon_price_tv);
        countdownView=view.findViewById(R.id.m_coupon_time_tv);
        couponNameView=view.findViewById(R.id.m_coupon_name_tv);
        powerAdapter=new PrivilegeAdapter(getActivity());
        powerAdapter.setNames(powerNames);
        powerAdapter.setIcons(powerIcons);
        powerAdapter.setTextColor(Color.parseColor("#E1B94C"));
        powerGrid.setAdapter(powerAdapter);
        // The span offsets below are fixed character positions in this exact text, so editing the
        // wording shifts which characters get colored or become links.
        String tip=new String("1、若开通特权后10分钟内标识仍然没有点亮，请退出账号后重新登录进行尝试,或联系客服。\n" +
                "2、开通会员后不支持退款，请试听满意后再购买。\n" +
                "3、VIP特权仅限于智能配音的导出和分享，暂不支持真人配音，真人配音一单一价，若有其他疑问，请咨询客服。\n" +
                "4、开通特权则默认您已同意《用户协议》、《隐私协议》及《会员服务协议》。\n" +
                "5、特权时长中,1个月=30天。\n" +
                "如有其他疑问，请前往意见反馈");
        SpannableStringBuilder style=new SpannableStringBuilder(tip);
        // Colors a fixed range of the tip text; SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from
        // spreading to text inserted at its edges.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3661")),89,97, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span3 = new ForegroundColorSpan(Color.parseColor("#0099FF"));
        // Each link range gets both a ClickableSpan and a separate color span; the span fields are
        // field initializers, so they already exist when this method runs.
        style.setSpan(userAgreementSpan, 134, 140, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(span3,134,140, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan pcolorSpan=new ForegroundColorSpan(Color.parseColor("#0099FF"));
        style.setSpan(privacySpan,141,147, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(pcolorSpan,141,147, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan mcolorSpan=new ForegroundColorSpan(Color.parseColor("#0099FF"));
        style.setSpan(memberSpan,148,156, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(mcolorSpan,148,156, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not route touches to the ClickableSpans and
        // the links would not respond.
        tipView.setMovementMethod(LinkMovementMethod.getInstance());
        tipView.setText(style);
        if(chargeInfos!=null)
        {
            // Defaults to the first option; initData then calls refreshSelectedCharge, which
            // overrides this with the option that has the largest quantity.
            promotionPrice=chargeInfos.get(0).getPromotionPrice();
            productId=chargeInfos.get(0).getProductId();
            totalPrice=promotionPrice;
            priceView.setText("总计：￥"+promotionPrice);
            // With more than three options the grid switches to two columns with dp-based margins
            // and spacing converted to pixels; with three or fewer it keeps the layout's own
            // settings.
            if(chargeInfos.size()>3)
            {
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(DisplayUtil.dip2px(getActivity(),50),DisplayUtil.dip2px(getActivity(),10),DisplayUtil.dip2px(getActivity(),50),DisplayUtil.dip2px(getActivity(),10));
                vipGrid.setLayoutParams(params);
                vipGrid.setHorizontalSpacing(DisplayUtil.dip2px(getActivity(),30));
                vipGrid.setVerticalSpacing(DisplayUtil.dip2px(getActivity(),25));
                vipGrid.setNumColumns(2);
            }
        }
        payView.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);
        aliPayLayout.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        agreeView.setOnClickListener(this);
        xieyiView.setOnClickListener(this);
        // Only the bracketed part is colored, but the whole view is clickable and opens the
        // membership agreement in onClick.
        xieyiView.setText(Html.fromHtml("开通前请阅读<font color='#5490FF'>《会员协议》</font>"));
        initData();
    }

    //数据初始化
    private void initData()
    {
        // Cached here so the grid click handler can test the coupon file on each selection.
        cachePath= StoragePaths.getCouponCachePath();
        refreshUserInfo();
        chargeAdapter=new VipChargeAdapter(getActivity());
        chargeAdapter.setChargeList(chargeInfos);
        vipGrid.setAdapter(chargeAdapter);
        // On a new selection, resets prices to the option's list price, decides from the cache
        // file and couponInfo whether the coupon applies, and deducts the coupon price when it
        // does.
        vipGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already selected option does nothing, so prices are not recalculated
                // twice.
                if(chargeAdapter.selectedPosition!=position)
                {
                    selectedIndex=position;
                    // Starts from the undiscounted price so a discount is never subtracted twice
                    // when switching options.
                    promotionPrice=chargeInfos.get(position).getPromotionPrice();
                    totalPrice=promotionPrice;
                    if(new File(cachePath).exists())
                    {
                        if(couponInfo!=null)
                            couponApplied=true;
                        else
                            couponApplied=false;
                    }else
                    {
                        couponApplied=false;
                    }
                    productId=chargeInfos.get(selectedIndex).getProductId();
                    // Both quantity branches deduct the coupon only when the price is strictly
                    // above 90 and a coupon applies; for example price "98" and coupon price "10"
                    // give promotionPrice "88.0", while totalPrice stays "98".
                    if(Integer.parseInt(chargeInfos.get(position).getQuantity())<360)
                    {
                        if(Float.parseFloat(promotionPrice)>90&&couponApplied)
                        {
                            promotionPrice=""+(Float.parseFloat(chargeInfos.get(position).getPromotionPrice())-Float.parseFloat(couponInfo.price));
                            priceView.setText("总计：￥"+promotionPrice);
                            couponApplied=true;
                        }
                    }else
                    {
                        if(Float.parseFloat(promotionPrice)>90&&couponApplied)
                        {
                            promotionPrice=""+(Float.parseFloat(chargeInfos.get(position).getPromotionPrice())-Float.parseFloat(couponInfo.price));
                            couponApplied=true;
                        }
                    }
                    priceView.setText("总计：￥"+promotionPrice);
                    // Moved after the price update so the adapter redraws the highlight for the
                    // option whose price is now shown.
                    chargeAdapter.selectedPosition=position;
                    chargeAdapter.notifyDataSetChanged();
                }
            }
        });

        // Picks the default selection once the adapter is attached.
        refreshSelectedCharge();
    }

    //刷新默认选中的VIP类型
    private void refreshSelectedCharge()
    {
        if(chargeInfos!=null)
        {
            int max=0;
            // Strictly greater keeps the first option on ties; for quantities 30, 90 and 360 the
            // index moves 0, 1, 2 and ends on 2.
            for(int i=0;i<chargeInfos.size();i++)
            {
                int quantity=chargeInfos.get(i).getQuantityInt();
                if(quantity>max)
                {
                    max=quantity;
                    chargeAdapter.selectedPosition=i;
                    chargeAdapter.pendingIndex=i;
                }
            }
            // If no quantity was above zero the adapter keeps its old position, so an out-of-range
            // value is reset to the first option here.
            if(chargeAdapter.selectedPosition>=chargeInfos.size()||chargeAdapter.selectedPosition<0)
                chargeAdapter.selectedPosition=0;
            ChargeInfo chargeInfo=chargeInfos.get(chargeAdapter.selectedPosition);
            promotionPrice=chargeInfo.getPromotionPrice();
            productId=chargeInfo.getProductId();
            totalPrice=promotionPrice;
            priceView.setText("总计：￥"+promotionPrice);
            chargeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the header from the login state, then derives the expiry text from the stored VIP end
     * time and status.
     */
    private void refreshUserInfo()
    {
        // Logged in: loads the avatar with a placeholder shown until it arrives; logged out: shows
        // the login prompt and the default avatar.
        if(UserManager.getInstance().isLogin())
        {
            String avatarUrl=UserManager.getInstance().avatar;
            ImagePreview imagePreview=ImagePreview.with(getActivity());
            imagePreview.placeholder(R.mipmap.icon_default_head);
            imagePreview.load(avatarUrl);
            imagePreview.into(avatarView);
            // The nickname is shown only when it is not empty and it is not the
            // literal text "null"; otherwise vipName, then a fixed label.
            if(StringChecker.isNotEmpty(UserManager.getInstance().nickname)&&!UserManager.getInstance().nickname.equals("null"))
                nameView.setText(UserManager.getInstance().nickname);
            else if(StringChecker.isNotEmpty(UserManager.getInstance().vipName))
                nameView.setText(UserManager.getInstance().vipName);
            else
                nameView.setText("普通会员");
        }else
        {
            nameView.setText("点击登录");
            avatarView.setImageResource(R.mipmap.icon_default_head);
        }

        String time=MusicSelectionHelper.getInstance(getActivity()).getVipEndTime();
        vipStatus=MusicSelectionHelper.getInstance(getActivity()).getVipStatus();
        String tip=ConfigManager.getInstance(getActivity()).getVipTextTip();
        // split takes a regular expression, so the pipe is escaped to split on the literal
        // character.
        String[] split=tip.split("\\|");
        //未开通会员
        if(StringChecker.isEmpty(vipStatus))
        {
            expireText="您还没有开通";
            tip=split[0];
            vipTipView.setVisibility(View.VISIBLE);
        }
        //现在是VIP
        else if(vipStatus.equals("1"))
        {
            vipTipView.setVisibility(View.GONE);
            if(StringChecker.isEmpty(time))
                expireText="-";
            else
            {
                // Assumes the end time begins with a four-digit year and is at least ten
                // characters long; a difference of 31 years shows the lifetime label, while 30
                // shows the first ten characters followed by the expiry word.
                int endYear = Integer.parseInt(time.substring(0,4));
                int currentYear = Integer.parseInt(PhoneUtils.formatTime(System.currentTimeMillis()/1000+"","yyyy"));
                if((endYear - currentYear) > 30)
                {
                    expireText = "终身会员";
                }
                else
                    expireText=time.substring(0,10)+"到期";
            }
            if(split.length>2)
                tip=split[2];
        }else
        {
            vipTipView.setVisibility(View.VISIBLE);
            expireText="您还没有开通";
            tip=split[0];
        }
        dateView.setText(expireText);
    }

    /**
     * Final price check before payment: drops the coupon below the threshold, falls back to the
     * full price when the coupon has expired, then asks CommonUtils.checkPay for approval.
     */
    private void submitPay()
    {
        //金额未达到赠送资格
        if(Float.parseFloat(totalPrice)<90)
        {
            couponApplied=false;
        }
        //赠送金额已过期
        if(couponApplied)
        {
            // end_time is compared in seconds against the current time in seconds; at or past
            // expiry the charged amount becomes totalPrice.
            if(Long.parseLong(couponInfo.end_time)-System.currentTimeMillis()/1000<=0)
                promotionPrice=totalPrice;
        }
        // Read by the pay_vip_success handler so only a payment started from this screen consumes
        // the coupon.
        payRequested=true;
        //校验结果为1时发起支付
        CommonUtils.checkPay(getContext(),payType , new ChargeCallback() {
            @Override
            public void onClick(int status) {
                // Only status 1 starts a payment; payType 1 goes to DownloadManager and any other
                // value to PayManager, both receiving the charged and the full price plus channel,
                // which this class keeps at 1.
                if(status==1)
                {
                    if(payType==1)
                        DownloadManager.getInstance(getActivity()).startTypedPayment(productId,"1",Double.parseDouble(promotionPrice),Double.parseDouble(totalPrice),channel,getActivity());
                    else
                        PayManager.getInstance(getActivity()).startPay(productId,"2",Double.parseDouble(promotionPrice),Double.parseDouble(totalPrice),channel,getActivity());
                }
            }
        });
    }

    /**
     * The list is stored under "vips", the key initViews reads; its runtime class must implement
     * Serializable or the cast throws ClassCastException.
     */
    public static VipPayFragment newInstance(List<ChargeInfo> chargeInfos)
    {
        VipPayFragment fragment=new VipPayFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable("vips",(Serializable) chargeInfos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view ID, so each view registered in initViews needs a case here to have an
        // effect.
        switch (v.getId())
        {
            case R.id.m_userinfo_rl:
                if(!UserManager.getInstance().isLogin())
                {
                    CommonUtils.goLogin(getActivity());
                }
                break;
            // The two payment rows act as a radio pair: each sets payType and swaps the select and
            // unselect icons.
            case R.id.m_wxpay_ll:
                payType=1;
                wxChooseView.setImageResource(R.drawable.select);
                aliChooseView.setImageResource(R.drawable.unselect);
                break;
            case R.id.m_alipay_ll:
                payType=2;
                wxChooseView.setImageResource(R.drawable.unselect);
                aliChooseView.setImageResource(R.drawable.select);
                break;
            case R.id.m_pay_tv:
                if(UserManager.getInstance().isLogin())
                {
                    // Without a ticked agreement the dialog is shown first; agreeing ticks the box
                    // and continues straight into submitPay.
                    if(!agreeChecked)
                    {
                        ShowVipXieyiDialog dialog=new ShowVipXieyiDialog(getActivity());
                        dialog.setListener(new AgreementCallback() {
                            @Override
                            public void onAgree() {
                                agreeView.setImageResource(R.mipmap.icon_choice_red);
                                agreeChecked=true;
                                submitPay();
                            }
                        });
                        dialog.show();
                    }else
                    {
                        submitPay();
                    }
                }else
                {
                    // Logged-out users get a confirm dialog whose confirm button opens login;
                    // payment is not started.
                    ConfirmDialog2 dialog=new ConfirmDialog2(getActivity(),"温馨提示","您尚未登录，请先登录!","登录","取消");
                    dialog.setListener(new ConfirmListener() {
                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            CommonUtils.goLogin(getActivity());
                        }
                    });
                    dialog.show();;
                }
                break;
            // Toggles the agreement flag together with its icon so the two never disagree.
            case R.id.m_agree_iv:
                if(agreeChecked){agreeChecked=false;agreeView.setImageResource(R.mipmap.icon_pay_unchoice);}
                else {agreeView.setImageResource(R.mipmap.icon_choice_red);agreeChecked=true;}
                break;
            case R.id.m_xieyi_tv:
                HelpActivity.start(getActivity(),"会员协议",AgreementLinks.getMembershipUrl());
                break;
            default:
                break;
        }
    }
    /**
     * These spans are attached to the tip text in initViews and open agreement pages in
     * HelpActivity; getActivity must be non-null when they are clicked.
     */
    ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            HelpActivity.start(getActivity(), getActivity().getString(R.string.app_name)+"隐私政策", AgreementLinks.getPrivacyUrl());
        }
    };
    ClickableSpan userAgreementSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            HelpActivity.start(getActivity(), "用户服务条款", AgreementLinks.getUserAgreementUrl());
        }
    };
    ClickableSpan memberSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            HelpActivity.start(getActivity(), "会员服务协议", AgreementLinks.getMembershipUrl());
        }
    };

    /**
     * Receives every event posted on the "refresh" tag on the main thread and branches on
     * event.action.
     */
    @Subscribe(
            tags = {
                    @Tag("refresh")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void onRefresh(RxEvent event) {
        String tag=event.action;
        // After a successful payment the coupon cache is deleted only when this screen started the
        // payment with a coupon applied; the posted coupon_use event is also received here and
        // hides the coupon area.
        if(tag.equals("pay_vip_success"))
        {
            cachePath         = StoragePaths.getCouponCachePath();
            File couponCacheFile = new File(cachePath);
            //支付成功后若使用了赠送金额，删除缓存并通知
            if(payRequested&&couponApplied&&couponCacheFile.exists())
            {
                couponCacheFile.delete();
                RxBus.get().post("refresh", new RxEvent("coupon_use"));
            }
        }else if(tag.equals("coupon_get"))
        {
            // A coupon switch that is closed in config hides the coupon area and skips everything
            // below.
            if(ConfigManager.getInstance(getActivity()).isCouponClosed())
            {
                couponLayout.setVisibility(View.GONE);
                return;
            }
            //判断VIP价格中是否有大于等于90的
            boolean haveGreater90=false;
            for(int i=0;i<chargeInfos.size();i++)
            {
                float price=Float.parseFloat(chargeInfos.get(i).getPromotionPrice());
                if(price>=90)
                    haveGreater90=true;
            }
            if(!haveGreater90)
            {
                couponLayout.setVisibility(View.GONE);
                return;
            }

            String couponCachePath=StoragePaths.getCouponCachePath();
            File couponCacheFile=new File(couponCachePath);
            couponInfo=event.getCoupon();
            // Formats the coupon value with up to two decimals for display.
            couponPriceView.setText(CommonUtils.formatNumber("#.##",couponInfo.price)+"");
            couponNameView.setText(couponInfo.desc);
            // The discount is applied only when the cache file exists and there are options;
            // refreshSelectedCharge first restores the default option's undiscounted price, so,
            // for example, price "198" with coupon "20" gives "178.0".
            if(couponCacheFile.exists()&&chargeInfos.size()>0)
            {
                refreshSelectedCharge();
                ChargeInfo chargeInfo=chargeInfos.get(chargeAdapter.selectedPosition);
                if(Float.parseFloat(chargeInfo.getPromotionPrice())>=90)
                    promotionPrice=""+(Float.parseFloat(chargeInfo.getPromotionPrice())-Float.parseFloat(couponInfo.price));
                else
                    promotionPrice=chargeInfo.getPromotionPrice();
                productId=chargeInfo.getProductId();
                couponLayout.setClickable(false);
                couponApplied=true;
                couponLayout.setVisibility(View.VISIBLE);
                priceView.setText("总计：￥"+promotionPrice);
                // Seconds left until end_time; when already negative the area is hidden, and
                // submitPay's own expiry check later charges the full price.
                long time=Long.parseLong(couponInfo.end_time)-System.currentTimeMillis()/1000;
                if(time<0)
                {
                    couponLayout.setVisibility(View.GONE);
                }else
                {
                    // The whole coupon window length picks the countdown format: under 24 hours
                    // days are hidden, otherwise they are shown; milliseconds are never shown.
                    long totalTime = Long.parseLong(couponInfo.end_time)-Long.parseLong(couponInfo.start_time);
                    DynamicConfig.Builder builder=new DynamicConfig.Builder();
                    if(totalTime<60*60)//不足1小时：不显示天和毫秒
                    {
                        builder.setShowDay(false);
                        builder.setShowHour(true);
                        builder.setShowMinute(true);
                        builder.setShowSecond(true);
                        builder.setShowMillisecond(false);
                    }else if(totalTime<24*60*60)//不足24小时：不显示天和毫秒
                    {
                        builder.setShowDay(false);
                        builder.setShowHour(true);
                        builder.setShowMinute(true);
                        builder.setShowSecond(true);
                        builder.setShowMillisecond(false);
                    }else
                    {
                        builder.setShowDay(true);
                        builder.setShowHour(true);
                        builder.setShowMinute(true);
                        builder.setShowSecond(true);
                        builder.setShowMillisecond(false);
                    }
                    DynamicConfig params=builder.build();
                    countdownView.dynamicShow(params);
                    // start takes milliseconds, so the remaining seconds are multiplied by 1000.
                    countdownView.start(1000*time);
                    countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                        @Override
                        public void onEnd(CountdownView cv) {
                            RxBus.get().post("refresh", new RxEvent("coupon_over"));
                        }
                    });
                }
            }
        }else if(tag.equals("coupon_use"))
        {
            // Sent after a paid order consumed the coupon; only the coupon area is hidden here.
            couponLayout.setVisibility(View.GONE);
        }else if(tag.equals("coupon_over"))
        {
            // Deleting the cache file also makes later grid clicks treat the coupon as not
            // applied.
            String cachePath=StoragePaths.getCouponCachePath();
            File cacheFile=new File(cachePath);
            cacheFile.delete();
            couponLayout.setVisibility(View.GONE);
            couponApplied=false;
            refreshSelectedCharge();
        }else if(tag.equals("userinfo"))
        {
            // Lets login or profile changes elsewhere refresh the header.
            refreshUserInfo();
        }else if(tag.equals("vip_index"))
        {
            // Only index 0 is handled: selects the option at event.position, applies the coupon
            // deduction when its price is at least 90 (which needs couponInfo set by an earlier
            // coupon_get), and ticks the agreement box.
            if(event.index == 0){
                totalPrice=chargeInfos.get(event.position).getPromotionPrice();
                if(Float.parseFloat(chargeInfos.get(event.position).getPromotionPrice())>=90)
                    promotionPrice=""+(Float.parseFloat(chargeInfos.get(event.position).getPromotionPrice())-Float.parseFloat(couponInfo.price));
                else
                    promotionPrice=chargeInfos.get(event.position).getPromotionPrice();
                productId=chargeInfos.get(event.position).getProductId();
                priceView.setText("总计：￥"+promotionPrice);
                agreeChecked=true;
                agreeView.setImageResource(R.mipmap.icon_choice_red);
                chargeAdapter.selectedPosition=event.position;
                chargeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent ignores the root layout parameters declared in the XML.
        View view=inflater.inflate(R.layout.fragment_vip2,null);
        // Paired with the unregister in onDestroyView so the bus handlers, which touch views, are
        // only active while this view exists.
        RxBus.get().register(this);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
    }
}
