/*
 * A form that collects a username, phone and WeChat value and then closes itself. Confirm copies
 * the three inputs into UserManager's shared user info, saves it and sends an update request. The
 * request's callback posts to messageHandler, which reloads pay info and finishes the screen. Skip
 * reloads pay info and finishes without saving anything.
 */
package com.my.ldnpy.ui.usercenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.my.ldnpy.R;
import com.my.ldnpy.account.login.UserInfoUpdater;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.coin.pay.PayInfoManager;
import com.my.ldnpy.ui.main.BaseActivity;

public class UserInoComppleteActivity extends BaseActivity implements View.OnClickListener {


    private EditText usernameEdit;
    private EditText phoneEdit;
    private EditText wxEdit;

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:

                    PayInfoManager.getInstance(UserInoComppleteActivity.this).loadPayInfo("", null);
                    finish();
                    break;
                case 1:
                    String err = (String) msg.obj;
                    Toast.makeText(UserInoComppleteActivity.this, err, Toast.LENGTH_SHORT).show();
                    PayInfoManager.getInstance(UserInoComppleteActivity.this).loadPayInfo("", null);
                    break;
            }
            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    void initView() {
        setContentView(R.layout.activity_complete_userinfo);
        findViewById(R.id.skip).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);

        usernameEdit = (EditText) findViewById(R.id.input_username);
        phoneEdit = (EditText) findViewById(R.id.input_phonenm);
        wxEdit = (EditText) findViewById(R.id.input_wx);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                // No input is validated, so empty fields are stored and sent as empty strings.
                UserManager.getUserInfo().username = usernameEdit.getText().toString();
                UserManager.getUserInfo().phone = phoneEdit.getText().toString();
                UserManager.getUserInfo().wechat = wxEdit.getText().toString();
                UserManager.getUserInfo().save();
                UserInfoUpdater smsCodeRequest = new UserInfoUpdater(this);
                smsCodeRequest.update(new UserInfoUpdater.ResultCallback() {
                    @Override
                    public void onSuccess(String str) {
                        Message message = new Message();
                        message.what = 0;
                        message.obj = str;
                        messageHandler.sendMessage(message);

                    }

                    @Override
                    public void onFailed(String str) {
                        // Failure posts what 1 so the handler shows the error message.
                        Message message = new Message();
                        message.what = 1;
                        message.obj = str;
                        messageHandler.sendMessage(message);

                    }
                });
                break;
            case R.id.skip:
                // Skip performs the same pay-info reload as the handler but never writes the user
                // info.
                PayInfoManager.getInstance(UserInoComppleteActivity.this).loadPayInfo("", null);
                finish();
                break;
        }
    }


}
