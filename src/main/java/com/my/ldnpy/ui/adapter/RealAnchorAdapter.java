package com.my.ldnpy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.AnchorDetails;
import com.my.ldnpy.core.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Real anchors of one type: name, introduction and price per row.
 */
public class RealAnchorAdapter extends BaseAdapter {
    Context context;
    List<AnchorDetails.AnchorsBean> anchors = new ArrayList<>();

    public RealAnchorAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null becomes an empty list. The given list is held as it is, and nothing redraws until the
     * caller notifies.
     */
    public void setData(List<AnchorDetails.AnchorsBean> anchors) {
        this.anchors = anchors == null ? new ArrayList<AnchorDetails.AnchorsBean>() : anchors;
    }

    @Override
    public int getCount() {
        return anchors.size();
    }

    @Override
    public Object getItem(int i) {
        return anchors.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated with no parent, so the layout's root layout attributes are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.adapter_real_anchor, null);
        }
        // Every row needs a non-null anchor, since name, introduction and price are all read from
        // it.
        AnchorDetails.AnchorsBean.AnchorBean anchor = anchors.get(i).getAnchor();
        ((TextView) view.findViewById(R.id.m_name_tv)).setText(anchor.getName());
        ((TextView) view.findViewById(R.id.m_intro_tv)).setText(anchor.getDesc());
        ((TextView) view.findViewById(R.id.m_price_tv)).setText(CommonUtils.formatPrice(anchor.getPrice()));
        return view;
    }
}
