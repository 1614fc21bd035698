/*
 * Caches the default Display in a shared static field and reads screen width, height and density
 * from it. The first width or height call that creates the cache also appends a record of the
 * screen size to the PersonalInfoCache list under screenDisplayKey and saves it back. That record
 * holds a formatted time and a millisecond timestamp. getDensity fills the same cache from the
 * application context but records nothing, so if it runs first no screen record is ever made.
 */
package com.my.ldnpy.core.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.my.ldnpy.MyApplication;
import com.my.ldnpy.bl.bizinterface.model.PersonalInfo;
import com.my.ldnpy.ui.personal.PersonalInfoCache;

import java.util.List;

public class RecordAdapter {

    /**
     * Shared by all three getters; only a call that finds it null performs the lookup.
     */
    public static Display display;

    public static int getScreenWidth(Context context) {
        if(display == null) {
            display = ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();

            // This is a read-modify-write: the list is fetched, one entry is appended, then the
            // whole list is saved back.
            List<PersonalInfo> cachePersonalInfos = PersonalInfoCache.getInstance().getPersonalInfos(PersonalInfoCache.screenDisplayKey);
            PersonalInfo personalInfo = new PersonalInfo();
            personalInfo.time = PhoneUtils.formatTime(System.currentTimeMillis() / 1000 + "","yyyy年MM月dd日  HH:mm:ss");
            personalInfo.content = display.getWidth() + "*" + display.getHeight();
            personalInfo.timestamp = System.currentTimeMillis()+"";
            cachePersonalInfos.add(personalInfo);
            PersonalInfoCache.getInstance().savePersonalInfos(PersonalInfoCache.screenDisplayKey,cachePersonalInfos);
        }

        return display.getWidth();
    }

    public static float getDensity() {
        DisplayMetrics displayMetrics = new DisplayMetrics();

        if(display == null) {
            display = ((WindowManager) MyApplication.getInstance()
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
        }

        display.getMetrics(displayMetrics);
        return displayMetrics.density;
    }

    public static int getScreenHeight(Context context) {
        if(display == null) {
            display = ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();

            List<PersonalInfo> cachePersonalInfos = PersonalInfoCache.getInstance().getPersonalInfos(PersonalInfoCache.screenDisplayKey);
            PersonalInfo personalInfo = new PersonalInfo();
            personalInfo.time = PhoneUtils.formatTime(System.currentTimeMillis() / 1000 + "","yyyy年MM月dd日  HH:mm:ss");
            // Content here is height*width, the reverse of the order in the width getter's record.
            personalInfo.content = display.getHeight() + "*" + display.getWidth();
            personalInfo.timestamp = System.currentTimeMillis()+"";
            cachePersonalInfos.add(personalInfo);
            PersonalInfoCache.getInstance().savePersonalInfos(PersonalInfoCache.screenDisplayKey,cachePersonalInfos);
        }
        return display.getHeight();
    }
}
