/*
 * Shows a payment screen that tells the user how many coins an export or ad removal costs and
 * offers ways to get them. onCreate reads "type" and "coins" from the intent and picks the tip
 * text by comparing type with the static EXPORT_TYPE. It also shows the current balance from
 * CoinHelper and shows or hides the earn-coin row according to ConfigManager. Taps route to
 * ChargeActivity, TaskCenterActivity or a help page, and the charge and task routes also finish
 * this screen.
 */
package com.my.ldnpy.ui.exportshare;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.my.ldnpy.R;
import com.my.ldnpy.core.helper.CoinHelper;
import com.my.ldnpy.config.settings.ConfigManager;
import com.my.ldnpy.ui.main.BaseActivity;
import com.my.ldnpy.ui.usercenter.ChargeActivity;
import com.my.ldnpy.ui.usercenter.HelpActivity;
import com.my.ldnpy.ui.usercenter.TaskCenterActivity;

public class PayCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static and shared by every instance; onCreate compares the launching "type" extra with it to
     * choose the export tip over the ad-removal tip.
     */
    public static int EXPORT_TYPE;
    LinearLayout vipLayout;
    LinearLayout earnCoinLayout; // 赚取金币
    int type;
    TextView chargeTv;
    TextView lookTv;
    ImageView backBtn;
    TextView titleTv;
    TextView tipTv;
    TextView balanceTv;
    TextView noCoinTv;
    /**
     * Cost taken from the "coins" extra, defaulting to 0; it is only displayed and is separate
     * from the balance read from CoinHelper.
     */
    int coins;

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.m_vip_ll:
                intent.setClass(PayCenterActivity.this, ChargeActivity.class);
                // Both charge routes open ChargeActivity and differ only in the "index" extra: 0
                // from the VIP row and 1 from the charge text.
                intent.putExtra("index", 0);
                startActivity(intent);
                // Finishing here means that backing out of the charge screen does not return to
                // this payment screen.
                finish();
                break;
            case R.id.m_earn_coin_ll:
                intent.setClass(PayCenterActivity.this, TaskCenterActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.m_charge_tv:
                intent.setClass(PayCenterActivity.this, ChargeActivity.class);
                intent.putExtra("index", 1);
                startActivity(intent);
                finish();
                break;
            case R.id.m_look_tv:
                // The help page opens without finishing this screen, so going back returns here.
                HelpActivity.start(this, "收费标准", "http://www.help-site.example/app/android/help/zh_hans/payhelp/index-new.html");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_center);

        type = getIntent().getIntExtra("type", 0);
        coins = getIntent().getIntExtra("coins", 0);
        backBtn = (ImageView) findViewById(R.id.back);
        titleTv = (TextView) findViewById(R.id.title);
        tipTv = (TextView) findViewById(R.id.m_tip_tv);
        vipLayout = (LinearLayout) findViewById(R.id.m_vip_ll);
        LinearLayout payCoinLayout = (LinearLayout) findViewById(R.id.m_pay_coin_ll);
        earnCoinLayout = (LinearLayout) findViewById(R.id.m_earn_coin_ll);
        chargeTv = (TextView) findViewById(R.id.m_charge_tv);
        ImageView payCoinIv = (ImageView) findViewById(R.id.m_choice_iv);
        balanceTv = (TextView) findViewById(R.id.m_balance_tv);
        noCoinTv = (TextView) findViewById(R.id.m_no_coin_tv);
        lookTv = (TextView) findViewById(R.id.m_look_tv);

        vipLayout.setOnClickListener(this);
        earnCoinLayout.setOnClickListener(this);
        chargeTv.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        lookTv.setOnClickListener(this);

        titleTv.setTextColor(ContextCompat.getColor(this, R.color.default_text_color));

        titleTv.setText("支付中心");

        if (type == EXPORT_TYPE) {
            // For example, coins 30 renders as the export tip with 30 in large yellow text through
            // Html.fromHtml.
            String tip = "导出此作品需要<font color='#FEEE3A'><big>" + coins + "</big></font>金币";
            tipTv.setText(Html.fromHtml(tip));
        } else {
            String tip = "去除广告需要<font color='#FEEE3A'><big>" + coins + "</big></font>金币";
            tipTv.setText(Html.fromHtml(tip));
        }

        String balance = "金币支付（账户余额：" + CoinHelper.getInstance(this).getCoins() + "金币）";
        balanceTv.setText(balance);

        if (ConfigManager.getInstance(this).isOpenEarnCoinInCharge()) {
            earnCoinLayout.setVisibility(View.VISIBLE);
        } else {
            earnCoinLayout.setVisibility(View.GONE);
        }

    }
}
