package com.my.ldnpy.app.music;

import android.content.Context;

import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.music.download.DownloadManager;
import com.my.ldnpy.music.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;

/**
 * The background music on this device: the user's local tracks in the music dir, and the store
 * tracks downloaded through the download manager.
 */
public class MusicLibrary {
    private static MusicLibrary instance;
    private final Context context;

    private MusicLibrary(Context context) {
        // Holds the application context so that the singleton keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context wins; contexts passed later are ignored.
     */
    public static synchronized MusicLibrary getDefault(Context context) {
        if (instance == null) {
            instance = new MusicLibrary(context);
        }
        return instance;
    }

    /** Local tracks: the audio files in the music dir. */
    public ArrayList<MusicItem> getItems() {
        ArrayList<MusicItem> items = new ArrayList<>();
        // listFiles returns null when the dir is missing or unreadable, which gives an empty list.
        File[] files = new File(StoragePaths.getMusicDir()).listFiles();
        if (files != null) {
            for (File f : files) {
                // The match ignores case, so "Song.MP3" counts too.
                if (f.isFile() && f.getName().toLowerCase().endsWith(".mp3")) {
                    MusicItem item = new MusicItem();
                    // Drops the 4-character extension: "song.mp3" becomes "song".
                    item.name = f.getName().substring(0, f.getName().length() - 4);
                    item.text = f.getName();
                    item.sourceType = MusicItem.SourceType.Local;
                    item.musicPath = f.getAbsolutePath();
                    items.add(item);
                }
            }
        }
        return items;
    }

    /** Store tracks whose download has finished. */
    public ArrayList<MusicItem> getOnlineItems() {
        ArrayList<MusicItem> items = new ArrayList<>();
        for (DownloadTask task : DownloadManager.getInstance(context).getTasks()) {
            // Only finished downloads count; tasks in any other state are left out.
            if (task.state == DownloadTask.State.Finished) {
                MusicItem item = new MusicItem();
                item.name = task.name;
                // For store items, text holds the download url.
                item.text = task.url;
                item.sourceType = MusicItem.SourceType.Store;
                item.musicPath = task.filePath;
                items.add(item);
            }
        }
        return items;
    }
}
