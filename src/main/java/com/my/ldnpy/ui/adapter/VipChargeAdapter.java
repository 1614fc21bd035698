package com.my.ldnpy.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.ChargeInfo;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.widget.GradientView;

import java.util.List;

import vip.titles.display.utils.Checker;

/**
 * List adapter for VIP charge options; every row is rebuilt from mChargeList and mSelectedPosition
 * on each bind, so callers must notify the adapter after changing either.
 */
public class VipChargeAdapter extends BaseAdapter {
    List<ChargeInfo> mChargeList;
    Context mContext;
    public int mSelectedPosition = 0;
    public int m春节套餐Index;

    public VipChargeAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid, but getItem and getView assume it is set once rows
        // exist.
        return mChargeList == null ? 0 : mChargeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mChargeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        ViewHolder holder;
        if (cv == null) {
            holder = new ViewHolder();
            cv = LayoutInflater.from(mContext).inflate(R.layout.adapter_vip, null);
            holder.layout = (LinearLayout) cv.findViewById(R.id.layout);
            holder.timeTv = (TextView) cv.findViewById(R.id.m_time_tv);
            holder.priceTv = (TextView) cv.findViewById(R.id.m_price_tv);
            holder.oldPriceTv = (TextView) cv.findViewById(R.id.m_old_price_tv);
            holder.unitTv = (TextView) cv.findViewById(R.id.m_unit_tv);
            holder.tagTv = (GradientView) cv.findViewById(R.id.m_tag_tv);
            holder.tipTv = (TextView) cv.findViewById(R.id.m_tip_tv);
            cv.setTag(holder);
        } else {
            holder = (ViewHolder) cv.getTag();
        }
        // Only the last item in the list shows the tag, so its place depends on the order of the
        // list.
        if (position == mChargeList.size() - 1) {
            holder.tagTv.setVisibility(View.VISIBLE);
        } else {
            holder.tagTv.setVisibility(View.GONE);
        }
        // Product type "3" swaps the theme colour for the title colour, and its selected
        // background is black instead of orange.
        if (mChargeList.get(position).getProductType().equals("3")) {
            holder.unitTv.setTextColor(ContextCompat.getColor(mContext, R.color.title_txt));
            holder.priceTv.setTextColor(ContextCompat.getColor(mContext, R.color.title_txt));
        } else {
            holder.unitTv.setTextColor(ContextCompat.getColor(mContext, R.color.theme_color));
            holder.priceTv.setTextColor(ContextCompat.getColor(mContext, R.color.theme_color));
        }
        if (mSelectedPosition == position) {
            if (mChargeList.get(position).getProductType().equals("3")) {
                holder.layout.setBackgroundResource(R.drawable.rect_black_5);
            } else {
                holder.layout.setBackgroundResource(R.drawable.rect_orange_5);
            }
        } else {
            holder.layout.setBackgroundResource(R.drawable.rect_part_white_5);
        }


        if (Checker.isLifetime(mChargeList.get(position).getTitle())) {
            // getQuantity must be a numeric string or parseInt throws; 360 or more is treated as a
            // fixed long-term plan with a fixed daily tip.
            if (Integer.parseInt(mChargeList.get(position).getQuantity()) >= 360) {
                holder.timeTv.setText("终身会员");
                holder.tipTv.setText("低至0.1元/天");
            } else {
                holder.timeTv.setText(mChargeList.get(position).getQuantity() + "个月");
                // The daily price divides the promotion price by months times 30 days, e.g. 3
                // months gives "90".
                holder.tipTv.setText("低至" + CommonUtils.formatDailyPrice(mChargeList.get(position).getPromotionPrice(), (Integer.parseInt(mChargeList.get(position).getQuantity()) * 30) + "", 1) + "元/天");
            }
        } else {
            holder.timeTv.setText(mChargeList.get(position).getTitle());
            if (Integer.parseInt(mChargeList.get(position).getQuantity()) >= 360) {
                holder.tipTv.setText("低至0.01元/天");
            } else {
                holder.tipTv.setText("低至" + CommonUtils.formatDailyPrice(mChargeList.get(position).getPromotionPrice(), (Integer.parseInt(mChargeList.get(position).getQuantity()) * 30) + "", 1) + "元/天");
            }
        }


        holder.priceTv.setText(CommonUtils.formatDecimal("#.##", mChargeList.get(position).getPromotionPrice()));
        holder.oldPriceTv.setText("原价" + CommonUtils.formatDecimal("#.##", mChargeList.get(position).getPrice()));
        // setFlags replaces all paint flags, which is why anti-aliasing is set again right after.
        holder.oldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);  //中划线
        holder.oldPriceTv.getPaint().setAntiAlias(true);                      //抗锯齿
        return cv;
    }

    /**
     * The adapter keeps this list object as given, so later edits to it show after a refresh.
     */
    public void setChargeList(List<ChargeInfo> chargeList) {
        mChargeList = chargeList;
    }

    private static class ViewHolder {
        LinearLayout layout;
        TextView timeTv;
        TextView priceTv;
        TextView oldPriceTv;
        TextView unitTv;
        TextView tipTv;
        GradientView tagTv;
    }
}
