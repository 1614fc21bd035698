/*
 * Shows the super-membership purchase page: the user's header, a horizontal list of charge plans,
 * a privilege grid, agreement text with tappable links, a coupon banner with a countdown, and the
 * wx and ali payment choices. Plans arrive as serialized arguments. initView binds the views and
 * calls initData, which may insert the upgrade plan at index 0 and ends in selectDefaultVip. The
 * fields productId, quantity, totalPrice, originalPrice and couponApplied hold the shared price
 * state: every selection path rewrites them and doPay reads them when paying. RxBus "refresh"
 * events (payment success, coupon got, used or expired, user info, external plan choice) update
 * that state while the view exists.
 */
package com.my.ldnpy.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.ChargeInfo;
import com.my.ldnpy.bl.bizinterface.model.CouponInfos;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.core.callback.ActionListener;
import com.my.ldnpy.core.callback.AgreementCallback;
import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.config.settings.ConfigManager;
import com.my.ldnpy.coin.pay.PayManager;
import com.my.ldnpy.coin.pay.PayInfoManager;
import com.my.ldnpy.core.pay.DownloadManager;
import com.my.ldnpy.core.util.AgreementLinks;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.ImagePreview;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.dialog.ConfirmDialog2;
import com.my.ldnpy.dialog.MonthPickerDialog;
import com.my.ldnpy.dialog.ShowVipXieyiDialog;
import com.my.ldnpy.dialog.UpgradeDialog;
import com.my.ldnpy.ui.adapter.PrivilegeAdapter;
import com.my.ldnpy.ui.adapter.VipChargeAdapter;
import com.my.ldnpy.ui.usercenter.HelpActivity;
import com.my.widget.GridViewForScrollView;
import com.my.widget.RoundImageView;

import core.util.common.text.StringChecker;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Every tap on the page's own views goes through onClick, so each view registered with
 * setOnClickListener(this) in initView needs a matching case there.
 */
public class SvipFragment extends Fragment implements View.OnClickListener {

    RoundImageView headImage;

    TextView nameText;

    TextView dateText;

    TextView totalPriceText;

    TextView payButton;

    RecyclerView vipRecycler;

    TextView validTipText;

    RelativeLayout userInfoLayout;

    GridViewForScrollView powerGrid;

    ImageView wxChooseIv;

    ImageView aliChooseIv;

    LinearLayout wxpayLayout;

    LinearLayout alipayLayout;

    LinearLayout couponLayout;

    LinearLayout upLayout;

    TextView couponPriceText;

    TextView couponNameText;

    CountdownView couponCountdown;

    TextView upTipText;

    PrivilegeAdapter powerAdapter;

    VipChargeAdapter vipAdapter;

    ImageView agreeCheck;

    TextView xieyiText;

    TextView agreementText;

    /**
     * A value of 1 sends doPay down the wx route and 2 down the ali route. It starts at 2, which
     * matches the m_alipay_ll case in onClick.
     */
    private int payType = 2;

    private int selectedIndex;

    /**
     * Passed unchanged to the typed payment calls in doPay; the upgrade payment calls do not take
     * it.
     */
    private int payScene = 1;

    String productId;

    /**
     * Price before any coupon deduction. doPay compares it with 90 and charges it instead of
     * totalPrice when the coupon has expired.
     */
    String originalPrice;

    /**
     * True when the current price is meant to include the coupon deduction. After a successful
     * payment it decides whether the coupon cache file is deleted.
     */
    boolean couponApplied = false;

    /**
     * Kept as a string because the payment calls take it that way. For type "4" plans it is the
     * chosen month count.
     */
    String quantity;

    /**
     * Set in doPay, so a later pay_vip_success event knows a payment was started from this page.
     */
    boolean dataLoaded = false;

    /**
     * Read from ConfigManager.isUpUseCoupon. A coupon can apply to a type "4" plan only when this
     * is true.
     */
    boolean isVipUser = false;

    /**
     * Plan list from the arguments. initData may insert upgradeInfo at index 0, and index 0 then
     * means the upgrade plan.
     */
    List<ChargeInfo> vipList;

    ChargeInfo upgradeInfo;

    String validText;

    /**
     * Amount to charge, kept as a string. It is either a formatNumber result or a raw float
     * string, e.g. "88.0" after a deduction.
     */
    String totalPrice;

    /**
     * Path of the coupon cache file. The file's existence is what marks a coupon as still usable
     * on this page.
     */
    String cacheFilePath;

    /**
     * Coupon from the last coupon_get event. Its price, end_time and start_time strings are parsed
     * as numbers wherever they are used.
     */
    CouponInfos coupon;

    String openFlag;

    /**
     * Agreement state, toggled by the check icon. A pay tap while it is false shows the agreement
     * dialog first.
     */
    boolean agreed = false;

    /**
     * Paired by index with powerIcons in the privilege grid, so both arrays must keep the same
     * length and order.
     */
    String[] powerNames = { "金牌主播", "免费导出", "循环播放", "背景音乐", "小语种", "情绪主播", "尊贵标识" };

    int[] powerIcons = { R.mipmap.icon_svip_anchor,
                        R.mipmap.icon_svip_export,
                        R.mipmap.icon_svip_loop,
                        R.mipmap.icon_svip_music,
                        R.mipmap.icon_svip_lg,
                        R.mipmap.icon_svip_degree,
                        R.mipmap.icon_svip_tag };

    /**
     * Opens the privacy page in HelpActivity, with the app name put in front of the title.
     */
    ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            HelpActivity.start(getActivity(), getActivity().getString(R.string.app_name) + "隐私政策",
                    AgreementLinks.getPrivacyUrl());
        }
    };
    ClickableSpan userTermsSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            HelpActivity.start(getActivity(), "用户服务条款", AgreementLinks.getUserAgreementUrl());
        }
    };
    ClickableSpan memberTermsSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            HelpActivity.start(getActivity(), "会员服务协议", AgreementLinks.getMembershipUrl());
        }
    };

    /**
     * Packs the plan list and the upgrade plan into the arguments so they survive fragment
     * re-creation. The list is cast to Serializable, so a list type that does not implement it
     * throws ClassCastException here.
     */
    public static SvipFragment newInstance(List<ChargeInfo> svips,
            ChargeInfo upsvip) {
        SvipFragment fragment = new SvipFragment();
        Bundle args = new Bundle();
        args.putSerializable("svips", (Serializable) svips);
        args.putSerializable("upsvip", upsvip);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments, binds the views and wires click handling, then calls initData, which
     * needs every view found here.
     */
    private void initView(View inflate) {
        if (getArguments() != null) {
            vipList = (List<ChargeInfo>) getArguments().getSerializable("svips");
            upgradeInfo = (ChargeInfo) getArguments().getSerializable("upsvip");
        }
        ImageView vipIv = inflate.findViewById(R.id.m_vip_iv);
        headImage = inflate.findViewById(R.id.m_head_iv);
        nameText = inflate.findViewById(R.id.m_name_tv);
        dateText = inflate.findViewById(R.id.m_date_tv);
        validTipText = inflate.findViewById(R.id.m_viptip_tv);
        userInfoLayout = inflate.findViewById(R.id.m_userinfo_rl);
        vipRecycler = inflate.findViewById(R.id.m_vip_gv);
        payButton = inflate.findViewById(R.id.m_pay_tv);
        totalPriceText = inflate.findViewById(R.id.m_price_tv);
        wxpayLayout = inflate.findViewById(R.id.m_wxpay_ll);
        alipayLayout = inflate.findViewById(R.id.m_alipay_ll);
        wxChooseIv = inflate.findViewById(R.id.m_choose_wx_iv);
        aliChooseIv = inflate.findViewById(R.id.m_choose_ali_iv);
        upLayout = inflate.findViewById(R.id.m_up_ll);
        upTipText = inflate.findViewById(R.id.m_up_tip_tv);
        couponLayout = inflate.findViewById(R.id.m_get_coupon_ll);
        couponPriceText = inflate.findViewById(R.id.m_coupon_price_tv);
        couponCountdown = inflate.findViewById(R.id.m_coupon_time_tv);
        couponNameText = inflate.findViewById(R.id.m_coupon_name_tv);
        powerGrid = inflate.findViewById(R.id.m_power_gv);
        agreementText = inflate.findViewById(R.id.m_tip_tv);
        agreeCheck = inflate.findViewById(R.id.m_agree_iv);
        xieyiText = inflate.findViewById(R.id.m_xieyi_tv);

        payButton.setOnClickListener(this);
        wxpayLayout.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        upLayout.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        agreeCheck.setOnClickListener(this);
        xieyiText.setOnClickListener(this);
        PayInfoManager.getInstance(getActivity()).loadPayInfo("", null);
        // Html.fromHtml renders the font tag, so only the agreement title is colored.
        xieyiText
                .setText(Html.fromHtml("开通前请阅读<font color='#5490FF'>《会员协议》</font>"));
        initData();
    }

    /**
     * Fills the header from UserManager and the validity line from MusicSelectionHelper. It also
     * runs again on a userinfo event, so each run rewrites every view it touches.
     */
    private void updateUserInfo() {
        if (UserManager.getInstance().isLogin()) {
            String headurl = UserManager.getInstance().avatarUrl;
            ImagePreview imagePreview = ImagePreview.with(getActivity());
            imagePreview.placeholder(R.mipmap.icon_default_head);
            imagePreview.load(headurl);
            imagePreview.into(headImage);
            // A nickname equal to the literal "null" is treated like an empty one, falling back to
            // vipName and then to a fixed label.
            if (StringChecker.isNotEmpty(
                    UserManager.getInstance().nickname)
                    && !UserManager.getInstance().nickname.equals("null")) {
                nameText.setText(UserManager.getInstance().nickname);
            } else if (StringChecker.isNotEmpty(
                    UserManager.getInstance().vipName)) {
                nameText.setText(UserManager.getInstance().vipName);
            } else {
                nameText.setText("普通会员");
            }
        } else {
            nameText.setText("点击登录");
            headImage.setImageResource(R.mipmap.icon_default_head);
        }

        String enddate = MusicSelectionHelper.getInstance(getActivity()).getSVipEndTime();
        // An openFlag of "1" means the membership is open. An empty flag or any other value shows
        // the not-opened text and makes the tip view visible.
        openFlag = MusicSelectionHelper.getInstance(getActivity()).getSVipStatus();
        String bottomText = ConfigManager.getInstance(getActivity())
                .getVipTextTip();
        // The config tip is split on "|". Index 1 is chosen when the membership is not opened, and
        // index 3, if present, when it is.
        String[] vipTips = bottomText.split("\\|");
        if (StringChecker.isEmpty(openFlag)) {
            validText = "您还没有开通";
            bottomText = vipTips[1];
            validTipText.setVisibility(View.VISIBLE);
        } else {
            if (openFlag.equals("1")) {
                validTipText.setVisibility(View.GONE);
                if (StringChecker.isEmpty(enddate)) {
                    validText = "-";
                } else {
                    // Keeps only the first ten characters of the end time before the suffix, so
                    // the end time must be at least ten characters long.
                    validText = enddate.substring(0, 10) + "到期";
                }
                if (vipTips.length > 3) {
                    bottomText = vipTips[3];
                }
            } else {
                validTipText.setVisibility(View.VISIBLE);
                validText = "您还没有开通";
                bottomText = vipTips[1];
            }
        }
        dateText.setText(validText);
    }

    /**
     * Builds the privilege grid, the agreement text and the plan list, then sets the default
     * selection. It relies on upgradeInfo and on the views from initView.
     */
    private void initData() {
        isVipUser = ConfigManager.getInstance(getActivity()).isUpUseCoupon();
        updateUserInfo();

        powerAdapter = new PrivilegeAdapter(getActivity());
        powerAdapter.setNames(powerNames);
        powerAdapter.setIcons(powerIcons);
        powerGrid.setAdapter(powerAdapter);

        ConfigManager.getInstance(getContext()).getTextCheckSize();

        // The span offsets below count UTF-16 chars of this exact string, so any change to the
        // wording must move them too.
        String agreementString = "1、若开通特权后10分钟内标识仍然没有点亮，请退出账号后重新登录进行尝试,或联系客服。\n" +
                "2、开通会员后不支持退款，请试听满意后再购买。\n" +
                "3、VIP特权仅限于智能配音的导出和分享，暂不支持真人配音，真人配音一单一价，若有其他疑问，请咨询客服。\n" +
                "4、开通特权则默认您已同意《用户协议》、《隐私协议》及《特权服务协议》。\n" +
                "5、特权时长中,1个月=30天。\n" +
                "如有其他疑问，请前往意见反馈";
        // Character offsets point at the highlighted sentence and the three agreement titles in the text above
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(agreementString);
        // Each link gets its own color span object, because attaching an already attached span to
        // a Spannable only moves it to the new range.
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3661")),89,97, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#0099FF"));
        stringBuilder.setSpan(userTermsSpan,134,140, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(colorSpan1,134,140, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#0099FF"));
        stringBuilder.setSpan(privacySpan,141,147, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(colorSpan2,141,147, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan3 = new ForegroundColorSpan(Color.parseColor("#0099FF"));
        stringBuilder.setSpan(memberTermsSpan,148,156, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(colorSpan3,148,156, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans are drawn but do not react to taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(stringBuilder);

        cacheFilePath = StoragePaths.getCouponCachePath();
        String shengji = MusicSelectionHelper.getInstance(getActivity()).getUpSVipMonth();
        // If the upgrade plan has no product type, the stored upgrade months are reset to "0",
        // which turns off upgrade mode below.
        if(upgradeInfo.getProductType()==null){
            MusicSelectionHelper.getInstance(getActivity()).setUpSVipMonth("0");
            shengji = "0";
        }
        vipAdapter = new VipChargeAdapter(getActivity());
        // Upgrade mode: a stored month count above 12 starts the adapter at 12 months, otherwise
        // at 1. For example "15" gives 12 and "5" gives 1. The stored value must parse as an
        // integer.
        if (Integer.parseInt(shengji) > 0) {
            vipAdapter.setMode(1);
            if (Integer.parseInt(shengji) > 12) {
                vipAdapter.setMonths(12);
            }else {
                vipAdapter.setMonths(1);
            }
            upLayout.setVisibility(View.VISIBLE);
            upTipText.setText(Html.fromHtml(
                    "您可升为超级会员的时长为<font color='#F5455F'>" + shengji + "</font>个月"));
            // Inserting into the argument list puts the upgrade plan at index 0, where the month
            // picker and pay_vip_success look for it.
            vipList.add(0, upgradeInfo);
        } else {
            vipAdapter.setMode(2);
        }
        vipAdapter.setChargeList(vipList);
        // Recomputes the price state when another plan is tapped. Tapping the plan that is already
        // selected returns early and changes nothing.
        vipAdapter.setChargeCallback(new ChargeCallback() {
            @Override
            public void onClick(int index) {
                if (vipAdapter.selectedPosition == index) {
                    return;
                }
                selectedIndex = index;
                productId = vipList.get(index).getProductId();
                // Type "4" plans are priced per month. For example a promotion price of "19.9"
                // with 3 months gives "59.7" after "#.##" formatting.
                if (vipList.get(index).getProductType().equals("4")) {
                    quantity = "" + vipAdapter.getMonths();
                    totalPrice = CommonUtils.formatNumber("#.##",
                            "" + Float.parseFloat(
                                    vipList.get( index)
                                            .getPromotionPrice())
                                    * vipAdapter.getMonths());
                } else {
                    totalPrice = vipList.get( index).getPromotionPrice();
                    quantity = vipList.get( index).getQuantity();
                }
                originalPrice = totalPrice;
                File cacheFile = new File(cacheFilePath);
                // A coupon counts only when the cache file exists and a coupon has been received.
                // For type "4" plans, isVipUser must also be true.
                if (cacheFile.exists() && coupon != null) {
                    if (vipList.get( index).getProductType().equals("4")) {
                        if (isVipUser) {
                            couponApplied = true;
                        } else {
                            couponApplied = false;
                        }
                    } else {
                        couponApplied = true;
                    }
                } else {
                    couponApplied = false;
                }
                // The coupon is only deducted from prices above 90
                if (Float.parseFloat(totalPrice) > 90 && couponApplied) {
                    // Deduction example: 98 minus a coupon price of 10 gives the string "88.0",
                    // which is not reformatted.
                    totalPrice = Float.parseFloat(totalPrice) - Float.parseFloat(coupon.price) + "";
                }
                totalPriceText.setText("总计：￥" + totalPrice);
                // The selection moves only after the prices are set, and notifyDataSetChanged
                // redraws the highlight.
                vipAdapter.selectedPosition = index;
                vipAdapter.notifyDataSetChanged();
            }
        });
        // The adapter's action opens the month picker for the upgrade plan.
        vipAdapter.setActionListener(new ActionListener() {
            @Override
            public void onAction() {
                MonthPickerDialog monthPickerDialog = new MonthPickerDialog(
                        getActivity());
                monthPickerDialog.setChargeInfo(upgradeInfo);
                monthPickerDialog.setListener(
                        new ChargeCallback() {
                            @Override
                            public void onClick(int index) {
                                // The picker index is zero-based, so index 0 means one month.
                                int i = index + 1;
                                vipAdapter.setMonths(i);
                                vipAdapter.notifyDataSetChanged();
                                // Prices are recomputed only while the upgrade plan at index 0 is
                                // selected. Otherwise only the month count shown by the adapter
                                // changes.
                                if (vipAdapter.selectedPosition == 0) {
                                    quantity = "" + i;
                                    totalPrice = CommonUtils.formatNumber(
                                            "#.##", "" + Float.parseFloat(
                                                    vipList.get(0)
                                                            .getPromotionPrice())
                                                    * i);
                                    originalPrice = totalPrice;
                                    if (new File(cacheFilePath).exists()
                                            && coupon != null) {
                                        if (vipList.get(0).getProductType()
                                                .equals("4")) {
                                            if (isVipUser) {
                                                couponApplied = true;
                                            } else {
                                                couponApplied = false;
                                            }
                                        } else {
                                            couponApplied = true;
                                        }
                                    } else {
                                        couponApplied = false;
                                    }
                                    if (Float.parseFloat(totalPrice) > 90
                                            && couponApplied) {
                                        totalPrice = Float.parseFloat(
                                                totalPrice)
                                                - Float.parseFloat(
                                                coupon.price)
                                                + "";
                                    }
                                    totalPriceText
                                            .setText("总计：￥" + totalPrice);
                                }
                            }
                        });
                monthPickerDialog.show();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                getActivity(), LinearLayoutManager.HORIZONTAL, false);
        vipRecycler.setLayoutManager(linearLayoutManager);
        vipRecycler.setAdapter(vipAdapter);
        // Seeds the price state from the first plan. selectDefaultVip below then replaces it with
        // the largest-quantity plan whenever the list exists.
        if (vipList != null && vipList.size() > 0 && !couponApplied) {
            if (vipList.get(0).getProductType().equals("4")) {
                quantity = "" + vipAdapter.getMonths();
                totalPrice = CommonUtils.formatNumber("#.##",
                        "" + Float.parseFloat(
                                vipList.get(0).getPromotionPrice())
                                * vipAdapter.getMonths());
            } else {
                totalPrice = vipList.get(0).getPromotionPrice();
                quantity = vipList.get(0).getQuantity();
            }
            originalPrice = totalPrice;
            totalPriceText.setText("总计：￥" + totalPrice);
            productId = vipList.get(0).getProductId();

        }
        selectDefaultVip();
    }

    /**
     * Settles the final amount, then starts payment only after CommonUtils.checkPay reports result
     * 1 for the chosen payType.
     */
    private void doPay() {
        // A price below 90 clears the coupon flag before paying.
        if (Float.parseFloat(originalPrice) < 90) {
            couponApplied = false;
        }
        // An expired coupon no longer reduces the price
        if (couponApplied && Long.parseLong(coupon.end_time)
                - System.currentTimeMillis() / 1000 <= 0) {
            // end_time is in seconds, so the clock is divided by 1000 before the two are compared.
            // At zero or less the undiscounted price is charged.
            totalPrice = originalPrice;
        }
        // Marks that a payment was started, so the success event may consume the coupon file.
        dataLoaded = true;
        CommonUtils.checkPay(getContext(), payType, new ChargeCallback() {
            @Override
            public void onClick(int result) {
                if (result == 1) {
                    // Product ids containing "upsvip" go to the upgrade calls, which take
                    // quantity. All other ids go to the typed calls, which take payScene.
                    if (productId.contains("upsvip")) {
                        if (payType == 1) {
                            DownloadManager wxPayManager = DownloadManager.getInstance(getActivity());
                            wxPayManager.startSvipPayment(quantity, productId,
                                    Double.parseDouble(totalPrice),
                                    Double.parseDouble(originalPrice),
                                    getActivity());
                        } else {
                            PayManager aliPayManager = PayManager.getInstance(getActivity());
                            aliPayManager.startVipPay(quantity, productId,
                                    Double.parseDouble(totalPrice),
                                    Double.parseDouble(originalPrice),
                                    getActivity());
                        }
                    } else if (payType == 1) {
                        DownloadManager wxPayManager = DownloadManager.getInstance(getActivity());
                        // Each typed route passes its own fixed type string: "2" here and "3" on
                        // the ali route.
                        wxPayManager.startTypedPayment(productId, "2",
                                Double.parseDouble(totalPrice),
                                Double.parseDouble(originalPrice),
                                payScene,
                                getActivity());
                    } else {
                        PayManager aliPayManager = PayManager.getInstance(getActivity());
                        aliPayManager.startPay(productId, "3",
                                Double.parseDouble(totalPrice),
                                Double.parseDouble(originalPrice),
                                payScene,
                                getActivity());
                    }
                }
            }
        });
    }

    /**
     * Picks the first plan with the strictly largest quantity and loads its price state. For
     * example, quantities 1, 3, 12, 12 select index 2, and pendingIndex follows the same index.
     */
    private void selectDefaultVip() {
        if (vipList != null) {
            // Preselect the item with the largest quantity
            int maxquantity = 0;
            for (int i = 0; i < vipList.size(); i++) {
                int q = vipList.get(i).getQuantityInt();
                if (q > maxquantity) {
                    vipAdapter.selectedPosition = i;
                    vipAdapter.pendingIndex = i;
                    maxquantity = q;
                }
            }
            // If no quantity is above zero, the earlier position is kept, so it is clamped back
            // into the list range, falling back to 0.
            if (vipAdapter.selectedPosition >= vipList.size()
                    || vipAdapter.selectedPosition < 0) {
                vipAdapter.selectedPosition = 0;
            }

            ChargeInfo defaultInfo = vipList.get(vipAdapter.selectedPosition);
            // Same pricing rule as a tap: type "4" multiplies by the adapter's months, and other
            // types use the plan's own price and quantity.
            if (defaultInfo.getProductType().equals("4")) {
                quantity = "" + vipAdapter.getMonths();
                totalPrice = CommonUtils.formatNumber("#.##",
                        "" + Float.parseFloat(defaultInfo.getPromotionPrice())
                                * vipAdapter.getMonths());
            } else {
                totalPrice = defaultInfo.getPromotionPrice();
                quantity = defaultInfo.getQuantity();
            }
            productId = defaultInfo.getProductId();
            originalPrice = totalPrice;
            totalPriceText.setText("总计：￥" + totalPrice);

            vipAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Choosing a pay route only swaps the two check icons; the price is not recomputed.
        case R.id.m_wxpay_ll:
            payType = 1;
            wxChooseIv.setImageResource(R.drawable.select);
            aliChooseIv.setImageResource(R.drawable.unselect);
            break;
        case R.id.m_alipay_ll:
            payType = 2;
            wxChooseIv.setImageResource(R.drawable.unselect);
            aliChooseIv.setImageResource(R.drawable.select);
            break;
        case R.id.m_pay_tv:
            // Paying needs a login. Without agreement, the dialog's onAgree both checks the box
            // and pays, so a single tap completes both.
            if (UserManager.getInstance().isLogin()) {

                if (!agreed) {
                    ShowVipXieyiDialog showVipXieyiDialog = new ShowVipXieyiDialog(
                            getActivity());
                    showVipXieyiDialog
                            .setListener(new AgreementCallback() {
                                @Override
                                public void onAgree() {
                                    agreeCheck.setImageResource(
                                            R.mipmap.icon_choice_red);
                                    agreed = true;
                                    doPay();
                                }
                            });
                    showVipXieyiDialog.show();
                } else {
                    doPay();
                }
            } else {
                // When the user is not logged in, a login is offered instead of the payment.
                ConfirmDialog2 dialog = new ConfirmDialog2(getActivity(),
                        "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                dialog.setListener(new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        CommonUtils.goLogin(getActivity());
                    }
                });
                dialog.show();
            }
            break;
        case R.id.m_up_ll:
            UpgradeDialog ugdialog = new UpgradeDialog(getActivity());
            ugdialog.show();
            break;
        // A tap on the header opens login only for users who are logged out.
        case R.id.m_userinfo_rl:
            if (!UserManager.getInstance().isLogin()){
                CommonUtils.goLogin(getActivity());
            }
            break;
        case R.id.m_agree_iv:
            // Toggles agreement and keeps the check icon in step with it.
            if (agreed) {
                agreed = false;
                agreeCheck.setImageResource(R.mipmap.icon_pay_unchoice);
            } else {
                agreeCheck.setImageResource(R.mipmap.icon_choice_red);
                agreed = true;
            }
            break;
        case R.id.m_xieyi_tv:
            HelpActivity.start(getActivity(), "会员协议", AgreementLinks.getMembershipUrl());
            break;
        default:
            break;
        }
    }

    /**
     * Receives "refresh" bus events on the main thread and dispatches on the action string.
     * Registration lasts from onCreateView until onDestroyView.
     */
    @Subscribe(tags = {@Tag("refresh")} , thread = EventThread.MAIN_THREAD)
    public void onRefresh(RxEvent rxEvent) {
        String onAction = rxEvent.action;
        // After a successful payment the stored upgrade months are read again. If an upgrade is
        // still possible, the upgrade plan is reset to one month at its unit price.
        if (onAction.equals("pay_vip_success")) {
            cacheFilePath = StoragePaths.getCouponCachePath();
            File in = new File(cacheFilePath);
            String shengji = MusicSelectionHelper.getInstance(getActivity())
                    .getUpSVipMonth();
            if (Integer.parseInt(shengji) > 0
                    && vipList.get(0).getProductType().equals("4")) {
                quantity = "1";
                originalPrice = totalPrice = CommonUtils.formatNumber("#.##",
                        "" + Float.parseFloat(
                                vipList.get(0).getPromotionPrice()));
                totalPriceText.setText("总计：￥" + totalPrice);
                vipAdapter.setMonths(1);
                vipAdapter.notifyDataSetChanged();
                upTipText.setText(Html.fromHtml(
                        "您可升为超级会员的时长为<font color='#F5455F'>" + shengji + "</font>个月"));
            }
            // The coupon used for this payment is consumed
            if (dataLoaded) {
                if (couponApplied) {
                    if (in.exists()) {
                        in.delete();
                        RxBus.get().post("refresh", new RxEvent("coupon_use"));
                    }
                }
            }

        } else if (onAction.equals("coupon_get")) {
            // When coupons are switched off in config, the banner is hidden and prices are left as
            // they are.
            if (ConfigManager.getInstance(getActivity()).isCouponClosed()) {
                couponLayout.setVisibility(View.GONE);
                return;
            }
            File in = new File(StoragePaths.getCouponCachePath());
            coupon = rxEvent.getCoupon();
            couponPriceText.setText("" + CommonUtils
                    .formatNumber("#.##", coupon.price));
            couponNameText.setText(coupon.desc);
            // selectDefaultVip first resets the selection and the undiscounted price, so the
            // deduction below starts from originalPrice. On this path a price of exactly 90 also
            // qualifies.
            if (in.exists() && vipList.size() > 0) {
                selectDefaultVip();
                if (Float.parseFloat(vipList.get(vipAdapter.selectedPosition)
                        .getPromotionPrice()) >= 90) {
                    totalPrice = "" + (Float.parseFloat(originalPrice)
                            - Float.parseFloat(coupon.price));
                } else {
                    totalPrice = originalPrice;
                }
                couponApplied = true;
                couponLayout.setVisibility(View.VISIBLE);
                totalPriceText.setText("总计：￥" + totalPrice);
                // Seconds left until end_time. A negative value hides the banner; otherwise the
                // countdown runs for that many seconds times 1000, in milliseconds.
                long endtime = Long.parseLong(coupon.end_time)
                        - System.currentTimeMillis() / 1000;
                if (endtime < 0) {
                    couponLayout.setVisibility(View.GONE);
                } else {
                    // The coupon's total lifetime in seconds picks the display. Under one day,
                    // days are hidden; one day or more shows them, e.g. 172800 seconds shows days.
                    long time3 = Long.parseLong(coupon.end_time)
                            - Long.parseLong(coupon.start_time);
                    DynamicConfig.Builder builder = new DynamicConfig.Builder();
                    if (time3 < 60 * 60) {
                        builder.setShowDay(false);
                        builder.setShowHour(true);
                        builder.setShowMinute(true);
                        builder.setShowSecond(true);
                        builder.setShowMillisecond(false);
                    } else if (time3 < 24 * 60 * 60) {
                        builder.setShowDay(false);
                        builder.setShowHour(true);
                        builder.setShowMinute(true);
                        builder.setShowSecond(true);
                        builder.setShowMillisecond(false);
                    } else {
                        builder.setShowDay(true);
                        builder.setShowHour(true);
                        builder.setShowMinute(true);
                        builder.setShowSecond(true);
                        builder.setShowMillisecond(false);
                    }
                    DynamicConfig dynamicConfig = builder.build();
                    couponCountdown.dynamicShow(dynamicConfig);
                    couponCountdown.start(endtime * 1000);
                    // When the countdown finishes it posts coupon_over, which this same handler
                    // then receives.
                    couponCountdown.setOnCountdownEndListener(
                            new CountdownView.OnCountdownEndListener() {
                                @Override
                                public void onEnd(CountdownView countdownView) {
                                    RxBus.get().post("refresh",
                                            new RxEvent("coupon_over"));
                                }
                            });
                }
            }

        } else if (onAction.equals("coupon_use")) {
            couponLayout.setVisibility(View.GONE);

        } else if (onAction.equals("coupon_over")) {
            // Expiry deletes the coupon file and recomputes the selected plan without the
            // deduction.
            File in = new File(StoragePaths.getCouponCachePath());
            in.delete();
            couponLayout.setVisibility(View.GONE);

            if (vipList.get(vipAdapter.selectedPosition).getProductType()
                    .equals("4")) {
                originalPrice = totalPrice = CommonUtils.formatNumber("#.##",
                        "" + Float.parseFloat(
                                vipList.get(vipAdapter.selectedPosition)
                                        .getPromotionPrice())
                                * vipAdapter.getMonths());
                quantity = "" + vipAdapter.getMonths();
            } else {
                originalPrice = totalPrice = vipList.get(vipAdapter.selectedPosition)
                        .getPromotionPrice();
                quantity = vipList.get(vipAdapter.selectedPosition).getQuantity();
            }
            totalPriceText.setText("总计：￥" + totalPrice);
        } else if (onAction.equals("userinfo")) {
            // Rebuilds the header after the user data changes.
            updateUserInfo();
        } else if (onAction.equals("vip_index") && rxEvent.index == 1) {

            // A plan chosen elsewhere with index 1 selects that position, deducts coupon.price at
            // a price of 90 or above, and counts as agreement.
            originalPrice = vipList.get(rxEvent.position).getPromotionPrice();
            if (Float.parseFloat(vipList.get(rxEvent.position).getPromotionPrice())
                    >= 90) {
                totalPrice = "" + (Float.parseFloat(
                        vipList.get(rxEvent.position).getPromotionPrice())
                        - Float.parseFloat(coupon.price));
            } else {
                totalPrice = vipList.get(rxEvent.position).getPromotionPrice();
            }
            productId = vipList.get(rxEvent.position).getProductId();
            if (vipList.get(rxEvent.position).getProductType().equals("4")) {
                quantity = "" + vipAdapter.getMonths();
            } else {
                quantity = vipList.get(rxEvent.position).getQuantity();
            }
            totalPriceText.setText("总计：￥" + totalPrice);
            // Marks agreement as given, so the next pay tap skips the agreement dialog.
            agreed = true;
            agreeCheck.setImageResource(R.mipmap.icon_choice_red);
            vipAdapter.selectedPosition = rxEvent.position;
            vipAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_svip2, null);
        // Registration here pairs with the unregister in onDestroyView, so bus events are handled
        // only while the view exists.
        RxBus.get().register(this);
        initView(inflate);
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
    }
}
