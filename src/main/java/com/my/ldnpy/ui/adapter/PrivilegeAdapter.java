package com.my.ldnpy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.ldnpy.R;

/**
 * The grid of membership privileges on the VIP screens: an icon over a name for each.
 */
public class PrivilegeAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Both arrays start empty so the grid has no rows until setNames, and never meets a null
     * array.
     */
    private String[] names = new String[0];
    private int[] icons = new int[0];
    /**
     * An ARGB colour with full alpha.
     */
    private int textColor = 0xFF333333;

    public PrivilegeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Neither setter notifies: call them before setAdapter, or call notifyDataSetChanged after.
     */
    public void setNames(String[] names) {
        this.names = names;
    }

    /**
     * Paired with names by index, so this array needs at least as many entries as names.
     */
    public void setIcons(int[] icons) {
        this.icons = icons;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_privilege, parent, false);
        }
        TextView nameTv = convertView.findViewById(R.id.m_name_tv);
        nameTv.setText(names[position]);
        // Set on every bind because a recycled row keeps the colour it last had.
        nameTv.setTextColor(textColor);
        ((ImageView) convertView.findViewById(R.id.m_icon_iv)).setImageResource(icons[position]);
        return convertView;
    }
}
