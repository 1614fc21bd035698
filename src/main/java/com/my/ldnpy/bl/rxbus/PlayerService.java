/*
 * Runs a foreground service that plays audio on commands posted to the RxBus "music" tag, using
 * either the platform MediaPlayer or a StreamPlayer fed by a PcmSource. Each play command stores
 * the paths, id, start offset and fromType in fields, and selectPlayMode then picks the engine and
 * the file that the other methods read from those fields. A looping silent MediaPlayer keeps audio
 * active in the background. While a screen is listening (fromType 1 and no "activity_destroy"
 * yet), progress and start, stop, finish and error events are posted back on "music". Otherwise a
 * finished track is replayed from the start.
 */
package com.my.ldnpy.bl.rxbus;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ldnpy.R;
import com.my.ldnpy.core.util.AudioConverter;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.core.util.PreferenceUtils;
import com.my.ldnpy.media.cache.MusicCache;
import com.my.ldnpy.media.player.PcmSource;
import com.my.ldnpy.media.player.PlaybackListener;
import com.my.ldnpy.media.player.StreamPlayer;

import java.io.File;
import java.io.IOException;

import core.util.common.log.LogUtils;

/**
 * The service is its own listener for both engines, so MediaPlayer callbacks and StreamPlayer
 * callbacks arrive at the same object and read the same fields.
 */
public class PlayerService extends Service
        implements PlaybackListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Used both to create the notification channel on Android O and later and to tag the
     * foreground notification, so the two must match.
     */
    private String channelId = "serviceid";
    private String channelName = "servicename";

    private Context appContext;
    private NotificationManager notificationManager;

    /**
     * Guards RxBus registration so repeated onStartCommand calls register this instance once;
     * onDestroy clears it after unregistering.
     */
    private volatile boolean registered = false;
    // Media Player
    private MediaPlayer mediaPlayer;
    /**
     * True only between onPrepared and the next completion, error or release; releasePlayer frees
     * mediaPlayer only while this is true.
     */
    boolean prepared = false;

    // Stream Player
    private StreamPlayer streamPlayer;

    // Player Type
    boolean useRemote = true;
    /**
     * Set together with useRemote by selectPlayMode: a cached ".pcm" source gives pcmMode true and
     * useRemote false, another cached source gives false and true, and a cached musicId gives
     * false and false. The handler, releasePlayer and the playback callbacks read pcmMode to
     * choose which engine to query.
     */
    boolean pcmMode = false; // streamplayer

    /**
     * Created in onCreate and set to loop, but started only from onStartCommand.
     */
    private MediaPlayer silentPlayer;

    /**
     * Two self-rescheduling messages: what 1 posts "update_seekbar" every 200 ms and what 2 posts
     * "update_dur" every 500 ms. Each one queues its next copy, so the loops run until
     * removeCallbacksAndMessages(null) clears them.
     */
    Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PlayerEvent event = new PlayerEvent("update_seekbar");
                    if(pcmMode) {
                        event.position = streamPlayer.getCurrentPosition();
                    } else {
                        event.position = mediaPlayer.getCurrentPosition();
                    }
                    RxBus.get().post("music", event);
                    Message message = progressHandler.obtainMessage(1);
                    progressHandler.sendMessageDelayed(message, 200);
                    break;
                }
                case 2: {
                    PlayerEvent event = new PlayerEvent("update_dur");
                    if(pcmMode) {
                        event.position = streamPlayer.getCurrentPosition();
                    } else {
                        event.position = mediaPlayer.getCurrentPosition();
                    }
                    RxBus.get().post("music", event);
                    Message message = progressHandler.obtainMessage(2);
                    progressHandler.sendMessageDelayed(message, 500);
                    break;
                }
            }
            return false;
        }
    });

    /**
     * cachePath, fallbackPath, sourcePath and musicId come from the last "play_music_pcm" event;
     * playPath is the file actually opened by the current engine.
     */
    String cachePath;
    String fallbackPath;
    String sourcePath;
    String playPath;
    String musicId;

    /**
     * Start offset passed to MediaPlayer.seekTo or PcmSource.seek; completion and stream finish
     * reset it to 0 before a replay.
     */
    int seekPosition;
    /**
     * Value 1 makes callbacks report to the screen instead of auto-replaying; value 0 on a play
     * command resets completionCount.
     */
    int fromType;

    /**
     * Set by "stop_play" on the "refresh" tag; until then onDestroy starts the service again.
     */
    boolean stopRequested = false;
    boolean activityDestroyed;
    boolean useCache;
    /**
     * Counts MediaPlayer completions since the last play command with fromType 0. Once it is above
     * 0, a fallback file that exists and is not downloaded replaces the cache file.
     */
    int completionCount = 0;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * The notification channel must exist before startForeground on O and later, because the
     * notification names channelId.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        //创建NotificationManager
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //创建NotificationChannel
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            //向notificationManager 提交创建请求
            notificationManager.createNotificationChannel(mChannel);
        }
        // 保持后台运行
        Notification notification = buildNotification();
        startForeground(1, notification);//服务前置
        silentPlayer = MediaPlayer.create(getApplicationContext(), R.raw.silent);
        silentPlayer.setLooping(true);
    }

    /**
     * setChannelId is applied only on O and later, where the builder supports channels.
     */
    private Notification buildNotification() {
        Uri soundUri = Uri.parse("android.resource://" + appContext.getPackageName() + "/2131427332");
        Notification.Builder builder = new Notification.Builder(PlayerService.this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setSound(soundUri)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("正在运行中");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }
        return builder.build();
    }

    /**
     * Each start command starts the silent loop on a new thread, so the caller is not blocked.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!registered) {
            RxBus.get().register(this);// 注册
            registered = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                startSilentPlayback();
            }
        }).start();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Releases the engine and clears progress messages before any restart, so a restarted service
     * begins with no queued updates from this instance.
     */
    @Override
    public void onDestroy() {
        // 取消服务前置
        stopForeground(true);
        stopSelf();
        stopSilentPlayback();

        releasePlayer();
        progressHandler.removeCallbacksAndMessages(null);
        if (!stopRequested) {
            Intent intent = new Intent(getApplicationContext(), PlayerService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
        if (registered) {
            RxBus.get().unregister(this);
            registered = false;
        }
        super.onDestroy();
    }

    /**
     * Only the engine named by pcmMode is released; in MediaPlayer mode an unprepared player is
     * left as is.
     */
    private void releasePlayer() {
        if (pcmMode) {
            if (streamPlayer != null) {
                progressHandler.removeCallbacksAndMessages(null);
                streamPlayer.stop();
                streamPlayer= null;
            }
        } else {
            progressHandler.removeCallbacksAndMessages(null);
            if (mediaPlayer != null && prepared) {
                prepared = false;
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    private void stopSilentPlayback() {
        if (silentPlayer != null) {
            Log.d("ZTY", "关闭后台播放音乐");
            silentPlayer.stop();
        }
    }

    private void startSilentPlayback() {
        if (silentPlayer != null) {
            Log.d("ZTY", "启动后台播放音乐");
            silentPlayer.start();
        }
    }

    /**
     * Runs on the main thread, the same thread the progress handler uses, so the two never touch
     * these fields at the same time.
     */
    @Subscribe(tags = @Tag("music"), thread = EventThread.MAIN_THREAD)
    public void onPlayEvent(PlayerEvent event) {
        switch (event.action) {
            case "play_music_pcm": {
                cachePath = event.path;
                fallbackPath = event.fallbackPath;
                sourcePath = event.sourcePath;
                musicId = event.musicId;
                seekPosition = event.position;
                fromType = event.fromType;
                activityDestroyed = false;
                useCache = event.useCache;
                if(fromType == 0) {
                    completionCount = 0;
                }
                // Removes the shared play file so startPlayback in remote mode builds it again
                // from the new source instead of reusing the previous track.
                File f = new File(getPlayFilePath());
                if (f.exists()) {
                    f.delete();
                }
                selectPlayMode();
                break;
            }
            // In PCM mode a seek stops the stream and plays a fresh PcmSource from the new offset;
            // MediaPlayer mode seeks in place or starts playback if no player exists.
            case "stop_tracking_touch": {
                seekPosition = event.position;
                if (pcmMode) {
                    if (streamPlayer != null) {
                        streamPlayer.stop();
                    }
                    if (streamPlayer == null) {
                        streamPlayer = new StreamPlayer();
                        streamPlayer.init(this);
                    }
                    try {
                        PcmSource source = new PcmSource(
                                playPath, 16000, 1, 16);
                        source.seek(seekPosition);
                        streamPlayer.play(source);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(event.position);
                    } else {
                        startPlayback();
                    }
                }
                break;
            }
            // Tells listeners to reset first, then frees the stream player so the next play
            // command creates a new one.
            case "stop_music_pcm": {
                if (streamPlayer != null) {
                    RxBus.get().post("music", new PlayerEvent("reset_music"));
                    progressHandler.removeCallbacksAndMessages(null);
                    streamPlayer.release();
                    streamPlayer = null;
                }
                break;
            }
            // Pausing releases the engine instead of pausing it; playback resumes through
            // "stop_tracking_touch" or "lrc_click", which recreate it at seekPosition.
            case "pause_music_pcm": {
                releasePlayer();
                break;
            }
            // Jumps to a lyric line's position; in PCM mode 200 is subtracted first, for example
            // 5000 becomes a seek to 4800.
            case "lrc_click": {
                seekPosition = event.position;
                if(pcmMode) {
                    if (streamPlayer == null) {
                        streamPlayer = new StreamPlayer();
                        streamPlayer.init(this);
                    }
                    streamPlayer.resume();
                    try {
                        seekPosition -= 200;
                        PcmSource source = new PcmSource(
                                playPath, 16000, 1, 16);
                        source.seek(seekPosition);
                        streamPlayer.play(source);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(seekPosition);
                    } else {
                        startPlayback();
                    }
                }
                break;
            }
            // Stops progress updates; from then on completion and finish callbacks take the replay
            // branch instead of notifying the screen.
            case "activity_destroy": {
                activityDestroyed = true;
                progressHandler.removeCallbacksAndMessages(null);
                break;
            }
        }
    }

    @Subscribe(tags = @Tag("refresh"), thread = EventThread.MAIN_THREAD)
    public void onMusicEvent(RxEvent event) {
        switch (event.action) {
            case "stop_play": {
                stopRequested = true;
                break;
            }
        }
    }

    /**
     * If neither sourcePath nor musicId is cached, no engine is started and the previous engine
     * and playPath stay as they were.
     */
    private void selectPlayMode() {
        if(MusicCache.isCached(sourcePath)) {
            if(sourcePath.endsWith("pcm")) {
                pcmMode = true;
                useRemote = false;
                startStreamPlayback();
            } else {
                pcmMode = false;
                useRemote = true;
                startPlayback();
            }
        } else {
            if(MusicCache.isCached(musicId)) {
                pcmMode = false;
                useRemote = false;
                startPlayback();
            }
        }
    }

    /**
     * Releases any MediaPlayer first so only one engine produces sound, then reuses or creates the
     * stream player.
     */
    private void startStreamPlayback() {
        if(mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(streamPlayer == null) {
            streamPlayer = new StreamPlayer();
            streamPlayer.init(this);
        }
        // A stream that is already playing is stopped before the new source plays.
        if (streamPlayer.isPlaying()) {
            streamPlayer.stop();
        }
        final boolean cached = MusicCache.isCached(cachePath);
        // 判断缓存
        if (cached && FileUtils.exists(cachePath)) {
            if (useCache) {
                // 播放过一次后改用备用文件
                if(completionCount > 0 && !MusicCache.isDownloaded(fallbackPath)
                        && FileUtils.exists(fallbackPath)) {
                    playPath = fallbackPath;
                } else {
                    if(new File(cachePath).exists()) {
                        playPath = cachePath;
                    }
                }
            } else {
                if(new File(cachePath).exists()) {
                    playPath = cachePath;
                }
            }
        } else {
            playPath = sourcePath;
        }
        // Posted on "refresh" before playing begins, so listeners on that tag see each new stream
        // start.
        RxBus.get().post("refresh", new RxEvent("loop_status"));
        try {
            PcmSource source = new PcmSource(playPath, 16000, 1, 16);
            source.seek(seekPosition);
            streamPlayer.play(source);
        } catch (Exception e) {
            Toast.makeText(appContext, "播放错误", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops a playing stream and drops it so the two engines never play at once.
     */
    private void startPlayback() {
        if(streamPlayer != null && streamPlayer.isPlaying()) {
            streamPlayer.stop();
            streamPlayer = null;
        }
        if(mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        if (useRemote) {
            String playFilePath = getPlayFilePath();
            File f = new File(playFilePath);
            // The shared play file is built only when it is missing. The play command deletes it,
            // and the first completion deletes it again, so the first replay rebuilds it, from the
            // fallback copy when that rule applies, and later replays reuse it.
            if(!f.exists()) {
                if (useCache) {
                    // 播放过一次后改用备用文件
                    if(completionCount > 0 && !MusicCache.isDownloaded(fallbackPath)
                            && FileUtils.exists(fallbackPath)) {
                        FileUtils.copyFile(fallbackPath, playFilePath);
                    } else {
                        playMedia(playFilePath);
                    }
                } else {
                    playMedia(playFilePath);
                }
            }
            playPath = playFilePath;
        } else {
            // Prefers a non-empty file named by musicId in the music directory; otherwise musicId
            // itself is handed to setDataSource.
            final String musicFilePath = StoragePaths.getMusicDir() + musicId;
            File f = new File(musicFilePath);
            if(f.exists() && f.length() > 0) {
                playPath = f.getAbsolutePath();
            } else {
                playPath = musicId;
            }
            postDownloadRequest();
        }
        try {
            // reset returns the player to its idle state so setDataSource is legal even on a
            // reused player; prepareAsync then leads to onPrepared, which starts playback.
            mediaPlayer.reset();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setDataSource(playPath);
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

    private void postDownloadRequest() {
        if(PreferenceUtils.enabled) {
            LogUtils.d("PlayerService", "downloadMp3");
        }
        if(MusicCache.isDownloaded(musicId)) {
        }
    }

    /**
     * Copies ".mp3" input as is and converts other input into destFile, reading the cache file
     * when it is cached and present and otherwise sourcePath. A missing source shows a toast and
     * returns without writing.
     */
    private void playMedia(String destFile) {
        try {
            if(MusicCache.isCached(cachePath) && FileUtils.exists(cachePath)) {
                if (cachePath.endsWith("mp3")) {
                    FileUtils.copyFile(cachePath, destFile);
                } else {
                    AudioConverter.convert(cachePath, destFile);
                }
            } else {
                if(!FileUtils.exists(sourcePath)) {
                    Toast.makeText(appContext, "文件丢失", Toast.LENGTH_LONG).show();
                    return;
                }
                if (sourcePath.endsWith("mp3")) {
                    FileUtils.copyFile(sourcePath, getPlayFilePath());
                } else {
                    AudioConverter.convert(sourcePath, getPlayFilePath());
                }
            }
        } catch (Exception e) {
            if(PreferenceUtils.enabled) {
                LogUtils.e("PlayerService", e.getMessage());
            }
            if(MusicCache.isCached(cachePath) && FileUtils.exists(cachePath)) {
                FileUtils.copyFile(cachePath, destFile);
            } else {
                FileUtils.copyFile(sourcePath, destFile);
            }
        }
    }

    /**
     * One fixed file in the cache directory is shared by every track.
     */
    private String getPlayFilePath() {
        return StoragePaths.getCacheDir() + ".play.mp3";
    }

    /**
     * Releases the finished player fully, so the next playback creates a new MediaPlayer.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if(PreferenceUtils.enabled) {
            LogUtils.d("PlayerService", "isPlayerDestroy = " + activityDestroyed + "; from = " + fromType);
        }
        if (mediaPlayer != null) {
            prepared = false;
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Pre-increment makes the delete happen only on the first completion, when the count goes
        // from 0 to 1.
        if(++completionCount == 1) {
            FileUtils.deleteFile(getPlayFilePath());
        }
        // With a listening screen, completion is only reported; otherwise the track restarts from
        // 0 through selectPlayMode.
        if (!activityDestroyed && fromType == 1) {
            RxBus.get().post("music", new PlayerEvent("play_mp3_completion"));
            progressHandler.removeCallbacksAndMessages(null);
        } else {
            seekPosition = 0;
            selectPlayMode();
        }
    }

    /**
     * Seeks before start so playback begins at the requested offset; an offset of 0 skips the
     * seek.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        if(seekPosition > 0) {
            mediaPlayer.seekTo(seekPosition);
        }
        mediaPlayer.start();
        prepared = true;
        // Starts both progress loops only when a screen is listening.
        if(!activityDestroyed && fromType == 1) {
            PlayerEvent event = new PlayerEvent("play_start");
            event.duration = mediaPlayer.getDuration();
            event.position = mediaPlayer.getCurrentPosition();
            RxBus.get().post("music", event);
            Message message1 = progressHandler.obtainMessage(1);
            progressHandler.sendMessageDelayed(message1, 200);
            Message message2 = progressHandler.obtainMessage(2);
            progressHandler.sendMessageDelayed(message2, 500);
        }
    }

    /**
     * Frees the player and notifies a listening screen; it does not replay automatically.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mediaPlayer != null) {
            prepared = false;
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(!activityDestroyed && fromType == 1) {
            RxBus.get().post("music", new PlayerEvent("play_mp3_error"));
            progressHandler.removeCallbacksAndMessages(null);
        }
        return false;
    }

    /**
     * Called by StreamPlayer when output begins; it reads duration and position from whichever
     * engine pcmMode names and starts the progress loops.
     */
    @Override
    public void onPlaybackStart() {
        if(!activityDestroyed && fromType == 1) {
            PlayerEvent event = new PlayerEvent("play_start");
            if(pcmMode) {
                event.duration = streamPlayer.getDuration();
                event.position = streamPlayer.getCurrentPosition();
            } else {
                event.duration = mediaPlayer.getDuration();
                event.position = mediaPlayer.getCurrentPosition();
            }
            RxBus.get().post("music", event);
            Message message1 = progressHandler.obtainMessage(1);
            progressHandler.sendMessageDelayed(message1, 200);
            Message message2 = progressHandler.obtainMessage(2);
            progressHandler.sendMessageDelayed(message2, 500);
        }
    }

    /**
     * Reports the current position, or 0 once the position has reached the duration, so the screen
     * restarts from the beginning after a full play.
     */
    @Override
    public void onPlaybackStop() {
        if(!activityDestroyed && fromType == 1) {
            PlayerEvent event = new PlayerEvent("play_stop");
            if (streamPlayer.getCurrentPosition()
                    < streamPlayer.getDuration()) {
                event.position = streamPlayer.getCurrentPosition();
            } else {
                event.position = 0;
            }
            RxBus.get().post("music", event);
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Dropping the stream player lets startStreamPlayback create a new one for the replay.
     */
    @Override
    public void onPlaybackFinished() {
        if(!activityDestroyed && fromType == 1) {
            RxBus.get().post("music", new PlayerEvent("play_finish"));
        } else {
            seekPosition = 0;
            streamPlayer = null;
            selectPlayMode();
        }
    }

    @Override
    public void onPlaybackPause() {

    }
}
