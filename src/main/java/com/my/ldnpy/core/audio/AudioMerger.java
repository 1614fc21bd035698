package com.my.ldnpy.core.audio;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.my.ldnpy.core.callback.ResultCallback;

import java.io.File;
import java.util.List;

/**
 * Joins audio files one after the other and makes silent pause files, with ffmpeg.
 */
public class AudioMerger {

    /** Joins the files in order into out (mp3); the callback, if any, hears the result. */
    public static boolean mergeAudio(List<String> files, String out, ResultCallback callback) {
        boolean ok = false;
        if (!files.isEmpty()) {
            String[] args = new String[files.size() * 2 + 8];
            int i = 0;
            args[i++] = "-y";
            for (String f : files) {
                args[i++] = "-i";
                args[i++] = f;
            }
            args[i++] = "-filter_complex";
            args[i++] = "concat=n=" + files.size() + ":v=0:a=1";
            args[i++] = "-ac";
            args[i++] = "1";
            args[i++] = "-ar";
            args[i++] = "16000";
            args[i++] = "-f";
            args[i++] = "mp3";
            String[] all = new String[i + 1];
            System.arraycopy(args, 0, all, 0, i);
            all[i] = out;
            new File(out).getAbsoluteFile().getParentFile().mkdirs();
            ok = FFmpeg.execute(all) == Config.RETURN_CODE_SUCCESS;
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
        float seconds = Float.parseFloat(params.seconds) * Math.max(1, params.repeat);
        String layout = "2".equals(params.channels) ? "stereo" : "mono";
        return FFmpeg.execute(new String[]{"-y", "-f", "lavfi", "-i", "anullsrc=r=16000:cl=" + layout,
                "-t", String.valueOf(seconds), "-f", "mp3", path}) == Config.RETURN_CODE_SUCCESS;
    }
}
