/*
 * Shows a list of Bills.HistoryBean entries as RecyclerView rows, each with a name, a time and a
 * user id. The list is supplied through setItems, and a missing name is replaced by a fixed
 * placeholder label.
 */
package com.my.ldnpy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.Bills;

import core.util.common.text.StringChecker;

import java.util.List;

public class InvitedAdapter extends RecyclerView.Adapter<InvitedAdapter.InvitedViewHolder> {
    List<Bills.HistoryBean> items;
    Context context;
    public InvitedAdapter(Context context){
        this.context = context;
    }
    @Override
    public void onBindViewHolder(InvitedViewHolder holder, int position) {
        Bills.HistoryBean invitedUser = items.get(position);
        // A name that StringChecker reports as empty is shown as the placeholder instead. Setting
        // the text in both branches keeps a recycled row from showing the previous entry's name.
        if(!StringChecker.isEmpty(invitedUser.getName())){
            holder.nameText.setText(invitedUser.getName());
        }else{
            holder.nameText.setText("未知");
        }
        holder.timeText.setText(invitedUser.getTime());
        holder.idText.setText(invitedUser.getUserid());


    }

    @Override
    public InvitedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InvitedViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_invited, parent, false));
    }



    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so the view can be attached before any data
        // arrives.
        return items == null ? 0 : items.size();
    }


    /**
     * The list is kept by reference and no refresh is triggered here.
     */
    public void setItems(List<Bills.HistoryBean> list) {
        this.items = list;
    }

    /**
     * Looks up the three text views once per inflated row so binding does not repeat the lookups.
     */
    class InvitedViewHolder extends RecyclerView.ViewHolder {
        private final TextView idText, nameText, timeText;


        public InvitedViewHolder(View itemView) {
            super(itemView);
            idText = itemView.findViewById(R.id.id_tv);
            nameText = itemView.findViewById(R.id.name_tv);
            timeText = itemView.findViewById(R.id.time_tv);
        }
    }
}
