/*
 * Stores and reads the app's speech, background-music, membership, coin and screen settings as
 * key-value pairs on the device, through one shared instance obtained with getInstance. Values
 * take two paths: most keys use the SharedPreferences file "iflytts" directly, while membership
 * counters, end times, SVip status and a few others go through PrefsUtils with the stored context,
 * so each key must be read back through the same path that wrote it. Most direct getters check
 * contains first and fall back to a fixed default when the key is absent or reading it throws.
 * Most direct setters commit synchronously and swallow any exception. getVoicePersonId and
 * getVoicePersonName also ask AnchorManager, and can swap the built-in default voice for the first
 * listed anchor.
 */
package com.my.ldnpy.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import com.my.ldnpy.bl.tts.Anchor;
import com.my.ldnpy.bl.tts.AnchorManager;

import java.util.List;

import core.util.common.PrefsUtils;
import core.util.common.text.StringChecker;

public class MusicSelectionHelper {
    /**
     * Context handed to PrefsUtils for every key not kept in preferences; it is whatever context
     * the first getInstance call passed in.
     */
    private Context appContext;
    /**
     * Direct handle to the "iflytts" file opened with mode 0 (MODE_PRIVATE); shared by every
     * getter and setter here that does not go through PrefsUtils.
     */
    private SharedPreferences preferences;
    /**
     * Created lazily by getInstance and never reset, so the first caller's context is kept for the
     * life of the process.
     */
    private static MusicSelectionHelper instance = null;

    private MusicSelectionHelper(Context context) {
        appContext = context;
        preferences = context.getSharedPreferences("iflytts", 0);
    }

    /**
     * Synchronized so two threads cannot both see null and build separate instances; once instance
     * exists, the context argument of later calls is ignored.
     */
    public static synchronized MusicSelectionHelper getInstance(Context context) {
        if (instance == null)
            instance = new MusicSelectionHelper(context);
        return instance;
    }

    public void setUpSVipMonth(String str) {
        // Parses before storing, so null or non-numeric text throws NumberFormatException out of
        // this method and nothing is written.
        int months = Integer.parseInt(str);
        // Caps the count at 99: "120" is stored as "99", while values at or below 99, negatives
        // included, pass through unchanged.
        if (months > 99)
            months = 99;
        // Kept as text, so getUpSVipMonth hands back a String with default "0".
        PrefsUtils.put(appContext, "UpSVipMonth", "" + months);
    }

    public String getUpSVipMonth() {
        return (String) PrefsUtils.get(appContext, "UpSVipMonth", "0");
    }

    public void setVipTextNum(String str) {
        // Blank input is stored as "0", so getTextSizeLeft parses a number rather than an empty
        // string; any other text is stored as given.
        if (StringChecker.isBlank(str))
            str = "0";


        PrefsUtils.put(appContext, "viptextnum", str);
    }

    public String getVipTextNum() {
        return (String) PrefsUtils.get(appContext, "viptextnum", "0");
    }

    public void setVipTextNumMonth(String str) {
        // Same blank-to-"0" rule as setVipTextNum, under its own key viptextnumMonth.
        if (StringChecker.isBlank(str))
            str = "0";


        PrefsUtils.put(appContext, "viptextnumMonth", str);
    }

    public void setFreeTextNum(String str) {
        if (StringChecker.isBlank(str))
            str = "0";


        PrefsUtils.put(appContext, "FreeTextNum", str);
    }

    public String getFreeTextNum() {
        return (String) PrefsUtils.get(appContext, "FreeTextNum", "0");
    }

    public String getFreeTextSize() {
        return (String) PrefsUtils.get(appContext, "FreeTextSize", "0");
    }

    public void setFreeTextSize(String str) {
        // FreeTextSize follows the same blank-to-"0" rule as its VIP counterpart VipTextSize.
        if (StringChecker.isBlank(str))
            str = "0";


        PrefsUtils.put(appContext, "FreeTextSize", str);
    }

    public void setVipTextSize(String str) {
        if (StringChecker.isBlank(str))
            str = "0";


        PrefsUtils.put(appContext, "VipTextSize", str);
    }

    public String getVipTextSize() {
        return (String) PrefsUtils.get(appContext, "VipTextSize", "0");
    }

    public int getTextSizeLeft() {
        // Remaining VIP text allowance: parses VipTextSize and viptextnum and subtracts, e.g.
        // "5000" and "1200" give 3800. With neither key set, both default to "0" and the result is
        // 0. It goes negative when usage exceeds size, and non-integer text in either key throws
        // NumberFormatException.
        return Integer.parseInt(getVipTextSize()) - Integer.parseInt(getVipTextNum());
    }


    /**
     * Writes the same key as saveBackgroundMusicUrl, so whichever of the two runs last wins;
     * getBackgroundMusicUrl reads it back.
     */
    public void setBackgroundMusicUrl(String str) {
        try {
            Editor localEditor = preferences.edit();
            localEditor.putString("BackgroundMusicUrl", str);
            // commit writes synchronously and its boolean result is ignored; if anything in the
            // try throws, the exception is dropped and the previous value stays.
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    public void setAnchorDetailVersion(int version) {
        try {
            Editor localEditor = preferences.edit();
            localEditor.putInt("AnchorDetailVersion", version);
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    /** Coins as last known on this device (the balance shown until the server answers). */
    public int getCoins() {
        // Not wrapped in try/catch: if "coins" was ever stored with a non-int type, getInt throws
        // ClassCastException to the caller rather than returning 0.
        return preferences.getInt("coins", 0);
    }

    public void setCoins(int coins) {
        // Uses the same file as getCoins, and commit is synchronous, so the next getCoins sees
        // this value at once.
        preferences.edit().putInt("coins", coins).commit();
    }

    public void setPayCount(int count) {
        preferences.edit().putInt("pay_count", count).commit();
    }

    /** Keeps the name of a background track unlocked with coins. */
    public void saveUnlockedMusic(String name) {
        // The set returned by getStringSet must not be changed in place, so it is copied into a
        // new HashSet before adding; a missing key starts from an empty set.
        java.util.Set<String> names = new java.util.HashSet<>(preferences.getStringSet("unlocked_music", new java.util.HashSet<String>()));
        // Set semantics make a repeated unlock of the same name a no-op.
        names.add(name);
        // The whole set is written back on each call, replacing the stored one.
        preferences.edit().putStringSet("unlocked_music", names).commit();
    }

    public boolean isUnlockedMusic(String name) {
        // Exact, case-sensitive match against the stored set; with no key yet, the empty default
        // makes every name report as locked.
        return preferences.getStringSet("unlocked_music", new java.util.HashSet<String>()).contains(name);
    }

    public void setConsumeNum(int num) {
        try {
            Editor localEditor = preferences.edit();
            localEditor.putInt("consume_num", num);
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    public int getConsumeNum() {
        int i = 0;
        try {
            // The contains check keeps 0 for an absent key; a value stored under another type
            // makes getInt throw ClassCastException, which is caught and also yields 0.
            if (preferences.contains("consume_num")) {
                i = preferences.getInt("consume_num", 0);
            }

        } catch (Exception localException) {
        }
        return i;
    }

    public void setSVipVoicePerson(String str) {
        try {
            Editor localEditor = preferences.edit();
            // Only the exact string "1" stores true; "0", "true" or any other text stores false,
            // and a null argument throws inside the try, so nothing is written.
            localEditor.putBoolean("IsSVipVoicePerson", str.equals("1"));
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    public boolean isSVipVoicePerson() {
        // False when the key is absent or unreadable, so a user counts as an SVip voice person
        // only after "1" was stored.
        boolean flag = false;
        try {
            if (preferences.contains("IsSVipVoicePerson")) {
                flag = preferences.getBoolean("IsSVipVoicePerson", false);
            }


        } catch (Exception localException) {
        }
        return flag;
    }

    public void setRealAnchorDetailVersion(int version) {
        try {
            Editor localEditor = preferences.edit();
            localEditor.putInt("RealAnchorDetailVersion", version);
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    public int getRealAnchorDetailVersion() {
        int i = 0;
        try {
            if (preferences.contains("RealAnchorDetailVersion")) {
                i = preferences.getInt("RealAnchorDetailVersion", 0);
            }

        } catch (Exception localException) {
        }
        // 0 is returned both for a missing key and for a failed read, so callers cannot tell those
        // cases apart.
        return i;
    }

    public void setVoiceLanguage(String str) {
        try {
            Editor localEditor = preferences.edit();
            localEditor.putString("VoiceLanguage", str);
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    /**
     * Pairs with isBackgroundMusic, which treats a missing key as enabled.
     */
    public void setBackgroundMusicEnabled(boolean enabled) {
        try {
            Editor editor = this.preferences.edit();
            editor.putBoolean("IsBackgroundMusic", enabled);
            editor.commit();
        } catch (Exception localException) {
        }
    }

    public void setFeedBackUrl(String str) {
        try {
            Editor localEditor = preferences.edit();
            localEditor.putString("FeedBackUrl", str);
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    public String getFeedBackUrl() {
        String str = "";
        try {
            if (preferences.contains("FeedBackUrl")) {
                str = preferences.getString("FeedBackUrl", "");
            }

        } catch (Exception localException) {
        }
        // Empty string when no feedback URL has been stored.
        return str;
    }

    public void setBackgroundMusicPath(String str) {
        try {
            Editor localEditor = preferences.edit();
            localEditor.putString("BackgroundMusicPath", str);
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    public void setBackgroundMusicName(String str) {
        try {
            Editor localEditor = preferences.edit();
            localEditor.putString("BackgroundMusicName", str);
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    public void setAnchorIcon(String str) {
        // Goes through PrefsUtils, unlike AnchorDetailVersion and the other anchor-related keys,
        // which use preferences directly.
        PrefsUtils.put(appContext, "AnchorIcon", str);
    }



    public void setBackgroundMusicVersion(int version) {
        try {
            Editor localEditor = preferences.edit();
            localEditor.putInt("BackgroundMusicVersion", version);
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    //检测 剪贴板是否已经开启
    public boolean isClipboardEnabled() {
        // On API level 29 and above the stored flag is ignored and false is returned every time.
        if(Build.VERSION.SDK_INT >= 29) {
            return false;
        }else {
            // Below API 29 the default is true, so clipboard use stays on until
            // setClipboardEnable(false) is stored.
            boolean enabled = true;
            try {
                if(this.preferences.contains("IsClipboardEnable")) {
                    enabled = this.preferences.getBoolean("IsClipboardEnable", true);
                }
            } catch (Exception localException) {
            }

            return enabled;
        }
    }

    public void setClipboardEnable(boolean flag) {
        try {
            Editor localEditor = preferences.edit();
            localEditor.putBoolean("IsClipboardEnable", flag);
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    public float getTextVolume() {
        // Defaults to 0.5 when unset or unreadable; the stored float comes back as is, with no
        // range check.
        float f = 0.5F;
        try {
            if (preferences.contains("TextVolume")) {
                f = preferences.getFloat("TextVolume", 0.5F);
            }

            return f;
        } catch (Exception localException) {

        }
        return f;
    }

    public void setTextVolume(float volume) {
        try {
            Editor localEditor = preferences.edit();
            localEditor.putFloat("TextVolume", volume);
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    public boolean isVoiceEmotion() {
        // IsVoiceEmotion is a boolean switch kept apart from the VoiceEmotion string returned by
        // getVoiceEmotion; it defaults to false.
        boolean flag = false;
        try {
            if (preferences.contains("IsVoiceEmotion")) {
                flag = preferences.getBoolean("IsVoiceEmotion", false);
            }

        } catch (Exception localException) {

        }
        return flag;
    }
    public void setVoiceEmotionEnabled(boolean enabled) {
        try {
            Editor editor = this.preferences.edit();
            editor.putBoolean("IsVoiceEmotion", enabled);
            editor.commit();
        } catch (Exception localException) {
        }
    }


    public String getVoicePersonId() {
        String str;
        try {
            // The built-in default id is used when the key is missing or reading it throws.
            if (preferences.contains("VoicePersonId")) {
                str = preferences.getString("VoicePersonId", "al_sijia");
            } else {
                str = "al_sijia";
            }

        } catch (Exception localException) {
            str = "al_sijia";
        }
        // fall back to the first available anchor when the default voice is unavailable
        if (str.equals("al_sijia") && !AnchorManager.instance().isXiaoYiEnable) {
            // The replacement is recomputed on each call and never written back; a stored value
            // equal to the default id is replaced just like a missing one.
            List<Anchor> anchors = AnchorManager.instance().getAnchors();
            // An empty anchor list keeps the default id; these AnchorManager calls sit outside the
            // try, so any exception they raise reaches the caller.
            if (anchors.size() > 0) {
                str = anchors.get(0).getDetail().getAnchor().getId();
            }
        }
        return str;
    }

    public void setVoicePersonId(String str) {
        try {
            Editor localEditor = preferences.edit();
            localEditor.putString("VoicePersonId", str);
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    public String getVoicePersonName() {
        String str;
        try {
            if (preferences.contains("VoicePersonName")) {
                str = preferences.getString("VoicePersonName", "思佳");
            } else {
                str = "思佳";
            }

        } catch (Exception localException) {
            str = "思佳";
        }
        // Tests the name against its own default, separately from the id; when both are at their
        // defaults and the same anchor list is seen, the id and name resolve to the same first
        // anchor.
        if (str.equals("思佳") && !AnchorManager.instance().isXiaoYiEnable) {
            List<Anchor> anchors = AnchorManager.instance().getAnchors();
            if (anchors.size() > 0) {
                str = anchors.get(0).getDetail().getAnchor().getName();
            }
        }
        return str;
    }

    public void setVoicePersonName(String str) {
        try {
            Editor localEditor = preferences.edit();
            localEditor.putString("VoicePersonName", str);
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    public void setVoiceDegree(String str) {
        try {
            Editor localEditor = preferences.edit();
            localEditor.putString("VoiceDegree", str);
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    /**
     * Speed is stored as an int, but getVoiceSpeed returns it as text.
     */
    public void setVoiceSpeed(int speed) {
        try {
            Editor localEditor = preferences.edit();
            localEditor.putInt("VoiceSpeed", speed);
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    public void setVoiceEmotion(String str) {
        try {
            Editor localEditor = preferences.edit();
            localEditor.putString("VoiceEmotion", str);
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    public String getVoiceDegree() {
        String str = "";
        try {
            if (preferences.contains("VoiceDegree")) {
                str = String.valueOf(preferences.getString("VoiceDegree", ""));
            }

        } catch (Exception localException) {

        }
        return str;
    }

    public String getVoiceSpeed() {
        // "50" is returned when the key is unset or unreadable; a stored 70 comes back as "70".
        String str = "50";
        try {
            if (preferences.contains("VoiceSpeed")) {
                str = String.valueOf(preferences.getInt("VoiceSpeed", 50));
            }

        } catch (Exception localException) {

        }
        return str;
    }

    public String getVoiceEmotion() {
        String str = "";
        try {
            if (preferences.contains("VoiceEmotion")) {
                str = String.valueOf(preferences.getString("VoiceEmotion", ""));
            }

        } catch (Exception localException) {

        }
        return str;
    }

    public float getBackgroundMusicVolume() {
        // Background music volume is a separate float from TextVolume, with the same 0.5 default.
        float f = 0.5F;
        try {
            if (preferences.contains("BackgroundMusicVolume"))
            {
                f = preferences.getFloat("BackgroundMusicVolume", 0.5F);
            }

        } catch (Exception localException) {
            return f;
        }
        return f;
    }

    public void setBackgroundMusicVolume(float volume) {
        try {
            Editor editor = this.preferences.edit();
            editor.putFloat("BackgroundMusicVolume", volume);
            editor.commit();
        } catch (Exception localException) {
        }
    }

    public boolean isBackgroundMusic() {
        // Background music counts as on by default: true until setBackgroundMusicEnabled(false) is
        // stored.
        boolean flag = true;
        try {
            if (preferences.contains("IsBackgroundMusic")) {
                flag = preferences.getBoolean("IsBackgroundMusic", true);
            }

        } catch (Exception localException) {
        }
        return flag;
    }

    public void setCharacterVersion(int version) {
        // Stored through PrefsUtils as an int, not as text like most other PrefsUtils keys here.
        PrefsUtils.put(appContext, "characterVersion", version);
    }

    public int getCharacterVersion() {
        // The result is cast to Integer and unboxed, so the value under characterVersion must be
        // an Integer.
        return (Integer) PrefsUtils.get(appContext, "characterVersion", 0);
    }

    public void setMusicStart(String str) {
        // Start and length (setMusicLength) are stored as given through PrefsUtils, with no blank
        // check.
        PrefsUtils.put(appContext, "MusicStart", str);
    }

    public void setMusicLength(String str) {
        PrefsUtils.put(appContext, "MusicLength", str);
    }

    public void setWorkExpand(boolean expand) {
        try {
            Editor editor = this.preferences.edit();
            editor.putBoolean("WorkExpand", expand);
            editor.commit();
        } catch (Exception localException) {
        }
    }

    public boolean isWorkExpand() {
        // Work and sample panels (isSampleExpand) both default to collapsed, false, until a setter
        // stores true.
        boolean flag = false;
        try {
            if (preferences.contains("WorkExpand")) {
                flag = preferences.getBoolean("WorkExpand", false);
            }

        } catch (Exception localException) {
        }
        return flag;
    }

    public boolean isSampleExpand() {
        boolean flag = false;
        try {
            if (preferences.contains("SampleExpand")) {
                flag = preferences.getBoolean("SampleExpand", false);
            }

        } catch (Exception localException) {
        }
        return flag;
    }

    public void setSampleExpand(boolean expand) {
        try {
            Editor editor = this.preferences.edit();
            editor.putBoolean("SampleExpand", expand);
            editor.commit();
        } catch (Exception localException) {
        }
    }


    public void setRechargeVersion(int version) {
        try {
            Editor localEditor = preferences.edit();
            localEditor.putInt("rechargeVersion", version);
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    public int getRechargeVersion() {
        // 0 when no recharge version has been stored yet.
        int i = 0;
        try {
            if (preferences.contains("rechargeVersion")) {
                i = preferences.getInt("rechargeVersion", 0);
            }

        } catch (Exception localException) {
        }
        return i;
    }

    public void setToday(String str) {
        try {
            Editor localEditor = preferences.edit();
            localEditor.putString("isToday", str);
            localEditor.commit();
        } catch (Exception localException) {

        }
    }

    public String getTodayFlag() {
        // "0" until setToday has stored a value under isToday.
        String str = "0";

        try {
            if (preferences.contains("isToday")) {
                str = preferences.getString("isToday", "0");
            }

        } catch (Exception localException) {

        }
        return str;

    }

    public int getBackgroundMusicVersion() {

        // 0 when no background music version is stored or reading it throws.
        int index = 0;
        try {
            if (preferences.contains("BackgroundMusicVersion")) {
                index = preferences.getInt("BackgroundMusicVersion", 0);

            }
        } catch (Exception e) {
        }
        return index;
    }

    public String getBackgroundMusicPath() {
        String str = "";
        try {
            if (preferences.contains("BackgroundMusicPath")) {
                str = preferences.getString("BackgroundMusicPath", "");
            }

        } catch (Exception localException) {
        }
        return str;
    }

    public String getBackgroundMusicUrl() {
        String str = "";
        try {
            if (preferences.contains("BackgroundMusicUrl")) {
                str = preferences.getString("BackgroundMusicUrl", "");

            }
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Same key as setBackgroundMusicUrl, so the two are interchangeable.
     */
    public void saveBackgroundMusicUrl(String url) {

        try {
            Editor localEditor = preferences.edit();
            localEditor.putString("BackgroundMusicUrl", url);
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    public String getBackgroundMusicName() {
        // Default display name when no track name has been stored.
        String str = "免费音乐";
        try {
            if (preferences.contains("BackgroundMusicName")) {
                str = preferences.getString("BackgroundMusicName", "免费音乐");
            }

        } catch (Exception localException) {
        }
        return str;
    }

    public void setVipEndTime(String str) {
        // Blank input becomes an empty string rather than "0", matching the "" default of
        // getVipEndTime.
        if (StringChecker.isBlank(str))
            str = "";
        PrefsUtils.put(appContext, "VipEndTime", str);
    }

    public String getVipEndTime() {

        return (String) PrefsUtils.get(appContext, "VipEndTime", "");
    }

    public String getVipDays() {
        return (String) PrefsUtils.get(appContext, "VipDays", "0");
    }

    public void setVipDays(String str) {
        // Day counts keep the blank-to-"0" rule, unlike end times, which use "".
        if (StringChecker.isBlank(str))
            str = "0";
        PrefsUtils.put(appContext, "VipDays", str);
    }

    public void setSVipEndTime(String str) {
        if (StringChecker.isBlank(str))
            str = "";
        // Mirrors setVipEndTime for the SVip tier under its own key.
        PrefsUtils.put(appContext, "SVipEndTime", str);


    }

    public String getSVipEndTime() {

        return (String) PrefsUtils.get(appContext, "SVipEndTime", "");
    }

    public String getSVipDays() {
        return (String) PrefsUtils.get(appContext, "SVipDays", "0");
    }

    public void setSVipDays(String str) {
        if (StringChecker.isBlank(str))
            str = "0";
        PrefsUtils.put(appContext, "SVipDays", str);
    }

    public void setSVipTextNumMonth(String str) {
        if (StringChecker.isBlank(str))
            str = "0";
        // The key sviptextnumMonth differs from the VIP key viptextnumMonth only by its leading
        // "s", so the two tiers are stored apart.
        PrefsUtils.put(appContext, "sviptextnumMonth", str);
    }

    public void setAdsRemoved(boolean removed) {
        try {
            Editor editor = this.preferences.edit();
            // Stored under IsDelAds in the direct preferences file.
            editor.putBoolean("IsDelAds", removed);
            editor.commit();
        } catch (Exception localException) {
        }
    }


    public String getVipStatus() {
        // VipStatus lives in preferences, while SVipStatus goes through PrefsUtils, so the two
        // statuses use different storage paths.
        String str = "";
        try {
            if (preferences.contains("VipStatus")) {
                str = preferences.getString("VipStatus", "");
            }

        } catch (Exception e) {
        }
        return str;
    }

    public void setVipStatus(String str) {
        try {
            Editor localEditor = preferences.edit();
            localEditor.putString("VipStatus", str);
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    public void setSVipStatus(String str) {
        PrefsUtils.put(appContext, "SVipStatus", str);
    }

    public String getSVipStatus() {
        // Empty string when no SVip status has been stored.
        return (String) PrefsUtils.get(appContext, "SVipStatus", "");
    }

    public void setTextSamplesVersion(int version) {
        try {
            Editor localEditor = preferences.edit();
            localEditor.putInt("TextSamplesVersion", version);
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    public void setRecordSamplesVersion(int version) {
        try {
            Editor localEditor = preferences.edit();
            localEditor.putInt("RecordSamplesVersion", version);
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    public int getTextSamplesVersion() {
        int i = 0;
        try {
            if (preferences.contains("TextSamplesVersion")) {
                i = preferences.getInt("TextSamplesVersion", 0);
            }

        } catch (Exception localException) {

        }
        return i;
    }

    public int getRecordSamplesVersion() {
        int i = 0;
        try {
            if (preferences.contains("RecordSamplesVersion"))
            {
                i = preferences.getInt("RecordSamplesVersion", 0);
            }

        } catch (Exception localException) {

        }
        // 0 when no record samples version is stored or reading it throws.
        return i;
    }

    public int getAnchorDetailVersion() {
        // Unlike the other version getters, the default here is 1: an unset AnchorDetailVersion
        // reads as 1, while a stored 0 reads as 0.
        int i = 1;
        try {
            if (preferences.contains("AnchorDetailVersion")) {
                i = preferences.getInt("AnchorDetailVersion", 1);
            }

        } catch (Exception localException) {
            return i;
        }
        return i;
    }

    public void setEditTipShown() {
        try {
            Editor localEditor = preferences.edit();
            // Only ever stores true; nothing in this class sets edittip_hasshow back to false.
            localEditor.putBoolean("edittip_hasshow", true);
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    public boolean isShowNextTip() {
        // The next tip is shown by default until setShowNextTip(false) is stored.
        boolean flag = true;
        try {
            if (preferences.contains("ISShowNextTip")) {
                flag = preferences.getBoolean("ISShowNextTip", true);
            }

        } catch (Exception localException) {

        }
        return flag;

    }

    public void setShowNextTip(boolean flag) {
        try {
            Editor localEditor = preferences.edit();
            localEditor.putBoolean("ISShowNextTip", flag);
            localEditor.commit();
        } catch (Exception localException) {
        }
    }

    public void setShowText(String str) {
        // Blank input becomes "0"; the flag is stored as text under IsShowText through PrefsUtils,
        // not as a boolean.
        if (StringChecker.isBlank(str))
            str = "0";


        PrefsUtils.put(appContext, "IsShowText", str);
    }
}
