/*
 * Runs an email-and-password sign-in screen. onClick routes taps: the checkbox toggles agreed, the
 * agreement entries open HelpActivity with their links, and confirm calls doLogin once agreed is
 * true, first showing the agreement dialog when it is not. doLogin validates both fields, writes
 * the credentials into UserManager's user info, shows a progress dialog and starts a PasswordLogin
 * request. The request's callbacks post to a handler created inside doLogin, which reports the
 * result and, on success, records the auth type, posts a refresh event, reloads pay info and
 * closes the screen. The LoginListener methods instead post to the field handler.
 */
package com.my.ldnpy.ui.usercenter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.coin.pay.PayInfoManager;
import com.my.ldnpy.core.callback.AgreementCallback;
import com.my.ldnpy.login.auth.LoginManager.LoginListener;
import com.my.ldnpy.account.login.PasswordLogin;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.util.AgreementLinks;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.ui.main.BaseActivity;

import core.util.common.PrefsUtils;
import core.util.common.log.LogUtils;
import core.util.common.text.StringChecker;

/**
 * 邮箱登陆界面
 */
public class EmailLoginActivity extends BaseActivity implements View.OnClickListener,
        LoginListener {
    private EditText emailInput;
    private EditText passwordInput;
    PasswordLogin loginRequest;

    /**
     * Whether the user accepted the agreements. Confirm starts a login only when this is true, or
     * after the dialog's onAgree sets it.
     */
    boolean agreed = false;
    ImageView choiceImage;

    TextView titleText;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Receives the LoginListener messages. It toasts msg.obj only when what is 1, but calls finish
     * for every message, so both success and failure close the screen.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1){
                String message = (String)msg.obj;
                Toast.makeText(EmailLoginActivity.this,message,Toast.LENGTH_SHORT).show();
            }
            finish();

        }
    };
    @Override
    public void onSuccess() {
        LogUtils.log("ThirdPartLogin" ,"onSuccess EmailLoginActivity");
        // what 0 carries no text, so the handler closes the screen without a toast.
        Message message = new Message();
        message.what = 0;
        handler.sendMessage(message);
    }

    @Override
    public void onFailed(String errorMsg) {
        Message message = new Message();
        message.what = 1;
        message.obj = errorMsg;
        handler.sendMessage(message);
    }

    private void doLogin() {
        String account = emailInput.getText().toString();
        String pd = passwordInput.getText().toString();

        // An empty email or password stops here with a toast and no request is sent;
        // StringChecker.isEmpty decides what counts as empty.
        if (StringChecker.isEmpty(account)) {
            Toast.makeText(this, "请输入您的邮箱", Toast.LENGTH_LONG).show();
            return;
        }

        if (StringChecker.isEmpty(pd)) {
            Toast.makeText(this, "请输入您的密码", Toast.LENGTH_LONG).show();
            return;
        }

        // The credentials and type "email" are written to the shared user info before the request,
        // so they stay there even if the login fails.
        UserManager.getUserInfo().account = account;
        UserManager.getUserInfo().password = pd;
        UserManager.getUserInfo().loginType = "email";
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "登录中...");
        // This local handler, not the field, receives the PasswordLogin callbacks. Handler() binds
        // to the current thread's looper, so results reach the thread that created the dialog.
        // what 0 means success and what 1 means failure; both dismiss the dialog, but only success
        // closes the screen, so a failed attempt can be edited and retried.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 0:
                        progressDialog.dismiss();

                        String message = (String)msg.obj;
                        Toast.makeText(EmailLoginActivity.this,message,Toast.LENGTH_SHORT).show();

                        // The stored "authtype" value and the "refresh" event carrying "login" are
                        // there for any readers or subscribers of those keys; loadPayInfo receives
                        // an empty string and null.
                        PrefsUtils.put(EmailLoginActivity.this, "authtype", "email");
                        RxBus.get().post("refresh",new RxEvent("login"));

                        PayInfoManager.getInstance(EmailLoginActivity.this).loadPayInfo("", null);
                        finish();
                        break;
                    case 1:
                        progressDialog.dismiss();
                        String message2 = (String)msg.obj;
                        Toast.makeText(EmailLoginActivity.this,message2,Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };

        // A new PasswordLogin is built for every attempt and kept in loginRequest. The trailing
        // arguments pass type "email", the account and the password.
        loginRequest = new PasswordLogin(this);
        loginRequest.loginWithPassword(new PasswordLogin.Callback() {
            @Override
            public void onSuccess(String message) {
                Message message1 = new Message();
                message1.what = 0;
                message1.obj = message;
                handler.sendMessage(message1);
            }

            @Override
            public void onFailed(String errorMessage) {
                Message message = new Message();
                message.what = 1;
                message.obj = errorMessage;
                handler.sendMessage(message);
            }
        }, "email", account, pd);
    }

    void initViews() {
        setContentView(R.layout.activity_login_email);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.forget_pd).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        emailInput = (EditText) findViewById(R.id.input_email);
        passwordInput = (EditText) findViewById(R.id.input_pd);
        titleText = findViewById(R.id.title);


        findViewById(R.id.user_statement).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);
        choiceImage = findViewById(R.id.m_choice_iv);

        choiceImage.setOnClickListener(this);
        titleText.setText("邮箱登录");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.m_choice_iv:
                // Each tap flips agreed and swaps the checkbox icon to match.
                if (agreed){
                    agreed = false;
                    choiceImage.setImageResource(R.mipmap.icon_unchoice);
                }else {
                    agreed = true;
                    choiceImage.setImageResource(R.mipmap.icon_choice_pay);
                }
                break;
            case R.id.user_statement:
                HelpActivity.start(this, "用户服务条款", AgreementLinks.getUserAgreementUrl());
                break;
            case R.id.privacy:
                HelpActivity.start(this, getString(R.string.app_name) + "隐私政策", AgreementLinks.getPrivacyUrl());
                break;
            case R.id.back:
                finish();
                break;
            case R.id.forget_pd:
                startActivity(new Intent(this, FindpasswordActivity.class));
                break;
            // Registering replaces this screen: the register activity is started and this one
            // finished.
            case R.id.register:
                startActivity(new Intent(this, RegisterActivity.class));
                finish();
                break;
            case R.id.confirm:
                // Without agreement, only the dialog's onAgree leads to a login. It sets agreed,
                // checks the box and posts a "logining" refresh event before calling doLogin.
                if (!agreed){
                    CommonUtils.showAgreement(EmailLoginActivity.this,new AgreementCallback() {
                        @Override
                        public void onAgree() {
                            agreed = true;
                            choiceImage.setImageResource(R.mipmap.icon_choice);
                            RxBus.get().post("refresh",new RxEvent("logining"));
                            doLogin();
                        }
                    });
                }else {
                    doLogin();
                }
                break;
        }
    }
}
