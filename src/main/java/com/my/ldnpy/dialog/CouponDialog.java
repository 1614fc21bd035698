package com.my.ldnpy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.CouponInfos;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.PhoneUtils;
import com.my.ldnpy.core.util.RecordAdapter;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.ui.usercenter.ChargeActivity;
import com.my.lrcview.DisplayUtil;

import core.util.common.text.StringChecker;

/**
 * 我的优惠券：shows the coupon the user took (kept encrypted in the coupon cache) while it is
 * valid; "去使用" opens the VIP page, where it lowers the price.
 */
public class CouponDialog extends Dialog implements View.OnClickListener {
    Context context;
    CouponInfos coupon;

    public CouponDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_coupon);
        // Screen width minus 80dp, so 40dp on each side: 1080 px at density 3 gives 840 px.
        getWindow().setLayout(RecordAdapter.getScreenWidth(context) - DisplayUtil.dip2px(context, 80f),
                WindowManager.LayoutParams.WRAP_CONTENT);
        TextView nameTv = findViewById(R.id.m_name_tv);
        TextView priceTv = findViewById(R.id.m_price_tv);
        TextView endTimeTv = findViewById(R.id.m_endtime_tv);
        TextView useTv = findViewById(R.id.m_use_tv);
        findViewById(R.id.m_close_iv).setOnClickListener(this);
        useTv.setOnClickListener(this);

        // An empty read counts as no coupon.
        String json = CommonUtils.readFile(StoragePaths.getCouponCachePath(), "ldnpy_coupon");
        coupon = StringChecker.isEmpty(json) ? null : new Gson().fromJson(json, CouponInfos.class);
        // end_time is Unix seconds and must be all digits, or parseLong throws here. An end at or
        // before now hides the coupon.
        if (coupon != null && (StringChecker.isEmpty(coupon.end_time)
                || Long.parseLong(coupon.end_time) <= System.currentTimeMillis() / 1000)) {
            coupon = null;
        }
        // null covers no cache, an expired coupon and a blank end time alike.
        if (coupon == null) {
            nameTv.setText("暂无可用优惠券");
            priceTv.setVisibility(View.GONE);
            endTimeTv.setVisibility(View.GONE);
            // With no coupon the one button only closes the dialog.
            useTv.setText("知道了");
        } else {
            nameTv.setText(coupon.desc);
            priceTv.setText("￥" + CommonUtils.formatNumber("#.##", coupon.price));
            endTimeTv.setText("有效期至" + PhoneUtils.formatTime(coupon.end_time, "yyyy-MM-dd HH:mm"));
            useTv.setText("去使用");
        }
    }

    @Override
    public void onClick(View v) {
        // Only with a coupon does the button open ChargeActivity, with extra "index" 0. Every tap,
        // including close, dismisses.
        if (v.getId() == R.id.m_use_tv && coupon != null) {
            Intent intent = new Intent(context, ChargeActivity.class);
            intent.putExtra("index", 0);
            context.startActivity(intent);
        }
        dismiss();
    }
}
