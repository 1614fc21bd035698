/*
 * Holds a weak reference to the activity that MyApplication last saw resumed, so getActivity
 * returns null if none was set or it was collected.
 */
package com.my.ldnpy;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class PlayEvent {
    private WeakReference<Activity> activityRef;
    private static PlayEvent instance = new PlayEvent();

    private PlayEvent() {
    }


    public static PlayEvent getInstance() {
        return instance;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return null == activityRef ? null : activityRef.get();
    }
}
