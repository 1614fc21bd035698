/*
 * Binds a list of AudioWork entries to list rows and marks at most one row as playing. getView
 * inflates or reuses a row, then fills in a name, a credits line and a play or pause icon chosen
 * from playingPosition. A click on the share view toggles that row between playing and stopped and
 * reports the change to the optional PlayListener. It then calls notifyDataSetChanged, which
 * redraws every visible row from the updated playingPosition.
 */
package com.my.ldnpy.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.ldnpy.MyApplication;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;

import core.util.common.text.StringChecker;

import java.util.ArrayList;

public class PlayItemAdapter extends BaseAdapter {

    private static class ItemViewHolder {
        TextView nameView;
        View shareView;
        ImageView playView;
        TextView creditsView;
    }

    private ArrayList<AudioWork> items;
    /**
     * Position of the row shown as playing, or -1 for none; setting a new position moves the mark
     * off the previous row.
     */
    int playingPosition = -1;
    private PlayListener listener;

    public interface PlayListener {
        void onPlayToggled(AudioWork work, boolean play);
    }

    public PlayItemAdapter(ArrayList<AudioWork> item, PlayListener listener) {
        // The caller's list is kept by reference, so later changes to it show up once
        // notifyDataSetChanged is called.
        items = item;
        this.listener = listener;
    }

    /**
     * Fields that StringChecker judges empty are replaced by a fixed placeholder, so both labels
     * always appear; an empty credit with anchor "Amy" gives the placeholder first and "Amy"
     * second.
     */
    private String formatCredits(String credit, String anchor) {
        return String.format("背景音乐:%1$s   发音人:%2$s", StringChecker.isEmpty(credit) ? "无" : credit,
                StringChecker.isEmpty(anchor) ? "无" : anchor);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed as an Integer, not the AudioWork at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ItemViewHolder holder;
        // A null view means no recycled row is available, so one is inflated and its children are
        // cached in a holder kept as the tag; recycled rows reuse that holder.
        if (view == null) {
            view = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.sample_item, null);
            holder = new ItemViewHolder();
            holder.nameView = view.findViewById(R.id.work_name);
            holder.shareView = view.findViewById(R.id.share); // 分享
            holder.playView = view.findViewById(R.id.m_play_iv);
            holder.creditsView = view.findViewById(R.id.tts_info);
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        final AudioWork work = items.get(position);

        // Show the first non-empty of name, title and content
        if (StringChecker.isEmpty(work.mp3worksName)) {
            if (StringChecker.isEmpty(work.title)) {
                holder.nameView.setText(work.text);
            } else {
                holder.nameView.setText(work.title);
            }
        } else {
            holder.nameView.setText(work.mp3worksName);
        }
        holder.creditsView.setText(formatCredits(work.musicName, work.voiceName));
        // The icon is set on every bind because a recycled row may still show the icon from its
        // previous position.
        if (position == playingPosition) {
            holder.playView.setImageResource(R.drawable.red_pause);
        } else {
            holder.playView.setImageResource(R.drawable.red_play);
        }

        final ItemViewHolder holderCopy = holder;

        // The listener is replaced on each bind so that it captures this position and work, not
        // those the recycled view last showed.
        holder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playingPosition == position) {
                    playingPosition = -1;
                    holderCopy.playView.setImageResource(R.drawable.red_play);

                    if (listener != null) {
                        listener.onPlayToggled(work, false);
                    }
                } else {
                    playingPosition = position;
                    holderCopy.playView.setImageResource(R.drawable.red_pause);

                    if (listener != null) {
                        listener.onPlayToggled(work, true);
                    }
                }
                // Rebinding every row resets the icon of the row that was playing before; the list
                // keeps its scroll position.
                notifyDataSetChanged();
            }
        });

        return view;
    }
}
