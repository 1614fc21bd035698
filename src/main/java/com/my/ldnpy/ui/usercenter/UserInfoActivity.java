/*
 * Shows the cached account's username, phone and WeChat fields, and either saves them or signs the
 * user out. initView fills the views from the shared user info object returned by
 * UserManager.getUserInfo(), and onClick routes the confirm, back, skip and phone-field taps.
 * Saving writes into that shared object, persists it, then sends an update request whose result
 * reaches the user as a toast through messageHandler. Sign-out waits for PayInfoManager's
 * verifyPayment and clears the account only when that call reports success.
 */
package com.my.ldnpy.ui.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.account.login.UserInfoUpdater;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.coin.pay.PayInfoManager;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.ui.main.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

import core.util.common.PrefsUtils;
import com.my.ldnpy.core.util.ToastUtils;
import core.util.common.text.StringChecker;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {


    String userName;

    /**
     * Set by onClick on confirm and read by saveUserInfo, so saveUserInfo depends on the confirm
     * branch having run first.
     */
    String phone;

    private EditText usernameEdit;
    private TextView wxText;
    private TextView phoneText;


    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    String msgs = (String) msg.obj;
                    Toast.makeText(UserInfoActivity.this, msgs, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String err = (String) msg.obj;
                    Toast.makeText(UserInfoActivity.this, err, Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    void initView() {
        setContentView(R.layout.activity_userinfo);
        initStatusBar(findViewById(R.id.m_root_ll));
        findViewById(R.id.skip).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);

        usernameEdit = (EditText) findViewById(R.id.username);
        phoneText = findViewById(R.id.phonenm);
        wxText = (TextView) findViewById(R.id.wx);

        // A null username shows as an empty field rather than being passed to setText.
        usernameEdit.setText(UserManager.getUserInfo().username == null ? "" : UserManager.getUserInfo().username);
        // Without a bound phone the field becomes a link to the binding screen
        if (StringChecker.isEmpty(UserManager.getUserInfo().phone)) {
            phoneText.setText("绑定手机号");
            phoneText.setOnClickListener(this);
        } else
            phoneText.setText(UserManager.getUserInfo().phone);
        wxText.setText(UserManager.getUserInfo().wechat == null ? "" : UserManager.getUserInfo().wechat);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                phone = phoneText.getText().toString();
                userName = usernameEdit.getText().toString();
                // If the phone view still shows the placeholder label from initView, no phone is
                // bound, so it is treated as empty. A user without a bound phone is then stopped
                // by the prompt below and never reaches saveUserInfo.
                if (phone.equals("绑定手机号")) phone = "";
                // Phone is checked before username, so at most one prompt is shown per tap.
                if (StringChecker.isEmpty(phone)) {
                    ToastUtils.show(this, "请输入手机号");
                } else if (StringChecker.isEmpty(userName)) {
                    ToastUtils.show(this, "请输入用户名");
                } else {
                    saveUserInfo();
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.skip:
                unbindThirdParty();
                break;
            case R.id.phonenm:
                // The auth type comes from preferences and defaults to "weixin" when nothing is
                // stored. It is passed on as the "type" extra, and this screen finishes after
                // launching the binding screen.
                String type = (String) PrefsUtils.get(this, "authtype", "weixin");
                Intent intent = new Intent();
                intent.setClass(this, BindMobileActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
                finish();
                break;
        }
    }


    /**
     * verifyPayment gates sign-out. On failure only the error is toasted and no account data is
     * touched.
     */
    public void unbindThirdParty() {
        PayInfoManager.getInstance(UserInfoActivity.this).verifyPayment(new PayInfoManager.PayCallback() {

            @Override
            public void onFailed(String error) {
                Toast.makeText(UserInfoActivity.this, error, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess() {
                // Drop third-party authorizations and reset the cached account to a signed-out state
                UMShareAPI.get(UserInfoActivity.this).deleteOauth(UserInfoActivity.this, SHARE_MEDIA.WEIXIN, null);
                UMShareAPI.get(UserInfoActivity.this).deleteOauth(UserInfoActivity.this, SHARE_MEDIA.QQ, null);
                // Every field is overwritten in place on the shared object, so other code holding
                // it sees the cleared values before the save.
                UserManager.getUserInfo().username = "";
                UserManager.getUserInfo().userId = "";
                UserManager.getUserInfo().loginType = "2";
                UserManager.getUserInfo().avatarUrl = "";
                UserManager.getUserInfo().phone = "";
                UserManager.getUserInfo().wechat = "";
                UserManager.getUserInfo().nickname = "";
                UserManager.getUserInfo().vipLevel = 0;
                UserManager.getUserInfo().feedbackUrl = "";
                UserManager.getUserInfo().nextTip = "";
                UserManager.getUserInfo().clipboardText = "";
                UserManager.getUserInfo().todayFlag = "";
                UserManager.getUserInfo().voiceEmotion = "";
                UserManager.getUserInfo().realAnchorDetail = "";
                UserManager.getUserInfo().nextTip = "";
                UserManager.getUserInfo().svipVoicePerson = "";
                UserManager.getUserInfo().loginPhone = "";
                UserManager.getUserInfo().wxNickname = "";
                // A new empty list is used rather than null, so code that iterates the list sees
                // no entries.
                UserManager.getUserInfo().svipDayList = new ArrayList<>();
                UserManager.getUserInfo().realAnchorDetail = "";
                // VIP state lives in MusicSelectionHelper, separate from the user info, so it is
                // reset here with empty end times and status "-1".
                MusicSelectionHelper.getInstance(UserInfoActivity.this).setVipEndTime("");
                MusicSelectionHelper.getInstance(UserInfoActivity.this).setVipStatus("-1");
                MusicSelectionHelper.getInstance(UserInfoActivity.this).setSVipEndTime("");
                MusicSelectionHelper.getInstance(UserInfoActivity.this).setSVipStatus("-1");
                // This runs after all fields are cleared, so the persisted copy and the "refresh"
                // listeners both get the signed-out state.
                UserManager.getUserInfo().save();
                RxBus.get().post("refresh", new RxEvent("userinfo"));
                CryptographicUtils cryptographicUtils = new CryptographicUtils();
                // The user id held by CryptographicUtils is set to an empty string so it matches
                // the cleared account.
                cryptographicUtils.setUserId("", UserInfoActivity.this);
                // Ends the signed-in analytics profile before the screen closes.
                MobclickAgent.onProfileSignOff();
                finish();
            }
        });
    }


    /**
     * The cached object is written and saved before the server request, so it keeps the new values
     * even if the request fails. The phone comes from the field captured in onClick, where the
     * placeholder has already become an empty string, while WeChat is read straight from its view.
     */
    public void saveUserInfo() {
        UserManager.getUserInfo().username = usernameEdit.getText().toString();
        UserManager.getUserInfo().phone = phone;
        UserManager.getUserInfo().wechat = wxText.getText().toString();
        UserManager.getUserInfo().save();
        UserInfoUpdater smsCodeRequest = new UserInfoUpdater(this);
        smsCodeRequest.update(new UserInfoUpdater.ResultCallback() {
            @Override
            public void onSuccess(String str) {
                // The "userinfo" refresh event is posted only on success, telling listeners to
                // reread the saved values.
                RxBus.get().post("refresh", new RxEvent("userinfo"));
                Message message = new Message();
                message.what = 0;
                message.obj = str;
                // The server's result string is shown as a toast through messageHandler rather
                // than directly from the callback.
                messageHandler.sendMessage(message);

            }

            @Override
            public void onFailed(String str) {
                Message message = new Message();
                message.what = 0;
                message.obj = str;
                messageHandler.sendMessage(message);

            }
        });
    }


}
