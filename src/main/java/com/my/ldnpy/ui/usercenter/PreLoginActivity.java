/*
 * Runs the pre-login screen, which offers a WeChat login, a route to LoginActivity, and links to
 * the user terms and the privacy policy. The WeChat button is gated by the agreed flag: if it is
 * unset, an agreement dialog appears first, and agreeing sets it. Either way, the button then
 * posts a "logining" refresh event, asks UMShareAPI for WeChat platform info through authListener,
 * and finishes the activity. authListener turns the returned map into a ParamInfo for
 * LoginManager, which reports back through onSuccess or onFailed. Both of those go through
 * messageHandler, which toasts on failure and then finishes.
 */
package com.my.ldnpy.ui.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.R;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.bl.bizinterface.model.ParamInfo;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.login.auth.LoginManager;
import com.my.ldnpy.core.callback.AgreementCallback;
import com.my.ldnpy.core.util.AgreementLinks;
import com.my.ldnpy.core.util.PhoneUtils;
import com.my.ldnpy.ui.main.BaseActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class PreLoginActivity extends BaseActivity implements View.OnClickListener,LoginManager.LoginListener {
    UMShareAPI shareApi;
    /**
     * Set by agreeing in the dialog or toggled by tapping the check image; while it is true,
     * WeChat login skips the agreement dialog.
     */
    boolean agreed=false;
    ImageView headIv;
    @SuppressLint("HandlerLeak")
    Handler messageHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                String message=(String)msg.obj;
                Toast.makeText(PreLoginActivity.this,"登录失败，请稍候重试:" +message,Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    };
    /**
     * Any exception from building or starting the intent is caught and only printed, so the caller
     * never sees a failure.
     */
    public static void start(Activity context) {
        try{
            Intent intent = new Intent(context, PreLoginActivity.class);
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This activity is passed as the LoginListener, so LoginManager's result arrives in onSuccess
     * or onFailed below.
     */
    private void weixinLogin(ParamInfo userInfo){
        LoginManager.getInstance(this).loginByWeixin(userInfo, PreLoginActivity.this);
    }


    /**
     * Only onComplete acts; start, error and cancel are ignored, so a cancelled or failed
     * authorization leaves no trace here.
     */
    UMAuthListener authListener=new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // Only platforms whose name contains "wx" are handled; other platforms are ignored.
            if(share_media.getName().contains("wx")){
                ParamInfo userInfo=new ParamInfo();
                userInfo.authtype="weixin";
                userInfo.authname=map.get("name");
                // The WeChat openid serves as the auth password, and the unionid is sent alongside
                // it.
                userInfo.authpassword=map.get("openid");
                userInfo.authunionid=map.get("unionid");
                userInfo.name=map.get("name");
                userInfo.sex="m";
                // A gender of exactly "男" gives "m"; any other value gives "f".
                if(map.get("gender").equals("男"))userInfo.sex="m";
                else userInfo.sex="f";
                userInfo.qq="";
                userInfo.telephone="";
                userInfo.weixin="";
                userInfo.email ="";
                userInfo.photo=map.get("iconurl");
                weixinLogin(userInfo);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {

        }
    };
    private void initView(){
        setContentView(R.layout.activity_prelogin);
        resetStatusBar();
        findViewById(R.id.exitBtn).setOnClickListener(this);
        findViewById(R.id.sign_weixin_btn).setOnClickListener(this);
        findViewById(R.id.sign_other_btn).setOnClickListener(this);
        findViewById(R.id.user_statement).setOnClickListener(this);
        findViewById(R.id.privacy).setOnClickListener(this);
        headIv=(ImageView)findViewById(R.id.m_choice_iv);
        headIv.setOnClickListener(this);
        // The click handlers use shareApi, so it must be set here before any WeChat tap.
        shareApi=UMShareAPI.get(this);
    }
    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.user_statement:
                HelpActivity.start(this,"用户服务条款", AgreementLinks.getUserAgreementUrl());
                break;
            case R.id.privacy:
                HelpActivity.start(this,getString(R.string.app_name)+"隐私政策", AgreementLinks.getPrivacyUrl());
                break;
            case R.id.exitBtn:
                // Posts a "userinfo" refresh before closing, then plays the exportclose animation
                // with no enter animation.
                RxBus.get().post("refresh",new  RxEvent("userinfo"));
                finish();
                overridePendingTransition(R.anim.exportclose, 0);
                break;
            case R.id.sign_weixin_btn:
                if(!agreed) {
                    CommonUtils.showAgreement(this, new AgreementCallback() {
                        @Override
                        public void onAgree() {
                            agreed = true;
                            // Agreeing through the dialog sets the check image to icon_choice,
                            // while tapping the image itself uses icon_choice_pay.
                            headIv.setImageResource(R.mipmap.icon_choice);
                            RxBus.get().post("refresh",new  RxEvent("logining"));
                            shareApi.getPlatformInfo(PreLoginActivity.this, SHARE_MEDIA.WEIXIN,authListener);
                            PreLoginActivity.this.finish();
                        }
                    });
                }else {
                    RxBus.get().post("refresh",new  RxEvent("logining"));
                    shareApi.getPlatformInfo(PreLoginActivity.this, SHARE_MEDIA.WEIXIN,authListener);
                    this.finish();
                }
                break;
            case R.id.sign_other_btn:
                // The other login route opens LoginActivity and closes this screen, so going back
                // skips it.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.m_choice_iv:
                // Each tap flips agreed and swaps the image: agreed true becomes false with
                // icon_unchoice, and false becomes true with icon_choice_pay.
                if(agreed) {
                    agreed =false;
                    headIv.setImageResource(R.mipmap.icon_unchoice);
                }
                else {
                    agreed=true;
                    headIv.setImageResource(R.mipmap.icon_choice_pay);
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
    @Override
    public void onSuccess() {
        // Success posts a "userinfo" refresh, then sends what 0, which only finishes the screen.
        RxBus.get().post("refresh",new  RxEvent("userinfo"));
        Message msg=new Message();
        msg.what=0;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void onFailed(String info){
        Message msg=new Message();
        // A what of 1 with the info string makes the handler show it after the fixed failure
        // prefix.
        msg.what=1;
        msg.obj=info;
        messageHandler.sendMessage(msg);
    }

}
