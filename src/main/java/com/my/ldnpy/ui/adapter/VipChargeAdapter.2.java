package com.my.ldnpy.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.my.ldnpy.R;
import com.my.ldnpy.VipChargeContainer;
import com.my.ldnpy.VipChargeContainer.helper.CommonUtils;
import com.my.ldnpy.bl.bizinterface.model.ChargeInfo;
import com.my.widget.GradientView;

import common.util.base.text.TextChecker;

import java.util.List;

/**
 * Binds the list of VIP charge options into a RecyclerView. When mode is 1, row 0 is shown as the
 * upgrade row (upLayout) and all other rows as plain charge cards. In any other mode, every row,
 * row 0 included, is a plain card.
 */
public class VipChargeAdapter extends RecyclerView.Adapter<VipChargeAdapter.ViewHolder>{

    List<ChargeInfo> chargeList;

    VipChargeContainer.AudioMerger.ChargeCallback chargeCallback;
    public int selectedPosition = 0;
    Context context;
    public int unusedCount;
    int mode;
    VipChargeContainer.AudioMerger.ActionListener actionListener;
    int months;

    public VipChargeAdapter(Context context) {
        this.context = context;
    }
    public void setMode(int mode){
        this.mode = mode;
    }
    public void setActionListener(VipChargeContainer.AudioMerger.ActionListener actionListener){
        this.actionListener = actionListener;
    }
    public void setMonths(int months){
        this.months = months;
    }
    public int getMonths(){
        return months;
    }
    @Override
    public void onBindViewHolder(@NonNull VipChargeAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        if(mode == 1){
            if(position == 0){
                holder.upLayout.setVisibility(View.VISIBLE);
                holder.vipFrame.setVisibility(View.GONE);
                // The selected state is drawn only from selectedPosition, which starts at 0. After
                // changing it, the old and new rows must be rebound for the highlight to move.
                if(selectedPosition == position){
                    holder.upLayout.setBackgroundResource(R.drawable.rect_black_5);
                }else {
                    holder.upLayout.setBackgroundResource(R.drawable.rect_part_white_5);
                }
                holder.upPriceTv.setText(CommonUtils.formatNumber("#.##","" + chargeList.get(position).getPromotionPrice()));
                holder.upOldPriceTv.setText("(原价:¥"
                        + CommonUtils.formatNumber("#.##","" + chargeList.get(position).getPrice()) +"/月)");
                //添加删除线
                holder.upOldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                //抗锯齿
                holder.upOldPriceTv.getPaint().setAntiAlias(true);

                holder.monthTv.setText(months + "个月");
                // The total is the per-month promotion price times months, as set by setMonths.
                // Float.parseFloat throws on a price that is not a number. If setMonths was never
                // called, months is 0 and the total shows 0. For example, 19.9 with 3 months gives
                // about 59.7, and "#.##" trims any float noise.
                holder.totalPriceTv.setText("¥" + CommonUtils.formatNumber("#.##","" + Float.parseFloat(chargeList.get(position).getPromotionPrice())*months));
                holder.upLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured when the row is bound. If rows are inserted or
                        // removed without a rebind, the callback receives a stale index.
                        // chargeCallback and actionListener must be set before the user taps, or
                        // the click throws a NullPointerException.
                        chargeCallback.onItemClick(position);
                    }
                });
                holder.upVipLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onUpVipClick();
                    }
                });
            }else {
                holder.upLayout.setVisibility(View.GONE);
                holder.vipFrame.setVisibility(View.VISIBLE);
                // The tag is shown only on the last item of the list. In mode 1, if the list holds
                // only the upgrade row, no card gets the tag.
                if(position == chargeList.size()-1){
                    // Each branch sets visibility, background and tag in both directions.
                    // ViewHolders are reused, so a state that is set in only one branch would leak
                    // into other rows.
                    holder.tagView.setVisibility(View.VISIBLE);
                }else {
                    holder.tagView.setVisibility(View.GONE);
                }
                holder.unitTv.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
                holder.priceTv.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
                // This only affects the hidden upLayout. It resets the selected background that a
                // recycled row-0 holder may still carry.
                holder.upLayout.setBackgroundResource(R.drawable.rect_part_white_5);
                if(selectedPosition == position){
                    holder.layout.setBackgroundResource(R.drawable.rect_black_5);
                }else {
                    holder.layout.setBackgroundResource(R.drawable.rect_part_white_5);
                }
                if(TextChecker.isEmpty(chargeList.get(position).getTitle())){
                    holder.timeTv.setText(chargeList.get(position).getQuantity() + "个月");
                }else {
                    holder.timeTv.setText(chargeList.get(position).getTitle());
                }
                // The per-day figure divides the promotion price by quantity*30, so every month
                // counts as 30 days. For example, a price of 90 with a quantity of 3 gives 90/90,
                // shown as "低至1.0元/天" when divide keeps one decimal place. Integer.parseInt throws
                // on a quantity that is empty or not a number, which makes the whole bind fail.
                holder.tipTv.setText("低至" + CommonUtils.divide(chargeList.get(position).getPromotionPrice(),"" + Integer.parseInt(chargeList.get(position).getQuantity())*30,1) + "元/天");
                holder.priceTv.setText(CommonUtils.formatNumber("#.##", chargeList.get(position).getPromotionPrice()));
                holder.oldPriceTv.setText("原价" + CommonUtils.formatNumber("#.##", chargeList.get(position).getPrice()));
                //添加删除线
                holder.oldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                //抗锯齿
                holder.oldPriceTv.getPaint().setAntiAlias(true);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chargeCallback.onItemClick(position);
                    }
                });
            }
        }else {
            holder.upLayout.setVisibility(View.GONE);
            holder.vipFrame.setVisibility(View.VISIBLE);
            if(position == chargeList.size()-1){
                holder.tagView.setVisibility(View.VISIBLE);
            }else {
                holder.tagView.setVisibility(View.GONE);
            }
            holder.unitTv.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
            holder.priceTv.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
            if(selectedPosition == position){
                holder.layout.setBackgroundResource(R.drawable.rect_black_5);
            }else {
                holder.layout.setBackgroundResource(R.drawable.rect_part_white_5);
            }
            if(TextChecker.isEmpty(chargeList.get(position).getTitle())){
                holder.timeTv.setText(chargeList.get(position).getQuantity() + "个月");
            }else {
                holder.timeTv.setText(chargeList.get(position).getTitle());
            }
            holder.tipTv.setText("低至" + CommonUtils.divide(chargeList.get(position).getPromotionPrice(),"" + Integer.parseInt(chargeList.get(position).getQuantity())*30,1) + "元/天");
            holder.priceTv.setText(CommonUtils.formatNumber("#.##", chargeList.get(position).getPromotionPrice()));
            holder.oldPriceTv.setText("原价" + CommonUtils.formatNumber("#.##", chargeList.get(position).getPrice()));
            //添加删除线
            holder.oldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            //抗锯齿
            holder.oldPriceTv.getPaint().setAntiAlias(true);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chargeCallback.onItemClick(position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so the adapter can be attached before setChargeList is
        // called.
        return chargeList == null? 0:chargeList.size();
    }

    public void setChargeCallback(VipChargeContainer.AudioMerger.ChargeCallback chargeCallback) {
        this.chargeCallback = chargeCallback;
    }

    public void setChargeList(List<ChargeInfo> chargeList){
        // The list is stored as given, and no notify is sent here. The caller has to refresh the
        // adapter after setting a new list.
        this.chargeList = chargeList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A single layout holds both the upgrade section and the card section. onBindViewHolder
        // toggles which one is visible, so getItemViewType is not overridden.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_vip2,parent,false));
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout upLayout;
        TextView upPriceTv;
        TextView upOldPriceTv;
        LinearLayout upVipLayout;
        TextView monthTv;
        TextView totalPriceTv;
        FrameLayout vipFrame;
        LinearLayout layout;
        TextView tipTv;
        TextView timeTv;
        TextView priceTv;
        TextView oldPriceTv;
        TextView unitTv;
        GradientView tagView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            upLayout = itemView.findViewById(R.id.m_up_ll);
            upPriceTv = itemView.findViewById(R.id.m_up_price_tv);
            upOldPriceTv = itemView.findViewById(R.id.m_up_old_price_tv);
            upVipLayout = itemView.findViewById(R.id.m_up_vip_ll);
            monthTv = itemView.findViewById(R.id.m_month_tv);
            totalPriceTv = itemView.findViewById(R.id.m_total_price_tv);
            vipFrame = itemView.findViewById(R.id.m_vip_fl);
            layout = itemView.findViewById(R.id.layout);
            tipTv = itemView.findViewById(R.id.m_tip_tv);
            timeTv = itemView.findViewById(R.id.m_time_tv);
            priceTv = itemView.findViewById(R.id.m_price_tv);
            oldPriceTv = itemView.findViewById(R.id.m_old_price_tv);
            unitTv = itemView.findViewById(R.id.m_unit_tv);
            tagView = itemView.findViewById(R.id.m_tag_tv);
        }
    }
}
