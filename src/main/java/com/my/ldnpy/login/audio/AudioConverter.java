package com.my.ldnpy.login.audio;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

/**
 * Entry points for the ffmpeg jobs on a work's audio: cut, the AIGC label on export, and MP3 to
 * PCM.
 */
public class AudioConverter {
    public interface Callback {
        void onProgress(int progress);

        void onResult(int result, String message);
    }

    /**
     * Keeps startMs..endMs of the input.
     */
    public static void cut(String inputFile, String outFile, int startMs, int endMs, Callback callback) {
        new AudioVolumeTask(inputFile, outFile, startMs, endMs, callback);
    }

    /**
     * Writes the work's audio to outFile as MP3 carrying the AIGC label; raw PCM (16 kHz mono
     * 16-bit) is encoded first.
     */
    public static void convert(final String inputFile, final String outFile, final String aigc, final Callback callback) {
        // Any input not ending in ".pcm" goes straight to labelling; the match is case-sensitive,
        // so ".PCM" counts as not PCM.
        if (!inputFile.endsWith(".pcm")) {
            new AigcMetadataTask(inputFile, outFile, aigc, callback);
            return;
        }
        // The intermediate MP3 sits beside outFile. Once labelling reports a result it is deleted.
        // If encoding fails it is left in place.
        final String mp3 = outFile + ".tmp.mp3";
        // Raw PCM has no header, so format, rate and channels must come before -i. They match what
        // convertPcm writes, and -y overwrites a leftover temp file.
        run(" -f s16le -ar 16000 -ac 1 -i \"" + inputFile + "\" -c:a libmp3lame -q:a 2 -y \"" + mp3 + "\"", new Callback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onResult(int result, String message) {
                // A non-zero code skips labelling and is passed on as is.
                if (result != 0) {
                    if (callback != null) callback.onResult(result, message);
                    return;
                }
                new AigcMetadataTask(mp3, outFile, aigc, new Callback() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onResult(int result, String message) {
                        // Deleted whether labelling succeeded or failed, before the caller hears
                        // the result.
                        new java.io.File(mp3).delete();
                        if (callback != null) callback.onResult(result, message);
                    }
                });
            }
        });
    }

    /**
     * Decodes the input to raw PCM, 16 kHz mono 16-bit.
     */
    public static void convertPcm(String inputFile, String outFile, Callback callback) {
        run(" -i \"" + inputFile + "\" -f s16le -ar 16000 -ac 1 -y \"" + outFile + "\"", callback);
    }

    /**
     * Encodes raw 16-bit PCM to MP3 and waits for it; false when ffmpeg fails.
     */
    public static boolean encode(String pcmFile, String mp3File, int sampleRate, int channels) {
        // Blocks the calling thread until ffmpeg exits. The argument array needs no quoting, so
        // paths may hold spaces or quotes.
        return FFmpeg.execute(new String[]{"-f", "s16le", "-ar", String.valueOf(sampleRate), "-ac", String.valueOf(channels),
                "-i", pcmFile, "-c:a", "libmp3lame", "-q:a", "2", "-y", mp3File}) == Config.RETURN_CODE_SUCCESS;
    }

    /**
     * The command is one string with paths in double quotes, so a path containing a double quote
     * breaks it. The return code goes to the callback unchanged.
     */
    private static void run(String command, final Callback callback) {
        FfmpegTask task = new FfmpegTask();
        task.callback = callback;
        task.setup();
        task.execute((retCode, msg) -> {
            if (callback != null) callback.onResult(retCode, msg);
        }, command);
    }
}
