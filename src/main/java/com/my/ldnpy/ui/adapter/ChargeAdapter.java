/*
 * Turns a list of ChargeInfo records into tappable RecyclerView rows, one per record. Each row
 * shows a title, a promotion price and a struck-through "¥" price. The row whose index equals
 * selectedPosition gets the orange background and every other row gets the white one. The list and
 * the click callback are both supplied through setters after construction, and taps are reported
 * to the callback by row index.
 */
package com.my.ldnpy.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.ChargeInfo;
import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.widget.GradientView;

import java.util.List;

public class ChargeAdapter extends RecyclerView.Adapter<ChargeAdapter.ChargeViewHolder> {
    List<ChargeInfo> items;
    Context context;
    /**
     * Index of the highlighted row, starting at the first. Nothing in this adapter changes it, so
     * the caller must update it and rebind for the highlight to move.
     */
    public int selectedPosition = 0;

    public ChargeAdapter(Context context){
        this.context = context;
    }
    @Override
    public void onBindViewHolder(ChargeViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Both branches set a background, because a recycled holder may still carry the background
        // from its previous row.
        if(selectedPosition==position) {
            holder.layout.setBackgroundResource(R.drawable.rect_orange_5);
        }else{
            holder.layout.setBackgroundResource(R.drawable.rect_part_white_5);
        }
        holder.sizeText.setText(items.get(position).title);
        holder.priceText.setText(items.get(position).promotionPrice);

        // The regular price is formatted with the "#.##" pattern and prefixed with the yuan sign.
        holder.vipText.setText("¥"+ CommonUtils.formatNumber("#.##",items.get(position).price));

        // setFlags replaces the paint's whole flag set rather than adding to it, which drops
        // anti-aliasing, so the next line turns it back on.
        holder.vipText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.vipText.getPaint().setAntiAlias(true);

        // The index is captured when the row is bound, and the listener is read only when the row
        // is tapped, so setListener must have run by then.
        holder.layout.setOnClickListener((View v)->{
            listener.onClick(position);
        });


    }

    @Override
    public ChargeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChargeViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_char, parent, false));
    }

    @Override
    public int getItemCount() {
        // Reports zero rows until setItems supplies a list.
        return items == null?0: items.size();
    }

    public void setListener(ChargeCallback listener) {
        this.listener = listener;
    }

    ChargeCallback listener;

    /**
     * Only the reference is stored; no change notification is sent, so the caller has to refresh
     * the RecyclerView itself.
     */
    public void setItems( List<ChargeInfo> list) {
        this.items = list;
    }

    class ChargeViewHolder extends RecyclerView.ViewHolder {
        TextView sizeText,priceText,vipText;
        GradientView discountText;
        LinearLayout layout;

        public ChargeViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            sizeText = itemView.findViewById(R.id.m_char_size_tv);
            priceText = itemView.findViewById(R.id.m_price_tv);
            vipText = itemView.findViewById(R.id.m_vip_tv);
            discountText = itemView.findViewById(R.id.m_discount_tv);
        }
    }
}
