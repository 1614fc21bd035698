package com.my.ldnpy.login.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.bl.bizinterface.model.ParamInfo;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.login.account.AccountLogin;
import com.my.ldnpy.coin.pay.PayInfoManager;
import com.my.ldnpy.ui.personal.PersonalInfoCache;

import common.utils.base.PreferenceUtils;
import common.utils.base.stats.DownloadManager;

public class LoginManager {

    private static LoginManager instance;

    private Context context;

    private LoginListener callback;

    public interface LoginListener{
        void onSuccess();
        void onFailed(String message);
    }

    private LoginManager(Context context){
        this.context=context;
    }

    public static synchronized LoginManager getInstance(Context context){
        if(instance==null){
            instance=new LoginManager(context);
        }
        return instance;
    }

    @SuppressLint("HandlerLeak")
    Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final String phone = (String) msg.obj;
            DownloadManager.report("ThirdPartLogin", "phoneHandler");
            new AccountLogin(context).login(new AccountLogin.LoginCallback() {
                @Override
                public void onSuccess(String accountid) {

                    int count = (Integer) PreferenceUtils.get(context, PersonalInfoCache.userInfoPhoneKey, 0);
                    PreferenceUtils.put(context, PersonalInfoCache.userInfoPhoneKey, count + 1);
                    callback.onSuccess();
                    RxBus.get().post("refresh", new RxEvent("login"));
                    PayInfoManager.getInstance(context).loadPayInfo("", null);
                }

                @Override
                public void onFailed(String message) {
                    callback.onFailed(message);
                }
            }, "SMS",
                    phone, phone + "ldnpy", phone, "", "", phone,
                    "", "", "", phone);
        }
    };

    @SuppressLint("HandlerLeak")
    Handler weixinHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final ParamInfo paramInfo = (ParamInfo) msg.obj;
            DownloadManager.report("ThirdPartLogin", "weixinHandler");
            new AccountLogin(context).login(new AccountLogin.LoginCallback() {
                @Override
                public void onSuccess(String accountid) {
                    RxBus.get().post("refresh", new RxEvent("login"));
                    int count = (Integer) PreferenceUtils.get(context, PersonalInfoCache.userInfoThirdKey, 0);
                    PreferenceUtils.put(context, PersonalInfoCache.userInfoThirdKey, count + 1);
                    PayInfoManager.getInstance(context).loadPayInfo("", null);
                    callback.onSuccess();
                }

                @Override
                public void onFailed(String message) {
                    callback.onFailed(message);
                }
            }, paramInfo.authtype, paramInfo.authname, paramInfo.authpassword
                    , paramInfo.name, paramInfo.sex, "", "", "", "",
            paramInfo.photo, paramInfo.authunionid);
        }
    };

    public void loginByWeixin(ParamInfo paramInfo,LoginListener callback){
        this.callback=callback;

        Message message = new Message();
        message.what = 0;
        message.obj = paramInfo;
        weixinHandler.sendMessage(message);
    }


    public void loginBySms(String phone,LoginListener callback){
        this.callback=callback;

        Message message = new Message();
        message.what = 0;
        message.obj = phone;
        smsHandler.sendMessage(message);
    }
}
