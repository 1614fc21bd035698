package com.aliyun.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.source.UrlSource;

/**
 * Stand-in for the Aliyun player SDK's AliPlayer, which is not served. It plays the UrlSource
 * through Android's MediaPlayer, reports state changes with the IPlayer codes, and reports the
 * playing position as InfoCode.CurrentPosition every 200 ms, as the SDK does.
 */
public class AliPlayer implements IPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private String uri;
    private boolean autoPlay;
    private boolean isPrepared;
    private OnErrorListener onErrorListener;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnInfoListener onInfoListener;
    private OnStateChangedListener onStateChangedListener;
    private OnLoadingStatusListener onLoadingStatusListener;

    private final Runnable positionTick = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && isPrepared && mediaPlayer.isPlaying()) {
                if (onInfoListener != null) {
                    onInfoListener.onInfo(new InfoBean(InfoCode.CurrentPosition, mediaPlayer.getCurrentPosition()));
                }
                handler.postDelayed(this, 200);
            }
        }
    };

    AliPlayer(Context context) {
    }

    /**
     * Ignored in this stub; the SDK attaches the trace id to its playback reporting.
     */
    public void setTraceId(String traceId) {
    }

    public void setDataSource(UrlSource source) {
        uri = source.getUri();
        state(initalized);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void prepare() {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            isPrepared = true;
            state(prepared);
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
            if (autoPlay) {
                start();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            handler.removeCallbacks(positionTick);
            if (onInfoListener != null) {
                onInfoListener.onInfo(new InfoBean(InfoCode.CurrentPosition, mp.getDuration()));
            }
            state(completion);
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail("MediaPlayer error " + what + "/" + extra);
            return true;
        });
        try {
            mediaPlayer.setDataSource(uri);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            fail(String.valueOf(e.getMessage()));
        }
    }

    private void fail(String message) {
        handler.removeCallbacks(positionTick);
        state(error);
        if (onErrorListener != null) {
            onErrorListener.onError(new ErrorInfo(ErrorCode.ERROR_ARTP_UNKNOWN, message));
        }
    }

    private void state(int newState) {
        if (onStateChangedListener != null) {
            onStateChangedListener.onStateChanged(newState);
        }
    }

    public void start() {
        if (mediaPlayer != null && isPrepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            state(started);
            handler.removeCallbacks(positionTick);
            handler.post(positionTick);
        }
    }

    public void pause() {
        if (mediaPlayer != null && isPrepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(positionTick);
            state(paused);
        }
    }

    public void stop() {
        if (mediaPlayer != null && isPrepared) {
            mediaPlayer.stop();
            isPrepared = false;
        }
        handler.removeCallbacks(positionTick);
        state(stopped);
    }

    public void seekTo(long position) {
        if (mediaPlayer != null && isPrepared) {
            mediaPlayer.seekTo((int) position);
            if (onInfoListener != null) {
                onInfoListener.onInfo(new InfoBean(InfoCode.CurrentPosition, position));
            }
        }
    }

    public long getDuration() {
        return mediaPlayer != null && isPrepared ? mediaPlayer.getDuration() : 0;
    }

    public void release() {
        handler.removeCallbacks(positionTick);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPrepared = false;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnStateChangedListener(OnStateChangedListener l) {
        onStateChangedListener = l;
    }

    /**
     * The listener is kept but never called here; the SDK reports buffering through it.
     */
    public void setOnLoadingStatusListener(OnLoadingStatusListener l) {
        onLoadingStatusListener = l;
    }
}
