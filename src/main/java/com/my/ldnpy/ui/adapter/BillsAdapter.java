/*
 * Shows bill history entries in a RecyclerView, one row per entry with its fee and time. The list
 * comes in through setHistory and is read by position in onBindViewHolder. Until a list is set,
 * the adapter reports no rows.
 */
package com.my.ldnpy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.Bills;

import java.util.List;

///明细
public class BillsAdapter extends RecyclerView.Adapter<BillsAdapter.BillViewHolder> {
    Context context;
    List<Bills.HistoryBean> history;

    public BillsAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public BillsAdapter.BillViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BillViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_pay_bills,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull BillViewHolder billViewHolder, int i) {
        // The fee is put into a localized string resource with String.format, so that resource
        // must hold a placeholder that fits the fee's type.
        billViewHolder.feeText.setText(String.format(context.getString(R.string.successful_withdrawal_commission),history.get(i).getFee()));
        billViewHolder.timeText.setText(history.get(i).getTime());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be attached before any data
        // arrives.
        return history == null ? 0 : history.size();
    }

    public void setHistory(List<Bills.HistoryBean> historyList){
        // Only the reference is swapped, so the caller must notify the adapter for the change to
        // show.
        this.history = historyList;
    }

    class BillViewHolder extends RecyclerView.ViewHolder {
        TextView feeText;
        TextView timeText;
        public BillViewHolder(@NonNull View view) {
            super(view);
            feeText = view.findViewById(R.id.desc_tv);
            timeText = view.findViewById(R.id.time_tv);
        }
    }
}
