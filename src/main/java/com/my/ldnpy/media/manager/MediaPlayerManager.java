package com.my.ldnpy.media.manager;

import android.media.MediaMetadataRetriever;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;
import com.my.ldnpy.MyApplication;
import com.my.ldnpy.HandlerCompat.BillsView;
import com.my.ldnpy.HandlerCompat.ImmersionHelper;
import com.my.ldnpy.core.util.PreferenceUtils;

import core.util.common.log.LogUtils;

/**
 * Manages a media player and provides playback controls.
 */
public class MediaPlayerManager implements BillsView,
        IPlayer.OnErrorListener,
        IPlayer.OnPreparedListener,
        IPlayer.OnCompletionListener,
        IPlayer.OnInfoListener,
        IPlayer.OnStateChangedListener,
        IPlayer.OnLoadingStatusListener {

    private static volatile MediaPlayerManager instance;
    AliPlayer player = null;
    PlaybackCallback callback = null;
    private int state = -1;
    private long position = 0;

    private MediaPlayerManager() {
    }

    private void initPlayer() {
        // Listeners are registered on each new player; without them the callbacks below and the
        // position tracking stop working after openSource.
        player = AliPlayerFactory.createAliPlayer(MyApplication.getInstance(), MyApplication.getAppDeviceId());
        String deviceId = MyApplication.getAppDeviceId();
        player.setTraceId(deviceId);
        if (PreferenceUtils.enabled)
            LogUtils.d("MediaPlayerManager", "MyApplication.getAppDeviceId() = " + MyApplication.getAppDeviceId());
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnInfoListener(this);
        player.setOnLoadingStatusListener(this);
        player.setOnStateChangedListener(this);
    }

    public static MediaPlayerManager getInstance() {
        if (instance == null) {
            synchronized (MediaPlayerManager.class) {
                if (instance == null) {
                    instance = new MediaPlayerManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCompletion() {
        LogUtils.d("MediaPlayerManager", "onCompletion");
        if (callback != null) {
            // A callback returning true takes over completion handling and the player is left
            // running; otherwise it is stopped.
            if (callback.onCompletion()) {
                return;
            }
        }
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        // The callback is told first, before the player is stopped and any toast is shown.
        if (callback != null) {
            callback.onError(errorInfo);
        }
        ErrorCode errorCode = errorInfo.getCode();
        String errorMsg = errorInfo.getMsg();
        LogUtils.d("MediaPlayerManager", "errorCode = " + errorCode);
        LogUtils.d("MediaPlayerManager", "errorMsg = " + errorMsg);
        if (player != null) {
            player.stop();
        }
        // Only ERROR_ARTP_UNKNOWN shows a toast; other error codes are only logged.
        if (ErrorCode.ERROR_ARTP_UNKNOWN == errorCode) {
            this.showToast("播放失败");
        }
    }

    @Override
    public void onInfo(InfoBean infoBean) {

        InfoCode code = infoBean.getCode();
        infoBean.getExtraMsg();
        long extraValue = infoBean.getExtraValue();
        // Position is cached only from CurrentPosition info events, so getCurrentPosition lags the
        // player by up to one report interval.
        if (InfoCode.CurrentPosition == code) {
            this.position = extraValue;
            if (callback != null) {
                callback.onPositionChanged(extraValue);
            }
        }
    }

    @Override
    public void onLoadingBegin() {
        LogUtils.d("MediaPlayerManager", "onLoadingBegin");
        this.showToast("网络不佳,正在加载中");
    }

    @Override
    public void onLoadingEnd() {
        LogUtils.d("MediaPlayerManager", "onLoadingEnd");
    }

    @Override
    public void onLoadingProgress(int percent, float netSpeed) {
        LogUtils.d("MediaPlayerManager", "percent = " + percent + ";netSpeed = " + netSpeed);
    }

    @Override
    public void onPrepared() {
        LogUtils.d("MediaPlayerManager", "onPrepared");
        if (callback != null) {
            callback.onPrepared();
        }
        // Calling start here as well as setting autoPlay makes playback begin even when openSource
        // was called with autoStart false.
        if (player != null) {
            player.start();
        }
    }

    @Override
    public void onStateChanged(int newState) {
        if (PreferenceUtils.enabled)
            LogUtils.d("MediaPlayerManager", "mState = " + state + ";newState = " + newState);
        this.state = newState;
    }

    /**
     * Starts playback of the given path or URL.
     *
     * @param url      The path or URL of the media.
     * @param callback The playback callback.
     */
    public void startPlayer(String url, PlaybackCallback callback) {
        if (PreferenceUtils.enabled)
            LogUtils.d("MediaPlayerManager", "startPlayer path = " + url);
        this.setCallback(callback);
        // openSource already prepares with autoStart true; the extra start covers a player that is
        // ready before this returns.
        this.openSource(url, true);
        if (player != null) {
            player.start();
        }
    }

    public void prepare() {
        if (player != null) {
            player.prepare();
        }
    }

    /**
     * Returns the total duration of the media.
     *
     * @return The duration in milliseconds.
     */
    public Long getDuration() {
        if (player == null) {
            return 0L;
        }
        return player.getDuration();
    }

    /**
     * Checks whether the last reported player state is started.
     *
     * @return True if the player is playing, false otherwise.
     */
    public boolean isPlaying() {
        // Playing is the player's started state; any other value, including the initial -1 and
        // the 5 set by release, counts as not playing.
        return this.state == IPlayer.started;
    }

    /**
     * Checks if player is released.
     *
     * @return True if player is null, false otherwise.
     */
    public boolean isReleased() {
        return player == null;
    }

    /**
     * Gets media duration from file path.
     *
     * @param url Path to the media file.
     * @return Duration in milliseconds, or 0 if failed.
     */
    public Long getFileDuration(String url) {
        if (url == null || url.isEmpty()) {
            return 0L;
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        long mediaLength = 0;

        try {
            mmr.setDataSource(url);
            // A missing duration key or non-numeric value throws and is caught, so the result is 0
            // rather than an exception.
            mediaLength = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            // duration stays 0
        } finally {
            // Release runs even after a failed setDataSource so the retriever's native resources
            // are freed.
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mediaLength;
    }

    /**
     * Sets the playback callback.
     *
     * @param callback The callback to receive playback events.
     */
    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    /**
     * Releases player resources.
     */
    public synchronized void release() {
        if (PreferenceUtils.enabled)
            LogUtils.d("MediaPlayerManager", "release mState = " + this.state);
        // State 5 is written even when no player exists, so isPlaying() reports false after
        // release.
        this.state = 5;
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Pauses playback.
     */
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Opens media source from URL.
     *
     * @param url       The URL of the media.
     * @param autoStart Whether to auto-start playback.
     */
    public synchronized void openSource(String url, boolean autoStart) {
        // A fresh player is built for every source: the old one is stopped and released first, so
        // listeners and callbacks from the previous media never reach the new one.
        release();
        initPlayer();
        if (player != null) {
            UrlSource urlSource = new UrlSource();
            urlSource.setUri(url);
            player.setDataSource(urlSource);
            player.setAutoPlay(autoStart);
            player.prepare();
        }
    }

    /**
     * Seeks to the specified position.
     *
     * @param position The position in milliseconds.
     */
    public void seek(int position) {
        // Playback always resumes after a seek, even if the player was paused before.
        if (player != null) {
            player.pause();
            player.seekTo(position);
            player.start();
        }
    }

    /**
     * Returns the current playback position.
     *
     * @return The position in milliseconds.
     */
    public int getCurrentPosition() {
        // Returns 0 after release even though the cached position is not reset.
        if (player == null) {
            return 0;
        }
        // Cast to int; positions above Integer.MAX_VALUE milliseconds (about 24.8 days) would
        // wrap.
        return (int) this.position;
    }

    @Override
    public void showToast(CharSequence message) {
        ImmersionHelper.showToast(MyApplication.getInstance(), message);
    }

    /**
     * Callback interface for playback events.
     */
    public interface PlaybackCallback {
        default void onPrepared() {
        }

        /**
         * Return true to keep the player from being stopped on completion.
         */
        boolean onCompletion();

        default void onError(ErrorInfo errorInfo) {
        }

        default void onPositionChanged(long position) {
        }
    }

    /** Same as startPlayer: plays the path or URL and reports to the callback. */
    public void play(String url, PlaybackCallback callback) {
        startPlayer(url, callback);
    }

    /** Stops playback and keeps the player until the next source or release. */
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }
}
