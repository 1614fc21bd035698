package com.my.ldnpy.core.audio;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.login.audio.AudioConcatTask;

import java.io.File;
import java.util.List;

/**
 * Joins audio files one after the other and makes silent pause files, with ffmpeg.
 */
public class AudioMerger {

    /** Joins the files in order into out (mp3) with the project's own join; the callback, if any, hears the result. */
    public static boolean mergeAudio(List<String> files, String out, ResultCallback callback) {
        boolean ok = false;
        // An empty list makes no file and reports failure.
        if (!files.isEmpty()) {
            File target = new File(out).getAbsoluteFile();
            // The absolute path has a parent even when out is a bare file name.
            target.getParentFile().mkdirs();
            // Deleting first keeps a stale output from passing the length check below.
            target.delete();
            // Without a listener AudioConcatTask runs the join at once.
            new AudioConcatTask(String.join("|", files), out, null);
            // Success is judged only by the output file being non-empty.
            ok = target.length() > 0;
        }
        if (callback != null) {
            if (ok) {
                callback.onSuccess(out);
            } else {
                callback.onFailed("500", "合并失败");
            }
        }
        return ok;
    }

    /** Makes an mp3 of silence as long as the params say, repeated params.repeat times. */
    public static boolean generateSilence(String path, DelayParams params) {
        new File(path).getAbsoluteFile().getParentFile().mkdirs();
        // A repeat below 1 counts as 1, so "0.5" with 3 repeats gives 1.5 s. Seconds that are not
        // a number make parseFloat throw.
        float seconds = Float.parseFloat(params.seconds) * Math.max(1, params.repeat);
        // Any channels value other than "2" gives mono.
        String layout = "2".equals(params.channels) ? "stereo" : "mono";
        return FFmpeg.execute(new String[]{"-y", "-f", "lavfi", "-i", "anullsrc=r=16000:cl=" + layout,
                "-t", String.valueOf(seconds), "-f", "mp3", path}) == Config.RETURN_CODE_SUCCESS;
    }
}
