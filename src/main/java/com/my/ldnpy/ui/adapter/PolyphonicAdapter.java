package com.my.ldnpy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.ldnpy.R;

/**
 * The readings offered for one polyphonic character, one row each.
 */
public class PolyphonicAdapter extends BaseAdapter {
    private final Context context;
    private String[] items;

    public PolyphonicAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the readings and redraws; null leaves the list with no rows.
     */
    public void setItems(String[] items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null counts as no rows, so getItem and getView are never asked for one before setItems
        // gives an array.
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the reading is rebound on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_polyphonic, parent, false);
        }
        TextView text = convertView.findViewById(R.id.m_pinyin_tv);
        text.setText(items[position]);
        return convertView;
    }
}
