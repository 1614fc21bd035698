/*
 * Stores lists of PersonalInfo under string keys in Hawk storage, through a lazily created shared
 * instance. Each read or write first calls init, which builds Hawk with the application context
 * only when it is not yet built. Because of that, callers need no separate setup step. The public
 * key fields name the categories of collected data under which lists are saved.
 */
package com.my.ldnpy.ui.personal;

import android.content.Context;

import com.my.ldnpy.MyApplication;
import com.my.ldnpy.bl.bizinterface.model.PersonalInfo;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.HawkBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息缓存类
 **/
public class PersonalInfoCache {
    private static PersonalInfoCache instance;
    /**
     * Static but assigned in the constructor, so init depends on an instance having been created
     * first.
     */
    private static Context context;
    //系统版本key
    public static String systemVersionKey = "system_version";
    //屏幕显示的key
    public static String screenDisplayKey = "screen_display";
    //userinfo_third的key
    public static String userInfoThirdKey = "userinfo_third";
    //OAID的key
    public static String oaidKey = "OAID";
    //型号的key
    public static String modelKey = "model";
    //序列号的key
    public static String snKey = "SN";
    //剪贴板的key
    public static String clipboardKey = "clipboard";
    //ip的key
    public static String ipInfoKey = "ip_info";
    //包信息的key
    public static String packageInfoKey = "package_info";
    //android id
    public static String androidIdKey = "AndroidID";
    //wifi 状态
    public static String wifiStatusKey = "wifi_status";
    //系统日志的key
    public static String systemLogKey = "system_log";

    public static String userInfoPhoneKey = "userinfo_phone";


    public PersonalInfoCache() {
        context = MyApplication.getInstance();
    }

    public static PersonalInfoCache getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both saw null from each creating one.
        if (null == instance) {
            synchronized (PersonalInfoCache.class) {
                if (null == instance) {
                    instance = new PersonalInfoCache();
                }
            }
        }
        return instance;
    }

    /**
     * 获取缓存的信息
     */
    public List<PersonalInfo> getPersonalInfos(String key) {
        init();
        // An absent key yields a new empty list instead of null, so callers can iterate without a
        // null check.
        if (Hawk.contains(key)) {
            return Hawk.get(key);
        }
        return new ArrayList<PersonalInfo>();
    }

    /**
     * 保存收集到的信息
     */
    public void savePersonalInfos(String key, List<PersonalInfo> personalInfos) {
        init();
        // Replaces any list previously stored under the same key rather than appending to it.
        Hawk.put(key, personalInfos);
    }


    public void init() {
        // The isBuilt guard makes repeated calls from every get and save cheap and keeps Hawk from
        // being rebuilt.
        if (!Hawk.isBuilt()) {
            HawkBuilder builder = Hawk.init(context);

            // Hawk 2 keeps data in shared preferences, encrypted where Conceal can run, and logs
            // nothing unless a log interceptor is set.
            builder.build();
        }
    }
}
