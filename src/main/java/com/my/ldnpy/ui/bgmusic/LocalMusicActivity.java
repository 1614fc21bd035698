package com.my.ldnpy.ui.bgmusic;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.Mp3Info;
import com.my.ldnpy.core.data.SongRepository;
import com.my.ldnpy.media.upload.MusicLoader;
import com.my.ldnpy.media.upload.ScanItem;
import com.my.ldnpy.ui.adapter.MusicAdapter2;
import com.my.ldnpy.ui.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the audio files the local music scan finds on the device; a tap adds the file to the
 * chosen local music ("ChoiceMusic") that the local tab of the music picker shows, and closes.
 */
public class LocalMusicActivity extends BaseActivity implements MusicAdapter2.OnItemClickListener {
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_input_et)
    EditText mInputEt;
    @BindView(R.id.m_local_lv)
    ListView mLocalLv;
    @BindView(R.id.m_empty_ll)
    LinearLayout mEmptyLl;
    @BindView(R.id.m_loading_ll)
    LinearLayout mLoadingLl;

    /**
     * The adapter's own list, cleared and refilled in place, so the adapter never needs a new
     * list.
     */
    List<ScanItem> songs = new ArrayList<>();
    MusicAdapter2 adapter;
    MediaPlayer mediaPlayer;
    int playingIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music);
        ButterKnife.bind(this);
        initStatusBar(findViewById(R.id.m_root_ll));
        mTitleTv.setText("本地音乐");
        adapter = new MusicAdapter2(this, this);
        adapter.setData(songs);
        mLocalLv.setAdapter(adapter);
        mLoadingLl.setVisibility(View.VISIBLE);
        mEmptyLl.setVisibility(View.GONE);
        // The scan result is posted to the main thread because showSongs changes views.
        MusicLoader.load(list -> runOnUiThread(() -> showSongs(list, "")), -1L);
    }

    /**
     * Keeps a file when its name without extension contains the search text, with case counted.
     */
    private void showSongs(List<Mp3Info> list, String search) {
        mLoadingLl.setVisibility(View.GONE);
        songs.clear();
        for (Mp3Info info : list) {
            ScanItem song = new ScanItem();
            String name = info.getFileName();
            // Only a dot after the first character cuts the extension: "song.mp3" becomes "song",
            // ".mp3" stays ".mp3".
            int dot = name.lastIndexOf('.');
            song.name = dot > 0 ? name.substring(0, dot) : name;
            song.path = info.getUrl();
            song.size = info.getSize();
            if (song.name.contains(search)) {
                songs.add(song);
            }
        }
        adapter.notifyDataSetChanged();
        // Set only after a load finishes, so the empty hint doesn't appear while the scan is still
        // running.
        mLocalLv.setEmptyView(mEmptyLl);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_search_ll:
                String search = mInputEt.getText().toString();
                mLoadingLl.setVisibility(View.VISIBLE);
                // A search runs the whole scan again and filters the new result.
                MusicLoader.load(list -> runOnUiThread(() -> showSongs(list, search)), -1L);
                break;
        }
    }

    @Override
    public void onItemClick(int position, ScanItem song) {
        // The file joins the "ChoiceMusic" list and this screen closes at once.
        SongRepository.getInstance(this).addSong(song, "ChoiceMusic");
        finish();
    }

    @Override
    public void playSong(int position, ScanItem song) {
        // Any current player is released first, so at most one file plays.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Tapping the row that is playing only stops it.
        if (position == playingIndex) {
            playingIndex = -1;
        } else {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(song.path);
                // Playback starts once the asynchronous prepare completes.
                mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                mediaPlayer.prepareAsync();
                playingIndex = position;
            } catch (Exception e) {
                // If the source can't be set, nothing is marked playing.
                playingIndex = -1;
            }
        }
        adapter.setPlayingPosition(playingIndex);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
