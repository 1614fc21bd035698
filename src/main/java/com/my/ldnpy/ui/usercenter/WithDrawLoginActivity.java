/*
 * Runs the login screen, which offers three routes: phone number plus SMS code, carrier one-key
 * login through PhoneNumberAuthHelper, and WeChat authorization through UMShareAPI. Every click
 * goes to onViewClicked, which checks the input and the agreement checkbox before starting a
 * route. All routes end in LoginManager, which answers through onSuccess or onFailed. Those
 * answers and other background results are posted to one Handler, so dialogs, toasts and
 * navigation run on the main thread. For SMS login the typed code must match the code and phone
 * stored when sending succeeded, except for the default test phone, which skips both sending and
 * checking.
 */
package com.my.ldnpy.ui.usercenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.ParamInfo;
import com.my.ldnpy.core.util.AgreementLinks;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.PhoneUtils;
import com.my.ldnpy.core.util.JsonUtils2;
import com.my.ldnpy.account.login.AuthCodeSender;
import com.my.ldnpy.account.login.TrialAccessChecker;
import com.my.ldnpy.login.auth.LoginManager;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.ui.main.BaseActivity;
import com.my.ldnpy.ui.main.HomeActivity;
import com.my.widget.GradientView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import core.util.common.log.LogUtils;
import core.util.common.text.StringChecker;
import com.my.ldnpy.core.util.ToastUtils;
import core.util.common.PrefsUtils;

public class WithDrawLoginActivity extends BaseActivity implements LoginManager.LoginListener {
    UMShareAPI shareApi;
    private PhoneNumberAuthHelper authHelper;
    private TokenResultListener tokenListener;
    private ProgressDialog progressDialog;
    private EditText phoneEdit;
    private EditText codeEdit;
    private View codeView;
    private TextView codeButton;
    private GradientView loginButton;
    private View wxView;
    private View choiceView;
    private ImageView agreeIcon;
    private View userStatementView;
    private View privacyView;
    private View mobileLayout;
    /**
     * Toggled by the checkbox; SMS login, one-key login and WeChat login all refuse to start while
     * it is false.
     */
    boolean agreed = false;

    /**
     * smsCode and smsPhone are set only when the sender reports success, and login needs both to
     * match, so changing the number after sending forces a new code.
     */
    String smsCode;
    String smsPhone;
    String inputCode;
    String phone;
    /**
     * Seconds left before the code button is usable again; set to 60 in initViews and reset to 60
     * when a countdown ends.
     */
    private int countdown;

    /**
     * Handler built on the main thread's looper. Message codes: 0 opens HomeActivity and finishes,
     * 1 and 3 toast msg.obj, 2 announces the code and starts the countdown, 2000 logs in with the
     * phone fetched for a one-key token.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int type = msg.what;
            switch (type) {
                case 1://失败
                    String errorMsg = (String) msg.obj;
                    dismissLoading();
                    Toast.makeText(WithDrawLoginActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    dismissLoading();
                    startActivity(new Intent(WithDrawLoginActivity.this, HomeActivity.class));
                    finish();
                    break;
                case 2: //发送验证码
                    ToastUtils.show(WithDrawLoginActivity.this, "验证码已发送!");
                    startCountdown();
                    break;
                case 2000:
                    loginWithPhone();
                    break;
                case 3:
                    String msgStr = (String) msg.obj;
                    Toast.makeText(WithDrawLoginActivity.this, msgStr, Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // here.
            return false;
        }
    });
    /**
     * Reschedules itself every second. Starting from 60, startCountdown shows 60s, then runs show
     * 59s down to 0s, and the next run sees -1, restores the text, resets to 60 and re-enables the
     * button, about 61 seconds in all.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown >= 0) {
                codeButton.setText("获取验证码(" + String.valueOf(countdown) + "s)");
                handler.postDelayed(this, 1000);
            } else {
                codeButton.setText("获取验证码");
                countdown = 60;
                codeButton.setClickable(true);
            }
        }
    };

    /**
     * Logs in by phone alone with no SMS check; reached only through message 2000 after the
     * one-key token has been exchanged for a number.
     */
    private void loginWithPhone() {
        LoginManager.getInstance(this).loginBySms(phone, this);
    }

    /**
     * Posts instead of acting directly, so dismissing the dialog and showing the toast happen on
     * the handler's main thread.
     */
    @Override
    public void onFailed(String s) {
        Message message = new Message();
        message.what = 1;
        message.obj = s;
        handler.sendMessage(message);
    }

    @Override
    public void onSuccess() {
        Message message = new Message();
        message.what = 0;
        handler.sendMessage(message);
    }

    private long lastBackPressTime = 0;

    /**
     * Only WeChat results are handled; other platforms, onStart and onCancel are ignored.
     */
    UMAuthListener shareListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            String platformName = platform.getName();
            if (platformName.contains("wx")) {
                ParamInfo paramInfo = new ParamInfo();
                paramInfo.authtype = "weixin";
                paramInfo.authname = data.get("name");
                paramInfo.authpassword = data.get("openid");
                paramInfo.authunionid = data.get("unionid");
                paramInfo.name = data.get("name");
                // Any gender value other than exactly 男 is stored as f.
                paramInfo.sex = data.get("gender").equals("男") ? "m" : "f";
                paramInfo.qq = "";
                paramInfo.telephone = "";
                paramInfo.weixin = "";
                paramInfo.email = "";
                paramInfo.photo = data.get("iconurl");
                wechatLogin(paramInfo);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            String message = t.getMessage();
            // Only the not-installed error shows a toast; every other error is silent.
            if (message.contains("没有安装应用") && platform.getName().contains("wx")) {
                ToastUtils.show(WithDrawLoginActivity.this, "请先安装微信！");
                return;
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };

    @Override
    public void onBackPressed() {
        long currentTimeMillis = System.currentTimeMillis();
        // The first press only records the time; a second press within 2000 ms finishes. For
        // example, presses 1500 ms apart finish, but presses 2500 ms apart just restart the
        // window.
        if (lastBackPressTime != 0 && currentTimeMillis - lastBackPressTime <= 2000 * 1) {
            finish();
        } else {
            lastBackPressTime = currentTimeMillis;
            ToastUtils.show(this,"再按一次退出程序");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_login);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the WeChat authorization started in onViewClicked can deliver its result to
        // shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks and queued messages so they cannot touch views or start
        // activities after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Binds the views from the decor view, primes the countdown, and creates the share and one-key
     * helpers before any click can use them.
     */
    void initViews() {
        View v = getWindow().getDecorView();
        bindViews(v);
        countdown = 60;
        shareApi = UMShareAPI.get(this);
        // Must run before startOneKeyLogin, because that method reuses the tokenListener created
        // here.
        initAuthHelper("E9m6nHnK/Ty0s3LfdRJThFpEFHa2I8FDMFbVuQEnSnr1/FPahZU+eJVJTKf1VnaeTOSgd+NXpjGQO/2O5dpCupgMFKXtFWPoTllsEW1NMhCGOchs3A0m+rgmIwT00xiSAji5eJEcKBopHc20BU9OTB5YQtXgnmLJxXitOlFQIIsXFgzFq/pBBk9fw7FVFnsbYSl5MXrIj3YJcBV1baQuYQmQcF/yeuPrtEpqp0lNHoIFS21GuVobyjglFcGZ/dbNOuP3UZ0I4sp4vfyI6wsRTrwKJNw/U/3Bsla74hmIQVr=");
    }

    /**
     * codeView and codeButton share the id m_code_tv, and agreeIcon and choiceView share
     * m_choice_iv. Each listener goes through a wrapper to onViewClicked, which dispatches on the
     * view id.
     */
    private void bindViews(View v) {
        phoneEdit = v.findViewById(R.id.m_phone_et);
        codeEdit = v.findViewById(R.id.m_code_et);
        codeButton = v.findViewById(R.id.m_code_tv);
        agreeIcon = v.findViewById(R.id.m_choice_iv);
        codeView = v.findViewById(R.id.m_code_tv);
        loginButton = v.findViewById(R.id.m_login_tv);
        choiceView = v.findViewById(R.id.m_choice_iv);
        userStatementView = v.findViewById(R.id.user_statement);
        privacyView = v.findViewById(R.id.privacy);
        mobileLayout = v.findViewById(R.id.m_mobile_ll);
        wxView = v.findViewById(R.id.wx);
        codeView.setOnClickListener((View view) -> {
            onCodeViewClicked(view);
        });
        loginButton.setOnClickListener((View view) -> {
            onLoginClicked(view);
        });
        choiceView.setOnClickListener((View view) -> {
            onChoiceClicked(view);
        });
        userStatementView.setOnClickListener((View view) -> {
            onUserStatementClicked(view);
        });
        privacyView.setOnClickListener((View view) -> {
            onPrivacyClicked(view);
        });
        mobileLayout.setOnClickListener((View view) -> {
            onMobileClicked(view);
        });
        wxView.setOnClickListener((View view) -> {
            onWxClicked(view);
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each showing its own toast.
     */
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_code_tv:
                phone = phoneEdit.getText().toString();
                if (StringChecker.isEmpty(phone)) {
                    ToastUtils.show(this, "请输入手机号!");
                    break;
                } else if (!CommonUtils.isPhoneNumber(phone)) {
                    ToastUtils.show(this, "手机号格式不正确!");
                    break;
                }
                // The default test phone gets no SMS, so no code is stored and no countdown
                // starts.
                if(!phone.equals(PhoneUtils.getDefaultPhone())) {  //测试号码无需发送短信
                    sendSmsCode();
                }
                break;
            case R.id.m_login_tv:
                inputCode = codeEdit.getText().toString();
                phone = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show(this, "请输入手机号!");
                    break;
                } else if (!CommonUtils.isPhoneNumber(phone)) {
                    ToastUtils.show(this, "手机号格式不正确!");
                    break;
                } else if (TextUtils.isEmpty(inputCode)) {
                    ToastUtils.show(this, "请输入验证码!");
                    break;
                }
                else if (!agreed) {
                    ToastUtils.show(this, "请先阅读并同意相关协议!");
                    break;
                } else if(!phone.equals(PhoneUtils.getDefaultPhone()) && (!inputCode.equals(smsCode) || !phone.equals(smsPhone))) {
                    ToastUtils.show(this, "验证码不正确!");
                    break;
                }
                // Acceptance is saved only after every check has passed; the result returns
                // through onSuccess or onFailed.
                saveAgreement();
                showLoading("登录中...");
                LoginManager.getInstance(this).loginBySms(phone, this);
                break;
            case R.id.m_choice_iv:
                if (agreed) {
                    agreed = false;
                    agreeIcon.setImageResource(R.mipmap.icon_unchoose);
                } else {
                    agreed = true;
                    agreeIcon.setImageResource(R.mipmap.icon_choice_red);
                }
                break;
            case R.id.m_mobile_ll:
                if (!agreed) {
                    ToastUtils.show(this, "请先阅读并同意相关协议!");
                    break;
                }
                saveAgreement();
                startOneKeyLogin();
                break;
            case R.id.privacy:
                // Both agreement pages open through HelpActivity and need no agreement first.
                HelpActivity.start(this, getString(R.string.app_name) + "隐私政策", AgreementLinks.getPrivacyUrl());
                break;
            case R.id.user_statement:
                HelpActivity.start(this, "用户服务条款", AgreementLinks.getUserAgreementUrl());
                break;
            case R.id.wx:
                if (!agreed) {
                    ToastUtils.show(this, "请先阅读并同意相关协议!");
                    break;
                }
                saveAgreement();
                // The result reaches shareListener, with onActivityResult forwarding the activity
                // result to UMShareAPI.
                shareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, shareListener);
                break;
            default:
                break;
        }
    }

    /**
     * Saves the acceptance flag together with the current app version code. Callers reach it only
     * after agreed is true.
     */
    private void saveAgreement() {
        PrefsUtils.put(this, "version", PhoneUtils.getVersionCode());
        PrefsUtils.put(this, "agree_permission", true);
    }

    private void onLoginClicked(View view) {
        onViewClicked(view);
    }

    private void onChoiceClicked(View view) {
        onViewClicked(view);
    }

    private void onUserStatementClicked(View view) {
        onViewClicked(view);
    }

    private void onPrivacyClicked(View view) {
        onViewClicked(view);
    }

    private void onMobileClicked(View view) {
        onViewClicked(view);
    }

    private void onCodeViewClicked(View view) {
        onViewClicked(view);
    }

    private void onWxClicked(View view) {
        onViewClicked(view);
    }

    /**
     * Disables the button and shows the starting value at once; the first tick comes a second
     * later.
     */
    private void startCountdown() {
        codeButton.setClickable(false);
        codeButton.setText("获取验证码(" + String.valueOf(countdown) + "s)");
        handler.postDelayed(countdownRunnable, 1000);
    }

    private void sendSmsCode() {

        // The toast and countdown start as soon as sending begins, before the sender replies.
        handler.sendEmptyMessage(2);

        // Captures the number at send time, so later edits to the field do not change what
        // smsPhone records.
        final String codePhone = phone;
        new AuthCodeSender(this).sendAuthCode(new ResultCallback() {
            @Override
            public void onFailed(String s) {
                Message message = new Message();
                // Every failure from the one-argument callback shows this same fixed text.
                message.obj = "短信条数超出每日最大值";
                message.what = 3;
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(String data) {
                smsCode = data;
                smsPhone = codePhone;
            }

            @Override
            public void onFailed(String code, String message) {
                // Here this is the anonymous callback, not the activity.
                ErrorHandler.handle(this, code, message);
            }
        }, phone);
    }

    private void wechatLogin(ParamInfo paramInfo) {
        LoginManager.getInstance(this).loginByWeixin(paramInfo, this);
    }

    /**
     * Exchanges the one-key token for a phone number. The token goes as JSON under accessToken
     * with the id 1144; on success telephone fills phone and message 2000 starts the login.
     */
    private void fetchUserInfo(String token) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("accessToken", token);
        TrialAccessChecker.checkTrialAccess(this, "1144", JsonUtils2.toJson(param), new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jonositem = new JSONObject(data);
                    phone = jonositem.getString("telephone");
                    handler.sendEmptyMessage(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // This failure is ignored, leaving the user on this screen with no feedback.
            @Override
            public void onFailed(String s) {
            }

            @Override
            public void onFailed(String code, String message) {
                ErrorHandler.handle(this, code, message);
            }
        });
    }

    /**
     * Creates the token listener shared by every one-key attempt, then configures the helper with
     * the given SDK key and the authorization page look.
     */
    private void initAuthHelper(String SK) {
        tokenListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                try {
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    if ("600001".equals(tokenRet.getCode())) {
                    }
                    // Only 600000 carries a usable token; the listener is then detached so later
                    // events from this attempt are not handled.
                    if ("600000".equals(tokenRet.getCode())) {
                        handleToken(tokenRet.getToken());
                        authHelper.setAuthListener(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String s) {
                // Both the SDK's loading state and this activity's dialog are cleared before the
                // failure code is examined.
                authHelper.hideLoginLoading();
                dismissLoading2();
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    if ("700000".equals(tokenRet.getCode())) {//点击返回取消登录进行的其他操作
                        LogUtils.log("用户取消操作");
                        authHelper.quitLoginPage();
                    } else if ("700001".equals(tokenRet.getCode())) { //切其他登录方式
                        LogUtils.log("用户切换其他登录方式");
                        authHelper.quitLoginPage();
                    } else {
                        authHelper.quitLoginPage();
                        ToastUtils.show(WithDrawLoginActivity.this, "一键登录失败请使用其他登录方式");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after every failure, whatever the code or a parse error, so the page is
                // always closed and the listener detached.
                authHelper.setAuthListener(null);
                authHelper.quitLoginPage();
            }
        };
        //init
        authHelper = PhoneNumberAuthHelper.getInstance(this, tokenListener);
        // Turns on the SDK's own logging.
        authHelper.getReporter().setLoggerEnable(true);
        //set auth SDK info
        authHelper.setAuthSDKInfo(SK);
        //set login ui config
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setLogBtnText("⼀键登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogoHidden(false)
                .setNavColor(0xFF026ED2)
                .setStatusBarColor(0xFF026ED2)
                .setNavText("免密登录")
                .setNavTextColor(Color.WHITE)
                .setNumberColor(Color.WHITE)
                .setNumberSize(28)
                .setLogoImgPath("mytel_app_launcher")
                .setNumberColor(Color.BLACK)
                .create());
    }

    private void startOneKeyLogin() {
        // Reacquires the helper with the application context and the same listener, because the
        // token branches detach it after each attempt.
        authHelper = PhoneNumberAuthHelper.getInstance(getApplicationContext(), tokenListener);
        authHelper.checkEnvAvailable(PhoneNumberAuthHelper.SERVICE_TYPE_LOGIN);
        //设置录屏授权页和结果页横屏，保持全屏
        authHelper.keepAuthPageLandscapeFullSreen(true);
        //调用一键登录
        requestLoginToken(5000);
    }

    /**
     * Asks for a token with the given timeout in milliseconds (5000 from startOneKeyLogin) and
     * shows the dialog; handleToken or onTokenFailed dismisses it.
     */
    public void requestLoginToken(int timeout) {
        authHelper.getLoginToken(this, timeout);
        showLoading2("正在唤起授权页");
    }

    /**
     * fetchUserInfo continues asynchronously, so the dialog and authorization page close without
     * waiting for the phone number.
     */
    public void handleToken(final String token) {
        fetchUserInfo(token);
        dismissLoading2();
        authHelper.quitLoginPage();
    }

    /**
     * The dialog is created once and reused, with only its message replaced, and the user can
     * cancel it.
     */
    public void showLoading2(String text) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(text);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created.
     */
    public void dismissLoading2() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
