/*
 * Registers an account by email and password after the user has agreed to the terms. Taps go
 * through onClick: the choice icon toggles agreed, the confirm button either opens the agreement
 * dialog or calls submitRegister directly, and two entries open help pages with the policy URLs.
 * submitRegister validates the three fields, then calls RegisterApi. The API callbacks post
 * Messages to a Handler, which dismisses the progress dialog and either opens
 * UserInoComppleteActivity or shows the failure text.
 */
package com.my.ldnpy.ui.usercenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.my.ldnpy.R;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.callback.AgreementCallback;
import com.my.ldnpy.ui.usercenter.RegisterApi;
import com.my.ldnpy.core.util.AgreementLinks;
import com.my.ldnpy.core.util.PhoneUtils;
import com.my.ldnpy.ui.main.BaseActivity;
import com.umeng.socialize.UMShareAPI;

import core.util.common.text.StringChecker;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText emailInput, passwordInput,confirmPasswordInput;
    ImageView choiceImageView ;

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish() ;
                break;
            case R.id.privacy:
                // The privacy page title is the app name followed by a fixed suffix.
                HelpActivity.start(this, getString(R.string.app_name)+"隐私政策", AgreementLinks.getPrivacyUrl());
                break;
            case R.id.user_statement:
                HelpActivity.start(this, "用户服务条款", AgreementLinks.getUserAgreementUrl());
                break;
            case R.id.confirm:
                // When the terms are not yet accepted, onAgree sets agreed, updates the icon and
                // submits at once, so one confirm tap both accepts and registers.
                if(!agreed){
                    CommonUtils.showAgreement(this, new AgreementCallback() {
                        @Override
                        public void onAgree() {
                            agreed = true ;
                            choiceImageView.setImageResource(R.mipmap.icon_choice);
                            submitRegister() ;
                        }
                    });
                }else{
                    submitRegister() ;
                }
                break;
            // Each tap flips agreed and swaps the icon to match the new state.
            case R.id.m_choice_iv:
                if(agreed){
                    agreed  = false ;
                    choiceImageView.setImageResource(R.mipmap.icon_unchoice);
                }else{
                    agreed = true ;
                    choiceImageView.setImageResource(R.mipmap.icon_choice_pay);
                }
                break;

        }
    }

    RegisterApi registerApi;
    /**
     * Starts false, so the first confirm tap always shows the agreement dialog unless the choice
     * icon was tapped first.
     */
    boolean agreed = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews() ;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    void initViews(){
        findViewById(R.id.back).setOnClickListener(this);
        emailInput = (EditText)findViewById(R.id.input_mail);

        passwordInput = (EditText)findViewById(R.id.input_pd);
        confirmPasswordInput = (EditText)findViewById(R.id.confirm_pd) ;
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.user_statement).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);
        choiceImageView = findViewById(R.id.m_choice_iv) ;
        choiceImageView.setOnClickListener(this);
        // The returned UMShareAPI instance is not stored.
        UMShareAPI.get(this) ;

    }

    /**
     * Checks run in order and the first failure toasts and returns, so only one message shows: an
     * empty email with mismatched passwords reports only the email. The comparison is exact, so
     * "abc " and "abc" are rejected as different.
     */
    private void submitRegister(){
        String strEmail = emailInput.getText().toString() ;
        String strPassword = passwordInput.getText().toString() ;
        String strConfirmPassword = confirmPasswordInput.getText().toString() ;

        if(StringChecker.isEmpty(strEmail)){
            Toast.makeText(this, "请输入您的邮箱", Toast.LENGTH_LONG).show();
            return ;
        }

        if(StringChecker.isEmpty(strPassword)){
            Toast.makeText(this, "请输入您的密码", Toast.LENGTH_LONG).show();
            return ;
        }

        if(StringChecker.isEmpty(strConfirmPassword)){
            Toast.makeText(this, "请确认您的密码", Toast.LENGTH_LONG).show();
            return ;
        }

        if(!strConfirmPassword.equals(strPassword)){
            Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
            return ;
        }


        // Shown before the request starts; both Handler branches dismiss it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "注册中...") ;
        // The no-argument Handler binds to the current thread's Looper. submitRegister runs from a
        // click on the main thread, so handleMessage can touch the dialog and the views however
        // the API callbacks are delivered.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // Success finishes this screen and opens the profile-completion activity;
                    // msg.obj is not read in this branch.
                    case 0:
                        progressDialog.dismiss();
                        finish();
                        Intent intent = new Intent(RegisterActivity.this, UserInoComppleteActivity.class) ;
                        startActivity(intent) ;
                        break;
                    case 1:
                        progressDialog.dismiss();
                        // msg.obj holds the String passed to onFailed, so the cast to CharSequence
                        // holds.
                        Toast.makeText(RegisterActivity.this, (CharSequence)msg.obj, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        } ;

        registerApi = new RegisterApi(this) ;

        // Sends the type "email", the address and the password; the confirmation field is checked
        // locally and is not sent.
        registerApi.register(new RegisterApi.RegisterCallback() {
            @Override
            public void onFailed(String message) {
                Message msg = new Message() ;
                msg.what = 1 ;
                msg.obj = message ;
                handler.sendMessage(msg) ;
            }

            @Override
            public void onSuccess(String message) {
                Message msg = new Message() ;
                msg.what = 0 ;
                // A fixed text replaces the server's success message, and case 0 never shows it.
                msg.obj = "注册成功,请前往登录" ;
                handler.sendMessage(msg) ;

            }
        }, "email",strEmail,strPassword);


    }

}
