package com.my.ldnpy.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.bl.rxbus.PlayerEvent;
import com.my.ldnpy.bl.rxbus.PlayerService;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.bl.tts.AnchorManager;
import com.my.ldnpy.core.helper.AdHelper;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.dialog.DialogUtils;
import com.my.ldnpy.dialog.PlayLoopDialog;
import com.my.ldnpy.dialog.PlayModePopup;
import com.my.ldnpy.tts.data.RecordAdapter;
import com.my.ldnpy.ui.exportshare.ExportActivity;
import com.my.ldnpy.ui.play.MusicPlayerActivity;

import java.util.ArrayList;

import core.util.common.text.StringChecker;

/**
 * Home's works tab: sub-tab 0 lists the saved works (play in the list through PlayerService, open
 * the player, export, rename, delete), sub-tab 1 holds the human-voice orders (RealOrderFragment).
 * The play mode decides what follows a finished work: 0 stop, 1 the next work, 2 the same again
 * (for a paid work; an unpaid one asks to pay through PlayLoopDialog).
 */
public class WorksFragment extends Fragment implements com.my.ldnpy.ui.adapter.RecordAdapter.DownloadManager {
    private static final String[] MODE_NAMES = {"单曲播放", "顺序播放", "单曲循环"};

    TextView workTab, realTab, stateText, modeText, emptyText;
    View workPanel, realPanel;
    ListView listView;
    com.my.ldnpy.ui.adapter.RecordAdapter adapter;
    ArrayList<AudioWork> works = new ArrayList<>();
    RealOrderFragment realOrderFragment;
    int playMode = 0;
    AudioWork playingWork;
    int duration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_works, container, false);
        workTab = view.findViewById(R.id.m_work_tv);
        realTab = view.findViewById(R.id.m_real_tv);
        workPanel = view.findViewById(R.id.m_work_ll);
        realPanel = view.findViewById(R.id.m_real_fl);
        stateText = view.findViewById(R.id.m_play_state_tv);
        modeText = view.findViewById(R.id.m_mode_tv);
        emptyText = view.findViewById(R.id.m_empty_tv);
        listView = view.findViewById(R.id.m_record_lv);
        adapter = new com.my.ldnpy.ui.adapter.RecordAdapter(getActivity());
        adapter.setDownloadManager(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, v, position, id) -> {
            stopPlay();
            MusicPlayerActivity.start(getActivity(), works.get(position));
        });
        workTab.setOnClickListener(v -> selectTab(0));
        realTab.setOnClickListener(v -> selectTab(1));
        modeText.setText(MODE_NAMES[playMode]);
        modeText.setOnClickListener(v -> {
            PlayModePopup popup = new PlayModePopup(getActivity());
            popup.setListener(mode -> {
                playMode = mode;
                modeText.setText(MODE_NAMES[mode]);
            });
            popup.setMode(playMode);
            popup.showAsDropDown(modeText);
        });
        RxBus.get().register(this);
        // The player service runs before any play event is posted, so it receives them.
        getActivity().startService(new Intent(getActivity(), PlayerService.class));
        selectTab(0);
        loadWorks();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadWorks();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopPlay();
        RxBus.get().unregister(this);
    }

    void selectTab(int index) {
        workTab.setTextColor(ContextCompat.getColor(getActivity(), index == 0 ? R.color.theme_color : R.color.black));
        realTab.setTextColor(ContextCompat.getColor(getActivity(), index == 1 ? R.color.theme_color : R.color.black));
        workPanel.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        realPanel.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        if (index == 1 && realOrderFragment == null) {
            realOrderFragment = (RealOrderFragment) getChildFragmentManager().findFragmentByTag("real_orders");
        }
        if (index == 1 && realOrderFragment == null) {
            realOrderFragment = new RealOrderFragment();
            getChildFragmentManager().beginTransaction().add(R.id.m_real_fl, realOrderFragment, "real_orders").commitAllowingStateLoss();
        }
    }

    void loadWorks() {
        works = RecordAdapter.getInstance(getActivity()).getAllRecords();
        adapter.setList(works);
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(works.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(works.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The work's audio: its saved mix, else its speech. */
    static String workFile(AudioWork work) {
        return StringChecker.isEmpty(work.mixPcmFileName) ? work.rawPcmFileName : work.mixPcmFileName;
    }

    void startPlay(AudioWork work) {
        playingWork = work;
        // What the service still plays is released first.
        RxBus.get().post("music", new PlayerEvent("pause_music_pcm"));
        PlayerEvent event = new PlayerEvent("play_music_pcm");
        event.sourcePath = workFile(work);
        event.name = work.title;
        event.fromType = 1;
        RxBus.get().post("music", event);
    }

    void stopPlay() {
        if (playingWork != null) {
            playingWork = null;
            RxBus.get().post("music", new PlayerEvent("pause_music_pcm"));
        }
        adapter.playingPosition = -1;
        adapter.notifyDataSetChanged();
        stateText.setText("");
    }

    @Override
    public void play(AudioWork model, boolean newSong, boolean play) {
        if (play) {
            startPlay(model);
        } else {
            playingWork = null;
            RxBus.get().post("music", new PlayerEvent("pause_music_pcm"));
            stateText.setText("已暂停：" + model.title);
        }
    }

    @Override
    public void export(AudioWork model) {
        stopPlay();
        ExportActivity.startForTts(getActivity(), "tts", model);
    }

    @Override
    public void showMore(final int position) {
        final AudioWork work = works.get(position);
        new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"重命名", "删除"}, (d, which) -> {
                    if (which == 0) {
                        DialogUtils.show(getActivity(), work, new DialogUtils.RenameCallback() {
                            @Override
                            public void onNameChanged(String name) {
                            }

                            @Override
                            public void onClear() {
                                loadWorks();
                            }

                            @Override
                            public void onDismiss() {
                            }
                        });
                    } else {
                        if (work == playingWork) {
                            stopPlay();
                        }
                        RecordAdapter.getInstance(getActivity()).deleteRecord(work);
                        loadWorks();
                    }
                })
                .show();
    }

    /** What plays after a finished work, by the play mode. */
    void onFinished() {
        AudioWork done = playingWork;
        // By id: a refresh of the list while the work played ("save_file") makes new rows.
        int index = -1;
        for (int i = 0; done != null && i < works.size(); i++) {
            if (works.get(i).id == done.id) {
                index = i;
            }
        }
        if (done == null || index < 0 || playMode == 0) {
            stopPlay();
        } else if (playMode == 1) {
            if (index + 1 < works.size()) {
                adapter.playingPosition = index + 1;
                adapter.notifyDataSetChanged();
                startPlay(works.get(index + 1));
            } else {
                stopPlay();
            }
        } else if (done.mp3Purchased || done.isVip || AdHelper.getInstance(getActivity()).isVip()
                || AdHelper.getInstance(getActivity()).isSVip()) {
            startPlay(done);
        } else {
            stopPlay();
            PlayLoopDialog dialog = new PlayLoopDialog(getActivity());
            dialog.setModel(done);
            dialog.setPosition(AnchorManager.instance().getAnchorPriceById(done.voiceName.split(";")[0], done.textLength)[0]);
            dialog.setCallback(model -> loadWorks());
            dialog.show();
        }
    }

    @Subscribe(tags = @Tag("music"), thread = EventThread.MAIN_THREAD)
    public void onPlayerEvent(PlayerEvent event) {
        if (playingWork == null) {
            return;
        }
        switch (event.action) {
            case "play_start":
                duration = event.duration;
            case "update_seekbar":
                stateText.setText("正在播放：" + playingWork.title + "  "
                        + CommonUtils.formatDuration(event.position) + "/" + CommonUtils.formatDuration(duration));
                break;
            case "play_mp3_completion":
            case "play_finish":
                onFinished();
                break;
            case "play_mp3_error":
                stopPlay();
                stateText.setText("播放失败");
                break;
        }
    }

    @Subscribe(tags = @Tag("refresh"), thread = EventThread.MAIN_THREAD)
    public void onRefresh(RxEvent event) {
        switch (event.action) {
            case "work_index":
                selectTab(event.index);
                loadWorks();
                break;
            case "work_refresh":
            case "save_file":
                loadWorks();
                break;
        }
    }
}
