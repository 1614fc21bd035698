/*
 * Screen for binding a phone number to the current user with an SMS verification code. A click on
 * the code label validates the number and calls sendCode, whose success callback stores the
 * returned code and the number it was sent to, then posts message 0 so the handler starts the
 * resend countdown. The bind button compares the typed code and number against those stored values
 * before bindPhone updates the user. Failures from either request reach the handler as message 1
 * and are shown as a toast. Leaving by back, skip or the system back key reloads pay info.
 */
package com.my.ldnpy.ui.usercenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.R;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.account.login.AuthCodeSender;
import com.my.ldnpy.account.login.UserInfoUpdater;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.coin.pay.PayInfoManager;
import com.my.ldnpy.core.util.PhoneUtils;
import com.my.ldnpy.ui.main.BaseActivity;

import core.util.common.PrefsUtils;
import com.my.ldnpy.core.util.ToastUtils;
import core.util.common.text.StringChecker;

public class BindMobileActivity extends BaseActivity implements View.OnClickListener {

    EditText phoneEdit,codeEdit;
    TextView titleText,skipText,codeText,bindButton;
    ImageView backIcon;
    /**
     * Seconds left before the code label can be clicked again; set to 60 in onCreate and reset to
     * 60 when the countdown ends.
     */
    private int countdown;
    /**
     * expectedCode stays null until a send succeeds, so a non-empty input code never matches
     * before then.
     */
    String status,phoneNumber,expectedCode,inputCode;
    /**
     * Holds the number the current code was sent to; binding fails if the phone field was edited
     * after sending.
     */
    private String codePhone;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    String obj= (String) msg.obj;
                    ToastUtils.show(BindMobileActivity.this,obj);
                    break;
                case 0:
                    //倒计时
                    ToastUtils.show(BindMobileActivity.this,"验证码已发送!");
                    startCountdown();
                    break;
            }
        }
    };

    /**
     * Each tick decrements, then reschedules itself one second later while the value is still zero
     * or more. With a start of 60, the label shows 59 after one second and 0 after sixty; the next
     * tick reaches -1, restores the label and colour, resets to 60 and makes the label clickable
     * again.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown >= 0) {
                codeText.setText("获取验证码("+String.valueOf(countdown)+"s)");
                codeText.setTextColor(getResources().getColor(R.color.color_999999));
                handler.postDelayed(this, 1000);
            } else {
                codeText.setText("获取验证码");
                countdown = 60;
                codeText.setClickable(true);
                codeText.setTextColor(getResources().getColor(R.color.speed_line));
            }
        }
    };

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        getIntent().getStringExtra("type");
        status = getIntent().getStringExtra("status");
        titleText = findViewById(R.id.m_title_tv);
        skipText = findViewById(R.id.m_skip_tv);
        phoneEdit = findViewById(R.id.phone_et);
        codeEdit = findViewById(R.id.code_et);
        codeText = findViewById(R.id.code);
        backIcon=  findViewById(R.id.m_back_iv);
        bindButton=  findViewById(R.id.m_bind_tv);

        titleText.setText("手机绑定");
        // An empty status shows the skip option; any other value hides it and stores isBind as
        // true, which a successful bind later sets back to false.
        if(StringChecker.isEmpty(status)) {
            skipText.setVisibility(View.VISIBLE);
        } else {
            PrefsUtils.put(BindMobileActivity.this,"isBind",true);
            skipText.setVisibility(View.GONE);
        }
        countdown = 60;
        backIcon.setOnClickListener(this);
        skipText.setOnClickListener(this);
        codeText.setOnClickListener(this);
        bindButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and skip share one path: reload pay info, then close without binding.
            case R.id.m_back_iv:
            case R.id.m_skip_tv:
                PayInfoManager.getInstance(BindMobileActivity.this)
                        .loadPayInfo("",null);
                finish();
                break;
            // The empty check runs before the format check, and only a number that passes both
            // triggers a send.
            case R.id.code:
                phoneNumber = phoneEdit.getText().toString();
                if (StringChecker.isEmpty(phoneNumber)) {
                    ToastUtils.show(BindMobileActivity.this,"请输入手机号!");
                } else if(!CommonUtils.isPhoneNumber(phoneNumber)){
                    ToastUtils.show(BindMobileActivity.this,"手机号格式不正确!");
                } else {
                    sendCode();
                }
                break;
            case R.id.m_bind_tv:
                phoneNumber = phoneEdit.getText().toString();
                inputCode = codeEdit.getText().toString();
                if(TextUtils.isEmpty(phoneNumber)) {
                    ToastUtils.show(BindMobileActivity.this,"请输入手机号!");
                }else if(TextUtils.isEmpty(inputCode)) {
                    ToastUtils.show(BindMobileActivity.this,"请输入验证码!");
                }else {
                    // The bind path checks only for empty input, but codePhone is only ever set
                    // from a number that passed the format check, so a match here also means a
                    // valid number.
                    if(!inputCode.equals(expectedCode) || !phoneNumber.equals(codePhone)) {
                        ToastUtils.show(BindMobileActivity.this,"验证码不正确!");
                    } else {
                        bindPhone();
                    }
                }
                break;
        }
    }

    private void bindPhone() {
        // The new number stays on the shared user even if the update fails, because onFailed does
        // not restore it.
        UserManager.getInstance().phone = phoneNumber;
        UserInfoUpdater userInfoUpdater = new UserInfoUpdater(this);
        userInfoUpdater.update(new UserInfoUpdater.ResultCallback() {
            @Override
            public void onSuccess(String price) {
                // On success the user is refreshed, isBind is cleared, pay info is reloaded and a
                // login_complete event is posted on the refresh tag before the screen closes.
                status = "onSuccess";
                UserManager.getInstance().refresh();
                PrefsUtils.put(BindMobileActivity.this,"isBind",false);
                PayInfoManager.getInstance(BindMobileActivity.this)
                        .loadPayInfo("",null);
                RxBus.get().post("refresh", new RxEvent("login_complete"));
                BindMobileActivity.this.finish();
            }
            @Override
            public void onFailed(String errorMsg) {
                Message message = new Message();
                message.what = 1;
                message.obj = errorMsg;
                handler.sendMessage(message);
            }
        });
    }

    private void startCountdown() {
        // Blocks further sends until countdownRunnable makes the label clickable again.
        codeText.setClickable(false);
        codeText.setText("获取验证码("+String.valueOf(countdown)+"s)");
        codeText.setTextColor(getResources().getColor(R.color.color_999999));
        handler.postDelayed(countdownRunnable, 1000);
    }

    private void sendCode() {
        // Keeps the number as it was at send time, so codePhone matches the number the code went
        // to even if phoneNumber changes before the callback runs.
        final String sentPhone = phoneNumber;
        AuthCodeSender authCodeSender = new AuthCodeSender(this);
        authCodeSender.sendAuthCode(new ResultCallback() {
            @Override
            public void onSuccess(String code) {
                expectedCode = code;
                codePhone = sentPhone;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed(String errorMsg) {
                Message message = new Message();
                message.obj = errorMsg;
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onFailed(String reqCode, String errorMsg) {
                // The failure with a request code is handed to ErrorHandler instead of being shown
                // as a toast.
                ErrorHandler.handle(this, reqCode, errorMsg);
            }
        }, phoneNumber);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The system back key also reloads pay info, the same as the back icon and skip.
        PayInfoManager.getInstance(BindMobileActivity.this)
                .loadPayInfo("",null);
    }
}
