/*
 * Shows a list of PersonalInfo records as rows with a time line and a labelled content line,
 * recycling row views through a tagged ViewHolder. setItems only replaces the list reference, so
 * the owner must call notifyDataSetChanged afterwards for the list to redraw.
 */
package com.my.ldnpy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.PersonalInfo;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    Context context;
    List<PersonalInfo> items;

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setItems is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The first call for a slot inflates the row and stores its holder as the tag; recycled
        // views reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_history, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTimeTv.setText(items.get(position).time);
        // The record's content is shown after a fixed label string.
        holder.mContentTv.setText("收集内容：" + items.get(position).content);
        return convertView;
    }

    public void setItems(List<PersonalInfo> items) {
        this.items = items;
    }

    static class ViewHolder {
        @BindView(R.id.m_time_tv)
        TextView mTimeTv;
        @BindView(R.id.m_content_tv)
        TextView mContentTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
