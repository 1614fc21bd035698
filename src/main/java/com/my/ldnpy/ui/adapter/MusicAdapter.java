/*
 * Feeds a list of background-music items into a list view, one recycled row per item, showing the
 * item's name, size, a play or pause icon and an action status. A tap on the play icon, or on a
 * usable row, goes to the host through OnMusicActionListener. A tap on a row that still needs its
 * file goes to the shared DownloadManager to start, pause or toggle a download. Neither setItems
 * nor setSelectedPosition refreshes the list, so the host must do that after calling them.
 * Download progress in a row is read from the manager only when the row is bound.
 */
package com.my.ldnpy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.ldnpy.R;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.bl.bizinterface.model.BgMusicItem;
import com.my.ldnpy.music.download.DownloadManager;
import com.my.ldnpy.music.download.DownloadTask;

import java.util.ArrayList;

public class MusicAdapter extends BaseAdapter {
    ArrayList<BgMusicItem> items;
    /**
     * -1 marks no row as playing; any value that is not a valid position gives every row the play
     * icon.
     */
    int selectedPosition = -1;
    Context context;

    public MusicAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setItems is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // The list view asks only for positions below getCount, so a null list is never indexed
        // here.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its holder in its tag, so views are looked up by id only
        // when a row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_music, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mNameTv.setText(items.get(position).name);
        // The size is appended as stored, followed by MB: a size of 3.2 renders as the user-share
        // source label, then 3.2MB.
        holder.mSizeTv.setText("来源：用户分享   " + items.get(position).size + "MB");
        if (selectedPosition == position) {
            holder.mPlayIv.setImageResource(R.mipmap.icon_pause);
        } else {
            holder.mPlayIv.setImageResource(R.mipmap.icon_play);
        }
        // selectedPosition is read when the icon is tapped, not when the row is bound, so the
        // selected flag reflects the selection at click time.
        holder.mPlayIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayClick(items.get(position), selectedPosition == position, position);
                }
            }
        });
        // Items whose url passes CommonUtils.isDiamondUrl skip the download lookup and are always
        // shown as ready to use.
        if (CommonUtils.isDiamondUrl(items.get(position).url)) {
            holder.mStatusIv.setImageResource(R.mipmap.icon_music_use);
            holder.mStatusTv.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
            holder.mStatusTv.setText("使用");
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUseClick(items.get(position));
                }
            });
        } else {
            bindStatus(holder, items.get(position));
        }
        return convertView;
    }

    /**
     * Receives play and use taps; only the play path checks it for null, so it must be set before
     * a usable row is tapped.
     */
    OnMusicActionListener listener;

    public void setListener(OnMusicActionListener listener) {
        this.listener = listener;
    }

    // Shows the download state of an item that is not available locally yet
    public void bindStatus(ViewHolder holder, final BgMusicItem item) {
        // The manager is asked for a task keyed by url and name; null means no download exists for
        // this item yet.
        final DownloadTask task = DownloadManager.getInstance(context).getTask(item.url, item.name);
        if (task == null) {
            // With no task, a download action is offered unless the item is purchased and has a
            // positive score. For example, a purchased item with score "5" gets a blank status and
            // no row click. Integer.parseInt throws NumberFormatException if score is not an
            // integer string.
            if (!UserManager.getInstance().isPurchased(item.id) || Integer.parseInt(item.score) <= 0) {
                holder.mStatusIv.setImageResource(R.mipmap.icon_music_download);
                holder.mStatusTv.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
                holder.mStatusTv.setText("下载");
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new task is built on each tap. Its file path is the music directory
                        // with the item name appended directly, and its price is the parsed score.
                        DownloadTask task = new DownloadTask();
                        task.id = item.id;
                        task.price = Integer.parseInt(item.score);
                        task.filePath = StoragePaths.getMusicDir() + item.name;
                        task.url = item.url;
                        task.name = item.name;
                        task.size = item.size;
                        DownloadManager.getInstance(context).startDownload(task);
                    }
                });
            } else {
                // The icon, text and click listener are cleared because the row may be recycled
                // from one that showed another state.
                holder.mStatusIv.setImageDrawable(null);
                holder.mStatusTv.setText("");
                holder.root.setOnClickListener(null);
            }
            return;
        }
        // Each state sets the icon, colour, label and tap action together. Taps in Waiting, Paused
        // and Failed call toggle, and a tap while Downloading calls pause.
        switch (task.state) {
            case Waiting:
                holder.mStatusIv.setImageResource(R.mipmap.icon_music_download);
                holder.mStatusTv.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
                holder.mStatusTv.setText("等待");
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadManager.getInstance(context).toggle(task);
                    }
                });
                break;
            case Downloading:
                holder.mStatusIv.setImageResource(R.mipmap.icon_music_download);
                holder.mStatusTv.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
                // The percentage is truncated: downloaded 512 of total 2048 gives 25.0, shown as
                // 25%.
                holder.mStatusTv.setText((int) (task.downloaded * 100f / task.total) + "%");
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadManager.getInstance(context).pause(task);
                    }
                });
                break;
            case Paused:
                holder.mStatusIv.setImageResource(R.mipmap.icon_export);
                holder.mStatusTv.setTextColor(ContextCompat.getColor(context, R.color.third_txt));
                holder.mStatusTv.setText("暂停");
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadManager.getInstance(context).toggle(task);
                    }
                });
                break;
            case Failed:
                holder.mStatusIv.setImageResource(R.mipmap.icon_music_tip);
                holder.mStatusTv.setTextColor(ContextCompat.getColor(context, R.color.third_txt));
                holder.mStatusTv.setText("失败");
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadManager.getInstance(context).toggle(task);
                    }
                });
                break;
            // A finished download is handed to the host the same way as a diamond-url item.
            case Finished:
                holder.mStatusIv.setImageResource(R.mipmap.icon_music_use);
                holder.mStatusTv.setTextColor(ContextCompat.getColor(context, R.color.theme_color));
                holder.mStatusTv.setText("使用");
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onUseClick(item);
                    }
                });
                break;
        }
    }

    /**
     * Only stores the index; the caller has to refresh the list before the play and pause icons
     * change.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Stores the caller's list itself, so later changes to it appear on the next bind; no refresh
     * is triggered here.
     */
    public void setItems(ArrayList<BgMusicItem> items) {
        this.items = items;
    }

    /**
     * onPlayClick gets the item, whether it was the selected row at tap time, and its position.
     * onUseClick gets the item to apply.
     */
    public interface OnMusicActionListener {
        void onPlayClick(BgMusicItem music, boolean selected, int position);

        void onUseClick(BgMusicItem music);
    }

    /**
     * Holds one row's child views so getView can rebind a recycled row without searching its
     * hierarchy again.
     */
    static class ViewHolder {
        @BindView(R.id.m_name_tv)
        TextView mNameTv;
        @BindView(R.id.m_size_tv)
        TextView mSizeTv;
        @BindView(R.id.m_play_ll)
        LinearLayout mPlayLl;
        @BindView(R.id.m_play_iv)
        ImageView mPlayIv;
        @BindView(R.id.m_status_iv)
        ImageView mStatusIv;
        @BindView(R.id.m_status_tv)
        TextView mStatusTv;
        @BindView(R.id.root)
        LinearLayout root;

        ViewHolder(View view) {
            // Fills the annotated fields from view; if any bound id is missing from the row
            // layout, the call fails here.
            ButterKnife.bind(this, view);
        }
    }
}
