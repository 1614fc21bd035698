/*
 * Shows a membership purchase screen with two tabs, one for regular plans and one for super plans,
 * and offers a one-time coupon when the user tries to leave. The charge list comes from the
 * AdHelper cache. If that is empty, it comes from a network request, which falls back to an
 * encrypted local file. Either source posts message 1000, which splits the list by product type
 * and builds the pager, then schedules a coupon check one second later. The coupon comes from a
 * local encrypted file if it has not expired, otherwise from the server. The couponShown flag is
 * shared by the coupon check, the exit handling and the RxBus subscriber, and it decides whether
 * the first back press shows the discount dialog or just finishes.
 */
package com.my.ldnpy.ui.usercenter;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.ChargeInfo;
import com.my.ldnpy.bl.bizinterface.model.CouponInfos;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.PhoneUtils;
import com.my.ldnpy.account.login.RecordAdapter;
import com.my.ldnpy.account.login.VipInfoPresenter;
import com.my.ldnpy.core.helper.AdHelper;
import com.my.ldnpy.coin.pay.PayManager;
import com.my.ldnpy.core.pay.DownloadManager;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.dialog.UseCouponDialog;
import com.my.ldnpy.ui.adapter.TabPagerAdapter;
import com.my.ldnpy.ui.fragment.SvipFragment;
import com.my.ldnpy.ui.fragment.VipPayFragment;
import com.my.ldnpy.ui.main.BaseActivity;
import com.my.widget.NavigationTabStrip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import core.util.common.PrefsUtils;
import com.my.ldnpy.core.util.ToastUtils;
import core.util.common.text.StringChecker;

public class ChargeActivity extends BaseActivity {
    /**
     * Order must match the fragments added in setupViewPager: index 0 is the regular plan page,
     * index 1 the super plan page.
     */
    private String[] tabTitles = new String[]{"普通会员", "超级会员"};
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.nts_top)
    NavigationTabStrip tab;
    ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * currentPosition tracks the visible tab and decides which plan list and membership check the
     * exit flow uses; initialPosition only records the tab requested by the intent.
     */
    int currentPosition,initialPosition;
    /**
     * When true, the next exit finishes at once; when false, the first exit tries to show the
     * coupon dialog.
     */
    boolean couponShown = false;
    int selectedTab = 0;
    CouponInfos coupon;
    private List<ChargeInfo> chargeInfos = new ArrayList<>();;
    private List<ChargeInfo> normalCharges = new ArrayList<>();
    private List<ChargeInfo> vipCharges = new ArrayList<>();
    /**
     * Replaced by the last product of type "4" during classification; otherwise this empty
     * instance is passed to the super plan fragment.
     */
    ChargeInfo giftCharge = new ChargeInfo();
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    classifyCharges();
                    // Classification still runs, but the pager is not built and no coupon check is
                    // scheduled.
                    if(tab == null){
                        return;
                    }
                    setupViewPager();
                    // The coupon check runs one second after the pager is set up.
                    handler.sendEmptyMessageDelayed(2000,1000);
                    break;
                case 2000:
                    checkLocalCoupon();
                    break;
            }
        }
    };

    @OnClick({  R.id.m_back_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                handleExit();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    /**
     * With no coupon loaded, leaving is not delayed. Otherwise it picks a plan priced 90 or more
     * and offers it at the coupon discount.
     */
    private void showCouponDialog() {
        if(coupon == null){
            finish();
            return;
        }
        final UseCouponDialog checkDialog = new UseCouponDialog(this);
        checkDialog.setCouponKind(currentPosition);
        checkDialog.setCouponInfos(coupon);
        boolean canShowDiscount = false;
        // On the regular tab the cheapest qualifying plan in list order is taken. For example,
        // promotion prices 30, 68, 98 select index 2.
        if (currentPosition == 0) {
            for (int i = 0; i < normalCharges.size(); i++) {
                if (Float.parseFloat(normalCharges.get(i).promotionPrice) >= 90.0f) {
                    checkDialog.setChargeInfo(normalCharges.get(i));
                    checkDialog.setMode(i);
                    // Saving this flag makes later fetchCoupon calls skip the server request.
                    PrefsUtils.put(this, "ShowCoupou",true);
                    canShowDiscount = true;
                    break;
                }

            }

        } else {
            // The super plan list is scanned from the end, so the last plan priced 90 or more is
            // chosen.
            for (int i = vipCharges.size() - 1; i >= 0; i--) {
                if (Float.parseFloat(vipCharges.get(i).promotionPrice) >= 90.0f) {
                    checkDialog.setChargeInfo(vipCharges.get(i));
                    checkDialog.setMode(i);
                    PrefsUtils.put(this, "ShowCoupou",true);
                    canShowDiscount = true;
                    break;
                }

            }

        }

        checkDialog.setListener(new UseCouponDialog.OnPayTypeSelectedListener() {
            @Override
            public void onPayTypeSelected(int mode,int position) {
                // Tells other subscribers which tab and plan the user picked before payment
                // starts.
                RxEvent rxEvent = new RxEvent("vip_index");
                rxEvent.index = currentPosition;
                rxEvent.position = position;
                RxBus.get().post("refresh", rxEvent);
                CommonUtils.checkPay(ChargeActivity.this,mode, new ChargeCallback() {
                    @Override
                    public void onClick(int code) {
                        // Only code 1 starts a payment; any other code leaves the dialog's choice
                        // unpaid.
                        if (code == 1) {
                            if (currentPosition == 0) {
                                String originPrice = normalCharges.get(position).promotionPrice;
                                // The discounted price is built as a float string and parsed back.
                                // For example, 98 minus a coupon price of 10 gives "88.0", which
                                // becomes 88.0 as a double.
                                String newPrice = Float.parseFloat(normalCharges.get(position).getPromotionPrice())
                                        - Float.parseFloat(coupon.price) + "";
                                // Mode 1 goes through DownloadManager and any other mode through
                                // PayManager, each with its own type code for this tab.
                                if (mode == 1) {
                                    DownloadManager.getInstance(ChargeActivity.this)
                                            .startTypedPayment(
                                                    normalCharges.get(position).getProductId(),
                                                    "1",
                                                    Double.parseDouble(newPrice),
                                                    Double.parseDouble(originPrice),
                                                    1,ChargeActivity.this);
                                } else {
                                    PayManager.getInstance(ChargeActivity.this)
                                            .startPay(
                                                    normalCharges.get(position).getProductId(),
                                                    "2",
                                                    Double.parseDouble(newPrice),
                                                    Double.parseDouble(originPrice),
                                                    1,ChargeActivity.this);
                                }
                            } else {
                                String originPrice = vipCharges.get(position).promotionPrice;
                                String newPrice = Float.parseFloat(vipCharges.get(position).getPromotionPrice())
                                        - Float.parseFloat(coupon.price) + "";
                                if (mode == 1) {
                                    DownloadManager.getInstance(ChargeActivity.this)
                                            .startTypedPayment(
                                                    vipCharges.get(position).getProductId(),
                                                    "2",
                                                    Double.parseDouble(newPrice),
                                                    Double.parseDouble(originPrice),
                                                    1,ChargeActivity.this);
                                } else {
                                    PayManager.getInstance(ChargeActivity.this)
                                            .startPay(
                                                    vipCharges.get(position).getProductId(),
                                                    "3",
                                                    Double.parseDouble(newPrice),
                                                    Double.parseDouble(originPrice),
                                                    1,ChargeActivity.this);
                                }
                            }


                        }
                    }
                });

            }
        });

        // If no plan reaches 90, nothing is shown and the activity stays open; couponShown is
        // already true, so the next exit finishes.
        if (canShowDiscount) {
            checkDialog.show();
        }

    }

    private void setupViewPager() {
        // Fragments are appended, not replaced, so their order lines up with tabTitles.
        fragments.add(VipPayFragment.newInstance(normalCharges));
        fragments.add(SvipFragment.newInstance(vipCharges,giftCharge));

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.setFragments(fragments);
        mViewPager.setAdapter(pagerAdapter);

        // A limit of 3 is larger than the two pages, so both fragments are kept alive while
        // switching tabs.
        mViewPager.setOffscreenPageLimit(3);

        tab.setTitles(tabTitles);

        tab.setTypeface(Typeface.SANS_SERIF);
        tab.setStripType(NavigationTabStrip.StripType.POINT);
        tab.setViewPager(mViewPager,selectedTab);

        mViewPager.setCurrentItem(selectedTab);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps currentPosition in step with swipes and tab taps, because handleExit and
                // the coupon payment read it when they run.
                currentPosition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    private void initData() {
        View rootView = this.findViewById(R.id.title_layout);
        initStatusBar(rootView);
        // Registration must happen before any "refresh" event can arrive, and it is undone in
        // onDestroy.
        RxBus.get().register(this);

        // A missing "index" extra defaults to the regular plan tab.
        selectedTab = getIntent().getIntExtra("index",0);
        initialPosition = selectedTab;
        currentPosition = selectedTab;

        chargeInfos = AdHelper.getInstance(this).loadCache();
        // A null or empty cache triggers the network request; otherwise the cached list goes
        // straight to the handler.
        if (chargeInfos == null || chargeInfos.size() == 0) {
            loadChargeList();
        } else {
            handler.sendEmptyMessage(1000);
        }
    }

    private void handleExit(){
        // The dialog is offered at most once per screen: the flag is set before deciding, so any
        // later exit finishes.
        if(couponShown){
            finish();
        }else{
            couponShown = true;

            if (currentPosition == 0) {
                // The dialog is offered only to logged-in users who do not already hold the
                // membership level of the visible tab.
                if (!AdHelper.getInstance(ChargeActivity.this).isVip()
                        && UserManager.getInstance().isLogin()) {
                    showCouponDialog();
                } else {
                    finish();
                }
            } else {
                if (!AdHelper.getInstance(ChargeActivity.this).isSVip()
                        && UserManager.getInstance().isLogin()) {
                    showCouponDialog();
                } else {
                    finish();
                }
            }

        }
    }

    private void fetchCoupon(){
        // Once a coupon dialog has picked a plan, this flag stays true and no server coupon is
        // requested again.
        boolean showCouponInfo = (boolean) PrefsUtils.get(this, "ShowCoupou",false);
        if(showCouponInfo){
            couponShown = true;
            return;
        }
        VipInfoPresenter couponRequest = new VipInfoPresenter(this);
        couponRequest.loadVipInfo(new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                CouponInfos  couponInfos = new Gson()
                        .fromJson(response, CouponInfos.class);

                // Only the first coupon in the response is kept. An empty or missing list leaves
                // coupon null, so the exit finishes without a dialog.
                if(couponInfos.coupo != null && couponInfos.coupo.size() >0){
                    coupon = couponInfos.coupo.get(0);
                }
            }

            @Override
            public void onFailed(String errMsg) {

            }

            @Override
            public void onFailed(String code, String errMsg) {
                ErrorHandler.handle(this,code,errMsg);
            }
        });
    }

    private void classifyCharges() {

            // The lists are cleared first so that classifying again does not duplicate entries.
            normalCharges.clear();
            vipCharges.clear();
            if(chargeInfos == null){
                // On a null list the toast is shown and the lists stay empty; the handler still
                // builds the pager with empty pages.
                ToastUtils.show(this,"数据获取失败，请检查网络!");
                return;
            }

            for (int i = 0; i < chargeInfos.size(); i++) {
                // Type "2" goes to regular plans, "3" to super plans and "4" to the gift product;
                // other types are dropped.
                if (chargeInfos.get(i).getProductType().equals("2")) {
                    normalCharges.add(chargeInfos.get(i));
                } else if (chargeInfos.get(i).getProductType().equals("3")) {
                    vipCharges.add(chargeInfos.get(i));
                } else if (chargeInfos.get(i).getProductType().equals("4")) {
                    giftCharge = chargeInfos.get(i);
                }
            }

    }

    private void loadChargeList() {
        RecordAdapter chargeFragment = new RecordAdapter(this);
        chargeFragment.getRecords(new RecordAdapter.ChargeCallback() {
            @Override
            public void onFailed(String errMsg) {
                // Fall back to the locally cached, encrypted charge list
                String chargeCache = CommonUtils.getCacheFilePath(ChargeActivity.this,"charge.data");
                // The cached file is decrypted with this key before its JSON is parsed into a list
                // of ChargeInfo.
                String plain = CommonUtils.readFile(chargeCache, "YOUR_CHARGE_CACHE_KEY");
                Gson downloadTask = new Gson();
                chargeInfos = (List<ChargeInfo>) downloadTask
                            .fromJson(plain, new TypeToken<List<ChargeInfo>>() {}.getType());
                // Both outcomes post message 1000, so classification and pager setup always run on
                // the handler's thread.
                handler.sendEmptyMessage(1000);
            }

            @Override
            public void onSuccess(List<ChargeInfo> response) {
                chargeInfos = response;
                handler.sendEmptyMessage(1000);
            }
        });
    }

    private void checkLocalCoupon() {
        // Without this permission nothing is read or requested: coupon stays null and couponShown
        // stays false, so the first exit just finishes.
        if (PhoneUtils.hasPermission(this,"android.permission.MANAGE_EXTERNAL_STORAGE")) {
            File couponFile = new File(StoragePaths.getCouponCachePath());
            if (!couponFile.exists()) {
                couponShown = false;
                fetchCoupon();
            } else {
                CouponInfos couponInfos = new Gson()
                        .fromJson(CommonUtils.readFile(StoragePaths.getCouponCachePath(), "ldnpy_coupon")
                                , CouponInfos.class);
                coupon = couponInfos;
                // An unreadable or empty cache file is deleted and replaced by a server request.
                if (couponInfos == null) {
                    couponShown = false;
                    couponFile.delete();
                    fetchCoupon();
                    return;
                }
                // A blank end time becomes 0, which always counts as expired in the check below.
                if (StringChecker.isEmpty(coupon.end_time)) coupon.end_time = "0";
                // end_time is compared in seconds. For example, if end_time is 1000 seconds ahead
                // of the current epoch second, the interval is 1000 and the coupon is kept.
                long interval = Long.parseLong(coupon.end_time) - System.currentTimeMillis() / 1000L;
                if (interval < 0) {
                    couponShown = false;
                    couponFile.delete();
                    fetchCoupon();
                } else {
                    // A valid cached coupon marks the coupon as already shown, so exit will not
                    // open the dialog, and it is broadcast to the pages.
                    couponShown = true;
                    RxEvent refreshEvent = new RxEvent("coupon_get");
                    refreshEvent.setCoupon(coupon);
                    RxBus.get().post("refresh", refreshEvent);
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // Views must be bound before initData, because initStatusBar and the handler's pager setup
        // rely on them.
        ButterKnife.bind(this);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing pending 1000 messages keeps the pager from being built once the activity is
        // gone.
        handler.removeMessages(1000);
        RxBus.get().unregister(this);
    }
    @Subscribe(tags = {
            @Tag("refresh")
    }, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RxEvent event) {
        // After a successful membership purchase, leaving no longer offers a coupon.
        if (event.action.equals("pay_vip_success")) {
            couponShown = true;
        }
    }
}
