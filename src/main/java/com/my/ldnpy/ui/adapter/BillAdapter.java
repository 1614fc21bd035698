/*
 * Binds each entry of a Bills history list to a bill_item row in a list view, and reuses recycled
 * rows through a BillViewHolder stored as the row's tag. getView takes the entry at the given
 * index and parses its type string as an integer. From that type it picks the icon, the type label
 * and the amount text, then fills in the description and the trade number with the time. The
 * adapter keeps no copy of the list and reads bills.getHistory() on every call, so the count and
 * the rows follow whatever that list holds when the view asks.
 */
package com.my.ldnpy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.ldnpy.MyApplication;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.Bills;

public class BillAdapter extends BaseAdapter {

    /**
     * Source of every row; getCount and getView both read its history list, so neither bills nor
     * that list may be null.
     */
    private Bills bills;
    /**
     * Used only to resolve the coins and yuan unit strings appended to amounts.
     */
    private Context context;

    public BillAdapter(Bills bills, Context context) {
        this.bills = bills;
        this.context = context;
    }

    @Override
    public int getCount() {
        return bills.getHistory().size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the history entry, so callers of getItem get the
        // index back.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        BillViewHolder holder;
        if (convertView == null) {
            // Runs only when a row has never been used: the child views are found once and cached
            // in the holder tag, so recycled rows skip findViewById.
            convertView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.bill_item, null);
            holder = new BillViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.descText = (TextView) convertView.findViewById(R.id.desc);
            holder.tradeText = (TextView) convertView.findViewById(R.id.trade);
            holder.coinsText = (TextView) convertView.findViewById(R.id.coins);
            holder.typeText = (TextView) convertView.findViewById(R.id.type_tv);
            convertView.setTag(holder);
        } else {
            holder = (BillViewHolder) convertView.getTag();
        }
        Bills.HistoryBean bean = bills.getHistory().get(i);
        // a recycled row may still have the coins text hidden by a type 15 entry
        holder.coinsText.setVisibility(View.VISIBLE);
        // The type is kept as a string and parsed here, so a type that is not a number throws
        // NumberFormatException. A type with no case below gets the raw fee and the launcher icon,
        // and its type text is not set.
        switch (Integer.parseInt(bean.getType())) {
            case 11:
                //金币红包
                holder.iconView.setImageResource(R.drawable.earn_bills);
                // Coin amounts are parsed as a double and truncated to whole coins: a fee of
                // "12.8" shows as "+12" followed by the coins string.
                holder.coinsText.setText("+" + (int) Double.parseDouble(bean.getFee()) + context.getString(R.string.coins));
                holder.typeText.setText("金币红包");
                break;
            case 0:
            case 9:
            case 10:
                holder.coinsText.setVisibility(View.VISIBLE);
                holder.coinsText.setText("-" + (int) Double.parseDouble(bean.getFee()) + context.getString(R.string.coins));
                holder.typeText.setText(R.string.spend_coins);
                holder.iconView.setImageResource(R.drawable.ic_launcher);
                break;
            case 6:
                holder.iconView.setImageResource(R.drawable.video);
                holder.coinsText.setText("+" + (int) Double.parseDouble(bean.getFee()) + context.getString(R.string.coins));
                holder.typeText.setText(R.string.earn_coin);
                break;
            case 1:
                holder.iconView.setImageResource(R.drawable.ic_launcher);
                holder.coinsText.setText("+" + (int) Double.parseDouble(bean.getFee()) + context.getString(R.string.coins));
                holder.typeText.setText(R.string.coins_change);
                break;
            case 3:
                holder.iconView.setImageResource(R.drawable.alipayf);
                // Money amounts show the fee string as it is, plus the yuan string, so "12.8"
                // stays "12.8". Types 3 and 4 differ only in their icon.
                holder.coinsText.setText(bean.getFee() + context.getString(R.string.yuan));
                holder.typeText.setText(R.string.charge);
                break;
            case 4:
                holder.iconView.setImageResource(R.drawable.wechat_pay_f);
                holder.coinsText.setText(bean.getFee() + context.getString(R.string.yuan));
                holder.typeText.setText(R.string.charge);
                break;
            case 12:
            case 14:
                holder.iconView.setImageResource(R.drawable.alipayf);
                holder.coinsText.setText(bean.getFee() + context.getString(R.string.yuan));
                holder.typeText.setText(R.string.charge_vip);
                break;
            case 13:
                holder.iconView.setImageResource(R.drawable.wechat_pay_f);
                holder.coinsText.setText(bean.getFee() + context.getString(R.string.yuan));
                holder.typeText.setText(R.string.charge_vip);
                break;
            case 15:
                holder.coinsText.setVisibility(View.GONE);
                holder.typeText.setText("会员导出");
                holder.iconView.setImageResource(R.drawable.ic_launcher);
                break;
            case 17:
                // The fee is shown untouched after a plus sign, with no unit, unlike the other
                // coin cases.
                holder.coinsText.setText("+" + bean.getFee());
                holder.typeText.setText("奖励金币");
                holder.iconView.setImageResource(R.drawable.ic_launcher);
                break;
            case 18:
                holder.coinsText.setText(bean.getFee() + "元");
                holder.typeText.setText("真人配音");
                holder.iconView.setImageResource(R.drawable.icon_launch);
                break;
            default:
                holder.coinsText.setText(bean.getFee());
                holder.iconView.setImageResource(R.drawable.ic_launcher);
                break;
        }
        holder.descText.setText(bean.getDescription());
        // Trade number and time share one text view on two lines: "NO. " and the trade number, a
        // newline, then the time.
        holder.tradeText.setText("NO. " + bean.getTradeno() + "\n" + bean.getTime());
        return convertView;
    }

    /**
     * Caches the five child views of one row so rebinding a recycled row needs no lookups.
     */
    private static class BillViewHolder {
        ImageView iconView;
        TextView descText;
        TextView tradeText;
        TextView coinsText;
        TextView typeText;
    }


}
