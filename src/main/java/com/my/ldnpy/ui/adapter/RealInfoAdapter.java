package com.my.ldnpy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.RealInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's human-voice orders: anchor, text and status per row; a delivered order can be
 * exported.
 */
public class RealInfoAdapter extends BaseAdapter {
    /**
     * Indexed by the order's numeric status. 0 and 1 both read as awaiting payment, and a status
     * outside 0..6 shows blank.
     */
    private static final String[] STATUS = {"待支付", "待支付", "试音中", "试音完成", "配音中", "配音完成", "已完成"};
    Context context;
    List<RealInfo> orders = new ArrayList<>();
    PlayEvent playEvent;

    public interface PlayEvent {
        void onExport(RealInfo voice);
    }

    public RealInfoAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<RealInfo> orders) {
        this.orders = orders == null ? new ArrayList<RealInfo>() : orders;
    }

    public void setPlayEvent(PlayEvent playEvent) {
        this.playEvent = playEvent;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int i) {
        return orders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_real_info, null);
        }
        final RealInfo info = orders.get(i);
        ((TextView) view.findViewById(R.id.m_name_tv)).setText(info.anchorname);
        ((TextView) view.findViewById(R.id.m_txt_tv)).setText(info.text);
        // The status must be a decimal integer string, or parseInt throws NumberFormatException.
        int status = Integer.parseInt(info.status);
        ((TextView) view.findViewById(R.id.m_status_tv)).setText(status >= 0 && status < STATUS.length ? STATUS[status] : "");
        View export = view.findViewById(R.id.m_export_tv);
        // Only a delivered order (dubbing done or finished) has audio to export.
        export.setVisibility(status >= 5 ? View.VISIBLE : View.GONE);
        // The listener is rebound on every bind, so a recycled row exports the order it shows now,
        // not an earlier one.
        export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no PlayEvent set, the export tap does nothing.
                if (playEvent != null) {
                    playEvent.onExport(info);
                }
            }
        });
        return view;
    }
}
