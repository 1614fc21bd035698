package com.my.ldnpy.core.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.my.ldnpy.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user: the session the login requests fill (ids, credentials, profile, coins) and
 * keep in the app's preferences, so a restart stays signed in until clear().
 */
public class UserManager {
    /**
     * Stays "" until loadDeviceInfo() runs.
     */
    public static String deviceInfo = "";
    /** The session's user id, as initSession() found it. */
    public static String defaultId = "";
    /**
     * uuid and openId are static, so Gson leaves them out of the "user" JSON. load() and save()
     * keep them under their own keys.
     */
    public static String uuid = "";
    public static String openId = "";

    private static final String PREFS = "user_info";
    private static UserManager instance;
    /** The application the instance was read for (a new application reads its own). */
    private static Context loadedFor;

    public String userId = "";
    public String sid = "";
    public String token = "";
    public String sessionKey = "";
    public String accessToken = "";
    public String refreshToken = "";
    public String authType = "";
    public String authName = "";
    public String authPassword = "";
    public String account = "";
    public String password = "";
    public String loginType = "";
    public int userType;

    public String name = "";
    public String username = "";
    public String userName = "";
    public String nickname = "";
    public int sex;
    public String gender = "";
    public String birthday = "";
    public String avatar = "";
    public String avatarUrl = "";
    public String photo = "";
    public String email = "";
    public String qq = "";
    public String weixin = "";
    public String wechat = "";
    public String wxNickname = "";
    public String telephone = "";
    public String phone = "";
    public String bindPhone = "";
    public String loginPhone = "";
    public String realName = "";
    public String idCard = "";
    public String city = "";
    public String province = "";
    public String signature = "";
    public String remark = "";
    public String inviteCode = "";
    public String deviceId = "";
    public List<String> bindAccounts = new ArrayList<>();
    public List<String> authList = new ArrayList<>();

    public int vipLevel;
    public String vipName = "";
    public String vipStatus = "";
    public String vipExpire = "";
    public int coin;
    public int coins;
    public String coinsUpdateIndex = "";
    public List<String> unlockedMusic = new ArrayList<>();

    public String feedbackUrl = "";
    public String nextTip = "";
    public String clipboardText = "";
    public String todayFlag = "";
    public String voiceEmotion = "";
    public String realAnchorDetail = "";
    public String svipVoicePerson = "";
    public List<String> svipDayList = new ArrayList<>();

    /**
     * Fills deviceInfo with the device's maker, model and Android release.
     */
    public static void loadDeviceInfo() {
        deviceInfo = Build.MANUFACTURER + "," + Build.MODEL + "," + Build.VERSION.RELEASE;
    }

    /** The one user, read from the preferences on first use. */
    public static synchronized UserManager getInstance() {
        // When the application object changes, the user is re-read from the preferences, and
        // anything unsaved on the old instance is lost.
        if (instance == null || loadedFor != MyApplication.getInstance()) {
            loadedFor = MyApplication.getInstance();
            instance = load();
        }
        return instance;
    }

    public static UserManager instance() {
        return getInstance();
    }

    public static UserManager getUserInfo() {
        return getInstance();
    }

    public static UserManager getSession() {
        return getInstance();
    }

    public static void initSession() {
        // This is a one-time copy: a later login changes userId but not defaultId until this runs
        // again.
        defaultId = getInstance().userId;
    }

    public boolean isLogin() {
        // Signed in only means a non-empty userId; no token is checked.
        return !TextUtils.isEmpty(userId);
    }

    public boolean isLoggedIn() {
        return isLogin();
    }

    public boolean isPurchased(String musicId) {
        return unlockedMusic.contains(musicId);
    }

    public void addUnlockedMusic(String musicId) {
        // Saves only when the id is new, so adding a duplicate writes nothing.
        if (!unlockedMusic.contains(musicId)) {
            unlockedMusic.add(musicId);
            save();
        }
    }

    /**
     * MyApplication.getInstance() must be set before any user is read or saved.
     */
    private static SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static UserManager load() {
        SharedPreferences prefs = prefs();
        UserManager user = null;
        String json = prefs.getString("user", null);
        if (json != null) {
            // Fields missing from the stored JSON keep their "" or empty-list defaults. Gson runs
            // the no-argument constructor, and it writes no null fields.
            user = new Gson().fromJson(json, UserManager.class);
        }
        // Also covers stored JSON that reads as nothing.
        if (user == null) {
            user = new UserManager();
        }
        // The key's absence keeps the value already in memory.
        uuid = prefs.getString("uuid", uuid);
        openId = prefs.getString("openId", openId);
        // CryptographicUtils is given the same user id here and in save(), so it matches the
        // stored user.
        new CryptographicUtils().setUserId(user.userId, MyApplication.getInstance());
        return user;
    }

    public void save() {
        new CryptographicUtils().setUserId(userId, MyApplication.getInstance());
        // apply() writes in the background. A null uuid or openId is stored as "".
        prefs().edit().putString("user", new Gson().toJson(this))
                .putString("uuid", uuid == null ? "" : uuid)
                .putString("openId", openId == null ? "" : openId).apply();
    }

    public void saveUserInfo() {
        save();
    }

    public void refresh() {
        save();
    }

    /** Signs out: forgets every field and the stored copy. */
    public void clear() {
        // Uses the same lock as getInstance(), so no caller sees a half-cleared session. Callers
        // still holding the old object keep its fields and must call getInstance() again.
        synchronized (UserManager.class) {
            uuid = "";
            openId = "";
            defaultId = "";
            instance = new UserManager();
            // This wipes the whole user_info file, including uuid and openId.
            prefs().edit().clear().apply();
        }
    }
}
