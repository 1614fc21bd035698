/*
 * Shows an account-deletion page in a WebView and, once the user confirms, asks the server to
 * unregister the current account. The confirm button opens a dialog. A yes answer calls the
 * account API with credentials held by the UserManager singleton, and the outcome is posted to a
 * Handler as message 1 or 2. On success the Handler checks payment state through PayInfoManager.
 * It then revokes social logins, deletes cached files, databases and preferences, blanks the user
 * fields, broadcasts a user-info refresh on RxBus and closes the screen.
 */
package com.my.ldnpy.ui.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.my.ldnpy.R;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.ldnpy.account.login.AccountApi;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.coin.pay.PayInfoManager;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.lrcview.DisplayUtil;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.dialog.DialogUtils;
import com.my.ldnpy.ui.main.BaseActivity;
import com.my.widget.ProgressWheel;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

public class UnregisterActivity extends BaseActivity implements View.OnClickListener {

    TextView titleView;
    private RelativeLayout loadingLayout;
    WebView webView;
    private ProgressWheel progressWheel;

    // 1：注销成功，2：注销失败
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(UnregisterActivity.this, "注销成功！", Toast.LENGTH_LONG).show();
                    // 清除所有本地用户数据
                    clearLocalData();
                    break;
                case 2:
                    // Makes the confirm button clickable again so the user can retry after a
                    // failed request.
                    findViewById(R.id.confirm).setClickable(true);
                    DialogUtils.showMessage(UnregisterActivity.this, null, "认证出错，请退出后重新登录，然后再试一次， 或者您也可以联系客服进行删除！");
                    break;

            }
            return false;
        }
    });

    /**
     * Sends the user id, token, session key and password from UserManager. Neither callback
     * touches views; both only post to the handler.
     */
    private void requestUnregister() {
        new AccountApi(this).unregister(new AccountApi.Callback() {
            @Override
            public void onSuccess(String token) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailed(String msg) {
                // Attaches the failure text as the message's obj.
                Message message = handler.obtainMessage(2);
                message.obj = msg;
                message.sendToTarget();
            }

        }, UserManager.getInstance().userId, UserManager.getInstance().token, UserManager.getInstance().sessionKey, UserManager.getInstance().password);
    }

    /**
     * Any exception from startActivity is caught and only printed, so callers get no failure
     * signal.
     */
    public static void start(Activity context) {
        try {
            Intent intent = new Intent(context, UnregisterActivity.class);
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                // Back first steps through the WebView's history and leaves the activity only when
                // there is no earlier page.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }

                break;
            case R.id.confirm:
                // Disabled while the confirm dialog is open to block double taps; the dialog
                // callback re-enables it whatever the answer.
                findViewById(R.id.confirm).setClickable(false);
                CommonUtils.showConfirmDialog(this, "是否要注销您的账号", "取消", "注销", new ChargeCallback() {
                    @Override
                    public void onClick(int msg) {
                        // Only a result of 1 starts the request; any other value just closes the
                        // prompt.
                        if (msg == 1) {
                            requestUnregister();
                        }
                        findViewById(R.id.confirm).setClickable(true);

                    }
                });
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Replaces the page with an empty document as the activity is destroyed.
        webView.loadData("", "text/html; charset=UTF-8", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the activity lifecycle so the WebView pauses while the screen is hidden;
        // onResume mirrors this.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    void initViews() {
        setContentView(R.layout.activity_unregister);
        initStatusBar(findViewById(R.id.head));
        findViewById(R.id.next).setVisibility(View.GONE);
        findViewById(R.id.help).setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("注销账号");


        webView = (WebView) findViewById(R.id.webView1);
        //清除缓存
        webView.clearCache(true);
        //清除表单
        webView.clearFormData();
        // 清除访问历史
        webView.clearHistory();

        //清除html 本地缓存
        WebStorage.getInstance().deleteAllData();

        webView.getSettings().setJavaScriptEnabled(true);
        progressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        progressWheel.setBarWidth(DisplayUtil.dip2px(this, 1.5f));

        // 启用支持插件
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading overlay hides at 100 percent and reappears for any lower value. For
                // example, a link that starts a new load reporting 10 shows the overlay again.
                if (100 == newProgress) {
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    if (loadingLayout.getVisibility() != View.VISIBLE) {
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is handled here. Links starting with "http" load inside this
                // WebView, while any other scheme is dropped, because true is returned without
                // loading it.
                if (url.startsWith("http")) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }


        });
        webView.loadUrl("https://www.voice-studio.example/default/unregister/unregister.html");
    }

    public void clearLocalData() {
        // Local data is wiped only after PayInfoManager reports success. On failure its message is
        // toasted, and the user data and the screen stay as they are.
        PayInfoManager.getInstance(this).verifyPayment(new PayInfoManager.PayCallback() {
            @Override
            public void onSuccess() {
                // Removes the stored authorizations for both social platforms, passing no
                // listener.
                UMShareAPI.get(UnregisterActivity.this).deleteOauth(UnregisterActivity.this, SHARE_MEDIA.WEIXIN, null);
                UMShareAPI.get(UnregisterActivity.this).deleteOauth(UnregisterActivity.this, SHARE_MEDIA.QQ, null);

                // Deletes the app's cache, databases and shared-preferences directories, so
                // anything saved in SharedPreferences is removed too.
                FileUtils.deleteFile(StoragePaths.getCacheDir());
                FileUtils.deleteFile("/data/data/com.my.ldnpy/cache");
                FileUtils.deleteFile("/data/data/com.my.ldnpy/databases");
                FileUtils.deleteFile("/data/data/com.my.ldnpy/shared_prefs");
                // Blanks each cached profile and credential field. loginType is set to "2" rather
                // than emptied, and uuid and openId are static fields.
                UserManager.getInstance().accessToken = "";
                UserManager.getInstance().refreshToken = "";
                UserManager.getInstance().loginType = "2";
                UserManager.getInstance().nickname = "";
                UserManager.getInstance().avatarUrl = "";
                UserManager.getInstance().phone = "";
                UserManager.getInstance().email = "";
                UserManager.getInstance().vipLevel = 0;
                UserManager.getInstance().token = "";
                UserManager.getInstance().sessionKey = "";
                UserManager.getInstance().realName = "";
                UserManager.getInstance().idCard = "";
                UserManager.getInstance().city = "";
                UserManager.getInstance().signature = "";
                UserManager.getInstance().sessionKey = "";
                UserManager.getInstance().bindPhone = "";
                UserManager.getInstance();
                UserManager.uuid = "";
                UserManager.getInstance();
                UserManager.openId = "";
                UserManager.getInstance().authList = new ArrayList<>();
                UserManager.getInstance().signature = "";
                // clear() runs after the field-by-field reset; then subscribers tagged "refresh"
                // receive a "userinfo" event so they can redraw as logged out.
                UserManager.getInstance().clear();
                RxBus.get().post("refresh", new RxEvent("userinfo"));
                // Resets the user id held by the crypto helper to an empty string before the
                // activity finishes.
                new CryptographicUtils().setUserId("", UnregisterActivity.this);
                finish();
            }

            @Override
            public void onFailed(String msg) {
                Toast.makeText(UnregisterActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
