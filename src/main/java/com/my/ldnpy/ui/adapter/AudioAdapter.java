/*
 * Shows a list of audio files, one row per Mp3Info, and turns taps on rows into play calls on an
 * AudioPlayer. Two indices kept in the adapter, the chosen row and the playing row, decide each
 * row's icons. Taps change these indices and call notifyDataSetChanged, so getView redraws the
 * visible rows from that state. setMp3List and setPlayer must be called before rows are shown or
 * tapped.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.ldnpy.R;
import com.my.ldnpy.media.listener.AudioPlayer;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.bl.bizinterface.model.Mp3Info;
import com.my.widget.CircleImageView;

import java.util.List;

import core.util.common.text.StringChecker;

public class AudioAdapter extends BaseAdapter {

    Context context;

    List<Mp3Info> mp3List;

    /**
     * -1 means no row. setMp3List does not reset either index.
     */
    int choicePosition = -1;
    int playingPosition = -1;

    AudioPlayer player;

    public AudioAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown before setMp3List.
        return mp3List == null ? 0 : mp3List.size();
    }

    @Override
    public Object getItem(int position) {
        return mp3List.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The holder is stored as the tag, so recycled rows reuse their bound views.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_audio, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // On the playing row, a cover tap calls play with true and clears playingPosition. On any
        // other row it marks that row as playing and calls play with false. For example, with row
        // 2 playing, tapping row 2 sets the index to -1, while tapping row 4 sets it to 4. The
        // chosen row stays as it is.
        holder.mHeadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (playingPosition == position) {
                    player.play(mp3List.get(position).getUrl(), true);
                    playingPosition =-1;
                } else {
                    playingPosition = position;
                    player.play(mp3List.get(position).getUrl(), false);
                }
                notifyDataSetChanged();

            }
        });
        
        holder.mTitleTv.setText(mp3List.get(position).getFileName());

        //没有获取到歌手
        if (StringChecker.isEmpty(mp3List.get(position).getArtist())) {
            // When the artist is empty, the creation time is shown in its place.
            holder.mArtistTv.setText(mp3List.get(position).getCreateTime());
        } else {
            holder.mArtistTv.setText(mp3List.get(position).getArtist());
        }

        holder.mDurationTv.setText(CommonUtils.formatDuration(mp3List.get(position).getDuration()));
        // Every branch sets an image, because a recycled view keeps its last one. Only the playing
        // row gets the pause cover.
        if (playingPosition != -1) {
            if (position == playingPosition) {
                holder.mHeadIv.setImageResource(R.mipmap.cover_pause);
            } else {
                holder.mHeadIv.setImageResource(R.mipmap.cover_play);
            }
        } else {
            holder.mHeadIv.setImageResource(R.mipmap.cover_play);
        }

        if (position == choicePosition) {
            holder.mChoiceIv.setImageResource(R.mipmap.icon_choice_red);
        } else {
            holder.mChoiceIv.setImageResource(R.mipmap.icon_unchoose);
        }

        // A tap on the row itself always chooses this row and plays it with false, even if it is
        // already playing.
        holder.mRootLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playingPosition = position;
                choicePosition = position;
                player.play(mp3List.get(position).getUrl(), false);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller refreshes the list.
     */
    public void setMp3List(List<Mp3Info> mp3List) {
        this.mp3List = mp3List;
    }

    public void setPlayer(AudioPlayer player) {
        this.player = player;
    }

    public int getChoicePosition() {
        return choicePosition;
    }

    static class ViewHolder {
        @BindView(R.id.m_head_iv)
        CircleImageView mHeadIv;
        @BindView(R.id.m_title_tv)
        TextView mTitleTv;
        @BindView(R.id.m_artist_tv)
        TextView mArtistTv;
        @BindView(R.id.m_duration_tv)
        TextView mDurationTv;
        @BindView(R.id.m_choice_iv)
        ImageView mChoiceIv;
        @BindView(R.id.m_choice_ll)
        LinearLayout mChoiceLl;
        @BindView(R.id.m_root_ll)
        LinearLayout mRootLl;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
