package com.my.ldnpy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.core.util.CommonUtils;

import java.util.List;

/**
 * The works picker's rows (WorkSelectFragment): the cover toggles playing the work, a tap on the
 * row chooses it.
 */
public class SeleteAudioAdapter extends BaseAdapter {

    Context context;
    List<AudioWork> items;
    /**
     * -1 means no row. selectedPosition stays -1 until a row is tapped, and playingPosition is -1
     * while nothing plays.
     */
    int selectedPosition = -1;
    int playingPosition = -1;
    OnPlayToggleListener listener;

    public SeleteAudioAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is held, not copied, and nothing redraws until the caller notifies.
     */
    public void setItems(List<AudioWork> items) {
        this.items = items;
    }

    public void setOnPlayToggleListener(OnPlayToggleListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_audio, null);
        }
        AudioWork work = items.get(position);
        ImageView cover = convertView.findViewById(R.id.m_head_iv);
        TextView title = convertView.findViewById(R.id.m_title_tv);
        TextView artist = convertView.findViewById(R.id.m_artist_tv);
        TextView duration = convertView.findViewById(R.id.m_duration_tv);
        ImageView choice = convertView.findViewById(R.id.m_choice_iv);
        title.setText(work.title);
        artist.setText(work.voiceName);
        duration.setText(CommonUtils.formatDuration((long) work.duration));
        cover.setImageResource(position == playingPosition ? R.mipmap.cover_pause : R.mipmap.cover_play);
        choice.setImageResource(position == selectedPosition ? R.mipmap.icon_choice_red : R.mipmap.icon_unchoose);
        // position is captured per bind, so a recycled row's taps act on the row it shows now.
        cover.setOnClickListener(v -> {
            // A tap on the playing cover stops it. A tap on another cover moves playing there and
            // reports playing false. The listener is called without a null check, so it must be
            // set before any cover is tapped.
            boolean playing = playingPosition == position;
            playingPosition = playing ? -1 : position;
            listener.onPlayToggle(items.get(position), playing);
            notifyDataSetChanged();
        });
        // Choosing a row only moves the selection mark and does not touch playback.
        convertView.setOnClickListener(v -> {
            selectedPosition = position;
            notifyDataSetChanged();
        });
        return convertView;
    }

    public interface OnPlayToggleListener {
        /** playing: the work was playing when tapped (so it is to pause). */
        void onPlayToggle(AudioWork audio, boolean playing);
    }
}
