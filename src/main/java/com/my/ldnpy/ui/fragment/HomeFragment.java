/*
 * Drives the home screen's expandable list of recorded samples and saved and demo audio works, and
 * plays samples from it. The sample list arrives from SamplesManager and the demo works from
 * MyApplication, each callback at its own time, and every arrival rebuilds the list through
 * setupList. Tapping a sample plays its MP3 on musicPlayer, and once it starts, bgmPlayer loops a
 * local background track under it. RxBus "refresh" events arriving on the main thread reload the
 * list or reset the selection. Any navigation away, onPause and onDestroy release the players.
 */
package com.my.ldnpy.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ldnpy.MyApplication;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.RecordSamples;
import com.my.ldnpy.bl.rxbus.PlayerEvent;
import com.my.ldnpy.bl.rxbus.PlayerService;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.bl.tts.SamplesManager;
import com.my.ldnpy.core.callback.AgreementCallback;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.tts.data.RecordAdapter;
import com.my.ldnpy.media.manager.MediaPlayerManager;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.core.util.PhoneUtils;
import com.my.ldnpy.core.util.ServerConfig;
import com.my.ldnpy.login.audio.AudioConverter;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.core.util.ToastUtils;
import com.my.ldnpy.util.player.PlaybackController;
import com.my.ldnpy.ui.adapter.ChildActionListener;
import com.my.ldnpy.ui.adapter.WorkExpandAdapter;
import com.my.ldnpy.ui.exportshare.ExportActivity;
import com.my.ldnpy.ui.main.RecordSamplesActivity;
import com.my.ldnpy.ui.main.TextSamplesActivity;
import com.my.ldnpy.ui.main.ImmersiveFragment;
import com.my.ldnpy.ui.play.MusicPlayerActivity;
import com.my.ldnpy.ui.tts.TTSActivity;

import java.util.ArrayList;
import java.util.List;

import core.util.common.PrefsUtils;
import com.my.ldnpy.util.player.PlaybackListener;

public class HomeFragment extends ImmersiveFragment implements ChildActionListener, AdapterView.OnItemClickListener,
        MyApplication.SongsLoadedListener, PlaybackController.PlayStateView, ExpandableListView.OnChildClickListener, PlaybackListener {
    /**
     * Built on the first setupList call and only refilled with updateData after that, so its
     * expanded and selected state survives reloads.
     */
    WorkExpandAdapter sampleAdapter;

    ExpandableListView expandList;
    List<RecordSamples.ItemsBean> samples;
    /**
     * Saved works read from RecordAdapter, replaced on every setupList call; onChildClick indexes
     * it by child position for group 2.
     */
    ArrayList<AudioWork> recordGroup = new ArrayList<>();

    /**
     * Demo works; onSongsLoaded replaces this only with a non-empty list.
     */
    ArrayList<AudioWork> ttsGroup = new ArrayList<>();
    /**
     * Set by a group header click and consumed when a different sample is started while another is
     * still playing or preparing.
     */
    private boolean adapterNeedsRefresh = false;
    /**
     * Child position of the last sample started from group 1, or -1; a tap on the same position
     * toggles play and stop.
     */
    private int playingIndex = -1;
    /**
     * Row view of that sample, kept so its icon, label and spinner can be reset from the player
     * callbacks.
     */
    private View playingView;
    /**
     * Static, so one controller is shared by every instance of this fragment; initView replaces it
     * each time a view is created.
     */
    private static PlaybackController musicPlayer;
    /**
     * Plays the background track under a sample; replayed through handler message 1 whenever it
     * stops.
     */
    private static PlaybackController bgmPlayer;
    /**
     * Copied to the adapter as the playing child in onPlayStart, so the highlight only appears
     * once playback has started.
     */
    private int pendingPosition = -1;
    private boolean pendingPlay = false;
    private boolean isSamplePlaying = false;
    AudioWork pendingSample;
    /**
     * Written to the "loop_index" preference before a delayed play, and restored as the adapter's
     * selected group on an "export" refresh event.
     */
    int selectedIndex = -1;
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The background track is a fixed file under the storage root, not a download.
                    bgmPlayer.play(StoragePaths.getStorageRoot() + "samplebgm.mp3");
                    break;
                case 4:
                    // msg.obj always holds the AudioWork queued by playSampleDelayed; its playback
                    // starts at position 0 with offset 0.
                    AudioWork work = (AudioWork) msg.obj;
                    PlayerEvent sample = new PlayerEvent("play_music_pcm");
                    sample.path = work.path;
                    sample.type = work.type;
                    sample.url = work.mp3Url;
                    sample.position = 0;
                    sample.offset = 0;
                    RxBus.get().post("music", sample);
                    break;
            }
        }
    };

    /**
     * Queues the work for playback 500 ms later through handler message 4, instead of posting the
     * "music" event right away.
     */
    private void playSampleDelayed(AudioWork work) {
        // The preference is written before the message is queued, so it already holds the index
        // when the player event goes out.
        PrefsUtils.put(getActivity(), "loop_index", selectedIndex);

        Message msg = new Message();
        msg.what = 4;
        msg.obj = work;
        handler.sendMessageDelayed(msg, 500);
    }

    /**
     * Wires the make button, starts both asynchronous loads and builds the two player controllers.
     */
    private void initView(View v) {
        initImmersionBar(v.findViewById(R.id.title));
        v.findViewById(R.id.m_make_tv).setOnClickListener(view -> {
            stopAllPlayers();
            startActivity(new Intent(getActivity(), TTSActivity.class));
        });


        // The listener may be called off the main thread, so onSuccess hops to the UI thread
        // before touching the list; a failure leaves samples unchanged.
        SamplesManager.instance().getRecordSamplesByType(new SamplesManager.RecordSamplesListener() {
            @Override
            public void onSuccess(RecordSamples recordSamples) {
                samples = recordSamples.getItems();
                // the list may already stand (the demo works came first): it shows the samples now
                getActivity().runOnUiThread(() -> setupList());
            }

            @Override
            public void onFail() {
            }
        }, "1");
        // Results arrive later in onSongsLoaded, which also rebuilds the list.
        MyApplication.getInstance().loadSongs(this);

        musicPlayer = new PlaybackController();
        bgmPlayer = new PlaybackController();
        // Only the background track is turned down, to 0.8, so the sample plays over it.
        bgmPlayer.setVolume(0.8f);
        bgmPlayer.setPlayStateListener(new PlaybackController.PlayStateView() {
            @Override
            public void onPlayStart() {

            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onPlayStop() {
                // loop the background music
                handler.sendEmptyMessage(1);

            }

            @Override
            public void onPlayProgress() {

            }

        });
        // Sample playback state is reported to this fragment's onPlayStart and onPlayStop.
        musicPlayer.setPlayStateListener(this);
    }

    /**
     * Reloads recordGroup from the database on every call; the adapter's works group gets the saved
     * works (newest first) followed by the demo works in ttsGroup. The first call builds the adapter and opens the groups whose saved expand flag
     * is false; later calls only swap in new data.
     */
    private void setupList() {
        // Each call builds a new list from storage, so a "save_file" event shows newly saved
        // works.
        recordGroup = RecordAdapter.getInstance(MyApplication.getInstance()).getAllRecords();
        ArrayList<AudioWork> works = new ArrayList<>(recordGroup);
        // Builds a fresh combined list so recordGroup and ttsGroup themselves are left unchanged.
        works.addAll(ttsGroup);

        if (sampleAdapter != null) {

            sampleAdapter.updateData(samples, works);
            expandList.setVisibility(View.VISIBLE);
        } else {
            sampleAdapter = new WorkExpandAdapter(samples, works, this, expandList);
            expandList.setVisibility(View.VISIBLE);
            expandList.setAdapter(sampleAdapter);
            // Both groups are still expanded by index on the first build, even when the demo list
            // is empty.
            if (recordGroup != null && !MusicSelectionHelper.getInstance(getContext()).isWorkExpand()) {
                expandList.expandGroup(1);
            }
            if (ttsGroup != null && !MusicSelectionHelper.getInstance(getContext()).isSampleExpand()) {
                expandList.expandGroup(0);
            }
        }
        // The listener is set again on every reload; each call replaces the previous one.
        expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (groupPosition == 0) {
                    // The stored flag is read before the list toggles the group, so true means it
                    // is collapsing now; on the first build a true flag keeps that group closed.
                    MusicSelectionHelper.getInstance(getContext()).setSampleExpand(parent.isGroupExpanded(groupPosition));

                } else {
                    MusicSelectionHelper.getInstance(getContext()).setWorkExpand(parent.isGroupExpanded(groupPosition));

                }
                sampleAdapter.notifyDataSetInvalidated();
                adapterNeedsRefresh = true;
                // Returning false lets ExpandableListView expand or collapse the group itself.
                return false;
            }
        });
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View v, int groupPosition, int childPosition, long id) {
        // This fragment receives the "refresh" event too, so onRefresh also pauses PCM playback
        // and clears the selected group.
        RxBus.get().post("refresh", new RxEvent("stop_play"));
        Intent intent = new Intent(getActivity(), PlayerService.class);
        getActivity().stopService(intent);
        if (groupPosition == 2) {//播放
            if (recordGroup != null && recordGroup.size() >= 0 && childPosition < recordGroup.size()) {
                sampleAdapter.selectedGroup = -1;
                sampleAdapter.notifyDataSetChanged();
                MusicPlayerActivity.start(getActivity(), recordGroup.get(childPosition));
            }

            return true;

        } else if (groupPosition == 0) {

            // The fifth demo row opens the full text-sample list with every demo work rather than
            // one work.
            if (childPosition == 4) {
                TextSamplesActivity.start(ttsGroup, getActivity());
                return true;

            }

        } else if (groupPosition == 1) {
            if (pendingPlay) {
                sampleAdapter.selectedGroup = -1;
                sampleAdapter.notifyDataSetChanged();
            }

            // Set before playback starts so onPlayStop resets this row when the sample ends or is
            // released.
            isSamplePlaying = true;
            pendingPlay = false;
            pendingPosition = childPosition;


            // Clears the adapter's own playing marker; the tapped row's state is set below.
            sampleAdapter.setPlayingIndex(-1); // Stop other playing items

            if (playingView != null) {
                ImageView arrow = playingView.findViewById(R.id.arr_iv);
                arrow.setImageResource(R.drawable.red_play);

                TextView playBtn = playingView.findViewById(R.id.more_hint);
                playBtn.setText("播放");
            }
            // The fifth row of this group plays nothing, and playingIndex and playingView stay as
            // they were.
            if (childPosition != 4) {
                // Any expanded work preview is stopped so the two players never sound at once.
                MediaPlayerManager.getInstance().release();

                // Same row tapped again: stop it if it is playing or preparing, otherwise start it
                // again from samples.
                if (playingIndex == childPosition) {
                    if (musicPlayer.isPlaying() || musicPlayer.isPreparing()) {
                        musicPlayer.release();
                        bgmPlayer.release();
                        sampleAdapter.setPlayingChild(-1);

                        ImageView arrow = v.findViewById(R.id.arr_iv);
                        arrow.setImageResource(R.drawable.red_play);

                        TextView playBtn = playingView.findViewById(R.id.more_hint);
                        playBtn.setText("播放");
                    } else {

                        RecordSamples.ItemsBean song = samples.get(playingIndex);
                        musicPlayer.play(song.getMp3url());
                        // The spinner shows until onPlayStart swaps it back to the pause icon.
                        v.findViewById(R.id.progress_wheel).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.arr_iv).setVisibility(View.GONE);


                    }
                } else {
                    // Different row: the old sample and its background track are stopped and its
                    // row reset before the new URL starts.
                    if (musicPlayer.isPlaying() || musicPlayer.isPreparing()) {
                        if (adapterNeedsRefresh) {
                            sampleAdapter.notifyDataSetChanged();
                            adapterNeedsRefresh = false;
                        }

                        musicPlayer.release();
                        bgmPlayer.release();

                        sampleAdapter.setPlayingChild(-1);
                        if (playingView != null) {
                            ImageView arrow = playingView.findViewById(R.id.arr_iv);
                            arrow.setImageResource(R.drawable.red_play);
                            TextView playBtn = playingView.findViewById(R.id.more_hint);
                            playBtn.setText("播放");
                            playingView.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
                            playingView.findViewById(R.id.arr_iv).setVisibility(View.VISIBLE);

                        }
                    }
                    // The child position indexes the samples list directly; for example, child 2
                    // plays samples.get(2).
                    RecordSamples.ItemsBean song = samples.get(childPosition);
                    musicPlayer.play(song.getMp3url());
                    v.findViewById(R.id.progress_wheel).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.arr_iv).setVisibility(View.GONE);


                }
                // Remembered after playback is started so the callbacks update this row.
                playingView = v;
                playingIndex = childPosition;
            }

            return true;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Subscribe(
            thread = EventThread.MAIN_THREAD,

            tags = {
                    @Tag("refresh")
            }
    )
    public void onRefresh(RxEvent event) {
        if (event.action.equals("export")) {
            if (sampleAdapter != null) {
                sampleAdapter.selectedGroup = selectedIndex;
                sampleAdapter.notifyDataSetChanged();
            }

        } else if (event.action.equals("save_file")) {
            setupList();
        } else if (event.action.equals("stop_play")) {
            RxBus.get().post("music", new PlayerEvent("pause_music_pcm"));

            selectedIndex = -1;
            if (sampleAdapter != null) {
                sampleAdapter.selectedGroup = -1;
                sampleAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onPlayerStart() {
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onPlayerComplete() {
    }

    @Override
    public void onPlayProgress() {
    }

    /**
     * Resets the playing row to its idle look before releasing both players, so a return to the
     * fragment shows no stale pause icon.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (playingView != null) {
            ImageView arrow = playingView.findViewById(R.id.arr_iv);
            arrow.setImageResource(R.drawable.red_play);
            TextView playBtn = playingView.findViewById(R.id.more_hint);
            playBtn.setText("播放");
            playingView.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
            playingView.findViewById(R.id.arr_iv).setVisibility(View.VISIBLE);

        }
        stopAllPlayers();
    }



    @Override
    public void onPlayStop() {
        if (isSamplePlaying) {
            sampleAdapter.setPlayingChild(-1);

            bgmPlayer.release();
            if (playingView != null) {
                ImageView arrow = playingView.findViewById(R.id.arr_iv);
                arrow.setImageResource(R.drawable.red_play);
                TextView playBtn = playingView.findViewById(R.id.more_hint);
                playBtn.setText("播放");
            }
        }
        if (pendingPlay) {
            if (CommonUtils.isFastClick(800)) {
                PlayerEvent event = new PlayerEvent("pause_music_pcm");
                RxBus.get().post("music", event);

            }
            playSampleDelayed(pendingSample);
        }
    }

    @Override
    public void onPlayStart() {
        bgmPlayer.play(StoragePaths.getStorageRoot() + "samplebgm.mp3");
        sampleAdapter.setPlayingChild(pendingPosition);
        if (playingView != null) {
            ImageView arrow = playingView.findViewById(R.id.arr_iv);
            arrow.setImageResource(R.drawable.red_pause);
            TextView playBtn = playingView.findViewById(R.id.more_hint);
            playBtn.setText("暂停");
            playingView.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
            playingView.findViewById(R.id.arr_iv).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNextClick() {

    }

    /**
     * Null checks cover calls made before initView has built the players.
     */
    public void stopAllPlayers() {
        if (musicPlayer != null) {
            musicPlayer.release();
        }
        if (bgmPlayer != null) {
            bgmPlayer.release();
        }
    }

    @Override
    public void exportSample(RecordSamples.ItemsBean sample) {
        if (!PhoneUtils.hasPermission(getActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            // A stored refusal skips the request dialogs and only shows a tip about the storage
            // permission.
            boolean refuse_sdcard = (Boolean) PrefsUtils.get(getActivity(), "refuse_sdcard", Boolean.FALSE);
            if (!refuse_sdcard) {
                CommonUtils.requestStoragePermission(getActivity(), new AgreementCallback() {
                    @Override
                    public void onAgree() {
                        // The second dialog records a refusal under "refuse_sdcard"; agreeing
                        // opens the system settings page for managing storage.
                        ToastUtils.requestPermission(getActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE", "refuse_sdcard", new AgreementCallback() {
                            @Override
                            public void onAgree() {
                                CommonUtils.openManageStorageSettings(getActivity());
                            }
                        });

                    }
                });
            } else {
                CommonUtils.showPermissionTip(getActivity(), "读取手机存储权限");
            }
            return;
        }
        // The refusal flag is cleared once access is granted, so a later loss of the permission
        // prompts again.
        PrefsUtils.put(getActivity(), "refuse_sdcard", Boolean.FALSE);
        AudioWork audioWork = new AudioWork();
        audioWork.title = sample.getTitle();
        audioWork.sourceType = 5;
        audioWork.mp3Url = sample.getMp3url();
        // Offsets the sample id by 40000: a sample id of "12" gives 40012. Integer.parseInt throws
        // NumberFormatException on a non-numeric id or fee.
        audioWork.id = Integer.parseInt(sample.getId()) + 40000;
        audioWork.fee = Integer.parseInt(sample.getFee());
        audioWork.fileName = sample.getTitle() + ".mp3";

        // A file already at the work's path marks it as cached.
        if (FileUtils.exists(audioWork.getPath())) {
            audioWork.cached = true;
        }
        stopAllPlayers();
        ExportActivity.startForTts(getActivity(), "tts", audioWork);
    }

    @Override
    public void onTextSamplesClick() {
        stopAllPlayers();

        TextSamplesActivity.start(ttsGroup, getActivity());
    }

    @Override
    public void onRecordClick() {
        stopAllPlayers();

        RecordSamplesActivity.start(getActivity());

    }

    @Override
    public void onSongsLoaded(final ArrayList<AudioWork> songs) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (songs != null && songs.size() > 0) {

                    ttsGroup = songs;
                    setupList();
                }
            }
        });

    }

    @Override
    public void playSample(final AudioWork sample, int adapterPosition) {

        if (sampleAdapter.getExpandedPosition() != -1) {
            sampleAdapter.notifyDataSetChanged();

            // A saved work plays its mix (raw PCM, encoded to MP3 for the player off the main
            // thread, then played there while its row is still open); a demo work's url is
            // relative to the server.
            String url = sample.mp3Url == null ? StoragePaths.getTempFilePath() : ServerConfig.resolve(sample.mp3Url);
            // On completion the preview is released and the row collapsed, so the next tap starts
            // fresh.
            Runnable play = () -> MediaPlayerManager.getInstance().play(url, new MediaPlayerManager.PlaybackCallback() {
                @Override
                public boolean onCompletion() {
                    MediaPlayerManager.getInstance().release();
                    sampleAdapter.setExpandedPosition(-1);
                    sampleAdapter.notifyDataSetChanged();
                    return true;
                }
            });
            // Encoding runs on a new thread so the main thread is not blocked; playback is posted
            // back through the handler.
            if (sample.mp3Url == null) {
                new Thread(() -> {
                    // Mixed PCM is encoded to the temp file as 16000 Hz mono.
                    AudioConverter.encode(sample.mixPcmFileName, url, 16000, 1);
                    handler.post(() -> {
                        // Rechecked after encoding because the user may have collapsed the row
                        // while it ran.
                        if (sampleAdapter.getExpandedPosition() != -1) {
                            play.run();
                        }
                    });
                }).start();
            } else {
                play.run();
            }
        } else {
            MediaPlayerManager.getInstance().release();

            sampleAdapter.notifyDataSetChanged();


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, null);
        RxBus.get().register(this);

        expandList = v.findViewById(R.id.exp_list);
        expandList.setOnItemClickListener(this);
        expandList.setOnChildClickListener(this);

        initView(v);

        setupList();

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending background-track replay or delayed sample play before the players and
        // PlayerService are stopped and the bus subscription removed.
        handler.removeCallbacksAndMessages(null);
        MediaPlayerManager.getInstance().release();
        Intent intent = new Intent(getActivity(), PlayerService.class);
        getActivity().stopService(intent);
        RxBus.get().unregister(this);
    }
}
