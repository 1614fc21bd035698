/*
 * Drives the login screen, offering one-tap number login, two third-party account logins and a
 * jump to another login screen, all gated on a user-agreement checkbox. One-tap login requests a
 * token from PhoneNumberAuthHelper, exchanges it through TrialAccessChecker for a telephone
 * number, then hands that number to LoginManager.loginBySms. Third-party logins go through
 * UMShareAPI, whose profile data is packed into a ParamInfo and given to
 * LoginManager.loginByWeixin. LoginManager reports back through the LoginListener methods, which
 * post to messageHandler so the screen toasts or finishes on the main thread. RxBus "refresh"
 * events are posted to show or hide a logging-in state elsewhere, and a "login_complete" event
 * closes this screen.
 */
package com.my.ldnpy.ui.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.ParamInfo;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.core.callback.AgreementCallback;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.login.auth.LoginManager;
import com.my.ldnpy.account.login.TrialAccessChecker;
import com.my.ldnpy.core.util.AgreementLinks;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.JsonUtils2;
import com.my.ldnpy.core.util.StyleHolder;
import com.my.ldnpy.ui.main.BaseActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import core.util.common.PrefsUtils;
import com.my.ldnpy.core.util.ToastUtils;
import core.util.common.log.LogUtils;

/**
 * Acts as its own click listener for every button and as the LoginListener passed to both
 * LoginManager login calls, so all login outcomes arrive at onSuccess or onFailed here.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginManager.LoginListener {

    /**
     * Share SDK handle set in initViews and used for both third-party profile requests.
     */
    UMShareAPI shareApi;
    /**
     * Starts false on every launch; each login button checks it and shows the agreement dialog
     * first while it is false.
     */
    boolean agreed = false;
    ImageView choiceIcon;
    /**
     * Filled only by requestPhoneByToken's success callback and read by loginByTelephone, so
     * loginHandler's 2000 message must follow that assignment.
     */
    String telephone;

    /**
     * Wires the layout and listeners, then sets up the auth SDK; initAuthSdk must run before
     * StyleHolder.create because that call receives authHelper.
     */
    void initViews() {
        setContentView(R.layout.activity_login);

        View head = findViewById(R.id.head);
        initStatusBar(head);

        findViewById(R.id.next).setVisibility(View.GONE);
        TextView title = findViewById(R.id.title);
        title.setText("登录");

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.m_one_login_ll).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.m_wechat_btn).setOnClickListener(this);
        findViewById(R.id.mobile).setOnClickListener(this);

        RelativeLayout oneLogin = findViewById(R.id.m_account_rl);

        findViewById(R.id.user_statement).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);

        choiceIcon = (ImageView) findViewById(R.id.m_choice_iv);
        countdownSeconds = 60;
        choiceIcon.setOnClickListener(this);

        //init share platform
        shareApi = UMShareAPI.get(LoginActivity.this);
        //init login sdk
        initAuthSdk("YOUR_AUTH_SDK_INFO");

        // Built here from the current authHelper; startOneKeyLogin calls its applyStyle before
        // each token request.
        loginManager = StyleHolder.create(this, authHelper);
    }

    /**
     * Created in initAuthSdk and fetched again with the application context in startOneKeyLogin,
     * always with the same tokenListener.
     */
    private PhoneNumberAuthHelper authHelper;
    private TokenResultListener tokenListener;
    /**
     * Message codes: 0 finishes after a successful login, 1 toasts the failure text in obj and
     * finishes, 2 toasts a code-sent notice, 3 toasts the string in obj.
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    finish();
                    break;
                case 1:
                    String fail = (String) msg.obj;
                    Toast.makeText(LoginActivity.this, fail, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 2:
                    ToastUtils.show(LoginActivity.this, "验证码已发送!");
                    onCodeSent();
                    break;
                case 3:
                    String string = (String) msg.obj;
                    ToastUtils.show(LoginActivity.this, string);
                default:
                    break;
            }
        }
    };
    private void onCodeSent() {

    }

    /**
     * Closes the SDK's authorization page if one was opened, then finishes through messageHandler
     * rather than directly, so the finish happens on the main thread.
     */
    @Override
    public void onSuccess() {
        LogUtils.log("ThirdPartLogin", "onSuccess LoginActivity");
        if (authHelper != null) {
            authHelper.quitLoginPage();
        }

        Message message = new Message();
        message.what = 0;
        messageHandler.sendMessage(message);
    }

    /**
     * The failure text travels as obj of a code-1 message, which toasts it and also closes this
     * screen.
     */
    @Override
    public void onFailed(String fail) {
        Message message = new Message();
        message.what = 1;
        message.obj = fail;
        messageHandler.sendMessage(message);
    }

    /**
     * Creates the token listener that drives the rest of one-tap login, then obtains the auth
     * helper with it and applies authId as the SDK info.
     */
    private void initAuthSdk(String authId) {
        tokenListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                try {
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    // Code 600001 is only logged; only 600000 carries a token that continues the
                    // login.
                    if ("600001".equals(tokenRet.getCode())) {
                        Log.i("TAG", "唤起授权页成功：" + ret);
                    }
                    if ("600000".equals(tokenRet.getCode())) {
                        Log.i("TAG", "获取token成功");
                        handleLoginToken(tokenRet.getToken());
                        // Detaching the listener after a token arrives stops further SDK callbacks
                        // from reaching this screen for the same attempt.
                        authHelper.setAuthListener(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String ret) {
                authHelper.hideLoginLoading();
                //一键登录失败
                hideProgress();
                RxBus.get().post("refresh", new RxEvent("hide_login"));
                try {
                    TokenRet tokenRet = TokenRet.fromJson(ret);
                    // Every failure code except 700000 shows a toast suggesting another login
                    // method; 700000 fails silently. A parse error also skips the toast.
                    if (!"700000".equals(tokenRet.getCode())) {
                        ToastUtils.show(LoginActivity.this, "一键登录失败请使用其他登录方式");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                authHelper.setAuthListener(null);
            }
        };

        authHelper = PhoneNumberAuthHelper.getInstance(this, tokenListener);
        authHelper.getReporter().setLoggerEnable(true);
        authHelper.setAuthSDKInfo(authId);

    }

    private ProgressDialog progressDialog;

    /**
     * Reuses one dialog across calls, creating it only on first use, so repeated calls just change
     * its message and show it again.
     */
    public void showProgress(String string) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(string);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private StyleHolder loginManager;

    /**
     * Passes msg straight to getLoginToken as its int argument; startOneKeyLogin supplies 5000.
     * The spinner appears while the SDK brings up its authorization page.
     */
    public void requestLoginToken(int msg) {
        authHelper.getLoginToken(this, msg);
        showProgress("正在唤起授权页");
    }

    /**
     * requestPhoneByToken only starts an asynchronous request, so the spinner is dismissed as soon
     * as that request is sent, not when it answers.
     */
    public void handleLoginToken(String token) {
        requestPhoneByToken(token);
        hideProgress();
    }

    private int countdownSeconds;

    /**
     * Wraps the token in a one-key JSON map, e.g. token "abc" becomes {"accessToken":"abc"}, and
     * sends it with the code "1144" through TrialAccessChecker.
     */
    private void requestPhoneByToken(final String token) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("accessToken", token);

        TrialAccessChecker.checkTrialAccess(
                this,
                "1144",
                JsonUtils2.toJson(params),
                new ResultCallback() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // A response such as {"telephone":"13800000000"} stores that number; a
                            // response without the key throws and is only printed, so no login
                            // follows.
                            telephone = object.getString("telephone");
                            // Login continues through loginHandler rather than being called inline
                            // here.
                            loginHandler.sendEmptyMessage(2000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String responseString) {
                    }

                    @Override
                    public void onFailed(String errorCode, String msg) {
                        ErrorHandler.handle(this, errorCode, msg);
                    }
                });
    }

    /**
     * Uses the number obtained from the token exchange; this screen is the listener for the
     * result.
     */
    private void loginByTelephone() {
        LoginManager.getInstance(this).loginBySms(telephone, this);
    }

    /**
     * Rapid repeat taps, as judged by CommonUtils.isFastClick(1000), return early with a toast
     * before the SDK is touched.
     */
    private void startOneKeyLogin() {
        if (CommonUtils.isFastClick(1000)) {
            ToastUtils.show(this, "请不要快速点击");
            return;
        }
        authHelper = PhoneNumberAuthHelper.getInstance(getApplicationContext(), tokenListener);
        authHelper.checkEnvAvailable();
        // Style is applied after the environment check and before the landscape setting and the
        // token request.
        loginManager.applyStyle();

        authHelper.keepAuthPageLandscapeFullSreen(true);
        requestLoginToken(5000);
    }

    /**
     * Only what 2000 triggers the SMS login; any other code is ignored.
     */
    private final Handler loginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 2000) {
                loginByTelephone();
            }

            // Returning false leaves the message unhandled, so Handler's own handleMessage also
            // runs for it.
            return false;
        }
    });

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.user_statement:
                HelpActivity.start(this, "用户服务条款", AgreementLinks.getUserAgreementUrl());
                break;

            case R.id.privacy:
                HelpActivity.start(this, getString(R.string.app_name) + "隐私政策", AgreementLinks.getPrivacyUrl());
                break;

            // Toggles the agreement flag and swaps the icon; agreeing through the dialog sets a
            // different selected icon than this toggle does.
            case R.id.m_choice_iv:
                if (agreed) {
                    agreed = false;
                    choiceIcon.setImageResource(R.mipmap.icon_unchoice);
                } else {
                    agreed = true;
                    choiceIcon.setImageResource(R.mipmap.icon_choice_pay);
                }
                break;

            // With no agreement yet, the dialog's onAgree marks agreement and then runs the same
            // two steps as the agreed branch: post "logining", then start one-tap login.
            case R.id.m_one_login_ll:
                if (!agreed) {
                    CommonUtils.showAgreement(this, new AgreementCallback() {
                        @Override
                        public void onAgree() {
                            agreed = true;
                            choiceIcon.setImageResource(R.mipmap.icon_choice);
                            RxBus.get().post("refresh", new RxEvent("logining"));
                            startOneKeyLogin();
                        }
                    });
                } else {
                    RxBus.get().post("refresh", new RxEvent("logining"));
                    startOneKeyLogin();
                }
                break;

            // Same agreement gate as one-tap login, then requests WEIXIN profile data; the result
            // arrives at authListener.
            case R.id.m_wechat_btn:
                if (!agreed) {
                    CommonUtils.showAgreement(this, new AgreementCallback() {
                        @Override
                        public void onAgree() {
                            agreed = true;
                            choiceIcon.setImageResource(R.mipmap.icon_choice);
                            RxBus.get().post("refresh", new RxEvent("logining"));
                            shareApi.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                        }
                    });
                } else {
                    RxBus.get().post("refresh", new RxEvent("logining"));
                    shareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                }
                break;

            // Same agreement gate, then requests QQ profile data; the agree path also calls
            // doOauthVerify with no listener before the profile request.
            case R.id.qq:
                if (!agreed) {
                    CommonUtils.showAgreement(this, new AgreementCallback() {
                        @Override
                        public void onAgree() {
                            agreed = true;
                            choiceIcon.setImageResource(R.mipmap.icon_choice);
                            RxBus.get().post("refresh", new RxEvent("logining"));
                            UMShareAPI.get(LoginActivity.this).doOauthVerify(LoginActivity.this, SHARE_MEDIA.QQ, null);
                            shareApi.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, authListener);
                        }
                    });
                } else {
                    RxBus.get().post("refresh", new RxEvent("logining"));
                    shareApi.getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
                }
                break;

            // Opens OtherLoginActivity and closes this screen, so going back from there does not
            // return here.
            case R.id.mobile: {
                Intent intent = new Intent();
                intent.setClass(this, OtherLoginActivity.class);
                startActivity(intent);
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Receives third-party results; only onComplete continues the login, while error and cancel
     * post "hide_login" to undo the logging-in state.
     */
    UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Platforms are told apart by name: any name containing "wx" takes this branch, only
            // the exact name "qq" takes the next, and any other platform is ignored.
            if (platform.getName().contains("wx")) {
                ParamInfo info = new ParamInfo();
                info.authtype = "weixin";
                info.authname = data.get("name");
                // For WEIXIN the openid serves as authpassword; the QQ branch uses uid instead.
                info.authpassword = data.get("openid");
                info.authunionid = data.get("unionid");

                info.name = data.get("name");
                // Gender "男" maps to "m"; any other string, including an empty one, maps to "f".
                info.sex = data.get("gender").equals("男") ? "m" : "f";
                info.qq = "";
                info.telephone = "";
                info.weixin = "";
                info.email = "";
                info.photo = data.get("iconurl");

                // Recorded only after a WEIXIN profile arrives; the QQ branch sets nothing.
                PrefsUtils.put(LoginActivity.this, "isWeixinInstalled", Boolean.TRUE);
                loginWithThirdParty(info);
            } else if (platform.getName().equals("qq")) {
                ParamInfo info = new ParamInfo();
                info.authtype = "qq";
                info.authname = data.get("name");
                info.authpassword = data.get("uid");
                info.authunionid = data.get("unionid");

                info.name = data.get("name");
                info.sex = data.get("gender").equals("男") ? "m" : "f";
                info.qq = "";
                info.telephone = "";
                info.weixin = "";
                info.email = "";
                info.photo = data.get("iconurl");
                loginWithThirdParty(info);
            }
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            RxBus.get().post("refresh", new RxEvent("hide_login"));
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            RxBus.get().post("refresh", new RxEvent("hide_login"));
        }
    };

    /**
     * Both third-party branches use loginByWeixin; the ParamInfo's authtype ("weixin" or "qq") is
     * what distinguishes them.
     */
    private void loginWithThirdParty(ParamInfo param) {
        LoginManager.getInstance(this).loginByWeixin(param, this);
    }

    /**
     * Registering with RxBus before initViews means the "refresh" subscription is active before
     * any login can start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
        initViews();
    }

    /**
     * Any failure to start the screen is caught and printed, so callers never see an exception
     * from this call.
     */
    public static void launch(Activity activity){
        try {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters from RxBus and drops pending messages on both handlers, so a late login result
     * cannot finish or toast on a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        messageHandler.removeCallbacksAndMessages(null);
        loginHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only "login_complete" is acted on, closing this screen; every other "refresh" action,
     * including those this class posts, is ignored here.
     */
    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(RxEvent event) {
        switch (event.action) {
            case "login_complete":
                finish();
                break;
        }
    }

    /**
     * Forwards every activity result to the share SDK so third-party authorization screens can
     * report back to authListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
