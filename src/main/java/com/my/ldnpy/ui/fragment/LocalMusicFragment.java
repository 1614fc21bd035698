/*
 * Lists the songs stored under the "ChoiceMusic" tag in SongRepository and lets the user search,
 * preview, bulk-delete and pick one as background music. Picking a row copies the file into the
 * music directory when needed, wraps it in a DownloadTask registered with DownloadManager, and
 * posts it to the main-thread handler. The handler then either opens a SongInfoDialog (type 0) or
 * writes the song straight into MusicSelectionHelper, and both paths post an RxBus "refresh"
 * event. One MediaPlayer field is shared by preview playback, its callbacks, the handler and
 * onDestroy. That field is set to null after every release, so the next preview builds a new
 * player.
 */
package com.my.ldnpy.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import androidx.fragment.app.Fragment;

import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.MyApplication;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.rxbus.PlayerService;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.core.data.SongRepository;
import com.my.ldnpy.config.settings.ConfigManager;
import com.my.ldnpy.media.upload.ScanItem;
import com.my.ldnpy.core.util.PhoneUtils;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.core.util.ToastUtils;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.dialog.SongInfoDialog;
import com.my.ldnpy.ui.adapter.MusicAdapter2;
import com.my.ldnpy.ui.bgmusic.LocalMusicActivity;
import com.my.ldnpy.music.download.DownloadManager;
import com.my.ldnpy.music.download.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.util.common.PrefsUtils;
import core.util.common.text.StringChecker;

public class LocalMusicFragment extends Fragment implements MusicAdapter2.OnItemClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    @BindView(R.id.m_music_lv)
    ListView mMusicLv;
    @BindView(R.id.m_left_tv)
    TextView mLeftTv;
    @BindView(R.id.m_right_tv)
    TextView mRightTv;
    @BindView(R.id.m_input_et)
    EditText mInputEt;
    @BindView(R.id.m_empty_ll)
    LinearLayout mEmptyLl;

    /**
     * Read from the "type" argument in initView. The handler shows the song dialog only when it is
     * 0 and applies the song directly otherwise; the value is also forwarded to
     * LocalMusicActivity.
     */
    int type;
    /**
     * Position of the row being prepared or played. It starts at 0, so playSong compares it only
     * together with a non-null, playing mediaPlayer.
     */
    private int playingIndex;

    List<ScanItem> musicList;
    private MusicAdapter2 adapter;
    MediaPlayer mediaPlayer;
    DownloadTask currentSong;
    SongInfoDialog songInfoDialog;

    /**
     * Repository tag passed to every getSongs, searchSongs and deleteSong call, so all of this
     * screen's queries act on one song set.
     */
    String choiceTag = "ChoiceMusic";

    /**
     * While true, list rows show selection state and the left and right buttons mean cancel delete
     * and confirm delete.
     */
    boolean editMode = false;
    /**
     * Maps a position in musicList to its checked flag. It is rebuilt with every entry false when
     * the list loads in initView, after a delete and on resume.
     */
    HashMap<Integer, Boolean> selectedItems = new HashMap<>();

    /**
     * The type goes through the arguments Bundle rather than a field, so initView can read it back
     * after the fragment is recreated.
     */
    public static LocalMusicFragment newInstance(int type) {
        LocalMusicFragment mine = new LocalMusicFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        mine.setArguments(args);
        return mine;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_music, null);
        ButterKnife.bind(this, view);
        initView();
        return view;
    }

    /**
     * One handler for four views, and the meaning of the left and right buttons depends on
     * editMode.
     */
    @OnClick({R.id.m_delete_ll, R.id.m_search_ll, R.id.m_right_tv, R.id.m_left_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_left_tv:
                // Left button in edit mode cancels deletion. updateButtons then hides it if no
                // background music is set, or restores its cancel-background-music label.
                if (editMode) {
                    editMode = false;
                    updateButtons();
                    adapter.setEditMode(editMode);
                    adapter.notifyDataSetChanged();
                } else {
                    // Outside edit mode the left button clears the chosen background music, turns
                    // it off, and tells RxBus subscribers to refresh.
                    MusicSelectionHelper.getInstance(getContext()).setBackgroundMusicName("");
                    MusicSelectionHelper.getInstance(getContext()).setBackgroundMusicEnabled(false);
                    RxBus.get().post("refresh", new RxEvent("music"));
                }
                break;
            case R.id.m_right_tv:
                if (editMode) {
                    // Each checked key indexes the musicList that was shown. The list is reloaded
                    // only after this loop, so the positions stay valid while deleting.
                    for (Map.Entry<Integer, Boolean> entry : selectedItems.entrySet()) {
                        if (entry.getValue()){
                            ScanItem song = musicList.get(entry.getKey());
                            // Deletes both the copied name.mp3 and its name.mp3.pcm companion in
                            // the music directory before removing the repository row.
                            File file = new File(StoragePaths.getMusicDir() + song.name + ".mp3");
                            if (file.exists()) file.delete();
                            file = new File(StoragePaths.getMusicDir() + song.name + ".mp3.pcm");
                            if (file.exists()) file.delete();
                            SongRepository.getInstance(getContext()).deleteSong(song, choiceTag);
                        }
                    }
                    editMode = false;
                    // Reloads from the repository instead of removing entries in place, then
                    // rebuilds selectedItems with every flag false for the new positions.
                    musicList = SongRepository.getInstance(getContext()).getSongs(choiceTag);
                    selectedItems.clear();
                    for (int i = 0; i < musicList.size(); i++) {
                        selectedItems.put(i, false);
                    }
                    adapter.setData(musicList);
                    adapter.setEditMode(editMode);
                    adapter.setSelectedItems(selectedItems);
                    adapter.notifyDataSetChanged();
                    updateButtons();
                } else {
                    // Outside edit mode the right button opens LocalMusicActivity with the same
                    // type so more songs can be added.
                    Intent intent = new Intent(getContext(), LocalMusicActivity.class);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
                break;
            case R.id.m_search_ll:
                String search = mInputEt.getText().toString();
                // Searching only happens on this button. The text watcher below restores the full
                // list once the field is emptied.
                musicList = SongRepository.getInstance(getContext()).searchSongs(choiceTag, search);
                adapter.setData(musicList);
                adapter.notifyDataSetChanged();
                break;
            case R.id.m_delete_ll:
                // This select-all branch runs before the enter-edit-mode branch and does not
                // change editMode, so a single press does only one of the two.
                if (editMode && musicList.size() > 0) {
                    for (int i = 0; i < musicList.size(); i++) {
                        selectedItems.put(i, true);
                    }
                    adapter.setSelectedItems(selectedItems);
                    adapter.notifyDataSetChanged();
                }

                // The first press enters edit mode, and only when there is something to delete. A
                // second press then checks every row.
                if (!editMode && musicList.size() > 0) {
                    editMode = true;
                    mLeftTv.setVisibility(View.VISIBLE);
                    mLeftTv.setText("取消删除");
                    mRightTv.setText("确认删除");
                    adapter.setEditMode(editMode);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    void initView() {
        // Without arguments, type keeps its default 0, so the handler takes the dialog path.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
        // Songs are loaded only when MANAGE_EXTERNAL_STORAGE is granted. Otherwise the list starts
        // empty and the empty view is shown.
        if (PhoneUtils.hasPermission(getContext(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            musicList = SongRepository.getInstance(getContext()).getSongs(choiceTag);
            for (int i = 0; i < musicList.size(); i++) {
                selectedItems.put(i, false);
            }
        } else {
            musicList = new ArrayList<>();
        }
        adapter = new MusicAdapter2(getContext(), this);
        adapter.setData(musicList);
        adapter.setSelectedItems(selectedItems);
        mMusicLv.setAdapter(adapter);
        mMusicLv.setEmptyView(mEmptyLl);
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reloads every tagged song only when the text becomes empty, which clears a
                // previous search result.
                String search = mInputEt.getText().toString();
                if (search.length() == 0) {
                    musicList = SongRepository.getInstance(getContext()).getSongs(choiceTag);
                    adapter.setData(musicList);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Must run after the views are bound because it changes the left and right buttons.
        updateButtons();
    }

    /**
     * The left button is visible only while a background music name is stored. When one is, both
     * buttons get their background-music labels.
     */
    private void updateButtons() {
        if (StringChecker.isEmpty(MusicSelectionHelper.getInstance(getContext()).getBackgroundMusicName())) {
            mLeftTv.setVisibility(View.GONE);
        } else {
            mLeftTv.setVisibility(View.VISIBLE);
            mLeftTv.setText("取消背景音乐");
            mRightTv.setText("选择本地音乐");
        }
    }

    @Override
    public void onItemClick(int position, ScanItem song) {
        // The row's source file may have been removed since scanning, in which case nothing is
        // imported.
        File file = new File(song.path);
        if (!file.exists()) {
            Toast.makeText(getContext(), getString(R.string.file_not_exist), Toast.LENGTH_LONG).show();
        } else {
            String name = FileUtils.getFileName(song.path);
            // An existing DownloadManager task with this file name is reused instead of copying
            // the file again.
            DownloadTask task = DownloadManager.getInstance(getContext()).getTask(name);
            if (task != null) {
                // A task still pointing at the temp file, or carrying the "免费音乐" name, is renamed
                // to the song and pointed at musicDir + name + ".mp3", and the temp file is
                // deleted.
                if (task.filePath.equals(StoragePaths.getTempFilePath()) || task.name.equals("免费音乐")) {
                    task.name = song.name;
                    task.filePath = StoragePaths.getMusicDir() + task.name + ".mp3";
                    new File(StoragePaths.getTempFilePath()).delete();
                }
                Message ms = new Message();
                ms.what = 1000;
                ms.obj = task;
                handler.sendMessage(ms);
                return;
            }
            String path;
            // The check is "mp3" anywhere in the path, not only the extension. For name "Rain",
            // the target is musicDir + "Rain.mp3".
            if (song.path.contains("mp3")) {
                String dest = String.format("%s%s.mp3",StoragePaths.getMusicDir(), song.name);
                // If the source already sits at its target path, it is imported without copying.
                if (dest.equals(song.path)) {
                    importSong(song, dest, name);
                    return;
                } else {
                    path = dest;
                }
            } else {
                // Paths without "mp3" are copied to musicDir + name with no extension added.
                path = String.format("%s%s",StoragePaths.getMusicDir(), song.name);
            }
            // A failed copy shows the import-failed toast and creates no task.
            if (FileUtils.copyFile(song.path, path)) {
                importSong(song, path, name);
            } else {
                Toast.makeText(getContext(), "无法导入，请检查是否内存不足", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Builds a local-source DownloadTask for the imported file, registers it with DownloadManager
     * so later taps find it by file name, and hands it to the handler.
     */
    private void importSong(ScanItem song, String path, String fileName) {
        currentSong = new DownloadTask();
        currentSong.fileName = fileName;
        currentSong.price = ConfigManager.getInstance(getContext()).getLocalMusicPrice();
        currentSong.filePath = path;
        currentSong.name = song.name;
        currentSong.suffix = "mp3";
        currentSong.sourceType = DownloadTask.SourceType.Local;
        currentSong.url = "";
        // Size in MiB with one decimal in the default locale. For example, 3,670,016 bytes becomes
        // "3.5".
        currentSong.sizeText = String.format("%.1f", (double) song.size / 1024 / 1024);
        DownloadManager.getInstance(getContext()).addTask(currentSong);
        Message ms = new Message();
        ms.what = 1000;
        ms.obj = currentSong;
        handler.sendMessage(ms);
    }

    @Override
    public void playSong(int position, ScanItem song) {
        // Clears the stored loop index and stops the player service, so the preview never plays
        // over other playback.
        PrefsUtils.remove(MyApplication.getInstance(), "loop_index");
        RxBus.get().post("refresh", new RxEvent("stop_play"));
        // 发送intent通知媒体播放服务，停止播放
        Intent intent = new Intent(getContext(), PlayerService.class);
        getContext().stopService(intent);
        // Tapping the playing row again acts as stop. The player is released and nulled, and the
        // next tap builds a new one.
        if ((position == playingIndex) && (mediaPlayer != null) && (mediaPlayer.isPlaying())) {
            adapter.setPlayingPosition(-1);
            adapter.notifyDataSetChanged();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        // 设置要播放的文件
        if (mediaPlayer == null) mediaPlayer = new MediaPlayer();
        // Recorded before preparing, so onPrepared highlights this row even if another tap comes
        // first.
        playingIndex = position;
        try {
            // reset() returns a reused player to its idle state so that setDataSource is allowed
            // again.
            mediaPlayer.reset();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setDataSource(song.path);
            // Preparation is asynchronous, so the UI thread is not blocked and onPrepared or
            // onError reports the outcome.
            mediaPlayer.prepareAsync();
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
    public void onCompletion(MediaPlayer arg0) {
        if (adapter != null) {
            adapter.setPlayingPosition(-1);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            ToastUtils.show(getContext(), getString(R.string.play_error));
            adapter.setPlayingPosition(-1);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false makes the platform also call onCompletion, which clears the highlight
        // again.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer arg0) {
        // Runs after prepareAsync succeeds. It starts playback and then marks playingIndex as the
        // playing row.
        arg0.start();
        adapter.setPlayingPosition(playingIndex);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is stopped here if it is still playing, and released in any state.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Songs added on LocalMusicActivity show when the user comes back to this page.
        if (adapter != null && !editMode && PhoneUtils.hasPermission(getContext(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            musicList = SongRepository.getInstance(getContext()).getSongs(choiceTag);
            // Selections are rebuilt to match the reloaded list. The check above skips this in
            // edit mode so a pending selection survives.
            selectedItems.clear();
            for (int i = 0; i < musicList.size(); i++) {
                selectedItems.put(i, false);
            }
            adapter.setData(musicList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any open song dialog so it does not outlive the fragment's view.
        if (songInfoDialog != null){
            songInfoDialog.dismiss();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000){
                DownloadTask task = (DownloadTask) msg.obj;
                // Before the dialog opens, any preview that is playing is stopped and released so
                // it does not overlap the dialog.
                if (type == 0) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        adapter.setPlayingPosition(-1);
                        adapter.notifyDataSetChanged();
                    }
                    songInfoDialog = new SongInfoDialog(getContext());
                    songInfoDialog.setTask(task);
                    songInfoDialog.setCallback(new SongInfoDialog.OnFinishListener() {
                        @Override
                        public void onFinish(boolean success) {
                            // Whatever the success flag says, finishing the dialog turns
                            // background music on and posts a refresh.
                            MusicSelectionHelper.getInstance(getContext()).setBackgroundMusicEnabled(true);
                            RxBus.get().post("refresh", new RxEvent("music"));
                        }
                    });
                    songInfoDialog.show();
                }else {
                    MusicSelectionHelper.getInstance(getContext()).setBackgroundMusicName(task.name);
                    // Stores the path as name + ";" + filePath. For example, "Rain;" followed by
                    // the copied file's path.
                    MusicSelectionHelper.getInstance(getContext()).setBackgroundMusicPath(task.name + ";" + task.filePath);
                    MusicSelectionHelper.getInstance(getContext()).setBackgroundMusicEnabled(true);
                    RxBus.get().post("refresh", new RxEvent("music"));
                }
            }
        }
    };
}
