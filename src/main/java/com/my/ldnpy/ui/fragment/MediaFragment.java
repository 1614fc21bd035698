/*
 * Lets the user pick one audio file and hand it back to the screen that opened it. MusicLoader
 * delivers the list to a callback, which posts it to the activity's handler, where an AudioAdapter
 * is built for it. The adapter's player hook pauses or starts the shared MediaPlayerManager. The
 * next button reads the adapter's chosen position, fills in a missing title, posts an update_audio
 * event on the RxBus "refresh" tag and finishes the activity.
 */
package com.my.ldnpy.ui.fragment;

import android.os.Bundle;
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
import com.my.ldnpy.bl.bizinterface.model.Mp3Info;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.dialog.ConfirmDialog;
import com.my.ldnpy.HandlerCompat.HandlerUtils;
import com.my.ldnpy.HandlerCompat.MainHandler;
import com.my.ldnpy.media.listener.AudioPlayer;
import com.my.ldnpy.media.manager.MediaPlayerManager;
import com.my.ldnpy.media.upload.MusicLoader;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.ui.adapter.AudioAdapter;

import java.util.ArrayList;
import java.util.List;

import core.util.common.text.StringChecker;

/**
 * Also serves as the playback callback passed to MediaPlayerManager, and as a MainHandler whose
 * post methods run on the host activity and fail when there is none.
 */
public class MediaFragment extends Fragment implements MediaPlayerManager.PlaybackCallback, MainHandler {
    @BindView(R.id.m_audio_lv)
    ListView mAudioLv;

    /**
     * Replaced by the loaded list, which is the same list given to the adapter, so a position
     * reported by the adapter indexes straight into it.
     */
    List<Mp3Info> mp3List = new ArrayList<>();
    AudioAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media, null);
        ButterKnife.bind(this, view);
        RxBus.get().register(this);
        loadMusic();
        return view;
    }

    @OnClick
    public void onClick(View v){
        if(v.getId() == R.id.m_next_tv){
            int position = adapter.getChoicePosition();
            // -1 means nothing is chosen: a dialog saying an error occurred asks the user to pick
            // an audio file before going on, and its one button only dismisses it.
            if(position == -1){
                ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                confirmDialog.setTitleText("出错了");
                confirmDialog.setMessage("请先选择音频，然后才可以进入下一步！");
                confirmDialog.setPositiveButton("知道了", 0, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }else{
                Mp3Info mp3Info = mp3List.get(position);
                String title = mp3Info.getTitle();
                // Gives the event's receiver a non-empty title when the entry lacks one, derived
                // from the file name by FileUtils.getFileTitle.
                if(StringChecker.isEmpty(title)){
                    mp3Info.setTitle(FileUtils.getFileTitle(mp3Info.getFileName()));
                }
                RxEvent event = new RxEvent("update_audio");
                event.setMp3Info(mp3Info);
                RxBus.get().post("refresh", event);
                getActivity().finish();
            }
        }
    }

    @Override
    public boolean onCompletion() {
        MediaPlayerManager.getInstance().release();
        return false;
    }

    private void loadMusic() {
        MusicLoader.load(new MusicLoader.LoadCallback<Mp3Info>() {
            @Override
            public void onLoaded(List<Mp3Info> list) {
                // The list is shown through this fragment's post rather than directly; when
                // getActivity() is null, post returns false and the list is dropped.
                post(() ->showList(list));
            }

            private void showList(List list){
                // The posted runnable may run after the fragment has left its activity, and then
                // the view and getActivity() must not be touched.
                if(!isAdded()){
                    return;
                }
                mp3List = list;
                adapter = new AudioAdapter(getActivity());
                adapter.setMp3List(mp3List);
                adapter.setPlayer(new AudioPlayer() {
                    @Override
                    public void play(String fileName, boolean choice) {
                        if(choice){
                            MediaPlayerManager.getInstance().pause();
                        }else{
                            playMusic(fileName);
                        }
                    }

                    @Override
                    public void onProgress(int pro) {
                    }
                });
                mAudioLv.setAdapter(adapter);
            }
        }, -1L);

    }

    @Override
    public void dismissKeyboard() {
        HandlerUtils.hideKeyboard(getActivity());
    }

    @Override
    public boolean post(Runnable run) {
        // getActivity() is checked first so HandlerUtils is never handed null, and false tells the
        // caller that the runnable was not queued.
        return getActivity() != null && HandlerUtils.post(getActivity(), run);
    }

    @Override
    public boolean postDelayed(Runnable run, long delayMillis) {
        return getActivity() != null && HandlerUtils.postDelayed(getActivity(), run, delayMillis);
    }

    @Override
    public boolean postAtTime(Runnable run, long uptimeMillis) {
        return getActivity() != null && HandlerUtils.postAtTime(getActivity(), run, uptimeMillis);
    }

    /**
     * 播放音乐
     */
    private void playMusic(String fileName) {
        // Passes this fragment as the PlaybackCallback, so onCompletion releases the shared player
        // when the track ends.
        MediaPlayerManager.getInstance().startPlayer(fileName, this);
    }

}
