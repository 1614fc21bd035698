/*
 * Binds a list of recorded audio works to rows that show a title, the voice anchor's avatar and
 * name, a time and play, export and more controls. Rows reuse inflated views through a cached
 * holder stored in each view's tag. Play state is shared across rows through playingPosition and
 * playStates, so only one row at a time shows a pause icon. Row actions are handed to a
 * DownloadManager callback, which must be set before any control is tapped.
 */
package com.my.ldnpy.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.bl.tts.Anchor;
import com.my.ldnpy.bl.tts.AnchorManager;
import com.my.ldnpy.core.util.ImagePreview;
import com.my.widget.CircleImageView;

import core.util.common.text.StringChecker;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordAdapter extends BaseAdapter {

    /**
     * Position of the row chosen for playback, or -1 before any row's play control is tapped; only
     * the click handler changes it.
     */
    public int playingPosition = -1;
    /**
     * Maps a position to true for playing or false for paused. It is cleared whenever another row
     * is chosen and is only written at playingPosition, so it holds at most one entry.
     */
    HashMap<Integer, Boolean> playStates = new HashMap<>();
    DownloadManager downloadManager;
    Context context;
    ArrayList<AudioWork> songs;

    public RecordAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A list that was never set counts as empty, so the adapter can be attached to a list view
        // before setList is called.
        return songs == null ? 0 : songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        DownloadTask task;

        // The first bind of a recycled view inflates the layout and caches its children in the
        // tag, so later binds skip the findViewById lookups.
        if (convertView == null) {
            // Inflating with a null parent is why the InflateParams lint warning is suppressed.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_my_record, null);
            task = new DownloadTask();

            task.titleTv = (TextView) convertView.findViewById(R.id.m_title_tv);
            task.headIv = (CircleImageView) convertView.findViewById(R.id.m_head_iv);
            task.anchorTv = (TextView) convertView.findViewById(R.id.m_anchor_tv);

            ImageView ivMusic = (ImageView) convertView.findViewById(R.id.m_music_iv);

            task.musicTv = (TextView) convertView.findViewById(R.id.m_music_tv);
            task.moreLl = (LinearLayout) convertView.findViewById(R.id.m_more_ll);

            task.playLl = (LinearLayout) convertView.findViewById(R.id.m_play_ll);
            task.playIv = (ImageView) convertView.findViewById(R.id.m_play_iv);

            task.exportLl = (LinearLayout) convertView.findViewById(R.id.m_export_ll);
            task.timeTv = (TextView) convertView.findViewById(R.id.m_time_tv);

            convertView.setTag(task);
        } else {
            task = (DownloadTask) convertView.getTag();
        }

        final AudioWork song = songs.get(position);

        // 标题为空时依次退回到副标题、显示名
        if (StringChecker.isEmpty(song.title)) {
            if (StringChecker.isEmpty(song.desc)) {
                task.titleTv.setText(song.text);
            } else {
                task.titleTv.setText(song.desc);
            }
        } else
            task.titleTv.setText(song.title);

        // The default avatar is used both when no anchor matches the voice name and when the
        // anchor has no detail entry with an icon.
        Anchor anchor = AnchorManager.instance().getAnchorByName(song.voiceName);
        if (anchor != null) {
            if (anchor.getDetail().getAnchor() == null) {
                task.headIv.setImageResource(R.mipmap.woman_1);
            } else {
                // The stored context is cast to Activity here, so the adapter expects an Activity
                // context whenever an anchor with an icon is shown.
                ImagePreview imagePreview = ImagePreview.with((Activity) context);
                imagePreview.placeholder(R.mipmap.woman_1);
                imagePreview.load(anchor.getDetail().getAnchor().getIcon());
                imagePreview.into(task.headIv);
            }
        } else
            task.headIv.setImageResource(R.mipmap.woman_1);

        task.anchorTv.setText(song.voiceName);
        task.timeTv.setText(song.time);

        // Binding the playing row records it as playing only when no state was stored before, and
        // shows the icon for the stored state.
        if (playingPosition == position) {
            if (playStates.get(playingPosition) == null) {
                playStates.put(playingPosition, true);
            }
            // For example, right after row 3 is tapped, playingPosition is 3 and its state is
            // true, so row 3 shows pause and every other row shows play.
            task.playIv.setImageResource(playStates.get(playingPosition)
                    ? R.mipmap.icon_loop_pause : R.mipmap.icon_loop_play);
        } else
            task.playIv.setImageResource(R.mipmap.icon_loop_play);

        // A final copy lets the click listener update this holder's icon without a rebind.
        final DownloadTask taskHolder = task;
        task.playLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already chosen toggles between pause and resume, and
                // newSong stays false.
                if (playingPosition == position) {
                    if (playStates.get(position) != null && playStates.get(position)) {
                        if (playStates.get(position)) {
                            // 正在播放，点击后停止播放
                            taskHolder.playIv.setImageResource(R.mipmap.icon_loop_play);
                            playStates.put(playingPosition, false);
                            downloadManager.play(song, false, false);
                        } else {
                            // 暂停播放，点击后开始播放
                            taskHolder.playIv.setImageResource(R.mipmap.icon_loop_pause);
                            playStates.put(playingPosition, true);
                            downloadManager.play(song, false, true);
                        }
                    } else {
                        // 暂停了，点击后开始播放
                        taskHolder.playIv.setImageResource(R.mipmap.icon_loop_pause);
                        // A missing or false state means the row is paused, so playback resumes
                        // and the state is stored as playing.
                        downloadManager.play(song, false, true);
                        playStates.put(playingPosition, true);
                    }
                } else {
                    // Choosing a different row drops the old row's state, starts this song as new
                    // and rebinds every row, so the previous row's icon returns to play.
                    playingPosition = position;
                    playStates.clear();
                    playStates.put(playingPosition, true);
                    downloadManager.play(song, true, true);
                    notifyDataSetChanged();
                }
            }
        });

        task.exportLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadManager.export(song);
            }
        });

        task.moreLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback gets the row position rather than the item, so it must read the
                // item from the list itself.
                downloadManager.showMore(position);
            }
        });
        return convertView;
    }

    /**
     * The list is stored without notifying observers, so the caller must call notifyDataSetChanged
     * to show the change.
     */
    public void setList(ArrayList<AudioWork> songs) {
        this.songs = songs;
    }

    public void setDownloadManager(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    // 列表项操作回调
    public interface DownloadManager {
        void export(AudioWork model);

        void showMore(final int position);

        /**
         * newSong is true only when switching to a different row, and play is false when the
         * current song should be stopped.
         */
        void play(AudioWork model, boolean newSong, boolean play);
    }

    // 列表项视图缓存
    private static class DownloadTask {
        LinearLayout playLl;
        ImageView playIv;
        TextView titleTv;
        TextView timeTv;
        CircleImageView headIv;
        TextView anchorTv;
        TextView musicTv;
        LinearLayout exportLl;
        LinearLayout moreLl;
    }
}
