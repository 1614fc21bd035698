package com.my.ldnpy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.ldnpy.media.upload.ScanItem;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Lists local songs: a tap on the row picks the song, a tap on its play icon previews it; in edit
 * mode a tap ticks the row for deletion instead.
 */
public class MusicAdapter2 extends BaseAdapter {
    public interface OnItemClickListener {
        void onItemClick(int position, ScanItem song);

        void playSong(int position, ScanItem song);
    }

    Context context;
    OnItemClickListener listener;
    List<ScanItem> data;
    boolean editMode;
    /**
     * -1 matches no row, so every row shows the play icon.
     */
    int playingPosition = -1;
    /**
     * Keyed by row position, so ticks follow positions rather than songs. Reset the map when data
     * changes.
     */
    HashMap<Integer, Boolean> selectedItems = new HashMap<>();

    public MusicAdapter2(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * None of the setters notify; call notifyDataSetChanged after them.
     */
    public void setData(List<ScanItem> data) {
        this.data = data;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setPlayingPosition(int position) {
        this.playingPosition = position;
    }

    /**
     * The caller's map is used directly, and taps write their ticks into it.
     */
    public void setSelectedItems(HashMap<Integer, Boolean> selectedItems) {
        this.selectedItems = selectedItems;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_local_music, null);
        }
        final ScanItem song = data.get(position);
        TextView name = convertView.findViewById(R.id.m_name_tv);
        TextView size = convertView.findViewById(R.id.m_size_tv);
        ImageView play = convertView.findViewById(R.id.m_play_iv);
        ImageView choice = convertView.findViewById(R.id.m_choice_iv);
        name.setText(song.name);
        // Bytes to MB, e.g. 5242880 becomes "5.0MB". The fixed locale keeps a dot as the decimal
        // mark.
        size.setText(String.format(Locale.CHINA, "%.1fMB", song.size / 1024f / 1024f));
        play.setImageResource(position == playingPosition ? R.mipmap.icon_pause : R.mipmap.icon_play);
        choice.setVisibility(editMode ? View.VISIBLE : View.GONE);
        Boolean ticked = selectedItems.get(position);
        choice.setImageResource(ticked != null && ticked ? R.mipmap.icon_choice_red : R.mipmap.icon_unchoose);
        // Both listeners are set again on every bind because recycled rows keep the old ones with
        // stale positions.
        play.setOnClickListener(v -> listener.playSong(position, song));
        convertView.setOnClickListener(v -> {
            if (editMode) {
                Boolean t = selectedItems.get(position);
                // A missing or false tick becomes true, and true becomes false.
                selectedItems.put(position, t == null || !t);
                notifyDataSetChanged();
            } else {
                listener.onItemClick(position, song);
            }
        });
        return convertView;
    }
}
