package com.my.ldnpy.util.player;

import android.media.MediaPlayer;

import core.util.common.log.LogUtils;

/**
 * Plays one audio file or URL at a time on a MediaPlayer and tells its PlayStateView what happens:
 * loading, started, finished playing (onPlayStop; not on stop/release, which the caller asked
 * for). A source that fails to play is dropped and only logged.
 */
public class PlaybackController {
    private static final String TAG = "PlaybackController";

    public interface PlayStateView {
        void onLoading();

        void onPlayStart();

        void onPlayStop();

        void onPlayProgress();
    }

    /**
     * At most one player at a time. Each listener checks player == mp, so calls from a player
     * already replaced or released do nothing.
     */
    private MediaPlayer player;
    private PlayStateView listener;
    private float volume = 1f;
    /**
     * True from play until onPrepared. pause and isPlaying avoid calling into the player before it
     * is prepared.
     */
    private boolean preparing;
    private boolean paused;

    public void setPlayStateListener(PlayStateView listener) {
        this.listener = listener;
    }

    /**
     * The volume is kept so a player prepared later starts at it.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public void play(String path) {
        // The previous player is released first so it never plays over the new one. Its listeners
        // then see player != mp and return.
        release();
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        preparing = true;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                if (player != mp) {
                    return;
                }
                preparing = false;
                mp.setVolume(volume, volume);
                mp.start();
                if (listener != null) {
                    listener.onPlayStart();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (player != mp) {
                    return;
                }
                // Released before onPlayStop, so the listener already sees isPlaying false and may
                // call play again from there.
                release();
                if (listener != null) {
                    listener.onPlayStop();
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                LogUtils.w(TAG, "cannot play: " + what + "/" + extra);
                // Returning true marks the error handled, so MediaPlayer does not call
                // onCompletion after it. An error therefore ends without onPlayStop.
                if (player == mp) {
                    release();
                }
                return true;
            }
        });
        // onLoading comes before setDataSource, so a source that fails at once gets onLoading and
        // nothing after it.
        if (listener != null) {
            listener.onLoading();
        }
        try {
            mp.setDataSource(path);
            mp.prepareAsync();
        } catch (Exception e) {
            LogUtils.w(TAG, "cannot play " + path + ": " + e);
            release();
        }
    }

    public void pause() {
        if (player != null && !preparing && player.isPlaying()) {
            player.pause();
            paused = true;
        }
    }

    /** Stops what is playing or loading, without telling onPlayStop. */
    public void stop() {
        release();
    }

    public void release() {
        if (player != null) {
            MediaPlayer mp = player;
            // The field is cleared before release, so any listener fired meanwhile sees player !=
            // mp.
            player = null;
            mp.release();
        }
        preparing = false;
        paused = false;
    }

    public boolean isPlaying() {
        return player != null && !preparing && player.isPlaying();
    }

    public boolean isPreparing() {
        return player != null && preparing;
    }

    public boolean isPaused() {
        return player != null && paused;
    }
}
