/*
 * Binds a list of anchors to rows that show a name, a description, an avatar, a tag label and a
 * badge, with a play button that previews the anchor's audio through a PlaybackController. The
 * adapter registers itself as the controller's state listener, so those callbacks switch the
 * play/pause icon on playingView, the row button clicked last. When category is "9", each row also
 * holds a nested EmotionAdapter of style samples. The picked style and degree are written to
 * MusicSelectionHelper before the ChargeCallback is told which row was chosen. setCategory must be
 * called before any row is bound, since getView calls equals on category.
 */
package com.my.ldnpy.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.MyApplication;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.AnchorDetail;
import com.my.ldnpy.bl.rxbus.PlayerService;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.bl.tts.Anchor;
import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.ldnpy.media.player.VideoPlayer;
import com.my.ldnpy.media.manager.MediaPlayerManager;
import com.my.ldnpy.core.util.ImagePreview;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.core.util.ServerConfig;
import com.my.ldnpy.util.player.PlaybackController;
import com.my.widget.CircleImageView;
import com.my.widget.GradientView;
import com.my.widget.ListViewForScrollView;

import core.util.common.text.StringChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnchorAdapter extends BaseAdapter implements PlaybackController.PlayStateView {
    Context context;
    private List<Anchor> anchors;
    /**
     * Set true by onPlayStart and false by onPlayStop and onPlayProgress. The play click reads it
     * together with playingView to decide whether to stop the current preview.
     */
    private boolean playing = false;
    /**
     * Row whose button shows the pause icon while the controller is playing or paused; -1 means no
     * row.
     */
    private int selectedPosition = -1;
    private PlaybackController playerController;
    String category;

    EmotionAdapter emotionAdapter;
    /**
     * selectedEmotion and lastPosition are set on each bind of a category "9" row and passed to
     * EmotionAdapter.setPlayingState.
     */
    int selectedEmotion = -1;
    int lastPosition = -1;

    /**
     * Maps a row position to the index of its picked emotion. updateState clears it before each
     * put, so it holds at most one entry.
     */
    HashMap<Integer, Integer> emotionMap = new HashMap<>();
    ChargeCallback listener;
    /**
     * The play_layout view clicked last. Its tag is the row position, which the click handler
     * compares to detect a second tap on the same row.
     */
    private View playingView;

    private PlaybackCallback playbackCallback;

    public interface PlaybackCallback {
        void onPlayRequested();
    }
    /**
     * Registering this adapter as the listener routes onLoading, onPlayStart, onPlayProgress and
     * onPlayStop back here.
     */
    public AnchorAdapter(Context context) {
        this.context = context;
        playerController = new PlaybackController();
        playerController.setPlayStateListener(this);
    }

    @Override
    public int getCount() {
        return anchors == null ? 0 : anchors.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Anchor; the data is reached through getAnchors().
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.anchor_sample_item, null);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.name);
            holder.playLayout = convertView.findViewById(R.id.play_layout);
            holder.labelTag = convertView.findViewById(R.id.m_lable_tv);
            holder.issvipTag = convertView.findViewById(R.id.m_anchor_tv);
            holder.desc = convertView.findViewById(R.id.desc);
            holder.avatar = convertView.findViewById(R.id.m_head_iv);
            holder.emotionList = convertView.findViewById(R.id.m_emotion_lv);
            holder.rootLayout = convertView.findViewById(R.id.m_root_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the selected row can show pause, and only while the controller is playing or
        // paused; every other row is reset to the play icon because views are recycled.
        if (position == selectedPosition) {
            if (playerController.isPlaying()||playerController.isPaused()) {
                ImageView playBtn = holder.playLayout.findViewById(R.id.play_btn);
                playBtn.setImageResource(R.mipmap.icon_pause);
            } else {
                ImageView playBtn = holder.playLayout.findViewById(R.id.play_btn);
                playBtn.setImageResource(R.mipmap.icon_play);
            }
        } else {
            ImageView playBtn = holder.playLayout.findViewById(R.id.play_btn);
            playBtn.setImageResource(R.mipmap.icon_play);
        }
        AnchorDetail anchorDetail = anchors.get(position).getDetail();
        // 为视图添加数据
        if (StringChecker.isNotEmpty(anchorDetail.getAnchor().getName()))
        {
            holder.name.setText(anchorDetail.getAnchor().getName());
        }
        if (StringChecker.isNotEmpty(anchorDetail.getAnchor().getCharacter()))
        {
           holder.desc.setText(anchorDetail.getAnchor().getCharacter());
        }
        if (anchors.get(position) != null) {

           // An empty icon URL falls back to the local drawable from Anchor.getIcon(); otherwise
           // the image is loaded from the URL, with woman_1 shown until it arrives.
           if(StringChecker.isEmpty(anchors.get(position).getDetail().getAnchor().getIcon()))
            {
                holder.avatar.setImageResource(anchors.get(position).getIcon());
            }else
            {

                ImagePreview imagePreview = ImagePreview.with(context);
                imagePreview.placeholder(R.drawable.woman_1);
                imagePreview.load(anchors.get(position).getDetail().getAnchor().getIcon());
                imagePreview.into(holder.avatar);
            }
        }
        // Tags "1" and "2" each select a fixed label text; an empty tag hides the label.
        if (StringChecker.isEmpty(anchorDetail.getAnchor().getTag())) {
            holder.labelTag.setVisibility(View.GONE);
        } else {
            holder.labelTag.setVisibility(View.VISIBLE);
            if (anchorDetail.getAnchor().getTag().equals("1")) {

                holder.labelTag.setText("最新");

            }
            else if (anchorDetail.getAnchor().getTag().equals("2")) {
                holder.labelTag.setText("最热");

            }
        }
        // A null value hides the badge; "1" gets the first text and colour pair, and any other
        // non-null value gets the second.
        if (anchorDetail.getAnchor().getIssvip() != null) {
            holder.issvipTag.setVisibility(View.VISIBLE);
            if (anchorDetail.getAnchor().getIssvip().equals("1")) {

                holder.issvipTag.setText("金牌主播");
                holder.issvipTag.setContentColor(Color.parseColor("#C68B0C"));
                holder.issvipTag.setBgColor(Color.parseColor("#FDECC5"));
            } else {
                holder.issvipTag.setText("普通主播");
                holder.issvipTag.setContentColor(Color.parseColor("#8162F7"));
                holder.issvipTag.setBgColor(Color.parseColor("#D8D0FF"));
            }
        } else {
            holder.issvipTag.setVisibility(View.GONE);
        }
        if (category.equals("9")) {
            holder.emotionList.setVisibility(View.VISIBLE);
            holder.rootLayout.setVisibility(View.VISIBLE);
            // Example: with emotionMap holding {3 -> 1}, binding row 3 gives selectedEmotion 1 and
            // lastPosition 3, and binding any other row gives -1 and -1, so only row 3 shows a
            // highlighted emotion.
            if (emotionMap.get(position) == null) {
                selectedEmotion = -1;
                lastPosition = -1;
            } else {
                lastPosition = position;
                selectedEmotion = emotionMap.get(position);
            }
            // The emotionAdapter field is replaced on every bind, so it refers to the adapter of
            // the most recently bound row. The play click resets the state of its own row's adapter.
            emotionAdapter = new EmotionAdapter(context);
            emotionAdapter.setPlayMode(position);
            emotionAdapter.setPlayingState(selectedEmotion, lastPosition);
            List<AnchorDetail.SampleBean> samples = new ArrayList<>();
            // Only samples with a non-empty style are kept, so the selectedIndex passed to play
            // refers to this filtered list, not to the full sample list.
            for (int i = 0; i < anchors.get(position).getDetail().getSample().size(); i++) {
                if (!StringChecker.isEmpty(anchors.get(position).getDetail().getSample().get(i).getStyle())) {

                    samples.add(anchors.get(position).getDetail().getSample().get(i));
                }
            }
            emotionAdapter.setEmotions(samples);
            emotionAdapter.setPlayer(new VideoPlayer() {
                @Override
                public void updateState(int selectedIndex,int position) {
                    // Clearing first means that picking an emotion in one row drops the pick from
                    // every other row. The anchor preview is then stopped and all rows are
                    // rebound.
                    emotionMap.clear();
                    emotionMap.put(position, selectedIndex);
                    stopPlayback();
                    notifyDataSetChanged();
                }

                @Override
                public void play(int selectedIndex,int position) {

                    // Turns emotion voice on and stores the chosen sample's style and degree
                    // before notifying the listener with the row position.
                    MusicSelectionHelper.getInstance(context).setVoiceEmotionEnabled(true);
                    MusicSelectionHelper.getInstance(context).setVoiceEmotion(samples.get(selectedIndex).getStyle());
                    MusicSelectionHelper.getInstance(context).setVoiceDegree(samples.get(selectedIndex).getDegree());
                    listener.onClick(position);

                }
            });

            holder.emotionList.setAdapter(emotionAdapter);
        } else {
            holder.emotionList.setVisibility(View.GONE);
            holder.rootLayout.setVisibility(View.VISIBLE);
        }

        // The click handler reads this tag back to find the anchor whose URL it plays.
        holder.playLayout.setTag(position);
        final EmotionAdapter rowEmotionAdapter = emotionAdapter;

        holder.playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other playback is stopped, both through the "refresh" bus event and by
                // stopping PlayerService, before this preview starts.
                RxBus.get().post("refresh", new RxEvent("stop_play"));
                Intent intent = new Intent(context, PlayerService.class);

                context.stopService(intent);
                // In emotion mode, the click marks this row as selected, clears the emotion
                // highlight in this row's list and releases the shared MediaPlayerManager.
                if (category.equals("9")) {
                    selectedEmotion = -1;
                    selectedPosition = Integer.parseInt(v.getTag().toString());
                    rowEmotionAdapter.setPlayingState(selectedEmotion, -1);
                    rowEmotionAdapter.notifyDataSetChanged();
                    MediaPlayerManager.getInstance().release();
                }
               // The previous row's button goes back to the play icon before a new preview begins.
               if(playingView!=null)
               {
                   ImageView playBtn =playingView.findViewById(R.id.play_btn);
                   playBtn.setImageResource(R.mipmap.icon_play);
               }
                // A second tap on the row that is playing only stops playback. Example: tap row 2,
                // then tap row 2 again while playing is true; the tags match and the method
                // returns without replaying.
                if (playing&&playingView!=null) {
                    if (playerController != null) {
                        playerController.stop();
                    }

                    if (v.getTag().equals(playingView.getTag())) {
                       return;
                    }

                }
                 // The clicked view becomes the target of later state callbacks before play is
                 // called, so onLoading updates this row.
                 playingView = v;
                int provincePosi = Integer.parseInt(v.getTag().toString());
                 String audioUrl = anchors.get(provincePosi).getDetail().getAnchor().getUrl();
                playerController.play(ServerConfig.resolve(audioUrl));

            }
        });
        // Tapping the row body picks the anchor without an emotion: the emotion flag, style and
        // degree are cleared before the listener is notified.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicSelectionHelper.getInstance(context).setVoiceEmotionEnabled(false);
                MusicSelectionHelper.getInstance(context).setVoiceEmotion("");
                MusicSelectionHelper.getInstance(context).setVoiceDegree("");
                listener.onClick(position);

            }
        });


        return convertView;
    }

    @Override
    public void onLoading() {
        // Shows pause as soon as loading starts. It relies on playingView being set, which the
        // play click does before calling play.
        ImageView playBtn = playingView.findViewById(R.id.play_btn);
        playBtn.setImageResource(R.mipmap.icon_pause);
    }

    public void setListener(ChargeCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onPlayStop() {
        playing = false;
        if (playingView != null) {
            ImageView playBtn = playingView.findViewById(R.id.play_btn);
            playBtn.setImageResource(R.mipmap.icon_play);
        }
    }

    @Override
    public void onPlayStart() {
        playing = true;
        if (playbackCallback != null) {
            // The optional callback is told each time playback actually starts.
            playbackCallback.onPlayRequested();
        }
    }

    @Override
    public void onPlayProgress() {
        // Clearing the flag here means a later tap on the same row starts playback again instead
        // of only stopping it.
        playing = false;
    }

    public void setAnchors(List<Anchor> anchors, int currentPlayPosition) {
        // Only the list reference is stored; the caller must call notifyDataSetChanged to refresh
        // the rows.
        this.anchors = anchors;
    }

    public List<Anchor> getAnchors() {
        return anchors;
    }


    public void stopPlayback() {
        // Acts only while playing; a paused controller is left as it is.
        if (playerController.isPlaying()) {
            playerController.stop();
            if (playingView != null) {
                ImageView playBtn = playingView.findViewById(R.id.play_btn);
                playBtn.setImageResource(R.mipmap.icon_play);
            }
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        // Takes effect when the rows are next bound.
        this.selectedPosition = selectedPosition;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView name;
        TextView desc;
        GradientView labelTag;
        GradientView issvipTag;
        CircleImageView avatar;
        LinearLayout playLayout;
        ListViewForScrollView emotionList;
        RelativeLayout rootLayout;
    }
}
