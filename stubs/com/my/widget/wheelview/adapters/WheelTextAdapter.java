package com.my.widget.wheelview.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Stand-in for the maker's widget library (com.my.widget): the wheel's text adapter. Each item is
 * inflated from the given layout; its text view shows getItemText, the current item at the large
 * size and the others at the small one. The text views made are kept for getItemViews.
 */
public abstract class WheelTextAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    protected int currentIndex;
    protected int maxsize;
    protected int minsize;
    private final ArrayList<View> itemViews = new ArrayList<>();

    protected WheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentIndex, int maxsize, int minsize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxsize = maxsize;
        this.minsize = minsize;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public ArrayList<View> getItemViews() {
        return itemViews;
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = inflater.inflate(itemResourceId, parent, false);
        }
        TextView textView = itemTextResourceId == 0 ? (TextView) convertView : (TextView) convertView.findViewById(itemTextResourceId);
        if (textView != null) {
            if (!itemViews.contains(textView)) {
                itemViews.add(textView);
            }
            textView.setText(getItemText(index));
            textView.setTextSize(index == currentIndex ? maxsize : minsize);
        }
        return convertView;
    }
}
