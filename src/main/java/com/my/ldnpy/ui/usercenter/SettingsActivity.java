/*
 * Settings screen: initViews sets up the clipboard switch, the cache, data-wipe,
 * privacy-withdrawal, version, unregister and logout views and routes their clicks to onClick.
 * onResume checks login state again each time the screen returns, so the unregister view and
 * logout button follow UserManager. Clearing the cache deletes the music, audio and image
 * directories, copies the two bundled sounds back into the audio directory, then recounts the size
 * with showCacheSize. Logout first asks PayInfoManager to verify payment. Only on success does it
 * wipe the UserManager fields, reset VIP state, notify RxBus subscribers and close the screen; on
 * failure the message is toasted and the user stays logged in.
 */
package com.my.ldnpy.ui.usercenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.my.ldnpy.MyApplication;
import com.my.ldnpy.R;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.ldnpy.bl.rxbus.PlayerService;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.coin.pay.PayInfoManager;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.account.login.VersionChecker;
import com.my.ldnpy.dialog.UpgradeDialog;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.core.util.PhoneUtils;
import org.json.JSONObject;
import core.util.common.PrefsUtils;
import com.my.ldnpy.core.util.ToastUtils;
import com.my.ldnpy.dialog.CommonTipsDialog;
import com.my.ldnpy.dialog.DialogUtils;
import com.my.ldnpy.ui.main.BaseActivity;
import com.my.widget.CheckSwitchButton;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Label beside the clipboard switch; its text follows the switch state, and it is greyed out
     * when the switch is disabled.
     */
    private TextView clipboardTitle;
    RelativeLayout clearCacheLayout;
    /**
     * Logout button, visible only while a user is logged in (set in onResume).
     */
    Button logoutButton;
    private CheckSwitchButton clipboardSwitch;

    /**
     * Must run after setContentView, because every lookup here reads the inflated
     * activity_settings layout.
     */
    private void initViews() {
        initStatusBar(findViewById(R.id.title_layout));
        findViewById(R.id.back).setOnClickListener(this);
        clipboardSwitch = findViewById(R.id.clipboard_btn);
        clipboardTitle = findViewById(R.id.clipboard_sw_title);
        clearCacheLayout = findViewById(R.id.m_clear_rl);
        clearCacheLayout.setOnClickListener(this);
        logoutButton = findViewById(R.id.out_login);
        logoutButton.setOnClickListener(this);

        // The stored preference is read first, then overridden on API 29 and above, so the switch
        // and title show the effective value.
        boolean open = MusicSelectionHelper.getInstance(this).isClipboardEnabled();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Clipboard auto-paste is unavailable from Android 10 (API 29) on
            MusicSelectionHelper.getInstance(this).setClipboardEnable(false);
            ((TextView) findViewById(R.id.tip)).setText("安卓手机最新系统，谷歌为了安全性考虑，关闭了自动粘贴功能，防止应用粘贴用户密码，自动粘贴功能没法再使用了！");
            clipboardSwitch.setEnabled(false);
            clipboardTitle.setTextColor(getColor(R.color.default_text_hint_color));
            open = false;
        }
        // setChecked runs before the listener is attached, so restoring the initial state writes
        // nothing back and leaves the title to the branch below.
        clipboardSwitch.setChecked(open);
        clipboardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                clipboardSwitch.setChecked(isChecked);
                // Each toggle is saved at once; there is no separate save step.
                MusicSelectionHelper.getInstance(SettingsActivity.this).setClipboardEnable(isChecked);
                if (isChecked) {
                    clipboardTitle.setText(getText(R.string.clipboard_open));
                } else {
                    clipboardTitle.setText(getText(R.string.clipboard_closed));
                }
            }
        });
        if (open) {
            clipboardTitle.setText(getText(R.string.clipboard_open));
        } else {
            clipboardTitle.setText(getText(R.string.clipboard_closed));
        }
        findViewById(R.id.del_catch_layout).setOnClickListener(this);
        findViewById(R.id.m_withdraw_ll).setOnClickListener(this);
        findViewById(R.id.unregister_layout).setOnClickListener(this);
        findViewById(R.id.m_version_rl).setOnClickListener(this);
        ((TextView) findViewById(R.id.m_version_tv)).setText("当前版本 " + PhoneUtils.getVersionCode());
        showCacheSize();

        // This gives the first state only; onResume runs after onCreate and applies the same rule,
        // plus the logout button.
        if (UserManager.getInstance().isLogin()) {
            findViewById(R.id.unregister).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.unregister).setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches on view id; every id handled here was registered with this listener in
        // initViews.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.m_clear_rl:
                // The clearing work runs in onDismiss, and onLeftClick does nothing.
                DialogUtils.showDialog(this, "温馨提示", "是否要清除缓存？",
                        "清除", "取消",
                        new CommonTipsDialog.DialogCallback() {
                            @Override
                            public void onDismiss() {

                                // Deletes the three download directories; the audio directory also
                                // holds the bundled sounds, which is why they are copied back
                                // below.
                                FileUtils.deleteDir(StoragePaths.getMusicDir());
                                FileUtils.deleteDir(StoragePaths.getAudioDir());
                                FileUtils.deleteDir(StoragePaths.getImageDir());
                                // Resets the chosen background music name to a default label along
                                // with the deleted files.
                                MusicSelectionHelper.getInstance(SettingsActivity.this).setBackgroundMusicName("免费音乐");
                                ToastUtils.show(SettingsActivity.this, "清除缓存成功!");
                                // Restores the two bundled sounds that showCacheSize subtracts, so
                                // the recount below leaves them out of the shown size.
                                FileUtils.copyRawFile(SettingsActivity.this, R.raw.diamond, "diamond.wav", StoragePaths.getAudioDir());
                                FileUtils.copyRawFile(SettingsActivity.this, R.raw.samplebgm, "samplebgm.mp3", StoragePaths.getAudioDir());
                                showCacheSize();

                            }

                            @Override
                            public void onLeftClick() {

                            }
                        });
                break;
            case R.id.m_version_rl:
                checkVersion();
                break;
            case R.id.unregister_layout:
                UnregisterActivity.start(this);
                break;
            case R.id.out_login:

                // Playback is stopped both by an RxBus event on the refresh tag and by stopping
                // PlayerService, and only then does logout start.
                RxBus.get().post("refresh", new RxEvent("stop_play"));
                Intent stopIntent = new Intent(this, PlayerService.class);
                stopService(stopIntent);
                logout();
                break;
            case R.id.del_catch_layout:
                // Full data wipe: unlike the cache clear, it also removes the app's cache,
                // databases and shared preferences, then restarts the app; the dialog warns that
                // the user's works cannot be recovered.
                new AlertDialog.Builder(this)
                        .setTitle("是否要清除所有数据？")
                        .setMessage("数据清除后，我的作品将无法恢复， 请慎用此功能！")
                        .setNegativeButton(Html.fromHtml("<font color=\"#545454\">取消</font>"), null)
                        .setPositiveButton(Html.fromHtml("<font color=\"#3a9ffb\">确认</font>"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // Revokes WeChat and QQ authorisation through the Umeng share SDK;
                                // the null listener means the outcome is not observed.
                                UMShareAPI.get(SettingsActivity.this).deleteOauth(SettingsActivity.this, SHARE_MEDIA.WEIXIN, null);
                                UMShareAPI.get(SettingsActivity.this).deleteOauth(SettingsActivity.this, SHARE_MEDIA.QQ, null);
                                FileUtils.deleteDir(StoragePaths.getCacheDir());
                                FileUtils.deleteDir("/data/data/com.my.ldnpy/cache");
                                FileUtils.deleteDir("/data/data/com.my.ldnpy/databases");
                                FileUtils.deleteDir("/data/data/com.my.ldnpy/shared_prefs");
                                MyApplication.getInstance().restartApp();
                            }
                        }).show();
                break;
            case R.id.m_withdraw_ll: {
                // Privacy withdrawal acts only when pos is 1; any other value leaves everything
                // unchanged.
                CommonUtils.showConfirmDialog(this, "如您撤回隐私授权，将无法体验APP的全部功能", "我再想想", "确认撤回", new ChargeCallback() {
                    @Override
                    public void onClick(int pos) {
                        if (pos == 1) {
                            // Resets the stored version to 0 and agree_permission to false, then
                            // starts logout and opens WithDrawLoginActivity in a new task that
                            // clears the existing back stack.
                            PrefsUtils.put(SettingsActivity.this, "version", 0);
                            PrefsUtils.put(SettingsActivity.this, "agree_permission", false);
                            SettingsActivity.this.logout();
                            Intent intent = new Intent(SettingsActivity.this, WithDrawLoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        }
                    }
                });

                break;
            }

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from another screen picks up a changed login
        // state.
        if (UserManager.getInstance().isLogin()) {
            findViewById(R.id.unregister).setVisibility(View.VISIBLE);
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.unregister).setVisibility(View.GONE);
            logoutButton.setVisibility(View.GONE);
        }

    }




    /**
     * Shows the size of what clearing the cache removes: the music, audio and picture downloads,
     * less the bundled sounds that clearing puts back.
     */
    private void showCacheSize() {
        String audioDir = StoragePaths.getAudioDir();
        // Example: music 3 MB, images 1 MB and audio 2 MB, with the two bundled files taking 0.5
        // MB, gives 3 + 1 + 2 - 0.5 = 5.5 MB. Math.max stops the label going negative if the
        // subtraction is larger than the directory totals. The file paths are built by plain
        // concatenation, so audioDir must end with a separator.
        long size = FileUtils.getDirSize(StoragePaths.getMusicDir()) + FileUtils.getDirSize(StoragePaths.getImageDir())
                + FileUtils.getDirSize(audioDir) - FileUtils.getFileSize(audioDir + "diamond.wav") - FileUtils.getFileSize(audioDir + "samplebgm.mp3");
        ((TextView) findViewById(R.id.m_cache_tv)).setText(FileUtils.formatSize(Math.max(0, size)));
    }

    /**
     * Asks the server for the newest version (request 1048; its descinfo holds versioncode,
     * versionname, content and url) and offers the update when it is newer than this build.
     */
    private void checkVersion() {
        // Both callbacks post to runOnUiThread before touching the UI, so dialogs and toasts run
        // on the main thread whichever thread VersionChecker calls from.
        new VersionChecker(this).check(new VersionChecker.VersionCallback() {
            @Override
            public void onSuccess(final String desc) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject version = new JSONObject(desc);
                            // optInt gives 0 when versioncode is missing, so such a reply counts
                            // as not newer. For example, server 12 against local 11 opens
                            // UpgradeDialog, while 11 against 11 shows the up-to-date toast.
                            if (version.optInt("versioncode") > PhoneUtils.getVersionCode()) {
                                new UpgradeDialog(SettingsActivity.this)
                                        .setVersion(version.optString("versionname"), version.optString("content"), version.optString("url"))
                                        .show();
                            } else {
                                ToastUtils.show(SettingsActivity.this, "已是最新版!");
                            }
                        } catch (Exception e) {
                            ToastUtils.show(SettingsActivity.this, "已是最新版!");
                        }
                    }
                });
            }

            @Override
            public void onFailed(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The failure message from VersionChecker is shown as it is.
                        ToastUtils.show(SettingsActivity.this, msg);
                    }
                });
            }
        });
    }

    /**
     * Called from the logout button and from privacy withdrawal; the session is cleared only
     * inside the success callback of PayInfoManager.verifyPayment.
     */
    public void logout() {
        PayInfoManager.getInstance(this).verifyPayment(new PayInfoManager.PayCallback() {
            @Override
            public void onSuccess() {
                UMShareAPI.get(SettingsActivity.this).deleteOauth(SettingsActivity.this, SHARE_MEDIA.WEIXIN, null);
                UMShareAPI.get(SettingsActivity.this).deleteOauth(SettingsActivity.this, SHARE_MEDIA.QQ, null);
                // Fields are reset one by one before UserManager.clear(); userType becomes 2 and
                // coin becomes 0 rather than empty values.
                UserManager.getInstance().token = "";
                UserManager.getInstance().userName = "";
                UserManager.getInstance().userType = 2;
                UserManager.getInstance().avatar = "";
                UserManager.getInstance().email = "";
                UserManager.getInstance().openId = "";
                UserManager.getInstance().gender = "";
                UserManager.getInstance().coin = 0;
                UserManager.getInstance().birthday = "";
                UserManager.getInstance().city = "";
                UserManager.getInstance().province = "";
                UserManager.getInstance().signature = "";
                UserManager.getInstance().remark = "";
                UserManager.getInstance().nickname = "";
                UserManager.getInstance().city = "";
                UserManager.getInstance().sessionKey = "";
                UserManager.getInstance().vipStatus = "";
                UserManager.getInstance().vipExpire = "";
                UserManager.getInstance().bindAccounts = new ArrayList<>();
                UserManager.getInstance().nickname = "";
                // VIP and SVIP state held in MusicSelectionHelper is reset too: end times to empty
                // and both statuses to -1.
                MusicSelectionHelper.getInstance(SettingsActivity.this).setVipEndTime("");
                MusicSelectionHelper.getInstance(SettingsActivity.this).setVipStatus("-1");
                MusicSelectionHelper.getInstance(SettingsActivity.this).setSVipEndTime("");
                MusicSelectionHelper.getInstance(SettingsActivity.this).setSVipStatus("-1");
                UserManager.getInstance().clear();
                // Posted after the fields are cleared, so subscribers on the refresh tag read the
                // logged-out state.
                RxBus.get().post("refresh", new RxEvent("userinfo"));
                CryptographicUtils cryptographicUtils = new CryptographicUtils();
                // The user id held by CryptographicUtils is set to empty for this context.
                cryptographicUtils.setUserId("", SettingsActivity.this);
                // The screen closes only on success; on failure it stays open with the toast.
                SettingsActivity.this.finish();
            }

            @Override
            public void onFailed(String msg) {
                Toast.makeText(SettingsActivity.this, msg, Toast.LENGTH_SHORT).show();

            }
        });

    }


}
