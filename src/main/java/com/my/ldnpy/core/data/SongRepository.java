package com.my.ldnpy.core.data;

import android.content.Context;

import com.my.ldnpy.media.upload.ScanItem;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

/**
 * The local songs the user chose, kept per list tag (newest first) in the app's Hawk storage.
 */
public class SongRepository {
    private static SongRepository instance;

    private SongRepository(Context context) {
        // Sets up Hawk once with the application context, unless it was already built.
        if (!Hawk.isBuilt()) {
            Hawk.init(context.getApplicationContext()).build();
        }
    }

    public static synchronized SongRepository getInstance(Context context) {
        if (instance == null) {
            instance = new SongRepository(context);
        }
        return instance;
    }

    public List<ScanItem> getSongs(String tag) {
        List<ScanItem> list = Hawk.get(tag);
        // Returns a copy, so changes to the list last only once they are stored back with
        // Hawk.put.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Adds the song at the top, replacing an earlier entry with the same path. */
    public void addSong(ScanItem song, String tag) {
        List<ScanItem> list = getSongs(tag);
        removePath(list, song.path);
        // Newest first: index 0 is the song added last.
        list.add(0, song);
        Hawk.put(tag, list);
    }

    public void deleteSong(ScanItem song, String tag) {
        List<ScanItem> list = getSongs(tag);
        removePath(list, song.path);
        Hawk.put(tag, list);
    }

    public List<ScanItem> searchSongs(String tag, String text) {
        List<ScanItem> found = new ArrayList<>();
        for (ScanItem song : getSongs(tag)) {
            // A case-sensitive substring match; songs without a name never match.
            if (song.name != null && song.name.contains(text)) {
                found.add(song);
            }
        }
        return found;
    }

    private static void removePath(List<ScanItem> list, String path) {
        // Walks backwards so a removal doesn't skip the next entry; every duplicate of the path is
        // removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).path != null && list.get(i).path.equals(path)) {
                list.remove(i);
            }
        }
    }
}
