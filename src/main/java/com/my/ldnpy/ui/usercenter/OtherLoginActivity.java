/*
 * Drives a login screen with three routes: a phone number plus SMS code, an email plus password,
 * or QQ/WeChat authorization through the UMeng share API. Click handling copies the inputs into
 * fields and validates them. It then makes sure the agreement box is ticked, showing the agreement
 * dialog first if not, posts a "logining" refresh event on RxBus and starts the chosen login.
 * Results from LoginManager, PasswordLogin, AuthCodeSender and WithdrawClient mostly come back as
 * Message objects for one Handler, whose what code decides whether to toast, reload pay info or
 * finish. The SMS button countdown also runs on that Handler, and onDestroy clears it.
 */
package com.my.ldnpy.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.R;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.callback.AgreementCallback;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.account.login.AuthCodeSender;
import com.my.ldnpy.account.login.PasswordLogin;
import com.my.ldnpy.account.login.WithdrawClient;
import com.my.ldnpy.bl.bizinterface.model.ParamInfo;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.coin.pay.PayInfoManager;
import com.my.ldnpy.core.util.AgreementLinks;
import com.my.ldnpy.core.util.PhoneUtils;
import core.util.common.text.StringChecker;
import com.my.ldnpy.core.util.ToastUtils;
import com.my.ldnpy.login.auth.LoginManager;
import com.my.ldnpy.ui.main.BaseActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class OtherLoginActivity extends BaseActivity implements LoginManager.LoginListener{
    /**
     * Seconds left on the SMS button. initViews sets it to 60, countdownRunnable lowers it, and it
     * is put back to 60 once it drops below zero.
     */
    private int countdown;
    /**
     * Selected login mode: 1 is SMS code, any other value is email and password. onClick sets it
     * together with switchLoginType so the field and the visible layout agree.
     */
    int loginType = 1;
    @BindView(R.id.m_sms_tv)
    TextView mSmsTv;
    @BindView(R.id.m_email_tv)
    TextView mEmailTv;
    @BindView(R.id.m_phone_et)
    EditText mPhoneEt;
    @BindView(R.id.m_code_et)
    EditText mCodeEt;
    @BindView(R.id.m_code_tv)
    TextView mCodeTv;
    @BindView(R.id.m_invite_et)
    EditText mInviteEt;
    @BindView(R.id.m_email_et)
    EditText mEmailEt;
    @BindView(R.id.m_pwd_et)
    EditText mPwdEt;
    @BindView(R.id.m_forget_tv)
    TextView mForgetTv;
    /**
     * Values copied from the input views when a button is clicked. The agreement and login
     * callbacks read these fields later, not the views.
     */
    String phone;
    String code;
    String inviteCode;
    String email;
    String password;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_right_tv)
    TextView mRightTv;
    /**
     * Code returned by the last successful AuthCodeSender request, and the phone it was requested
     * for. An SMS login goes ahead only when both match the current inputs, unless the phone is
     * the default phone.
     */
    String authCode;
    String authPhone;
    @BindView(R.id.m_email_ll)
    LinearLayout mEmailLl;
    @BindView(R.id.m_sms_ll)
    LinearLayout mSmsLl;

    @BindView(R.id.m_choice_iv)
    ImageView mChoiceIv;
    UMShareAPI shareApi;
    /**
     * Whether the agreement box is ticked. While it is false, every login path shows the agreement
     * dialog and continues only from its onAgree callback.
     */
    boolean agreed = false;


    /**
     * Built with the callback-only constructor, so it uses the looper of the thread that creates
     * the activity. Callbacks from other threads therefore reach the views here. Codes: 0
     * finishes; 1 toasts and finishes; 2 toasts and starts the countdown; 3 toasts an error and
     * stays open; 1000 completes an email login; 2000 runs an SMS login.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    finish();
                    break;
                case 1:
                    String response = (String) msg.obj;
                    Toast.makeText(OtherLoginActivity.this, response, Toast.LENGTH_SHORT).show();
                    OtherLoginActivity.this.finish();
                    break;
                case 2:
                    ToastUtils.show(OtherLoginActivity.this, "验证码已发送!");
                    startCountdown();//开始验证码倒计时
                    break;
                case 3:
                    String error = (String) msg.obj;
                    Toast.makeText(OtherLoginActivity.this, error, Toast.LENGTH_SHORT).show();
                    break;
                case 1000:
                    String emailLoginInfo = (String) msg.obj;
                    ToastUtils.show(OtherLoginActivity.this, emailLoginInfo);
                    // A successful email login broadcasts "refresh" with a "login" event and
                    // reloads pay info before closing. SMS and social logins only finish through
                    // code 0 or 1.
                    RxBus.get().post("refresh", new RxEvent("login"));
                    PayInfoManager.getInstance(OtherLoginActivity.this).loadPayInfo("",null);
                    finish();
                    break;
                case 2000:
                    loginWithPhone();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so that QQ/WeChat authorization, which returns through this
        // activity, can reach authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void requestSmsCode(){
        // Captures the number now, because the phone field can be overwritten before the callback
        // runs. authPhone then records the number the code was really sent to.
        final String requestedPhone = phone;
        // The countdown starts before the request returns. It therefore also runs when the request
        // fails, for example when the daily limit is reached.
        handler.sendEmptyMessage(2);//start countdown
        AuthCodeSender authCodeSender = new AuthCodeSender(this);
        authCodeSender.sendAuthCode(new ResultCallback() {
            @Override
            public void onSuccess(String code) {
                authCode = code;
                authPhone = requestedPhone;
            }
            @Override
            public void onFailed(String error, String log) {
                // Here `this` is the anonymous callback, not the activity. The one-argument
                // failure below shows a fixed daily-limit message through code 3 and leaves the
                // screen open.
                ErrorHandler.handle(this, error, log);
            }
            @Override
            public void onFailed(String error) {
                Message msg = new Message();
                msg.obj = "短信条数超出每日最大值";
                msg.what = 3;
                handler.sendMessage(msg);
            }
        }, phone);
    }

    @OnClick({R.id.m_back_iv, R.id.m_sms_tv, R.id.m_email_tv, R.id.wx, R.id.user_statement,
            R.id.privacy, R.id.m_choice_iv, R.id.m_code_tv, R.id.m_right_tv, R.id.m_confirm_btn,
            R.id.qq, R.id.m_forget_tv})
    public void onClick(View v) {
        // Used only by the register and forgot-password cases. Those open the target screen and
        // finish this one.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_sms_tv:
                loginType = 1;
                switchLoginType(1);
                break;
            case R.id.m_email_tv:
                loginType = 2;
                switchLoginType(2);
                break;
            case R.id.privacy:
                HelpActivity.start(this, getString(R.string.app_name) + "隐私政策", AgreementLinks.getPrivacyUrl());
                break;
            case R.id.user_statement:
                HelpActivity.start(this, "用户服务条款", AgreementLinks.getUserAgreementUrl());
                break;
            case R.id.m_choice_iv:
                if (agreed) {
                    agreed = false;
                    mChoiceIv.setImageResource(R.mipmap.icon_unchoice);
                } else {
                    agreed = true;
                    mChoiceIv.setImageResource(R.mipmap.icon_choice_pay);
                }
                break;
            // Requests a code only for a non-empty, well-formed number. If the number equals
            // PhoneUtils.getDefaultPhone(), nothing is sent and no countdown starts.
            case R.id.m_code_tv:
                phone = mPhoneEt.getText().toString();
                if (StringChecker.isEmpty(phone)) {
                    ToastUtils.show(this, "请输入手机号!");
                } else if (!CommonUtils.isPhoneNumber(phone)) {
                    ToastUtils.show(this, "手机号格式不正确!");
                } else {
                    if (!phone.equals(PhoneUtils.getDefaultPhone())) {
                        requestSmsCode();//默认账号不获取验证码
                    }
                }
                break;
            case R.id.m_right_tv:
                intent.setClass(OtherLoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.m_confirm_btn:
                // Mode 1 reads phone, code and invite code. The invite code is kept for onSuccess,
                // which binds it after login.
                if (loginType == 1) {
                    phone = mPhoneEt.getText().toString();
                    code = mCodeEt.getText().toString();
                    inviteCode = mInviteEt.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.show(this, "请输入手机号!");
                    } else if (TextUtils.isEmpty(code)) {
                        ToastUtils.show(this, "请输入验证码!");
                    } else {
                        if (!agreed) {
                            // The check and login run only after the user accepts in the dialog.
                            // onAgree also ticks the box, so later clicks skip the dialog.
                            CommonUtils.showAgreement(this, new AgreementCallback() {
                                @Override
                                public void onAgree() {
                                    agreed = true;
                                    mChoiceIv.setImageResource(R.mipmap.icon_choice);
                                    // Example: if a code "1234" was sent to number A, the user
                                    // must type A and "1234". Typing "1234" with number B is
                                    // rejected because authPhone is still A.
                                    if (phone.equals(PhoneUtils.getDefaultPhone()) || (code.equals(authCode) && phone.equals(authPhone))) {//默认账号或验证码正确时登录
                                        RxBus.get().post("refresh", new RxEvent("logining"));
                                        LoginManager.getInstance(OtherLoginActivity.this).loginBySms(phone, OtherLoginActivity.this);
                                    } else {
                                        ToastUtils.show(OtherLoginActivity.this, "验证码不正确!");
                                    }
                                }
                            });
                        } else {
                            // Same rule as the dialog path. On a match, "logining" is posted first
                            // and then LoginManager reports to onSuccess or onFailed on this
                            // activity.
                            if (phone.equals(PhoneUtils.getDefaultPhone()) || (code.equals(authCode) && phone.equals(authPhone))) {//默认账号或验证码正确时登录
                                RxBus.get().post("refresh", new RxEvent("logining"));LoginManager.getInstance(this).loginBySms(phone, this);
                            } else {
                                ToastUtils.show(this, "验证码不正确!");
                            }
                        }
                    }
                } else {
                    // Email mode needs both fields non-empty. emailLogin reads the email and
                    // password fields, not the views.
                    email = mEmailEt.getText().toString();
                    password = mPwdEt.getText().toString();
                    if (StringChecker.isEmpty(email)) {
                        ToastUtils.show(this, "请输入您的邮箱!");
                    } else if (StringChecker.isEmpty(password)) {
                        ToastUtils.show(this, "请输入您的密码!");
                    } else {
                        if (!agreed) {
                            CommonUtils.showAgreement(this, new AgreementCallback() {
                                @Override
                                public void onAgree() {
                                    agreed = true;
                                    mChoiceIv.setImageResource(R.mipmap.icon_choice);
                                    RxBus.get().post("refresh", new RxEvent("logining"));emailLogin();
                                }
                            });
                        } else {
                            RxBus.get().post("refresh", new RxEvent("logining"));emailLogin();
                        }
                    }
                }
                break;
            case R.id.m_forget_tv:
                intent.setClass(OtherLoginActivity.this, FindpasswordActivity.class);
                startActivity(intent);
                finish();
                break;
            // getPlatformInfo starts QQ authorization. Its outcome arrives in authListener, and
            // failures post "hide_login" from onError.
            case R.id.qq:
                if (!agreed) {
                    CommonUtils.showAgreement(this, new AgreementCallback() {
                        @Override
                        public void onAgree() {
                            agreed = true;
                            mChoiceIv.setImageResource(R.mipmap.icon_choice);
                            RxBus.get().post("refresh", new RxEvent("logining"));shareApi.getPlatformInfo(OtherLoginActivity.this, SHARE_MEDIA.QQ, authListener);
                        }
                    });
                } else {
                    RxBus.get().post("refresh", new RxEvent("logining"));shareApi.getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
                }
                break;
            // Same flow as QQ with the WEIXIN platform. Both platforms share authListener, which
            // tells them apart by platform name.
            case R.id.wx:
                if (!agreed) {
                    CommonUtils.showAgreement(this, new AgreementCallback() {
                        @Override
                        public void onAgree() {
                            agreed = true;
                            mChoiceIv.setImageResource(R.mipmap.icon_choice);
                            RxBus.get().post("refresh", new RxEvent("logining"));shareApi.getPlatformInfo(OtherLoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                        }
                    });
                } else {
                    RxBus.get().post("refresh", new RxEvent("logining"));shareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Must run after ButterKnife.bind, since it uses bound views. Hiding the email layout makes
     * SMS mode the starting state, matching loginType 1.
     */
    void initViews() {
        initStatusBar(findViewById(R.id.m_root_ll));
        mRightTv.setText("注册");
        mEmailLl.setVisibility(View.GONE);
        mTitleTv.setText("登录");
        countdown = 60;
        shareApi = UMShareAPI.get(this);
    }

    /**
     * Each run lowers countdown and reschedules itself 1000 ms later while countdown stays at or
     * above zero. Trace: startCountdown shows 60, the runs show 59 down to 0, then the next run
     * reaches -1. That run restores the plain text, resets countdown to 60 and re-enables the
     * button, about 61 seconds after the start.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {

            countdown--;
            if (countdown >= 0) {
                mCodeTv.setText("获取验证码" + "(" + String.valueOf(countdown) + "s)");
                mCodeTv.setTextColor(getResources().getColor(R.color.third_txt));
                handler.postDelayed(this, 1000);
            } else {
                mCodeTv.setText("获取验证码");
                countdown = 60; // 重置倒计时秒数
                mCodeTv.setClickable(true);
                mCodeTv.setTextColor(getResources().getColor(R.color.speed_line));
            }
        }
    };

    private void startCountdown() {
        // Disabling clicks stops a second code request while the countdown runs. countdownRunnable
        // turns clicking back on.
        mCodeTv.setClickable(false);
        mCodeTv.setText("获取验证码" + "(" + String.valueOf(countdown) + "s)");
        mCodeTv.setTextColor(getResources().getColor(R.color.third_txt));
        handler.postDelayed(countdownRunnable, 1000);
    }

    /**
     * Called by LoginManager after an SMS or social login. With an invite code, binding runs first
     * and then the screen finishes either way. inviteCode is only set by an SMS confirm, so a
     * social login uses whatever the last SMS confirm stored, or null.
     */
    @Override
    public void onSuccess() {
        if (!StringChecker.isEmpty(inviteCode)) {
            bindInviteCode();//绑定邀请码
        } else {
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * A failed login toasts the message and closes the screen (code 1). A failed email login uses
     * code 3 and stays open.
     */
    @Override
    public void onFailed(String errorMessage) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = errorMessage;
        handler.sendMessage(msg);
    }

    /**
     * Only reached through handler code 2000. It sends the current phone field with this activity
     * as the listener.
     */
    private void loginWithPhone(){
        LoginManager.getInstance(this).loginBySms(phone, this);
    }

    private void emailLogin() {
        PasswordLogin lr = new PasswordLogin(this);
        // Success goes to code 1000, which refreshes and finishes. Failure goes to code 3, which
        // only toasts, so the user can retry.
        lr.loginWithPassword(new PasswordLogin.Callback() {
            @Override
            public void onSuccess(String successMsg) {
                Message msg = new Message();
                msg.what = 1000;
                msg.obj = successMsg;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed(String errorMsg) {
                Message msg = new Message();
                msg.obj = errorMsg;
                msg.what = 3;
                handler.sendMessage(msg);
            }
        }, "email", email, password);
    }

    /**
     * Type 1 shows the SMS layout and hides forgot-password. Any other value shows the email
     * layout and forgot-password. INVISIBLE keeps the link's space in the layout.
     */
    private void switchLoginType(int type){
        if (type == 1) {//验证码登录
            mSmsTv.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
            mEmailTv.setTextColor(ContextCompat.getColor(this, R.color.third_txt));
            mSmsLl.setVisibility(View.VISIBLE);
            mEmailLl.setVisibility(View.GONE);
            mForgetTv.setVisibility(View.INVISIBLE);
        } else {//密码登录
            mSmsTv.setTextColor(ContextCompat.getColor(this, R.color.third_txt));
            mEmailTv.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
            mSmsLl.setVisibility(View.GONE);
            mEmailLl.setVisibility(View.VISIBLE);
            mForgetTv.setVisibility(View.VISIBLE);
        }
    }

    private void bindInviteCode() {
        WithdrawClient wc = new WithdrawClient(this);
        // Both outcomes send code 0, so a failed binding still finishes the screen without a
        // message.
        wc.bindUser(new WithdrawClient.WithdrawCallback() {
            @Override
            public void onSuccess(String successMessage) {
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
            @Override
            public void onFailed(String errorMessage) {
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }, inviteCode);
    }

    /**
     * Receives the QQ/WeChat authorization result started by getPlatformInfo. It turns the
     * returned user map into a ParamInfo for LoginManager.
     */
    UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台
         * @param action 行为序号
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // WeChat is matched by a name containing "wx" and uses openid as authpassword. QQ is
            // matched by the exact name "qq" and uses uid. In both, a gender of "男" maps to "m"
            // and anything else to "f". Other platform names do nothing.
            if(platform.getName().contains("wx")){
                ParamInfo po = new ParamInfo();
                po.authtype = "weixin";
                po.authname = data.get("name");
                po.authpassword = data.get("openid");
                po.authunionid = data.get("unionid");
                po.name = data.get("name");
                po.sex = data.get("gender").equals("男")? "m" : "f";
                po.qq = "";
                po.telephone = "";
                po.weixin = "";
                po.email = "";
                po.photo = data.get("iconurl");
                loginWithInfo(po);
            }else if(platform.getName().equals("qq")){
                ParamInfo po = new ParamInfo();
                po.authtype = "qq";
                po.authname = data.get("name");
                po.authpassword = data.get("uid");
                po.authunionid = data.get("unionid");
                po.name = data.get("name");
                po.sex = data.get("gender").equals("男")? "m" : "f";
                po.qq = "";
                po.telephone = "";
                po.weixin = "";
                po.email = "";
                po.photo = data.get("iconurl");
                loginWithInfo(po);
            }
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台
         * @param action 行为序号
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Hiding the login state comes first for every error. A toast appears only when the
            // message says the app is not installed.
            RxBus.get().post("refresh", new RxEvent("hide_login"));
            if(t.getMessage().contains("没有安装应用")){
                if(platform.getName().contains("wx")){
                    ToastUtils.show(OtherLoginActivity.this, "请先安装微信！");
                }else if(platform.getName().equals("qq")){
                    ToastUtils.show(OtherLoginActivity.this, "请先安装QQ！");
                }
            }
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台
         * @param action 行为序号
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    /**
     * Both QQ and WeChat go through loginByWeixin. The platform is told apart only by
     * param.authtype.
     */
    private void loginWithInfo(ParamInfo param) {
        LoginManager.getInstance(this).loginByWeixin(param, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_login);
        // Binding must come before initViews, which reads the bound fields.
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending countdown runnable and any queued messages, so none of them touch
        // views or call finish after destruction.
        handler.removeCallbacksAndMessages(null);
    }

}
