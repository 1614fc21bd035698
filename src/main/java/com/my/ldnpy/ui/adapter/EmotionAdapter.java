/*
 * Lists an anchor's sample clips as rows. Each row has a play button that starts the clip through
 * the shared MediaPlayerManager, and a row tap that hands the clip to the VideoPlayer. The playing
 * row is kept in playingPosition and playingSlot, where -1 in both means nothing plays. getView
 * reads these fields to draw the play or pause icon, while the click handler and the playback
 * callbacks write them and call notifyDataSetChanged to redraw. setPlayer must be called before
 * any tap, because every listener calls player directly, and the setters do not refresh the list
 * themselves.
 */
package com.my.ldnpy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aliyun.player.bean.ErrorInfo;
import com.my.ldnpy.core.util.ServerConfig;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.AnchorDetail;
import com.my.ldnpy.media.manager.MediaPlayerManager;
import com.my.ldnpy.media.player.VideoPlayer;
import com.my.widget.ProgressWheel;

import java.util.List;

public class EmotionAdapter extends BaseAdapter {
    Context context;
    VideoPlayer player;
    List<AnchorDetail.SampleBean> emotions;
    /**
     * Index of the row whose clip was last started, or -1 when none is playing.
     */
    int playingPosition = -1;
    // play mode that was active when the current item started playing
    int playingSlot = -1;
    /**
     * Mode passed to the player on a row tap. A row shows pause only while playingSlot still
     * equals it, so if item 3 was started in mode 1 and the mode is then set to 2, its icon turns
     * back to play.
     */
    int playMode = 1;

    public EmotionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return emotions == null ? 0 : emotions.size();
    }

    @Override
    public Object getItem(int i) {
        return emotions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are recycled: a view is inflated and tagged with its holder only the first time,
        // and later calls reuse the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_emotion, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mEmotionTv.setText(emotions.get(position).getName());

        // Pause appears only if this row is playing in the current mode. If the manager has been
        // released elsewhere, the stale state is reset here while drawing.
        if (playingPosition == position && playingSlot == playMode) {
            if (MediaPlayerManager.getInstance().isReleased()) {
                playingPosition = -1;
                playingSlot = -1;
                holder.mPlayIv.setImageResource(R.mipmap.icon_play);
            } else {
                holder.mPlayIv.setImageResource(R.mipmap.icon_pause);
            }
        } else {
            holder.mPlayIv.setImageResource(R.mipmap.icon_play);
        }
        // Listeners are set again on every call because a recycled view would otherwise keep the
        // position of the row it showed before.
        holder.mPlayRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tapping the item that is playing stops it, any other item starts playback
                if (playingPosition != -1 && playingPosition == position) {
                    playingPosition = -1;
                    playingSlot = -1;
                    holder.mPlayIv.setImageResource(R.mipmap.icon_play);
                    // playingSlot is already reset, so the player receives -1 for this position.
                    player.updateState(position, playingSlot);
                    MediaPlayerManager.getInstance().release();
                } else {
                    // State is set before startPlayer so any redraw while the clip loads already
                    // marks this row.
                    playingPosition = position;
                    playingSlot = playMode;
                    MediaPlayerManager.getInstance().startPlayer(ServerConfig.resolve(emotions.get(position).getUrl()), new MediaPlayerManager.PlaybackCallback() {
                        @Override
                        public boolean onCompletion() {
                            // On completion the state goes back to -1 and the list redraws so this
                            // row shows play again; true is returned to the manager.
                            playingPosition = -1;
                            playingSlot = -1;
                            player.updateState(position, playingSlot);
                            notifyDataSetChanged();
                            return true;
                        }

                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            MediaPlayerManager.PlaybackCallback.super.onError(errorInfo);
                        }

                        @Override
                        public void onPrepared() {
                            // Once the clip is prepared, the player learns the active row and
                            // mode, and the redraw swaps this row to the pause icon.
                            player.updateState(position, playingSlot);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onPositionChanged(long position) {
                            MediaPlayerManager.PlaybackCallback.super.onPositionChanged(position);
                        }
                    });
                }
            }
        });
        holder.mRootLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row tap goes straight to the player with the current mode and leaves the
                // playing state untouched.
                player.play(position, playMode);
            }
        });
        return convertView;
    }

    public void setEmotions(List<AnchorDetail.SampleBean> emotions) {
        this.emotions = emotions;
    }

    /**
     * Lets the owner restore or clear the playing row, for example with -1 and -1; the caller must
     * call notifyDataSetChanged for it to show.
     */
    public void setPlayingState(int playingPosition, int playingSlot) {
        this.playingPosition = playingPosition;
        this.playingSlot = playingSlot;
    }

    public void setPlayer(VideoPlayer player) {
        this.player = player;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    static class ViewHolder {
        @BindView(R.id.m_root_ll)
        LinearLayout mRootLl;
        @BindView(R.id.m_emotion_tv)
        TextView mEmotionTv;
        @BindView(R.id.progress_wheel)
        ProgressWheel progressWheel;
        @BindView(R.id.m_play_iv)
        ImageView mPlayIv;
        @BindView(R.id.m_make_tv)
        TextView mMakeTv;
        @BindView(R.id.m_play_rl)
        RelativeLayout mPlayRl;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
