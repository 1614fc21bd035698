package com.my.ldnpy.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the personal-information screens: type 1 shows titles that open a detail list (with an
 * arrow), type 2 shows collected entries as they are.
 */
public class PersonalAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty so getCount works before setData; passing null later would make getCount throw.
     */
    private String[] data = new String[0];
    private int type;

    public PersonalAdapter(Context context) {
        this.context = context;
    }

    public void setData(String[] data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh; set it before setData, which notifies.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView. The padding is in pixels, not dp.
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        text.setPadding(24, 24, 24, 24);
        text.setTextSize(15);
        // Any type other than 1 shows the text as it is.
        text.setText(type == 1 ? data[position] + "  >" : data[position]);
        return text;
    }
}
