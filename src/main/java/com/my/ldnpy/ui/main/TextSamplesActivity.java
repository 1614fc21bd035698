/*
 * Lists sample audio works passed in by the caller and plays or stops each one through the
 * MediaPlayerManager instance, acting as the adapter's play listener. start() packs the list into
 * the launching Intent under key_data_list, and onCreate reads it back from that same key.
 * Playback is released on stop, on completion and when the screen is destroyed.
 */
package com.my.ldnpy.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.aliyun.player.bean.ErrorInfo;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.media.manager.MediaPlayerManager;
import com.my.ldnpy.ui.adapter.PlayItemAdapter;

import java.util.ArrayList;

public class TextSamplesActivity extends BaseActivity implements PlayItemAdapter.PlayListener {
    /**
     * The list travels as a Serializable Intent extra, so its AudioWork items must themselves be
     * serializable.
     */
    public static final void start(ArrayList<AudioWork> sampleList,Context context) {
        Intent intent = new Intent(context, TextSamplesActivity.class);
        intent.putExtra("key_data_list",sampleList);
        context.startActivity(intent);
    }

    PlayItemAdapter adapter;
    private ArrayList<AudioWork> sampleList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_samples);

        initStatusBar(findViewById(R.id.title_layout));

        Intent data = getIntent();
        // Checked before any extra is read; with no Intent the activity closes instead of building
        // the list.
        if (data == null) {
            finish();
            return;
        }
        sampleList = (ArrayList<AudioWork>) data.getSerializableExtra("key_data_list");
        ListView listView = findViewById(R.id.work_list);
        adapter = new PlayItemAdapter(sampleList, this);
        listView.setAdapter(adapter);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any sample still playing once the screen goes away, because the player instance
        // outlives this activity.
        MediaPlayerManager.getInstance().release();
    }

    @Override
    public void onPlayToggled(AudioWork work,boolean toPlay) {
        if (toPlay) {
            // mp3Url is passed through ServerConfig.resolve before playback; finishing a sample
            // releases the player, while the other callbacks keep the interface's default
            // behavior.
            MediaPlayerManager.getInstance().startPlayer(com.my.ldnpy.core.util.ServerConfig.resolve(work.mp3Url), new MediaPlayerManager.PlaybackCallback() {
                @Override
                public boolean onCompletion() {
                    MediaPlayerManager.getInstance().release();
                    return true;
                }

                @Override
                public void onPrepared() {
                    MediaPlayerManager.PlaybackCallback.super.onPrepared();
                }

                @Override
                public void onError(ErrorInfo info) {
                    MediaPlayerManager.PlaybackCallback.super.onError(info);
                }

                @Override
                public void onPositionChanged(long position) {
                    MediaPlayerManager.PlaybackCallback.super.onPositionChanged(position);
                }
            });
        } else {
            MediaPlayerManager.getInstance().release();
        }
    }
}
