package com.my.ldnpy.core.util;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.my.ldnpy.core.callback.ResultCallback;

/**
 * Converts an audio file to the format its output name gives (e.g. a downloaded track to
 * "name.mp3") with ffmpeg.
 */
public class AudioConverter {
    public static void convert(String input, String output) throws Exception {
        // "-y" overwrites an existing output file instead of waiting for an answer. ffmpeg picks
        // the format from the output name's extension.
        int rc = FFmpeg.execute(new String[]{"-y", "-i", input, output});
        if (rc != Config.RETURN_CODE_SUCCESS) {
            throw new Exception("ffmpeg failed (" + rc + ") on " + input);
        }
    }

    /** Converts on a worker thread and reports the output path or the error. */
    public static void convert(final String input, final String output, final ResultCallback callback) {
        // The callback runs on this worker thread, not the main thread, so UI work has to be
        // posted back.
        new Thread(() -> {
            try {
                convert(input, output);
                callback.onSuccess(output);
            } catch (Exception e) {
                // A null exception message arrives as "null".
                callback.onFailed(String.valueOf(e.getMessage()));
            }
        }).start();
    }
}
