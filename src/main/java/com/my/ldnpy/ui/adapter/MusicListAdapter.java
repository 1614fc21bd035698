package com.my.ldnpy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.BgMusicItem;
import com.my.ldnpy.bl.bizinterface.model.BgMusicItems;
import com.my.ldnpy.music.download.DownloadManager;
import com.my.ldnpy.music.download.DownloadTask;

import java.util.ArrayList;

/**
 * The music store's list: categories as groups, their tracks as children, each child with a
 * preview button and its download state.
 */
public class MusicListAdapter extends BaseExpandableListAdapter {
    public interface PlayStateListener {
        void playMusic(BgMusicItem item, boolean stop, int group, int child);

        void onMusicSelected(BgMusicItem item);
    }

    ArrayList<BgMusicItems> groups;
    Context context;
    PlayStateListener listener;
    /**
     * -1 for both means nothing is playing.
     */
    int playingGroup = -1, playingChild = -1;

    public MusicListAdapter(ArrayList<BgMusicItems> groups, Context context, PlayStateListener listener) {
        this.groups = groups;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Does not notify; rows keep their old icon and stop flag until rebound.
     */
    public void setPlayingPosition(int group, int child) {
        playingGroup = group;
        playingChild = child;
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's item list must not be null.
        return groups.get(groupPosition).item.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).item.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; this is allowed only because hasStableIds is false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_music_group, null);
        }
        ((TextView) convertView.findViewById(R.id.m_name_tv)).setText(groups.get(groupPosition).typename);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_music, null);
        }
        final BgMusicItem item = groups.get(groupPosition).item.get(childPosition);
        ((TextView) convertView.findViewById(R.id.m_name_tv)).setText(item.name);
        ((TextView) convertView.findViewById(R.id.m_size_tv)).setText(item.size + "MB");
        // Captured at bind and passed as the stop flag, so tapping the playing row asks to stop
        // it.
        final boolean playing = groupPosition == playingGroup && childPosition == playingChild;
        ImageView play = convertView.findViewById(R.id.m_play_iv);
        play.setImageResource(playing ? R.mipmap.icon_pause : R.mipmap.icon_play);
        play.setOnClickListener(v -> listener.playMusic(item, playing, groupPosition, childPosition));
        TextView status = convertView.findViewById(R.id.m_status_tv);
        // Looked up on each bind, so the status text changes only when the list is redrawn.
        DownloadTask task = DownloadManager.getInstance(context).getTask(item.url, item.name);
        if (task == null) {
            status.setText("下载");
        } else if (task.state == DownloadTask.State.Finished) {
            status.setText("使用");
        } else if (task.state == DownloadTask.State.Downloading && task.total > 0) {
            status.setText((int) (task.downloaded * 100f / task.total) + "%");
        } else if (task.state == DownloadTask.State.Failed) {
            status.setText("失败");
        } else {
            status.setText("等待");
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for child clicks to reach the list's listener.
        return true;
    }
}
