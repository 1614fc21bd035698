package com.my.ldnpy.core.helper;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.reflect.TypeToken;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.bl.bizinterface.model.ChargeInfo;
import com.my.ldnpy.coin.pay.PayInfoManager;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.JsonUtils2;
import com.my.ldnpy.core.util.MusicSelectionHelper;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The user's VIP/SVIP state as the server last reported it (kept in SpConfig by PayInfoManager),
 * the device id sent with requests, and the ad hooks (no ads are served: nothing is ever ready).
 */
public class AdHelper {
    private static AdHelper instance;
    private Context context;
    private AudioWork audioWork;

    private AdHelper(Context context) {
        // The application context is kept when there is one, so the singleton does not hold on to
        // the activity that first asked for it.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first caller's context is used; later calls get the same instance whatever context
     * they pass.
     */
    public static synchronized AdHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdHelper(context);
        }
        return instance;
    }

    public static AdHelper checkVip(Context context) {
        return getInstance(context);
    }

    /** VIP: status "1" and the end time not yet past. */
    public boolean isVip() {
        MusicSelectionHelper sp = MusicSelectionHelper.getInstance(context);
        return "1".equals(sp.getVipStatus()) && !isPast(sp.getVipEndTime());
    }

    /** SVIP: status "1" and the end time not yet past. */
    public boolean isSVip() {
        MusicSelectionHelper sp = MusicSelectionHelper.getInstance(context);
        return "1".equals(sp.getSVipStatus()) && !isPast(sp.getSVipEndTime());
    }

    /** Had a VIP end time that has passed. */
    public boolean isExpired() {
        String end = MusicSelectionHelper.getInstance(context).getVipEndTime();
        return end != null && !end.isEmpty() && isPast(end);
    }

    /**
     * A null or empty end time counts as not past, so a status of "1" with no end time stays VIP.
     * The end time is read in the device's default time zone.
     */
    private static boolean isPast(String endTime) {
        if (endTime == null || endTime.isEmpty()) {
            return false;
        }
        try {
            long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(endTime).getTime();
            return end < System.currentTimeMillis();
        } catch (Exception e) {
            // An end time that does not parse counts as past, so the membership ends rather than
            // lasting forever.
            return true;
        }
    }

    public String getDeviceId() {
        // May be null. CommonUtils.getDeviceId turns that into "".
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The VIP product list cached on this device ("charge.data"), or null. */
    public List<ChargeInfo> loadCache() {
        // readFile gives null when the file is missing or cannot be read.
        String json = CommonUtils.readFile(CommonUtils.getCacheFilePath(context, "charge.data"), "YOUR_CHARGE_CACHE_KEY");
        if (json == null) {
            return null;
        }
        return JsonUtils2.createGson().fromJson(json, new TypeToken<List<ChargeInfo>>() {
        }.getType());
    }

    /** Reloads coins and VIP state from the server. */
    public void onRefresh(String type) {
        // The null callback means nobody hears whether the reload worked.
        PayInfoManager.getInstance(context).loadPayInfo(type, null);
    }

    public boolean isAdReady() {
        return false;
    }

    public void setAudioWork(AudioWork audioWork) {
        this.audioWork = audioWork;
    }

    public void setTtsData(AudioWork audioWork) {
        this.audioWork = audioWork;
    }
}
