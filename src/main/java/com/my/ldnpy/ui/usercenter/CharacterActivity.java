/*
 * Shows the character packs for sale in a two-column grid and starts a payment for the chosen one.
 * initViews fills the list from a decrypted preference cache, or from ProductPresenter when the
 * cache is empty; a failed load falls back to the cache. Every path ends by posting message 1000,
 * whose handler preselects the first pack and hands the list to ChargeAdapter. The grid callback,
 * the handler and onViewClicked share charges, selectedCharge, selectedPrice and payType, and the
 * pay button reads the values the other two have set.
 */
package com.my.ldnpy.ui.usercenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ldnpy.R;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.ldnpy.account.login.ProductPresenter;
import com.my.ldnpy.bl.bizinterface.model.ChargeInfo;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.coin.pay.PayInfoManager;
import com.my.ldnpy.coin.pay.PayManager;
import com.my.ldnpy.core.pay.DownloadManager;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.ui.adapter.ChargeAdapter;
import com.my.ldnpy.ui.main.BaseActivity;
import com.my.ldnpy.core.util.ToastUtils;

import core.util.common.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/*
充字符
 */
public class CharacterActivity extends BaseActivity {

    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_price_tv)
    TextView mPriceTv;
    @BindView(R.id.recycler_view)
    RecyclerView mCharGv;
    @BindView(R.id.m_choose_wx_iv)
    ImageView mChooseWxIv;
    @BindView(R.id.m_choose_ali_iv)
    ImageView mChooseAliIv;

    private ChargeAdapter adapter;

    /**
     * Replaced wholesale by initViews and loadCharges; it can become null because cachedCharges
     * can return null, so readers check for null before use.
     */
    private List<ChargeInfo> charges = new ArrayList<>();
    /**
     * Set to the first pack when the list is shown and to the tapped pack after that; it stays
     * null until then, which onViewClicked checks before paying.
     */
    ChargeInfo selectedCharge;
    String selectedPrice;

    /**
     * Set to 1 by tapping the m_wxpay_ll row and to 2 by tapping the m_alipay_ll row; the default
     * of 2 matches the value the m_alipay_ll row sets.
     */
    private int payType = 2;

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                // nothing to show when no charge list could be loaded
                if (charges == null || charges.isEmpty()) {
                    return;
                }
                // Always preselects the first pack: with three packs, the price line shows the
                // promotionPrice of item 0 until another cell is tapped.
                selectedPrice = charges.get(0).promotionPrice;
                mPriceTv.setText("总计：￥" + selectedPrice);
                selectedCharge = charges.get(0);
                adapter.setItems(charges);
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void initViews() {
        initStatusBar(findViewById(R.id.m_root_ll));
        mTitleTv.setText("字符套餐");
        charges = cachedCharges();

        adapter = new ChargeAdapter(this);
        adapter.setListener(new ChargeCallback() {
            @Override
            public void onClick(int position) {
                // position indexes charges, the list the handler last gave to the adapter; setting
                // selectedPosition lets the adapter redraw the highlight on the next notify.
                selectedCharge = charges.get(position);
                selectedPrice = charges.get(position).promotionPrice;
                mPriceTv.setText(String.format("总计：￥%s", selectedPrice));
                adapter.selectedPosition = position;
                adapter.notifyDataSetChanged();
            }
        });

        mCharGv.setLayoutManager(new GridLayoutManager(this, 2));
        mCharGv.setAdapter(adapter);
        // A non-empty cache is shown at once with no request; only an empty or null cache triggers
        // loadCharges.
        if (charges != null && charges.size() != 0) {
            handler.sendEmptyMessage(1000);
        } else {
            loadCharges();
        }

        // Pay info is requested whichever source the packs came from.
        PayInfoManager.getInstance(this).loadPayInfo("", null);
    }

    /** The character packs stored in the "char.data" preference, decrypted and parsed. */
    private List<ChargeInfo> cachedCharges() {
        // The stored value is decrypted with the key name "char_key", and the result must be a
        // JSON array of ChargeInfo; Gson can return null here, which is why callers test for null
        // as well as emptiness.
        String jsonStr = (String) PrefsUtils.get(CharacterActivity.this, "char.data", "");
        jsonStr = com.my.ldnpy.core.util.UserManager.decrypt(jsonStr, "char_key");
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, new TypeToken<List<ChargeInfo>>() {
        }.getType());
    }

    private void loadCharges(){
        ProductPresenter loader = new ProductPresenter(this);
        loader.loadProducts(new ProductPresenter.ProductPresenterView() {
            @Override
            public void onFailed(String msg) {
                // On failure the cache is read again, so if it is also empty the handler returns
                // early and the grid stays blank.
                charges = cachedCharges();
                handler.sendEmptyMessage(1000);
            }

            @Override
            public void onProductsLoaded(List<ChargeInfo> chargeInfos) {
                charges = chargeInfos;
                handler.sendEmptyMessage(1000);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must precede ButterKnife.bind, and bind must precede initViews, because
        // initViews uses the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_character);
        RxBus.get().register(this);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        // Removing queued messages stops a late message 1000 from updating the views of a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RxEvent event) {
        // Only the pay_char_success action shows a message; other refresh events are ignored.
        if (event.action.equals("pay_char_success")) {
            ToastUtils.show(this, "购买套餐成功!");
        }
    }


    @OnClick({R.id.m_pay_tv, R.id.m_alipay_ll, R.id.m_wxpay_ll, R.id.m_back_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_alipay_ll:
                payType = 2;
                mChooseWxIv.setImageResource(R.mipmap.icon_pay_unchoice);
                mChooseAliIv.setImageResource(R.mipmap.icon_choice_red);
                break;
            case R.id.m_wxpay_ll:
                payType = 1;
                mChooseWxIv.setImageResource(R.mipmap.icon_choice_red);
                mChooseAliIv.setImageResource(R.mipmap.icon_pay_unchoice);
                break;
            case R.id.m_pay_tv:
                // Still null if the list has not been shown yet, for example while loadCharges is
                // pending.
                if (null == selectedCharge) {
                    ToastUtils.show(this, "请选择购买套餐");
                    return;
                }
                // Logged-out users are sent to login and no payment starts. A payType of 1 goes
                // through DownloadManager and any other value through PayManager; both paths parse
                // promotionPrice and price as doubles, so a non-numeric price throws
                // NumberFormatException.
                if (UserManager.getInstance().isLoggedIn()) {
                    //5是套餐的类型
                    if (payType == 1) {
                        DownloadManager.getInstance(this).startCoinPayment(selectedCharge.productId,
                                Double.parseDouble(selectedCharge.promotionPrice),
                                Double.parseDouble(selectedCharge.price), 5, this);
                    }else {
                        PayManager.getInstance(this).fetchOrderAndPay(selectedCharge.productId,
                                Double.parseDouble(selectedCharge.promotionPrice),
                                Double.parseDouble(selectedCharge.price), 5, this);
                    }
                } else {
                    CommonUtils.goLogin(this);
                }
                break;
            case R.id.m_back_iv:
                finish();
                break;
        }
    }
}
