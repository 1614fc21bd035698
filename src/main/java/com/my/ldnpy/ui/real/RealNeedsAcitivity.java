/*
 * Collects a dubbing order's requirements for one anchor, checks the phone number with an SMS
 * code, and passes the filled RealInfo to an order confirmation dialog. onCreate inflates the
 * layout, and initViews reads the "content" and "realInfo" extras, binds the views and shows the
 * anchor summary. The code button sends a code through AuthCodeSender, whose callback posts to the
 * main-thread handler, which starts a one-second countdown. A "refresh" RxBus event with action
 * "music" reads the chosen background track and resolves it against DownloadManager's task lists.
 * Submit copies the form into info and opens the dialog only when the mobile number and typed code
 * match the last successful send.
 */
package com.my.ldnpy.ui.real;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ldnpy.MyApplication;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.RealInfo;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.music.download.DownloadTask;
import com.my.ldnpy.music.download.DownloadManager;
import com.my.ldnpy.account.login.AuthCodeSender;
import com.my.ldnpy.core.download.FileDownloader;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.ImagePreview;
import com.my.ldnpy.core.util.PhoneUtils;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.core.util.ServerConfig;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.core.callback.AgreementCallback;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.dialog.OrderConfirmDialog;
import com.my.ldnpy.ui.bgmusic.SelectMusicActivity;
import com.my.ldnpy.ui.main.BaseActivity;

import java.util.ArrayList;

import com.my.ldnpy.core.util.ToastUtils;
import com.my.ldnpy.core.util.RecordAdapter;
import core.util.common.PrefsUtils;
import core.util.common.text.StringChecker;

public class RealNeedsAcitivity extends BaseActivity implements View.OnClickListener {

    ImageView backIv;
    TextView titleTv;
    TextView codeTv;
    TextView commitTv;
    TextView nameTv;
    TextView sampleNameTv;
    TextView priceTv;
    ImageView headIv;
    LinearLayout txtLayout;
    TextView txtTv;
    LinearLayout musicLayout;
    TextView musicTv;
    EditText speedEt;
    EditText volumeEt;
    EditText feelEt;
    EditText otherEt;
    EditText mobileEt;
    EditText codeEt;
    ScrollView scrollView;
    RealInfo info;
    /**
     * Tracks whether txtTv is shown; only clicks on m_txt_ll flip it, and each click flips the
     * visibility with it.
     */
    boolean txtVisible = false;
    /**
     * Maps to info.isaudition on submit: true gives "0", false gives "1", and only when videoUrl
     * is non-empty.
     */
    boolean auditionFlag = true;
    String content;
    String videoUrl;
    /**
     * Starts as an empty task so the download callbacks below always have an object to write url
     * and name into, even when no list entry matched.
     */
    DownloadTask currentMusic = new DownloadTask();
    String bgmUrl;
    String bgmName;

    /**
     * Seconds left on the code button; set to 60 in showSampleInfo and set back to 60 when a
     * countdown ends.
     */
    private int countdown;
    String mobile;
    /**
     * serverCode and codeMobile are written together, only in the success callback of
     * requestVerifyCode, so they always describe the same send; expectedCode holds what the user
     * typed.
     */
    String serverCode;
    String codeMobile;
    String expectedCode;
    {
        // Instance initializer: runs for every instance before onCreate, so ServerConfig is set up
        // before any getBaseUrl call in loadBackgroundMusic.
        ServerConfig.init();
    }

    /**
     * Lets the hidden branch reset layoutChangeCount once per keyboard close instead of on every
     * layout pass.
     */
    private boolean keyboardShown = false;
    private void setupKeyboardListener() {
        final View rootView = findViewById(R.id.root_view);
        
        // 监听键盘显示/隐藏
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 计算键盘高度
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                int height = RecordAdapter.getScreenHeight(RealNeedsAcitivity.this);
                int res = height / 3;
                if (heightDiff > res) {
                    // 键盘显示
                    keyboardShown = true;
                    // Layout passes repeat while the keyboard stays up; the counter limits
                    // scroll-and-refocus to the first pass after it opens. fullScroll(FOCUS_DOWN)
                    // moves focus to the bottom-most view, so the focused field is recorded before
                    // it and focus is given back after.
                    layoutChangeCount++;
                    if (layoutChangeCount == 1){
                        findFocusedIndex();
                        scrollView.fullScroll(View.FOCUS_DOWN);
                        focusCurrentEdit();
                    }
                } else {
                    // 键盘隐藏
                    if (keyboardShown) {
                        layoutChangeCount = 0;
                        keyboardShown = false;
                    }
                }
            }
        });
    }

    /**
     * 1 to 6 stand for the speed, volume, feel, other, mobile and code fields in form order; 0,
     * the starting value, makes focusCurrentEdit do nothing.
     */
    int focusIndex;
    private void focusCurrentEdit() {
        switch (focusIndex){
            case 1:
                speedEt.requestFocus();
                break;
            case 2:
                volumeEt.requestFocus();
                break;
            case 3:
                feelEt.requestFocus();
                break;
            case 4:
                otherEt.requestFocus();
                break;
            case 5:
                mobileEt.requestFocus();
                break;
            case 6:
                codeEt.requestFocus();
                break;
        }

    }

    /**
     * Checks the fields in form order and stores the first focused one. When none has focus it
     * returns 1 but leaves focusIndex unchanged, so the earlier index is restored. The only caller
     * ignores the return value.
     */
    private int findFocusedIndex() {
        if(speedEt.hasFocus()){
            focusIndex = 1;
            return 1;
        }
        if(volumeEt.hasFocus()){
            focusIndex = 2;
            return 2;
        }
        if(feelEt.hasFocus()){
            focusIndex = 3;
            return 3;
        }

        if(otherEt.hasFocus()){
            focusIndex = 4;
            return 4;
        }

        if(mobileEt.hasFocus()){
            focusIndex = 5;
            return 5;
        }

        if(codeEt.hasFocus()){
            focusIndex = 6;
            return 6;
        }
        return 1;
    }

    /**
     * Fills the anchor summary from info: an empty sample name gets a "none" label, an empty
     * picture falls back to the default avatar, and the script text goes into the collapsible
     * txtTv. It also arms the countdown at 60 before any code is sent.
     */
    private void showSampleInfo() {
        if (StringChecker.isEmpty(info.samplename)) {
            sampleNameTv.setText("样音名称：无");
        } else {
            sampleNameTv.setVisibility(View.VISIBLE);
            sampleNameTv.setText("样音名称：" + info.samplename);
        }
        nameTv.setText("配音主播：" + info.anchorname);
        String price = CommonUtils.formatPrice(info.anchorprice);
        priceTv.setText("配音价格：" + price);
        if (StringChecker.isEmpty(info.anchorPic)) {
            headIv.setImageResource(R.drawable.avatar_default);
        }else {
            ImagePreview.with(this).load(info.anchorPic).into(headIv);
        }

        txtTv.setText(content);
        countdown = 60;
    }

    /**
     * Both extras are required: info.text is set and content.replace is called right away, so a
     * missing "content" or "realInfo" throws NullPointerException here.
     */
    private void initViews() {
        initStatusBar(findViewById(R.id.m_root_ll));
        RxBus.get().register(this);
        content = getIntent().getStringExtra("content");
        info = (RealInfo) getIntent().getSerializableExtra("realInfo");
        info.text = content;
        // textlength is the length of content after plain spaces are removed and the result passes
        // through PhoneUtils.stripSpaces, stored as a string; for "ab c" the replace step alone
        // leaves "abc".
        String time = PhoneUtils.stripSpaces(content.replace(" ", "")).length() + "";
        info.textlength = time;
        scrollView = findViewById(R.id.scrollview);
        RelativeLayout titleLayout = findViewById(R.id.title_layout);
        backIv = findViewById(R.id.m_back_iv);
        titleTv = findViewById(R.id.m_title_tv);
        commitTv = findViewById(R.id.m_commit_tv);
        nameTv = findViewById(R.id.m_name_tv);
        sampleNameTv = findViewById(R.id.m_sample_tv);
        priceTv = findViewById(R.id.m_price_tv);
        headIv = findViewById(R.id.m_head_iv);
        txtLayout = findViewById(R.id.m_txt_ll);
        ImageView txtIv = findViewById(R.id.m_txt_iv);
        txtTv = findViewById(R.id.m_txt_tv);
        musicLayout = findViewById(R.id.m_music_ll);
        musicTv = findViewById(R.id.m_music_tv);
        ImageView musicIv = findViewById(R.id.m_music_iv);
        speedEt = findViewById(R.id.m_speed_et);
        volumeEt = findViewById(R.id.m_volume_et);
        feelEt = findViewById(R.id.m_feel_et);
        otherEt = findViewById(R.id.m_other_et);
        mobileEt = findViewById(R.id.m_mobile_et);
        codeEt = findViewById(R.id.m_code_et);
        codeTv = findViewById(R.id.m_code_tv);
        titleTv.setText("配音需求");
        backIv.setOnClickListener(this);
        commitTv.setOnClickListener(this);
        txtLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        codeTv.setOnClickListener(this);
        // Runs last because showSampleInfo writes into the views bound above and the keyboard
        // listener needs root_view.
        showSampleInfo();
        setupKeyboardListener();
    }

    int layoutChangeCount = 0;
    /**
     * Built on the main thread with the activity, so send results from any thread are handled on
     * the UI thread: what 2 means the code was sent, what 3 carries a failure text in obj.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            String error;
            switch (message.what) {
                case 2:
                    ToastUtils.show(RealNeedsAcitivity.this, "验证码已发送!");
                    startCountdown();
                    break;
                case 3:
                    error = (String) message.obj;
                    ToastUtils.show(RealNeedsAcitivity.this, error);
                    break;
            }
            return false;
        }
    });

    /**
     * Disables the button, shows the current seconds and schedules the first tick one second
     * later.
     */
    private void startCountdown() {
        codeTv.setClickable(false);
        codeTv.setText(countdown + "s");
        codeTv.setTextColor(getResources().getColor(R.color.color_999999));
        handler.postDelayed(countdownTask, 1000);
    }

    /**
     * Each tick decrements first. From 60 the button shows "60s", then 59 down to 0; the tick that
     * reaches -1 restores the label, resets to 60 and re-enables the button, so it stays locked
     * for about 61 seconds.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown >= 0) {
                codeTv.setText(countdown + "s");
                codeTv.setTextColor(getResources().getColor(R.color.color_999999));
                handler.postDelayed(this, 1000);
            } else {
                codeTv.setText("获取验证码");
                countdown = 60; // 重置倒计时
                codeTv.setClickable(true);
                codeTv.setTextColor(getResources().getColor(R.color.title_txt));
            }
        }
    };

    /**
     * sentMobile freezes the number at send time. Later clicks overwrite mobile, but codeMobile
     * still records the number the code actually went to. Results go through the handler rather
     * than touching views directly. The two-argument failure is passed to ErrorHandler with the
     * callback object itself.
     */
    private void requestVerifyCode(){
        AuthCodeSender request = new AuthCodeSender(this);
        final String sentMobile = mobile;
        ResultCallback internalCallback = new ResultCallback() {
            @Override
            public void onSuccess(String code) {
                serverCode = code;
                codeMobile = sentMobile;
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onFailed(String reason) {
                Message message = new Message();
                message.obj = reason;
                message.what = 3;
                handler.sendMessage(message);
            }

            @Override
            public void onFailed(String type, String msg) {
                ErrorHandler.handle(this, type, msg);
            }
        };
        request.sendAuthCode(internalCallback, mobile);
    }

    @Override
    public void onClick(View v) {
        // One Intent is shared by the cases; only the music branch fills it in.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_txt_ll:
                if (txtVisible) {
                    txtVisible = false;
                    txtTv.setVisibility(View.GONE);
                } else {
                    txtVisible = true;
                    txtTv.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.m_music_ll:
                // If the manage-storage permission is missing and the user has not refused before
                // (pref "refuse_sdcard" is false), an explanation is shown, then the request.
                // Agreeing opens the storage settings and the music picker together. After a
                // recorded refusal only a tip is shown. When the permission is granted, the
                // refusal flag is cleared and the picker opens.
                if (!PhoneUtils.hasPermission(RealNeedsAcitivity.this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                    if (!(boolean) PrefsUtils.get(this, "refuse_sdcard", false)){
                        CommonUtils.requestStoragePermission(RealNeedsAcitivity.this, new AgreementCallback() {
                            @Override
                            public void onAgree() {
                                ToastUtils.requestPermission(RealNeedsAcitivity.this, "android.permission.MANAGE_EXTERNAL_STORAGE", "refuse_sdcard", new AgreementCallback() {
                                    @Override
                                    public void onAgree() {
                                        CommonUtils.openManageStorageSettings(RealNeedsAcitivity.this);
                                        intent.setClass(RealNeedsAcitivity.this, SelectMusicActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            }
                        });
                    }else {
                        CommonUtils.showPermissionTip(this, "读取手机存储权限");
                    }
                }else {
                    PrefsUtils.put(this, "refuse_sdcard", false);
                    intent.setClass(RealNeedsAcitivity.this, SelectMusicActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.m_commit_tv:
                // info is filled before validation, so a submit that fails a check below still
                // leaves these fields updated.
                info.bgmurl = bgmUrl;
                info.bgmname = bgmName;
                if (!StringChecker.isEmpty(videoUrl)) {
                    info.videourl = videoUrl;
                    if(auditionFlag){
                        info.isaudition = "0";
                    }else{
                        info.isaudition = "1";
                    }
                }
                String speed = "语速：" + speedEt.getText().toString();
                String volume = "|音量：" + volumeEt.getText().toString();
                String feel = "|感情：" + feelEt.getText().toString();
                String other = "|其他：" + otherEt.getText().toString();
                // Empty fields keep their labels; typing "1.2" for speed only gives
                // "语速：1.2|音量：|感情：|其他：".
                info.note = speed + volume + feel + other;
                expectedCode = codeEt.getText().toString();
                mobile = mobileEt.getText().toString();
                // Checks run in order: a mobile number is entered, a code was received, the typed
                // code equals it, and the current number equals the one the code was sent to.
                // Editing the number after sending fails the last check even with the right code.
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtils.show(RealNeedsAcitivity.this, "请输入手机号!");
                    return;
                }
                if(TextUtils.isEmpty(serverCode)){
                    ToastUtils.show(RealNeedsAcitivity.this, "请输入验证码!");
                    return;
                }
                if(!serverCode.equals(expectedCode)){
                    ToastUtils.show(RealNeedsAcitivity.this, "验证码不正确!");
                    return;
                }
                if(!mobile.equals(codeMobile)){
                    ToastUtils.show(RealNeedsAcitivity.this, "手机号与验证码不匹配!");
                    return;
                }
                info.telephone = mobile;
                OrderConfirmDialog dialog = new OrderConfirmDialog(this);
                dialog.setInfo(info);
                // On confirm, a "refresh" event with action "finish" is posted before closing;
                // this activity's own onRefresh ignores it because it reacts only to "music".
                dialog.setOnConfirmListener(new AgreementCallback() {
                    @Override
                    public void onAgree() {
                        RxBus.get().post("refresh", new RxEvent("finish"));
                        finish();
                    }
                });
                dialog.show();
                break;
            // Empty and badly formed numbers are rejected before any send; during a countdown the
            // button is not clickable, so this case does not run.
            case R.id.m_code_tv:
                mobile = mobileEt.getText().toString();
                if (StringChecker.isEmpty(mobile)) {
                    ToastUtils.show(RealNeedsAcitivity.this, "请输入手机号码!");
                    return;
                }

                if (!CommonUtils.isPhoneNumber(mobile)) {
                    ToastUtils.show(RealNeedsAcitivity.this, "手机号格式不正确!");
                    return;
                }
                requestVerifyCode();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_needs);
        initViews();
    }

    /**
     * Unregistering stops RxBus events reaching views after destroy.
     * removeCallbacksAndMessages(null) drops pending send messages and the queued countdownTask.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Delivered on the main thread, so musicTv can be updated directly. event.action must be
     * non-null. An empty track name clears the choice; otherwise url and name are recorded and
     * loadBackgroundMusic resolves the file.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("refresh")
            }

    )
    public void onRefresh(RxEvent event) {
        if (event.action.equals("music")) {
            String bgm = MusicSelectionHelper.getInstance(this).getBackgroundMusicName();
            if(bgm.equals("")){
                bgmUrl = "";
                bgmName = "无";
                musicTv.setText("无背景音乐");
            }else {
                bgmUrl = MusicSelectionHelper.getInstance(this).getBackgroundMusicUrl();
                bgmName = MusicSelectionHelper.getInstance(this).getBackgroundMusicName();
                musicTv.setText(bgmName);
                loadBackgroundMusic();
            }
        }
    }

    /**
     * Looks up the chosen track by name, ignoring case: first in getTasks, then in getRecentTasks,
     * taking the first match. On a match it uses the task's url or downloads it. With no match,
     * only the free-music name triggers a download from the server base URL.
     */
    protected void loadBackgroundMusic() {
        ArrayList<DownloadTask> downloadList = DownloadManager.getInstance(MyApplication.getInstance()).getTasks();
        ArrayList<DownloadTask> recentList = DownloadManager.getInstance(MyApplication.getInstance()).getRecentTasks();
        ArrayList<DownloadTask> allDownloadTasks = new ArrayList<>();
        allDownloadTasks.addAll(downloadList);
        int remoteSize = allDownloadTasks.size();
        // 加载当前背景音乐设置
        String currentBgm = MusicSelectionHelper.getInstance(this).getBackgroundMusicName();
        // Returns when the name is empty, clearing the choice the same way onRefresh does.
        if (!StringChecker.isNotEmpty(currentBgm)) {
            bgmUrl = "";
            bgmName = "无";
            musicTv.setText("无背景音乐");
            return;
        }
        boolean isSpecialMusic = false;
        for (int i = 0; i < remoteSize; i++) {
            DownloadTask task = allDownloadTasks.get(i);
            if (task.name.equalsIgnoreCase(currentBgm)) {
                currentMusic = task;
                isSpecialMusic = true;
                break;
            }
        }
        if (!isSpecialMusic) {
            for (int i = 0; i < recentList.size(); i++) {
                DownloadTask task = recentList.get(i);
                if (task.name.equalsIgnoreCase(currentBgm)) {
                    currentMusic = task;
                    isSpecialMusic = true;
                    break;
                }
            }
        }

        // bgmName here is the value onRefresh just set from the helper. Until the download
        // succeeds, bgmUrl and bgmName keep those values; onError does nothing, so they also stay
        // after a failure.
        if (!isSpecialMusic) {
            if(bgmName.equals("免费音乐")){
                FileDownloader.getInstance().download(ServerConfig.getBaseUrl() + "diamond.wav", StoragePaths.getMusicDir(), "diamond.mp3", new FileDownloader.DownloadCallback() {
                    @Override
                    public void onError(String errorMessage) {
                    }

                    @Override
                    public void onSuccess() {
                        bgmUrl = MusicSelectionHelper.getInstance(RealNeedsAcitivity.this).getBackgroundMusicUrl();
                        currentMusic.url = bgmUrl;
                        currentMusic.name = "免费音乐";
                        bgmName = "免费音乐";
                    }
                });
            }else {
                bgmUrl = "";
                bgmName = "无";
                musicTv.setText("无背景音乐");
            }
        } else {
            // A matched task with no url is fetched from its sourceUrl into the music directory as
            // name plus ".mp3". A free-music task first gets the server base URL source. On
            // success the helper's url is written into currentMusic and bgmUrl.
            if (StringChecker.isEmpty(currentMusic.url)) {
                if(currentMusic.name.equals("免费音乐")){
                    currentMusic.sourceUrl = ServerConfig.getBaseUrl() + "diamond.wav";
                }
                FileDownloader.getInstance().download(currentMusic.sourceUrl, StoragePaths.getMusicDir(), currentMusic.name + ".mp3", new FileDownloader.DownloadCallback() {
                    @Override
                    public void onError(String errorMessage) {
                    }

                    @Override
                    public void onSuccess() {
                        bgmUrl = MusicSelectionHelper.getInstance(RealNeedsAcitivity.this).getBackgroundMusicUrl();
                        currentMusic.url = bgmUrl;
                        bgmName = currentMusic.name;
                    }
                });
            }else{
                // A task that already has a url is used as is, with no download.
                bgmUrl = currentMusic.url;
                bgmName = currentMusic.name;
            }

        }


    }
}
