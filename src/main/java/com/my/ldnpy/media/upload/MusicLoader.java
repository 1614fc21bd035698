package com.my.ldnpy.media.upload;

import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.my.ldnpy.bl.bizinterface.model.Mp3Info;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The local music scan: finds the audio files in the device's music folder on a worker thread.
 */
public class MusicLoader {
    private static final String[] AUDIO = {".mp3", ".wav", ".m4a", ".aac", ".ogg", ".flac", ".amr"};

    public interface LoadCallback<T> {
        void onLoaded(List<T> list);
    }

    /**
     * Scans the music folder and its subfolders; files shorter than minDuration ms are left out
     * (a negative minDuration keeps every file). The callback runs on the worker thread.
     */
    public static void load(final LoadCallback<Mp3Info> callback, final long minDuration) {
        // Every call starts its own thread, and the callback runs on it, so UI work must be posted
        // from there.
        new Thread(() -> callback.onLoaded(scan(minDuration))).start();
    }

    public static List<Mp3Info> scan(long minDuration) {
        List<Mp3Info> list = new ArrayList<>();
        scanDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), minDuration, list);
        return list;
    }

    private static void scanDir(File dir, long minDuration, List<Mp3Info> list) {
        // Null for a missing, unreadable or non-directory path, which yields an empty result.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // Created per directory, so concurrent scans never share a formatter.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        for (File f : files) {
            if (f.isDirectory()) {
                scanDir(f, minDuration, list);
                continue;
            }
            // Extensions match case-insensitively. The break after the first match keeps a file
            // from being added twice.
            String lower = f.getName().toLowerCase(Locale.ROOT);
            for (String ext : AUDIO) {
                if (lower.endsWith(ext)) {
                    Mp3Info info = new Mp3Info();
                    info.setFileName(f.getName());
                    info.setUrl(f.getAbsolutePath());
                    info.setSize(f.length());
                    info.setCreateTime(format.format(new Date(f.lastModified())));
                    readTags(info);
                    // Unreadable files get duration 0. A positive minDuration drops them, while 0
                    // or a negative value keeps them.
                    if (minDuration < 0 || info.getDuration() >= minDuration) {
                        list.add(info);
                    }
                    break;
                }
            }
        }
    }

    private static void readTags(Mp3Info info) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(info.getUrl());
            info.setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            info.setArtist(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            String d = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The value is milliseconds as text. A parse failure falls into the catch, keeping
            // whatever was already set, and title or artist may be null.
            info.setDuration(d == null ? 0 : Long.parseLong(d));
        } catch (Exception e) {
            // unreadable tags: the file name stands for the title
        } finally {
            try {
                // release can throw, and ignoring that lets the scan continue with the next file.
                mmr.release();
            } catch (Exception ignored) {
            }
        }
    }
}
