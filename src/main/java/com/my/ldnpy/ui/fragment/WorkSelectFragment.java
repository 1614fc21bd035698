/*
 * Lists the current user's recorded audio works and lets the user play one, pause it, and pick one
 * to pass back. The list comes from RecordAdapter by user name, and the player is reached only
 * through RxBus events on the "music" tag after PlayerService is started. A toggle in the adapter
 * stores the tapped work in selectedWork, and a play request goes through playHandler, which reads
 * that field when the message is handled. The next button posts the chosen work on the "refresh"
 * tag and closes the host activity.
 */
package com.my.ldnpy.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.tts.data.RecordAdapter;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.bl.rxbus.PlayerEvent;
import com.my.ldnpy.bl.rxbus.PlayerService;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.dialog.ConfirmDialog;
import com.my.ldnpy.ui.adapter.SeleteAudioAdapter;

import java.util.ArrayList;
import java.util.List;

public class WorkSelectFragment extends Fragment {

    @BindView(R.id.m_audio_lv)
    ListView mAudioLv;

    SeleteAudioAdapter audioAdapter;
    AudioWork selectedWork;
    int selectedIndex;
    private List<AudioWork> audioList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media, null);
        ButterKnife.bind(this, view);
        // Registered here and unregistered in onDestroyView, so each view lifetime holds one
        // registration.
        RxBus.get().register(this);
        setupAudioList();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
        // Drops play messages still queued, so none posts a play event after the view is gone.
        playHandler.removeCallbacksAndMessages(null);
    }

    private void setupAudioList() {
        RecordAdapter dbHelper = RecordAdapter.getInstance(getActivity());
        audioList = dbHelper.getRecordsByAuthor(UserManager.getInstance().userName);
        Intent serviceIntent = new Intent(getActivity(), PlayerService.class);
        // The service is started here, ahead of any play or pause event this fragment posts.
        getActivity().startService(serviceIntent);
        audioAdapter = new SeleteAudioAdapter(getActivity());
        audioAdapter.setItems(audioList);
        audioAdapter.setOnPlayToggleListener((audio, playing) -> {
            // 记录当前音频，正在播放则暂停，否则开始播放
            selectedWork = audio;
            if (playing) {
                RxBus.get().post("music", new PlayerEvent("pause_music_pcm"));
            } else {
                sendPlayMessage();
            }
        });

        mAudioLv.setAdapter(audioAdapter);
    }

    private void sendPlayMessage() {
        android.os.Message msg = new android.os.Message();
        msg.what = 4;
        msg.arg1 = selectedIndex;
        playHandler.sendMessage(msg);
    }


    /**
     * Created without a Looper, so it runs on the looper of the thread that builds the fragment;
     * returning false still hands the message on to the handler's own handleMessage.
     */
    Handler playHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 4: // 播放音频
                    PlayerEvent event = new PlayerEvent("play_music_pcm");
                    event.sourcePath = selectedWork.mixPcmFileName;
                    event.name = selectedWork.title;
                    event.mode = 1;
                    event.position = selectedWork.position;
                    // Carries selectedIndex as it was when sendPlayMessage ran, not when the
                    // message is handled.
                    event.index = msg.arg1;
                    RxBus.get().post("music", event);
                    break;
            }
            return false;
        }
    });

    @OnClick(R.id.m_next_tv)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_next_tv:

                // 检查是否有选中的音频
                int selectedPosition = audioAdapter.getSelectedPosition();
                // A position of -1 from the adapter means nothing is selected; the dialog keeps
                // the user on this page.
                if (selectedPosition == -1) {
                    ConfirmDialog dialog = new ConfirmDialog(getActivity());
                    dialog.setTitleText("出错了");
                    dialog.setMessage("请先选择音频，然后才可以进入下一步！");
                    dialog.setPositiveButton("知道了", 0, 0, v -> dialog.dismiss());
                    dialog.show();
                    return;
                }

                // 获取选中的音频
                AudioWork selectedAudio = audioList.get(selectedPosition);

                // 发送更新事件
                RxEvent updateEvent = new RxEvent("update_audio_work");
                updateEvent.setData(selectedAudio);
                RxBus.get().post("refresh", updateEvent);

                // 关闭当前页面
                getActivity().finish();
                break;
        }

    }
}
