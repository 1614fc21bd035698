/*
 * Shows a list of charge options as price cards, both in a RecyclerView through onBindViewHolder
 * and in an AdapterView grid through getView. Both paths read the same chargeList and
 * selectedPosition, so one object can feed either kind of view. RecyclerView taps go to
 * chargeCallback with the row position, and a tap on the upgrade link in mode 1 goes to
 * actionListener; grid cells get no click listeners. Grid observers are kept in a separate
 * DataSetObservable, which is fired from the RecyclerView observer set up in the constructor. Call
 * setChargeList, and the callbacks a layout needs, before the first bind or getView.
 */
package com.my.ldnpy.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.ChargeInfo;
import com.my.ldnpy.core.callback.ActionListener;
import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.widget.GradientView;

import core.util.common.text.StringChecker;

import java.util.List;

/**
 * The VIP charge options, for a grid (VipPayFragment: getView, one card per option) and for a
 * RecyclerView (SvipFragment). In the RecyclerView, when mode is 1, row 0 is shown as the upgrade
 * row (upLayout) and all other rows as plain charge cards; in any other mode every row, row 0
 * included, is a plain card. Every row is rebuilt from chargeList and selectedPosition on each
 * bind, so callers must notify the adapter after changing either; notifyDataSetChanged reaches
 * the grid too.
 */
public class VipChargeAdapter extends RecyclerView.Adapter<VipChargeAdapter.ViewHolder> implements ListAdapter {

    /**
     * Null is allowed only for counting: getItemCount returns 0, but getItem and both bind paths
     * index it directly.
     */
    List<ChargeInfo> chargeList;

    /**
     * Must be set before a RecyclerView card can be tapped, since every card listener calls it
     * with no null check.
     */
    ChargeCallback chargeCallback;
    /**
     * Starts at 0, so the first option is drawn as selected until a caller changes it and
     * refreshes.
     */
    public int selectedPosition = 0;
    public int pendingIndex;
    Context context;
    public int unusedCount;
    /**
     * Only the value 1 changes rendering; every other value, including the default 0, takes the
     * plain-card branch.
     */
    int mode;
    /**
     * Used only by the upgrade link in row 0 when mode is 1; other layouts may leave it unset.
     */
    ActionListener actionListener;
    /**
     * Multiplier for the upgrade row's total price and the number shown before 个月; it is 0 until
     * setMonths is called.
     */
    int months;
    /**
     * Holds the ListAdapter observers, which the grid registers through registerDataSetObserver.
     */
    private final DataSetObservable gridObservable = new DataSetObservable();

    public VipChargeAdapter(Context context) {
        this.context = context;
        // Only onChanged is forwarded. The item-range callbacks keep the default empty bodies, so
        // notifyItemChanged and similar calls redraw the RecyclerView but not a grid.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                gridObservable.notifyChanged();
            }
        });
    }
    public void setMode(int mode){
        this.mode = mode;
    }
    public void setActionListener(ActionListener actionListener){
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

        // Every branch sets the visibility of upLayout and vipFrame, so a recycled holder never
        // keeps the other row kind's views showing.
        if(mode == 1){
            if(position == 0){
                holder.upLayout.setVisibility(View.VISIBLE);
                holder.vipFrame.setVisibility(View.GONE);
                if(selectedPosition == position){
                    holder.upLayout.setBackgroundResource(R.drawable.rect_black_5);
                }else {
                    holder.upLayout.setBackgroundResource(R.drawable.rect_part_white_5);
                }
                // The price is turned into a string by concatenation before formatNumber gets it
                // with the pattern "#.##".
                holder.upPriceTv.setText(CommonUtils.formatNumber("#.##","" + chargeList.get(position).getPromotionPrice()));
                holder.upOldPriceTv.setText("(原价:¥"
                        + CommonUtils.formatNumber("#.##","" + chargeList.get(position).getPrice()) +"/月)");
                //添加删除线
                holder.upOldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                //抗锯齿
                holder.upOldPriceTv.getPaint().setAntiAlias(true);

                holder.monthTv.setText(months + "个月");
                // Parses the promotion price as a float and multiplies it by months; for example
                // "9.9" with months 3 gives a float near 29.7, and its string form goes to
                // formatNumber. A price that is null or not a number throws here.
                holder.totalPriceTv.setText("¥" + CommonUtils.formatNumber("#.##","" + Float.parseFloat(chargeList.get(position).getPromotionPrice())*months));
                holder.upLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position captured at bind time is reported. Each bind installs a new
                        // listener, so it stays correct only while the adapter is notified after
                        // the list or selection changes.
                        chargeCallback.onClick(position);
                    }
                });
                holder.upVipLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onAction();
                    }
                });
            }else {
                holder.upLayout.setVisibility(View.GONE);
                holder.vipFrame.setVisibility(View.VISIBLE);
                // Only the last option gets the tag view. In a one-item list the only card is also
                // the last one, so it shows the tag.
                if(position == chargeList.size()-1){
                    holder.tagView.setVisibility(View.VISIBLE);
                }else {
                    holder.tagView.setVisibility(View.GONE);
                }
                holder.unitTv.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
                holder.priceTv.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
                holder.upLayout.setBackgroundResource(R.drawable.rect_part_white_5);
                if(selectedPosition == position){
                    holder.layout.setBackgroundResource(R.drawable.rect_black_5);
                }else {
                    holder.layout.setBackgroundResource(R.drawable.rect_part_white_5);
                }
                // An empty title falls back to the quantity plus 个月; for example quantity "12"
                // shows "12个月".
                if(StringChecker.isEmpty(chargeList.get(position).getTitle())){
                    holder.timeTv.setText(chargeList.get(position).getQuantity() + "个月");
                }else {
                    holder.timeTv.setText(chargeList.get(position).getTitle());
                }
                // The per-day figure divides the promotion price by quantity × 30 days, passed as
                // a string; quantity "12" gives the divisor "360". A quantity that is not an
                // integer throws NumberFormatException.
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
                        chargeCallback.onClick(position);
                    }
                });
            }
        }else {
            // Same card drawing as the mode 1 rows after row 0, except the hidden upgrade
            // background is left as it is.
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
            if(StringChecker.isEmpty(chargeList.get(position).getTitle())){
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
                    chargeCallback.onClick(position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Null-safe so a RecyclerView attached before setChargeList shows no rows.
        return chargeList == null? 0:chargeList.size();
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public Object getItem(int position) {
        return chargeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when options are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View cv, ViewGroup parent) {
        // The holder is kept in the cell's tag, so the findViewById lookups run once per inflated
        // cell; a reused cell gets its views back from getTag.
        GridHolder holder;
        if (cv == null) {
            holder = new GridHolder();
            // Inflating with a null parent means the root layout_* attributes in adapter_vip are
            // not applied.
            cv = LayoutInflater.from(context).inflate(R.layout.adapter_vip, null);
            holder.layout = (LinearLayout) cv.findViewById(R.id.layout);
            holder.timeTv = (TextView) cv.findViewById(R.id.m_time_tv);
            holder.priceTv = (TextView) cv.findViewById(R.id.m_price_tv);
            holder.oldPriceTv = (TextView) cv.findViewById(R.id.m_old_price_tv);
            holder.unitTv = (TextView) cv.findViewById(R.id.m_unit_tv);
            holder.tagTv = (GradientView) cv.findViewById(R.id.m_tag_tv);
            holder.tipTv = (TextView) cv.findViewById(R.id.m_tip_tv);
            cv.setTag(holder);
        } else {
            holder = (GridHolder) cv.getTag();
        }
        // The tag view is visible only on the last option, as in the RecyclerView cards.
        if (position == chargeList.size() - 1) {
            holder.tagTv.setVisibility(View.VISIBLE);
        } else {
            holder.tagTv.setVisibility(View.GONE);
        }
        // productType must be non-null. Type "3" uses title_txt text and a black selected
        // background; any other type uses theme_color text and an orange selected background.
        if (chargeList.get(position).getProductType().equals("3")) {
            holder.unitTv.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
            holder.priceTv.setTextColor(ContextCompat.getColor(context, R.color.title_txt));
        } else {
            holder.unitTv.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
            holder.priceTv.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
        }
        // The highlight comes only from selectedPosition. The grid's own item-click handler has to
        // update it and refresh, because getView sets no listeners.
        if (selectedPosition == position) {
            if (chargeList.get(position).getProductType().equals("3")) {
                holder.layout.setBackgroundResource(R.drawable.rect_black_5);
            } else {
                holder.layout.setBackgroundResource(R.drawable.rect_orange_5);
            }
        } else {
            holder.layout.setBackgroundResource(R.drawable.rect_part_white_5);
        }


        if (StringChecker.isEmpty(chargeList.get(position).getTitle())) {
            // A quantity of 360 or more skips the division and shows a fixed tip; with no title
            // the label also becomes 终身会员. Quantity "359" still divides, by "10770".
            if (Integer.parseInt(chargeList.get(position).getQuantity()) >= 360) {
                holder.timeTv.setText("终身会员");
                holder.tipTv.setText("低至0.1元/天");
            } else {
                holder.timeTv.setText(chargeList.get(position).getQuantity() + "个月");
                holder.tipTv.setText("低至" + CommonUtils.divide(chargeList.get(position).getPromotionPrice(), (Integer.parseInt(chargeList.get(position).getQuantity()) * 30) + "", 1) + "元/天");
            }
        } else {
            holder.timeTv.setText(chargeList.get(position).getTitle());
            // With a title set, the fixed tip for 360 or more is 0.01 per day rather than the 0.1
            // used in the untitled case.
            if (Integer.parseInt(chargeList.get(position).getQuantity()) >= 360) {
                holder.tipTv.setText("低至0.01元/天");
            } else {
                holder.tipTv.setText("低至" + CommonUtils.divide(chargeList.get(position).getPromotionPrice(), (Integer.parseInt(chargeList.get(position).getQuantity()) * 30) + "", 1) + "元/天");
            }
        }


        holder.priceTv.setText(CommonUtils.formatNumber("#.##", chargeList.get(position).getPromotionPrice()));
        holder.oldPriceTv.setText("原价" + CommonUtils.formatNumber("#.##", chargeList.get(position).getPrice()));
        holder.oldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);  //中划线
        holder.oldPriceTv.getPaint().setAntiAlias(true);                      //抗锯齿
        return cv;
    }

    @Override
    public int getViewTypeCount() {
        // A single layout type means every convertView passed back to getView holds a GridHolder,
        // so the cast in getView always matches.
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every grid cell can be selected and clicked, so the AdapterView's item-click listener
        // fires for every position.
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The grid registers its observers here, and the RecyclerView observer added in the
        // constructor fires them on onChanged.
        gridObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        gridObservable.unregisterObserver(observer);
    }

    public void setChargeCallback(ChargeCallback chargeCallback) {
        this.chargeCallback = chargeCallback;
    }

    public void setChargeList(List<ChargeInfo> chargeList){
        // The list is stored as given, and no notify is sent here. The caller has to refresh the
        // adapter after setting a new list; the adapter keeps this list object, so later edits to
        // it show after a refresh.
        this.chargeList = chargeList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored: both the upgrade row and the plain card live in adapter_vip2, and
        // onBindViewHolder switches between them by visibility.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_vip2,parent,false));
    }

    /**
     * Looks up every view of adapter_vip2 once, for both the upgrade part and the plain-card part,
     * because a recycled holder may be shown as either kind.
     */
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

    /**
     * Holds only the card views of adapter_vip, the grid layout, which has no upgrade part.
     */
    private static class GridHolder {
        LinearLayout layout;
        TextView timeTv;
        TextView priceTv;
        TextView oldPriceTv;
        TextView unitTv;
        TextView tipTv;
        GradientView tagTv;
    }
}
