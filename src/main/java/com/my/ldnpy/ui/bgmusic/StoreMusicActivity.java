/*
 * Shows an online catalogue of background music as an expandable list, where the user can preview
 * tracks, download them and pick one as background music. The list is fetched off the main thread
 * through MusicCache and handed back by a Handler, which builds the MusicListAdapter. Download
 * events from the DownloadManager singleton and MediaPlayer events only refresh that adapter.
 * Tapping a child starts or resumes its download; once the download is finished, the tap selects
 * it through MusicSelectionHelper and closes with result 1001. The back button closes with 1000.
 */
package com.my.ldnpy.ui.bgmusic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.R;
import com.my.ldnpy.account.login.MusicCache;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.bl.bizinterface.model.BgMusicItem;
import com.my.ldnpy.bl.bizinterface.model.BgMusicItems;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.bl.rxbus.PlayerService;
import com.my.ldnpy.music.download.DownloadManager;
import com.my.ldnpy.music.download.DownloadTask;
import com.my.ldnpy.ui.adapter.MusicListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class StoreMusicActivity extends Activity implements View.OnClickListener,
        MusicListAdapter.PlayStateListener, MediaPlayer.OnCompletionListener, ExpandableListView.OnChildClickListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, DownloadManager.DownloadListener {

    ExpandableListView expandableListView;
    MusicListAdapter adapter;
    /**
     * Created lazily inside the background task on the first load.
     */
    MusicCache musicLoader;
    private TextView failTipView;

    @Override
    public void onDownloadChanged(DownloadTask task) {
        uiHandler.sendEmptyMessage(0);
    }

    @Override
    public void onDataFailed() {

        uiHandler.sendEmptyMessage(0);
    }

    /**
     * Set by showMusicList; onChildClick indexes into it, so it must hold the same groups the
     * adapter shows.
     */
    ArrayList<BgMusicItems> musicGroups;
    /**
     * Created without a Looper argument during construction, so it handles messages on the main
     * thread. Every download callback posts here, so notifyDataSetChanged runs there whatever
     * thread the callback came from. The null check covers events that arrive before the list has
     * loaded.
     */
    final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    };

    /**
     * A fresh adapter is built on each call, replacing any earlier one along with the stored
     * groups.
     */
    private void showMusicList(ArrayList<BgMusicItems> musicGroups) {

        failTipView.setVisibility(View.GONE);
        expandableListView.setVisibility(View.VISIBLE);
        this.musicGroups = musicGroups;
        adapter = new MusicListAdapter(musicGroups, this, this);
        expandableListView.setAdapter(adapter);
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Child rows exist only after showMusicList has run, so musicGroups is set by the time a
        // click arrives.
        BgMusicItem item = musicGroups.get(groupPosition).item.get(childPosition);
        // The task is looked up by url and name, so repeated taps on one track reuse its task
        // rather than creating another.
        DownloadTask oldTask = DownloadManager.getInstance(this).getTask(item.url, item.name);
        if (oldTask == null) {
            String musicDir = StoragePaths.getMusicDir();
            String targetPath = musicDir + item.name;
            // Names that resolve outside the music directory are refused and the click is ignored.
            // For example, ../x.mp3 under /sdcard/music/ canonicalises to /sdcard/x.mp3.
            if (!isInsideDir(musicDir, targetPath)) {
                return false;
            }
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.id = item.id;
            downloadTask.downloaded = 0;
            downloadTask.filePath = targetPath;
            downloadTask.url = item.url;
            downloadTask.name = item.name;
            downloadTask.size = item.size;
            DownloadManager.getInstance(this).startDownload(downloadTask);
        } else {
            // A finished task selects the file and returns to the caller; any other state is
            // handed to resumeDownload.
            switch (oldTask.state) {
                case Finished:
                    MusicSelectionHelper.getInstance(this).setBackgroundMusicName(item.name);
                    // The path setting holds name and file path joined by a semicolon, e.g.
                    // rain.mp3;/sdcard/music/rain.mp3.
                    MusicSelectionHelper.getInstance(this).setBackgroundMusicPath(item.name + ";" + oldTask.filePath);
                    setResult(1001, new Intent());
                    finish();
                    break;
                default:
                    DownloadManager.getInstance(this).resumeDownload(oldTask);
            }
        }
        return false;
    }

    /**
     * Compares canonical forms, which resolve .. segments and symbolic links. A separator is
     * appended to the base so that /a/music does not accept /a/musicx. An IOException during
     * canonicalisation counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            // Result 1000 marks leaving without a choice; the selection paths use 1001.
            setResult(1000, new Intent());
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadMusicList();
        // DownloadManager is a shared instance, so this assignment replaces whatever listener its
        // field held before.
        DownloadManager.getInstance(this).listener = this;
    }


    //播放相关
    MediaPlayer mediaPlayer;
    /**
     * Remembered because prepareAsync finishes later, and onPrepared needs them to mark the row.
     */
    int groupPosition, childPosition;

    @Override
    public void playMusic(BgMusicItem item, boolean stop, int group, int child) {
        // Stopping only acts while the player is playing; a player that is still preparing is left
        // as it is.
        if (stop) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                adapter.setPlayingPosition(-1, -1);
                adapter.notifyDataSetChanged();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            return;
        }
        // Other playback is halted before a preview: a stop_play event is posted under the refresh
        // tag and PlayerService is stopped.
        RxBus.get().post("refresh",new RxEvent("stop_play"));
        this.stopService(new Intent(this , PlayerService.class));
        // One player is reused across previews, and reset returns it to the idle state so
        // setDataSource is allowed again.
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        groupPosition = group;
        childPosition = child;
        try {
            mediaPlayer.reset();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setDataSource(item.url);
            // Preparation is asynchronous, so playback starts in onPrepared. The row is marked as
            // playing right away and marked again once preparation finishes.
            mediaPlayer.prepareAsync();
            adapter.setPlayingPosition(groupPosition, childPosition);
            adapter.notifyDataSetChanged();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDownloadComplete(DownloadTask task) {
        uiHandler.sendEmptyMessage(0);
    }

    @Override
    public void onDownloadProgress(DownloadTask task, float progress) {
        uiHandler.sendEmptyMessage(0);
    }

    @Override
    public void onDownloadError(DownloadTask task, int errorType, String response, String errorMsg) {
        uiHandler.sendEmptyMessage(0);
    }

    @Override
    public void onDownloadStart(DownloadTask task) {
        uiHandler.sendEmptyMessage(0);
    }

    /**
     * Clears the playing mark when a track ends; the player itself is kept for the next preview.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (adapter != null) {
            adapter.setPlayingPosition(-1, -1);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Releases the failed player so the next preview creates a new one.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            if (mediaPlayer != null) {

                mediaPlayer.release();
                mediaPlayer = null;
            }
            Toast.makeText(this, "播放出错，请稍候重试", Toast.LENGTH_LONG).show();
            adapter.setPlayingPosition(-1, -1);
            adapter.notifyDataSetChanged();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts the prepared player and marks the row that playMusic recorded.
        mp.start();
        adapter.setPlayingPosition(groupPosition, childPosition);
        adapter.notifyDataSetChanged();
    }

    //初始化控件
    void initViews() {
        setContentView(R.layout.activity_storemusic);
        findViewById(R.id.back).setOnClickListener(this);
        failTipView = (TextView) findViewById(R.id.fail_tip);
        expandableListView = (ExpandableListView) findViewById(R.id.exp_list);
        expandableListView.setOnChildClickListener(this);
    }

    //加载音乐列表
    void loadMusicList() {
        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        // Created on the main thread. what 0 carries the loaded groups in obj; what 1 hides the
        // list and shows the failure tip.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:

                        ArrayList<BgMusicItems> musicGroups = (ArrayList<BgMusicItems>) msg.obj;
                        showMusicList(musicGroups);
                        findViewById(R.id.loading_layout).setVisibility(View.GONE);
                        failTipView.setVisibility(View.GONE);
                        expandableListView.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        findViewById(R.id.loading_layout).setVisibility(View.GONE);
                        failTipView.setVisibility(View.VISIBLE);
                        expandableListView.setVisibility(View.GONE);
                        break;
                }
            }

        };
        // The loader runs in doInBackground and its callbacks post to handler, so all view changes
        // happen on the main thread. The String result is always null and unused.
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                if (musicLoader == null)
                    musicLoader = new MusicCache();
                // The callback is registered first, and load is called afterwards with the same
                // activity.
                musicLoader.loadMusicList(false, new MusicCache.OnlineMusicCallback() {
                    @Override
                    public void onError() {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onLoaded(ArrayList<BgMusicItems> musicList) {
                        Message message = new Message();
                        message.what = 0;
                        message.obj = musicList;
                        handler.sendMessage(message);
                    }

                }, StoreMusicActivity.this);
                musicLoader.load(StoreMusicActivity.this);
                return null;
            }
        };
        asyncTask.execute();
    }

    /**
     * Unlike tapping a finished download, this saves only the name and not the name;path value
     * before returning 1001.
     */
    @Override
    public void onMusicSelected(BgMusicItem item) {
        MusicSelectionHelper.getInstance(this).setBackgroundMusicName(item.name);
        setResult(1001, new Intent());
        finish();
    }
}
