/*
 * Shows a list of voice samples, each with a play toggle and a make button, and forwards both
 * kinds of click to an AudioPlayer callback. The samples, the player and the select mode are
 * supplied through setters after construction. The player must be set before any click reaches it.
 * playingPosition marks the single playing row, or -1 for none, and each play click ends with
 * notifyDataSetChanged so icons redraw from it.
 */
package com.my.ldnpy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.AudioPlayer;
import com.my.ldnpy.bl.bizinterface.model.AnchorDetails;

import java.util.List;

public class SampleAdapter extends BaseAdapter {
    Context context;
    /**
     * Stays null until setSamples is called; getCount then reports zero, so no rows are requested.
     */
    List<AnchorDetails.AnchorsBean.SampleBean> samples;
    AudioPlayer player;
    int playingPosition = -1;
    /**
     * Chooses the make button's background and whether its click reports -1 or the row index.
     */
    boolean selectMode;

    public SampleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return samples == null ? 0 : samples.size();
    }

    @Override
    public Object getItem(int i) {
        return samples.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private static class SampleViewHolder {
        TextView titleView;
        TextView tagView;
        ImageView playView;
        TextView makeView;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SampleViewHolder holder;

        // With no recycled view, a row is inflated and its children are cached in a holder kept as
        // the tag; recycled rows reuse that holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_sample, null);
            holder = new SampleViewHolder();
            holder.titleView = view.findViewById(R.id.m_title_tv);
            holder.tagView = view.findViewById(R.id.m_tag_tv);
            holder.playView = view.findViewById(R.id.m_play_iv);
            holder.makeView = view.findViewById(R.id.m_make_tv);
            view.setTag(holder);
        } else {
            holder = (SampleViewHolder) view.getTag();
        }

        holder.titleView.setText(samples.get(i).getName());
        holder.tagView.setText(samples.get(i).getDesc());

        // The icon is set on every bind because a recycled row may still show the icon from
        // another position.
        if (playingPosition == i) {
            holder.playView.setImageResource(R.drawable.anchor_pause);
        } else {
            holder.playView.setImageResource(R.drawable.anchor_play);
        }

        holder.playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the marked row clears the mark and reports an empty URL with false;
                // tapping another row marks it and reports that sample's URL with true. The redraw
                // from notifyDataSetChanged then resets icons from playingPosition.
                if (playingPosition == i) {
                    playingPosition = -1;
                    holder.playView.setImageResource(R.drawable.anchor_pause);
                    player.onSampleSelected("", false);
                } else {
                    holder.playView.setImageResource(R.drawable.anchor_play);
                    playingPosition = i;
                    player.onSampleSelected(samples.get(playingPosition).getUrl(), true);
                }
                notifyDataSetChanged();
            }
        });

        // In select mode every make button reports -1, whatever its row; otherwise it reports its
        // position, so the third row reports 2.
        if (selectMode) {
            holder.makeView.setBackgroundResource(R.drawable.rect_gray_5);
            holder.makeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    player.onItemClick(-1);
                }
            });
        } else {
            holder.makeView.setBackgroundResource(R.drawable.rect_theme_5);
            holder.makeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    player.onItemClick(i);
                }
            });
        }

        return view;
    }

    /**
     * The setters only store values and never call notifyDataSetChanged, so the owner must call it
     * for new samples, a new mode or a new position to appear.
     */
    public void setSamples(List<AnchorDetails.AnchorsBean.SampleBean> samples) {
        this.samples = samples;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setPlayer(AudioPlayer player) {
        this.player = player;
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }
}
