package com.my.ldnpy.core.history;

import android.content.Context;

import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

/**
 * The works the user played (newest first, one entry per work), kept in the app's Hawk storage.
 */
public class WorkHistory {
    private static final String KEY = "work_history";
    private static WorkHistory instance;

    /**
     * Hawk is built here only when nothing has built it yet, so an earlier setup elsewhere in the
     * app is kept.
     */
    private WorkHistory(Context context) {
        if (!Hawk.isBuilt()) {
            Hawk.init(context.getApplicationContext()).build();
        }
    }

    public static synchronized WorkHistory getInstance(Context context) {
        if (instance == null) {
            instance = new WorkHistory(context);
        }
        return instance;
    }

    public List<AudioWork> getWorks() {
        List<AudioWork> list = Hawk.get(KEY);
        // Always a new list, empty when nothing is stored, so a caller can edit it without
        // touching the stored copy.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public void save(AudioWork work) {
        List<AudioWork> list = getWorks();
        // Walks backwards so removing an entry doesn't shift the ones not yet checked. Every older
        // entry with this id goes.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).id == work.id) {
                list.remove(i);
            }
        }
        list.add(0, work);
        Hawk.put(KEY, list);
    }
}
