/*
 * Shows an online catalogue of background-music tracks grouped by type: a four-column grid of
 * labels picks a group, and a list shows that group's tracks. The catalogue loads on an AsyncTask,
 * and the result reaches the UI as handler message 1, which fills the labels and shows group 0.
 * Previews share one MediaPlayer whose callbacks, all handled by this fragment, keep the adapter's
 * highlighted row in step. Choosing "use" resolves a playable file (a bundled raw copy, a new
 * download, or an .mp3 converted from an existing task) and posts message 1000, which records the
 * choice and posts an RxBus "refresh" event carrying "music". Download callbacks only post message
 * 2 to redraw the list.
 */
package com.my.ldnpy.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.R;
import com.my.ldnpy.account.login.MusicCache;
import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.util.AudioConverter;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.bl.bizinterface.model.BgMusicItem;
import com.my.ldnpy.bl.bizinterface.model.BgMusicItems;
import com.my.ldnpy.bl.rxbus.PlayerService;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.dialog.LoadingDialog;
import com.my.ldnpy.dialog.SongInfoDialog;
import com.my.ldnpy.music.download.DownloadManager;
import com.my.ldnpy.music.download.DownloadTask;
import com.my.ldnpy.ui.adapter.LabelAdapter;
import com.my.ldnpy.ui.adapter.MusicAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements the listener interfaces itself, so the same instance is handed to DownloadManager,
 * the label adapter and the MediaPlayer.
 */
public class OnlineFragment extends Fragment implements DownloadManager.DownloadListener, ChargeCallback, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    @BindView(R.id.m_label_rv)
    RecyclerView mLabelRv;

    @BindView(R.id.m_no_music_tv)
    TextView mNoMusicTv;

    @BindView(R.id.m_music_lv)
    ListView mMusicLv;

    /**
     * Row of the preview being started, or -1 for none; playMusic sets it before prepareAsync and
     * onPrepared reads it to highlight the row.
     */
    int playingPosition = -1;

    /**
     * Read from the "type" argument, default 0; with 0, message 1000 opens a SongInfoDialog, and
     * any other value stores the track straight into MusicSelectionHelper.
     */
    int type;

    /**
     * Null while no preview exists; playMusic creates it lazily, and stop, error, group change and
     * onDestroy release it and set it back to null.
     */
    MediaPlayer mediaPlayer;

    ArrayList<BgMusicItem> musicItems;
    MusicAdapter musicAdapter;
    LabelAdapter labelAdapter;

    /**
     * Parallel to typeIds and to musicGroups: index i of each array describes group i; both are
     * filled by message 1.
     */
    String typeNames[];
    String typeIds[];

    MusicCache musicLoader;
    // 1: music types loaded, 2: refresh list, 3: hide loading, 1000: music ready to use
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1000:
                            // Message 1000 arrives a second after it is posted, so the fragment
                            // may already be detached; without a context, nothing is shown or
                            // stored.
                            if(getContext()==null)
                                return;
                            if(progressDialog!=null)
                                progressDialog.dismiss();
                            DownloadTask task = (DownloadTask) msg.obj;
                            if(type==0) {
                                // A running preview is stopped and its highlight cleared before
                                // the dialog opens.
                                if (mediaPlayer!=null&&mediaPlayer.isPlaying()) {
                                    musicAdapter.setSelectedPosition(-1);
                                    musicAdapter.notifyDataSetChanged();
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                                downloadDialog = new SongInfoDialog(getContext());
                                downloadDialog.setTask(task);
                                downloadDialog.setCallback(new SongInfoDialog.OnFinishListener() {
                                    @Override
                                    public void onFinish(boolean downloaded) {
                                        // Runs whatever value downloaded has: background music is
                                        // enabled and listeners are told to refresh.
                                        MusicSelectionHelper.getInstance(getContext()).setBackgroundMusicEnabled(true);
                                        RxBus.get().post("refresh", new RxEvent("music"));
                                    }
                                });
                                downloadDialog.show();
                            }
                            else {
                                MusicSelectionHelper.getInstance(getContext()).setBackgroundMusicName(task.name);
                                // The stored path joins name and file with a semicolon, e.g. name
                                // Rain and a filePath ending Rain.mp3 give Rain;…Rain.mp3.
                                MusicSelectionHelper.getInstance(getContext()).setBackgroundMusicPath(task.name+";"+task.filePath);
                                MusicSelectionHelper.getInstance(getContext()).setBackgroundMusicEnabled(true);
                                RxBus.get().post("refresh", new RxEvent("music"));
                            }
                            break;
                        case 3:
                            if(progressDialog!=null)
                                progressDialog.dismiss();
                            break;

                        case 1:
                            // musicGroups is written by the load callback before message 1 is
                            // sent; at least one group is needed, since group 0 is shown first.
                            typeNames = new String[musicGroups.size()];
                            typeIds = new String[musicGroups.size()];
                            for (int i = 0; i < musicGroups.size(); i++) {
                                typeNames[i] = musicGroups.get(i).typename;
                                typeIds[i] = musicGroups.get(i).typeid;
                            }
                            labelAdapter.setTexts(typeNames);
                            labelAdapter.notifyDataSetChanged();
                            musicItems = musicGroups.get(0).item;
                            // type "1" starts with the bundled free track
                            if(typeIds[0].equals("1")){
                                // Group 0 must hold at least one item; checking the first name
                                // keeps a list that already starts with the free entry from
                                // getting a second one.
                                if(!musicItems.get(0).name.equals("免费音乐")){
                                    BgMusicItem item = new BgMusicItem();
                                    item.id = "0";
                                    item.name = "免费音乐";
                                    item.score = "0";
                                    // Empty url and score "0" send this entry down the free-track
                                    // branch of onUseClick, where parseInt("0") gives price 0.
                                    item.size = "1.1";
                                    item.url = "";
                                    musicItems.add(0,item);
                                }
                            }
                            musicAdapter.setItems(musicItems);
                            musicAdapter.notifyDataSetChanged();
                            break;
                        case 2:
                            if(musicAdapter!=null)
                                musicAdapter.notifyDataSetChanged();
                            break;

                    }
                }

    };
    ArrayList<BgMusicItems> musicGroups;

    /**
     * Arguments are read first so type is set before anything uses it. Message 1 is handled
     * through the handler, so while that runs on this method's thread it cannot be processed until
     * the adapters below exist.
     */
    private void initViews() {

        if (getArguments() != null) {
            type = getArguments().getInt("type", 0);
        }
        loadMusicTypes();

        // A single listener field on the singleton: assigning it replaces whatever listener was
        // set before.
        DownloadManager.getInstance(getContext()).listener = this;

        // Use GridLayoutManager to span 4 columns
        labelAdapter = new LabelAdapter(getContext());
        // Label clicks come back to onClick(int), which switches the shown group.
        labelAdapter.setItemClickListener(this);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        mLabelRv.setLayoutManager(layoutManager);
        mLabelRv.setAdapter(labelAdapter);

        // Initialize MusicAdapter with listener
        musicAdapter = new MusicAdapter(getContext());
        musicAdapter.setListener(new MusicAdapter.OnMusicActionListener() {
            @Override
            public void onPlayClick(BgMusicItem musicItem, boolean isPlaying, int position) {
                // isPlaying comes from the adapter, so a click on the row that is playing stops it
                // and any other click starts it.
                playMusic(musicItem,isPlaying,position);
            }

            @Override
            public void onUseClick(final BgMusicItem item) {
                // One loading dialog is created and reused; messages 3 and 1000 dismiss it.
                if(progressDialog==null)
                    progressDialog = new LoadingDialog(getContext(),"解码中...");
                progressDialog.show();
                MusicSelectionHelper.getInstance(getActivity()).setBackgroundMusicUrl(item.url);
                MusicSelectionHelper.getInstance(getActivity()).setBackgroundMusicName(item.name);
                MusicSelectionHelper.getInstance(getActivity()).setBackgroundMusicEnabled(true);
                // Diamond URLs, and the free track (免费音乐) when the manager has no task for it,
                // play the file diamond.mp3, copied from R.raw.diamond into the music dir. The
                // task only points at that file, and its 1000 ms delayMs matches the message delay.
                if(CommonUtils.isDiamondUrl(item.url) || (item.name.equals("免费音乐")
                        && DownloadManager.getInstance(getContext()).getTask(item.url,item.name)==null)){
                    FileUtils.copyRawFile(getContext(), R.raw.diamond, "diamond.mp3", StoragePaths.getMusicDir());
                    DownloadTask task = new DownloadTask();
                    task.id = item.id;
                    // The score must be integer text, since parseInt throws NumberFormatException
                    // otherwise.
                    task.price = Integer.parseInt(item.score);
                    task.filePath = StoragePaths.getMusicDir()+"diamond.mp3";
                    task.url = item.url;
                    task.name = item.name;
                    task.size = item.size;
                    task.sourceType = DownloadTask.SourceType.Raw;
                    task.delayMs = 1000;
                    Message message = new Message();
                    message.what = 1000;
                    message.obj = task;
                    // Message 1000 also dismisses the loading dialog shown above.
                    handler.sendMessageDelayed(message, 1000);
                    return;
                }
                DownloadManager downloadManager = DownloadManager.getInstance(getContext());
                // getTask returns null when the manager has no task for this url and name. In that
                // case the track still needs downloading.
                final DownloadTask task = downloadManager.getTask(item.url,item.name);
                if(task==null) {
                    // The dialog closes at once because download progress is shown in the list
                    // through message 2 instead.
                    handler.sendEmptyMessage(3);
                    // The track name becomes the file name; a name such as ../a resolves outside
                    // the music dir, and the method then returns without downloading.
                    String newFilePath = StoragePaths.getMusicDir()+item.name;
                    if(!isInMusicDir(newFilePath))
                        return;
                    DownloadTask task_new = new DownloadTask();
                    task_new.id = item.id;
                    task_new.price = Integer.parseInt(item.score);
                    task_new.filePath = newFilePath;
                    task_new.url = item.url;
                    task_new.name = item.name;
                    task_new.size = item.size;
                    DownloadManager downloadManager_new = DownloadManager.getInstance(getActivity());
                    // Progress, completion and error for this download reach this fragment through
                    // the listener set in initViews.
                    downloadManager_new.startDownload(task_new);
                }
                else {
                    FileUtils.createDir(StoragePaths.getCacheDir());
                    FileUtils.createDir(StoragePaths.getMusicDir()+"bgmusic.mp3");
                    String taskFilePath = StoragePaths.getMusicDir()+task.name;
                    if(!isInMusicDir(taskFilePath)) {
                        handler.sendEmptyMessage(3);
                        return;
                    }
                    // The existing task's filePath is replaced by the music dir plus its name
                    // before the checks below.
                    task.filePath = taskFilePath;
                    // The converted copy lives beside the source with .mp3 appended (Rain becomes
                    // Rain.mp3); if it already exists, conversion is skipped.
                    if(!(new File(task.filePath+".mp3")).exists()) {
                        AudioConverter.convert(task.filePath, task.filePath + ".mp3", new ResultCallback() {
                            @Override
                            public void onSuccess(String outputPath) {
                                // filePath is switched to the converted file before message 1000
                                // carries the task on.
                                task.filePath = task.filePath + ".mp3";
                                Message message = new Message();
                                message.what = 1000;
                                message.obj = task;
                                handler.sendMessageDelayed(message, 1000);
                            }

                            @Override
                            public void onFailed(String error) {
                                // On failure only the loading dialog is closed; nothing is stored.
                                handler.sendEmptyMessage(3);
                            }

                            @Override
                            public void onFailed(String message, String track) {
                                ErrorHandler.handle(this, message, track);
                            }
                        });
                    }
                    else{
                        task.filePath = task.filePath+".mp3";
                        Message message = new Message();
                        message.what = 1000;
                        message.obj = task;
                        handler.sendMessageDelayed(message, 1000);
                    }
                }
            }
        });
        mMusicLv.setAdapter(musicAdapter);

    }

    @Override
    public void onClick(int index) {
        // The selection is written to the adapter field directly and redrawn, so the new label is
        // highlighted.
        labelAdapter.selectedPosition = index;
        labelAdapter.notifyDataSetChanged();
        musicItems = musicGroups.get(index).item;
        // Only a playing preview is released here; a player that is not playing is kept, and
        // playMusic resets it before its next use.
        if (mediaPlayer != null&&mediaPlayer.isPlaying()) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cleared because the old highlight index refers to the previous group's rows.
        musicAdapter.setSelectedPosition(-1);
        musicAdapter.setItems(musicItems);
        musicAdapter.notifyDataSetChanged();
    }

    /**
     * Both paths are canonicalised, resolving .. and links, and the base gets a trailing separator
     * so a sibling such as /a/music2/x is not taken as inside /a/music. The directory itself also
     * fails the test, and any IOException counts as outside.
     */
    private static boolean isInMusicDir(String path) {
        try {
            String basePath = new File(StoragePaths.getMusicDir()).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The type put here is read back in initViews.
     */
    public static OnlineFragment newInstance(int type) {
        OnlineFragment fragment = new OnlineFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The catalogue load runs off the main thread; its result goes to the UI only through message
     * 1, and onError does nothing, so on failure the labels and list stay empty.
     */
    private void loadMusicTypes() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                if (musicLoader == null) {
                    musicLoader = new MusicCache();
                }
                musicLoader.loadMusicList(false, new MusicCache.OnlineMusicCallback() {
                    @Override
                    public void onLoaded(ArrayList<BgMusicItems> items) {
                        musicGroups = items;
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                    @Override
                    public void onError() {
                    }
                },getContext());
                return null;
            }
        }.execute();
    }
    SongInfoDialog downloadDialog;
    /**
     * Any other playback is stopped first: a "stop_play" event is posted and PlayerService is
     * stopped, so the preview does not play over it.
     */
    private void playMusic(BgMusicItem musicItem, boolean isPlaying, int position) {
        RxBus.get().post("refresh", new RxEvent("stop_play"));
        Intent intent = new Intent(getContext(), PlayerService.class);
        getContext().stopService(intent);
        if (isPlaying) {
            if (mediaPlayer!=null&&mediaPlayer.isPlaying()) {
                musicAdapter.setSelectedPosition(-1);
                musicAdapter.notifyDataSetChanged();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } else {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            playingPosition = position;
            try {
                // reset returns a reused player to the idle state, which setDataSource requires.
                mediaPlayer.reset();
                // 监听播放完成
                mediaPlayer.setOnCompletionListener(this);
                // 设置Audio流类型
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // 监听错误
                mediaPlayer.setOnErrorListener(this);
                // 监听加载资源是否成功
                mediaPlayer.setOnPreparedListener(this);
                // Diamond URLs play the local diamond.mp3 that onUseClick copies into the music
                // dir instead of the URL itself.
                if(CommonUtils.isDiamondUrl(musicItem.url)){
                    mediaPlayer.setDataSource(StoragePaths.getMusicDir()+"diamond.mp3");
                }
                else{
                    mediaPlayer.setDataSource(musicItem.url);
                }
                // prepareAsync returns at once; playback begins in onPrepared, or onError is
                // called if loading fails.
                mediaPlayer.prepareAsync();
                musicAdapter.setSelectedPosition(playingPosition);
                musicAdapter.notifyDataSetChanged();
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

    }
    @OnClick
    public void onClick(View v) {
        int id = v.getId();
        // The no-music row clears the chosen name, disables background music and asks listeners to
        // refresh.
        if (id == R.id.m_no_music_tv) {
            MusicSelectionHelper.getInstance(getContext()).setBackgroundMusicName("");
            MusicSelectionHelper.getInstance(getContext()).setBackgroundMusicEnabled(false);
            RxBus.get().post("refresh", new RxEvent("music"));
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player is kept after completion; only the highlight is cleared.
        if(musicAdapter!=null) {
            musicAdapter.setSelectedPosition(-1);
            musicAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            Toast.makeText(getContext(), "播放出错，请稍候重试", Toast.LENGTH_LONG).show();
            musicAdapter.setSelectedPosition(-1);
            musicAdapter.notifyDataSetChanged();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Returning false makes MediaPlayer also call onCompletion, which clears the highlight
        // again if that call is made.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts playback and highlights the row saved in playingPosition.
        mp.start();
        musicAdapter.setSelectedPosition(playingPosition);
        musicAdapter.notifyDataSetChanged();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        RxBus.get().unregister(this);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online,null);
        // Views must be bound before initViews, which uses mLabelRv and mMusicLv.
        ButterKnife.bind(this,view);
        initViews();
        return view;
    }

    @Override
    public void onDownloadStart(DownloadTask task) {
        // Each download callback posts message 2, so the list is redrawn through the handler
        // whatever thread reports the progress.
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onDownloadPause(DownloadTask task) {
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onDownloadProgress(DownloadTask task,float progress) {
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onDownloadError(DownloadTask task, int errorCode, String errorMsg,String response) {
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onDownloadComplete(DownloadTask task) {
        // A finished download only redraws the list; using the track again finds the existing task
        // and goes to conversion.
        handler.sendEmptyMessage(2);
    }LoadingDialog progressDialog;

    @Override
    public void onDownloadCancel() {
        handler.sendEmptyMessage(2);
    }
}
