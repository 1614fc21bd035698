package com.my.ldnpy.ui.usercenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.ldnpy.account.login.EmailLogin;
import com.my.ldnpy.core.util.ToastUtils;
import com.my.ldnpy.ui.main.BaseActivity;

import core.util.common.text.StringChecker;

/**
 * Forgotten password: the account's email gets a new password (request 1006 through EmailLogin).
 */
public class FindpasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText emailInput;
    /**
     * The callbacks below post through this handler, so dismissLoading, the toast and finish run
     * on the main thread whichever thread EmailLogin answers on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpassword);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("找回密码");
        emailInput = findViewById(R.id.input_email);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.confirm:
                String email = emailInput.getText().toString();
                // Only an empty field is refused here. White space or a malformed address still
                // goes to the server, whose message is then shown.
                if (StringChecker.isEmpty(email)) {
                    ToastUtils.show(this, "请输入您的邮箱");
                    return;
                }
                // Both callbacks dismiss this, so every request ends the loading state.
                showLoading("提交中...");
                new EmailLogin(this).loginWithEmail(new EmailLogin.Callback() {
                    @Override
                    public void onSuccess(final String msg) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                ToastUtils.show(FindpasswordActivity.this, msg);
                                // Only success closes the screen. On failure the user stays here
                                // with the typed email to try again.
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFailed(final String msg) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoading();
                                ToastUtils.show(FindpasswordActivity.this, msg);
                            }
                        });
                    }
                }, email);
                break;
        }
    }
}
