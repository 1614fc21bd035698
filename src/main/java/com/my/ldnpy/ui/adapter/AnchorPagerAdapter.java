package com.my.ldnpy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.AnchorDetails;

import java.util.List;

/**
 * One page per real anchor on the detail screen: the anchor's card with its name.
 */
public class AnchorPagerAdapter extends PagerAdapter {
    Context context;
    PlayerCallback callback;
    List<AnchorDetails.AnchorsBean> anchors;

    public interface PlayerCallback {
        void onReset();
    }

    public AnchorPagerAdapter(Context context, PlayerCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Does not notify; call notifyDataSetChanged after setting.
     */
    public void setAnchors(List<AnchorDetails.AnchorsBean> anchors) {
        this.anchors = anchors;
    }

    @Override
    public int getCount() {
        // A null list means no pages.
        return anchors == null ? 0 : anchors.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the view itself, as instantiateItem returns it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Not attached on inflate because the next step adds it; attaching twice would throw.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_anchor_page, container, false);
        ((TextView) view.findViewById(R.id.m_name_tv)).setText(anchors.get(position).getAnchor().getName());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
