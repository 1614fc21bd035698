/*
 * Supplies image paths to an AdapterView, loading each path into a thumbnail with a close icon
 * laid over it. The paths and the click callback are set separately. A tap on a close icon reports
 * that row's position to the callback, and any removal is left to the caller.
 */
package com.my.ldnpy.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.ldnpy.core.util.ImagePreview;

import java.util.List;

public class PicAdapter extends BaseAdapter {

    Context context;
    List<String> paths;
    ChargeCallback listener;

    public PicAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Before setPaths is called, the view shows no items.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a newly inflated row keeps its holder in the view tag, and a reused
        // view gets the holder back from there instead of searching its children again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pic, null);
            holder = new ViewHolder();
            holder.picView = convertView.findViewById(R.id.m_pic_iv);
            holder.closeIcon = convertView.findViewById(R.id.m_close_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.closeIcon.setVisibility(View.VISIBLE);
        // The context given to the constructor must be an Activity, because ImagePreview is built
        // from it through a cast.
        ImagePreview imagePreview = ImagePreview.with((Activity) context);
        imagePreview.load(paths.get(position));
        imagePreview.into(holder.picView);
        holder.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is reported, and the listener is set again on
                // every bind, so a recycled row reports its current position. setListener must
                // have been called before the first tap.
                listener.onClick(position);
            }
        });
        return convertView;
    }

    public void setPaths(List<String> paths) {
        // Only the reference is stored, so the caller must call notifyDataSetChanged for the list
        // to redraw.
        this.paths = paths;

    }

    public void setListener(ChargeCallback listener) {
        this.listener = listener;
    }

    private static class ViewHolder {
        ImageView picView;
        ImageView closeIcon;
    }
}
