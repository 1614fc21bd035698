package com.my.ldnpy.media.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * Plays a raw PCM file through an AudioTrack on a worker thread, keeping the position in
 * milliseconds; tells the listener when it starts, stops, pauses or reaches the end.
 */
public class StreamPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private PlaybackListener listener;
    /**
     * Ownership token: a worker that finds another thread here stops writing and reports nothing.
     */
    private volatile Thread thread;
    private volatile boolean playing;
    private volatile boolean paused;
    private volatile int position;
    private volatile int duration;
    private PcmSource source;

    public void init(PlaybackListener listener) {
        this.listener = listener;
    }

    public void play(final PcmSource source) {
        // The old worker is cut off before the source and position are replaced, so its late
        // updates are ignored.
        stopThread();
        this.source = source;
        position = source.position;
        // Milliseconds = bytes / bytes per ms. For example, 320000 bytes at 32 B/ms is 10000 ms.
        duration = (int) (new File(source.path).length() / Math.max(source.bytesPerMs(), 1));
        playing = true;
        paused = false;
        Thread t = new Thread(() -> run(source));
        thread = t;
        t.start();
    }

    private void run(PcmSource source) {
        Thread me = Thread.currentThread();
        int channel = source.channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int encoding = source.bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        // The 3200-byte floor is 100 ms at 16 kHz mono 16-bit.
        int minBuf = Math.max(AudioTrack.getMinBufferSize(source.sampleRate, channel, encoding), 3200);
        AudioTrack track = null;
        boolean finished = false;
        try (RandomAccessFile in = new RandomAccessFile(source.path, "r")) {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, source.sampleRate, channel, encoding, minBuf, AudioTrack.MODE_STREAM);
            track.play();
            main.post(() -> listener.onPlaybackStart());
            int bpm = Math.max(source.bytesPerMs(), 1);
            // The long cast keeps the byte offset from overflowing int on long files. For example,
            // 5000 ms × 32 = 160000.
            in.seek((long) source.position * bpm);
            // Each read holds 100 ms of audio.
            byte[] buf = new byte[bpm * 100];
            // The wall-clock time at which millisecond 0 would have played. Sleeping while ahead
            // of it keeps position in step with real time.
            long started = System.currentTimeMillis() - source.position;
            int n;
            while (thread == me && !paused && (n = in.read(buf)) > 0) {
                track.write(buf, 0, n);
                // Truncates, so a final partial chunk smaller than bpm bytes adds nothing.
                position += n / bpm;
                long ahead = started + position - System.currentTimeMillis();
                if (ahead > 0) {
                    // An interrupt from stopThread ends the sleep by exception, and the finally
                    // still releases the track.
                    Thread.sleep(ahead);
                }
            }
            finished = thread == me && !paused;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (track != null) {
                track.release();
            }
        }
        // A replaced worker returns silently, so no stale event follows the new play's events.
        if (thread != me) {
            return;
        }
        playing = false;
        if (paused) {
            main.post(() -> listener.onPlaybackPause());
        } else if (finished) {
            main.post(() -> listener.onPlaybackFinished());
        } else {
            main.post(() -> listener.onPlaybackStop());
        }
    }

    private void stopThread() {
        Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    /**
     * Only sets a flag. The worker notices after its current chunk and sleep, up to about 100 ms
     * later.
     */
    public void pause() {
        paused = true;
    }

    /** Goes on from where pause left off. */
    public void resume() {
        if (paused && source != null) {
            // Resuming starts a new worker from the last counted millisecond.
            source.seek(position);
            play(source);
        }
    }

    /** Stops quietly (no onPlaybackStop): the callers null the player or start it again right after. */
    public void stop() {
        stopThread();
        playing = false;
    }

    public void release() {
        stopThread();
        playing = false;
    }

    public boolean isPlaying() {
        return playing && !paused;
    }

    public int getCurrentPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }
}
