/*
 * Sets up the app process: its SDKs, privacy consent state, device ID and a record of its
 * activities. onCreate resets consent after a version upgrade, reads the stored consent and sets
 * up networking and cryptoUtils. initCore then creates the activity list, registers this object
 * for activity lifecycle callbacks and, if the "uminit" pref is "1", configures analytics and
 * sharing. It also requests the OAID that becomes the device ID. The callbacks keep a
 * started-activity count for foreground detection and a background expiry timer, and hand each
 * resumed activity to PlayEvent.
 */
package com.my.ldnpy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import com.hjq.toast.ToastUtils;
import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.my.ldnpy.config.settings.ConfigManager;
import com.my.ldnpy.account.login.NetworkClient;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.util.AgreementLinks;
import com.my.ldnpy.core.util.Md5Utils;
import com.my.ldnpy.core.util.PhoneUtils;
import com.my.ldnpy.core.util.SdkBootstrap;
import com.my.ldnpy.bl.bizinterface.model.PersonalInfo;
import com.my.ldnpy.ui.main.SplashActivity;
import com.my.ldnpy.ui.personal.PersonalInfoCache;
import com.tencent.tauth.Tencent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.umeng.socialize.PlatformConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import core.app.logging.LogConfig;
import core.util.common.PrefsUtils;
import core.util.common.log.LogUtils;
import core.util.common.text.StringChecker;

public class MyApplication extends Application implements
        Application.ActivityLifecycleCallbacks {
    /**
     * Set by the constructor when the system creates the application, so getInstance normally
     * returns that object.
     */
    private static MyApplication instance;
    private static final String TAG = MyApplication.class.getSimpleName();
    /**
     * Parsed songs, filled on the parser's worker thread and handed back directly by loadSongs
     * once non-empty.
     */
    private ArrayList<AudioWork> songList;
    /**
     * Becomes true when ExpiryTask runs, i.e. after the app has stayed in the background for the
     * configured delay.
     */
    private boolean expired;
    /**
     * Activities added on start and removed on destroy; created in initCore before the callbacks
     * that touch it are registered.
     */
    private List<Activity> activityStack;
    /**
     * When true, the next activity start refreshes ConfigManager once and clears the flag.
     */
    private boolean needsReload = false;
    /**
     * A cancelled Timer cannot schedule again, so onActivityStarted cancels and nulls it and
     * onActivityStopped creates a fresh one.
     */
    private Timer timer = new Timer();
    /**
     * Count of activities started but not yet stopped; zero means no activity is visible.
     */
    private int startedCount = 0;
    public static boolean initialized = false;
    /**
     * Null until the OAID callback receives a non-empty value.
     */
    private static String deviceId;
    CryptographicUtils cryptoUtils;

    public MyApplication() {
        instance = this;
    }

    public static MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    public static String getAppDeviceId() {
        return deviceId;
    }


    /**
     * Runs on a new thread, so the listener is called off the main thread. Each <dict> element
     * becomes one AudioWork, filled from child elements whose tag matches a known field. Other
     * tags are ignored. An id or totaltime that fails to parse ends the whole parse in the catch
     * block: entries added so far stay in songList, and the listener is not called.
     */
    private void parseSongs(final SongsLoadedListener listener, final InputStream inputStream) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(inputStream);
                    Element element = doc.getDocumentElement();

                    NodeList dictNodeList = element.getElementsByTagName("dict");

                    for (int i = 0; i < dictNodeList.getLength(); i++) {
                        Element keyElement = (Element) dictNodeList.item(i);
                        NodeList nodeList = keyElement.getChildNodes();
                        AudioWork audioWork = new AudioWork();
                        int length = nodeList.getLength();
                        for (int j = 0; j < length; j++) {
                            Node pNode = nodeList.item(j);
                            String name = pNode.getNodeName().trim();
                            String text = pNode.getTextContent().trim();
                            // Whitespace text nodes between elements trim to empty text and are
                            // skipped here.
                            if (name == null || "\n".equals(name) || "".equals(name) || "".equals(text)) {
                                continue;
                            }
                            if ("id".equals(name)) {
                                audioWork.id = Integer.parseInt(text);
                            } else if ("title".equals(name)) {
                                audioWork.title = text;
                            } else if ("musicname".equals(name)) {
                                audioWork.musicName = text;
                            } else if ("mp3url".equals(name)) {
                                audioWork.mp3Url = text;
                            } else if ("totaltime".equals(name)) {
                                audioWork.totalTime = Double.parseDouble(text);
                            } else if ("lrcurl".equals(name)) {
                                audioWork.lrcUrl = text;
                            } else if ("voicename".equals(name)) {
                                audioWork.voiceName = text;
                            }

                        }
                        // The list is created lazily and appended to, so a second parse adds to
                        // the existing entries instead of replacing them.
                        if (songList == null) {
                            songList = new ArrayList<>();
                        }
                        songList.add(audioWork);
                    }
                    if (listener != null && songList != null && songList.size() > 0) {
                        listener.onSongsLoaded(songList);
                    }

                } catch (Exception e) {
                    LogUtils.e(TAG, "Get sample error: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Configures analytics with ICCID, IMSI and IMEI collection off, then sets the app keys and
     * file providers used for WeChat and QQ sharing.
     */
    private void initUmeng() {//初始化友盟
        UMConfigure.setLogEnabled(true);
        UMConfigure.submitPolicyGrantResult(getApplicationContext(), true);
        UMConfigure.enableIccidCollection(false);
        UMConfigure.enableImsiCollection(false);
        UMConfigure.enableImeiCollection(false);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", PhoneUtils.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, "");

        PlatformConfig.setWeixin("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        PlatformConfig.setWXFileProvider("com.my.ldnpy.fileprovider");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setQQFileProvider("com.my.ldnpy.fileprovider");

        Tencent.setIsPermissionGranted(true);

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Exceptions from preInit are only printed, so app startup continues if it fails.
        try {
            SdkBootstrap.preInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext because MultiDex needs the attached base context to
        // load secondary dex files.
        MultiDex.install(this);
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityStack.remove(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Records the resumed activity, so PlayEvent always points at the activity most recently
        // brought to the front.
        PlayEvent.getInstance().setActivity(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityStack.add(activity);
        // Android starts the next activity before stopping the previous one, so in-app navigation
        // never lets the count drop to zero. For example, going from A to B gives 1, then 2, then
        // 1.
        startedCount++;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (activity.getClass().getSimpleName().equals(SplashActivity.class.getSimpleName())) {
        }
        if (needsReload) {
            ConfigManager.getInstance(getApplicationContext()).refresh();
            needsReload = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // Only the last stop schedules expiry, and the delay comes from getSplashAdRefreshTime and
        // is read as milliseconds by Timer.schedule.
        if (startedCount == 0) {
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(new ExpiryTask(),
                    ConfigManager.getInstance(MyApplication.this).getSplashAdRefreshTime());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化log
        LogConfig.configure(false, "KLog");
        // A stored version code lower than the installed one means an upgrade. Consent and the
        // analytics init flag are then cleared so the user must agree again.
        int code = (int) PrefsUtils.get(this, "version", 0);
        int nowcode = PhoneUtils.getVersionCode();
        if (code < nowcode) {
            AgreementLinks.agreePermission = false;
            PrefsUtils.put(this, "agree_permission", false);
            PrefsUtils.put(this, "uminit", "");
        }
        ToastUtils.init(this); // 初始化土司配置
        ToastUtils.setDebugMode(false); // 设置 Toast 是否允许调试，调试模式下显示异常信息

        AgreementLinks.channel = PhoneUtils.getChannel();
        //获取隐私协议是否同意
        AgreementLinks.agreePermission = (boolean) PrefsUtils.get(this, "agree_permission", false);
        // The analytics init flag is set only when the user has agreed and READ_PHONE_STATE is
        // granted; initCore reads it to decide whether to call initUmeng.
        if (AgreementLinks.agreePermission && PhoneUtils.hasPermission(this, "android.permission.READ_PHONE_STATE")) {
            PrefsUtils.put(this, "uminit", "1");
        }
        NetworkClient.INSTANCE.reinitialize(this);
        cryptoUtils = new CryptographicUtils();
        String deviceInfo = "";
        // Device info is loaded only with MANAGE_EXTERNAL_STORAGE granted; otherwise initAppinfo
        // gets an empty string.
        if(PhoneUtils.hasPermission(MyApplication.getInstance(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            UserManager.loadDeviceInfo();
            deviceInfo = UserManager.deviceInfo;
        }
        cryptoUtils.initAppinfo("1", "baidu", "1", deviceInfo, this);
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", PhoneUtils.getChannel());
    }

    /**
     * Finishes every tracked activity and starts SplashActivity, which needs
     * FLAG_ACTIVITY_NEW_TASK because it starts from a non-activity context. It then kills the
     * current process.
     */
    public void restartApp() {//退出应用
        if (activityStack != null && activityStack.size() > 0) {
            for (Activity activity : activityStack) {
                activity.finish();
            }
        }
        activityStack.clear();
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Must run after onCreate, because the OAID callback uses the cryptoUtils that onCreate
     * creates.
     */
    public void initCore() {
        SdkBootstrap.init(this);
        PersonalInfoCache.getInstance().init();
        activityStack = new ArrayList<Activity>();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        PhoneUtils.initPolicies();
        // Registered only here, after activityStack exists, so the lifecycle callbacks never see a
        // null list.
        registerActivityLifecycleCallbacks(this);
        //如果有权限就初始化友盟
        if (((String) PrefsUtils.get(this, "uminit", "")).equals("1")) {
            initUmeng();
        }
        //获取OAID
        UMConfigure.getOaid(MyApplication.getInstance(), new OnGetOaidListener() {
            @Override
            public void onGetOaid(String s) {
                // Every OAID delivery is appended to the stored history with a formatted time and
                // a millisecond timestamp, including empty ones, before the emptiness check.
                List<PersonalInfo> infoList = PersonalInfoCache.getInstance().getPersonalInfos(PersonalInfoCache.oaidKey);

                PersonalInfo personalInfo = new PersonalInfo();
                personalInfo.time = PhoneUtils.formatTime(System.currentTimeMillis() / 1000 + "", "yyyy年MM月dd日  HH:mm:ss");
                personalInfo.content = s;
                personalInfo.timestamp = System.currentTimeMillis() + "";
                infoList.add(personalInfo);
                PersonalInfoCache.getInstance().savePersonalInfos(PersonalInfoCache.oaidKey, infoList);
                if (StringChecker.isEmpty(s)) {
                    return;
                }
                // Values longer than 50 characters are replaced by their MD5 so the device ID
                // stays short; shorter values are used as they are.
                if (s.length() > 50) {
                    String md5 = Md5Utils.md5(s);
                    deviceId = md5;
                } else {
                    deviceId = s;
                }
                cryptoUtils.setDeviceId(deviceId);
            }
        });

    }

    /**
     * True while at least one activity sits between onStart and onStop.
     */
    public boolean isInForeground() {
        return startedCount > 0;
    }

    public void setNeedsReload(boolean needsReload) {
        this.needsReload = needsReload;
    }

    /**
     * A cached non-empty list goes straight to the listener on the caller's thread. Otherwise
     * demo.xml is parsed asynchronously, even when the listener is null.
     */
    public void loadSongs(SongsLoadedListener listener) {
        if (listener != null && songList != null && songList.size() > 0) {
            listener.onSongsLoaded(songList);
        } else {
            try {
                parseSongs(listener, getAssets().open("demo.xml"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scheduled by onActivityStopped when the last started activity stops; an activity start
     * cancels it first.
     */
    class ExpiryTask extends TimerTask {
        @Override
        public void run() {
            expired = true;
        }
    }

    public interface SongsLoadedListener {
        void onSongsLoaded(ArrayList<AudioWork> songs);
    }
}
