/*
 * Runs user login through LoginHelper for two flows, phone SMS and third-party parameters, using
 * one shared instance. Each public entry stores the listener, then posts a message to a handler
 * that calls LoginHelper. On success the handler bumps a per-flow counter in preferences, posts a
 * "refresh" bus event, reloads pay info and notifies the listener.
 */
package com.my.ldnpy.login.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.bl.bizinterface.model.ParamInfo;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.account.login.LoginHelper;
import com.my.ldnpy.coin.pay.PayInfoManager;
import com.my.ldnpy.ui.personal.PersonalInfoCache;

import core.util.common.PrefsUtils;
import core.util.common.log.LogUtils;

public class LoginManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LoginManager instance;

    /**
     * Holds the context from the first getInstance call; contexts passed to later calls are
     * ignored.
     */
    private Context context;

    /**
     * Single shared listener: a second login started before the first finishes replaces it, so
     * both results reach the newest listener.
     */
    private LoginListener callback;

    public interface LoginListener{
        void onSuccess();
        void onFailed(String message);
    }

    private LoginManager(Context context){
        this.context=context;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized LoginManager getInstance(Context context){
        if(instance==null){
            instance=new LoginManager(context);
        }
        return instance;
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * manager, so handleMessage runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final String phone = (String) msg.obj;
            LogUtils.log("ThirdPartLogin", "phoneHandler");
            // Passes "SMS" as the type, the phone as the name, and the phone with "ldnpy" appended
            // as the password argument.
            new LoginHelper(context).login(new LoginHelper.LoginCallback() {
                @Override
                public void onSuccess(String accountid) {

                    // Counts successful SMS logins: the stored value (0 if absent) is read and
                    // written back plus one, e.g. 2 becomes 3.
                    int count = (Integer) PrefsUtils.get(context, PersonalInfoCache.userInfoPhoneKey, 0);
                    PrefsUtils.put(context, PersonalInfoCache.userInfoPhoneKey, count + 1);
                    callback.onSuccess();
                    RxBus.get().post("refresh", new RxEvent("login"));
                    PayInfoManager.getInstance(context).loadPayInfo("", null);
                }

                @Override
                public void onFailed(String message) {
                    callback.onFailed(message);
                }
            }, "SMS", phone, phone + "ldnpy");
        }
    };

    @SuppressLint("HandlerLeak")
    Handler weixinHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final ParamInfo paramInfo = (ParamInfo) msg.obj;
            LogUtils.log("ThirdPartLogin", "weixinHandler");
            new LoginHelper(context).login(new LoginHelper.LoginCallback() {
                @Override
                public void onSuccess(String accountid) {
                    RxBus.get().post("refresh", new RxEvent("login"));
                    // Uses the same counter scheme as the SMS flow, but under the third-party key.
                    int count = (Integer) PrefsUtils.get(context, PersonalInfoCache.userInfoThirdKey, 0);
                    PrefsUtils.put(context, PersonalInfoCache.userInfoThirdKey, count + 1);
                    PayInfoManager.getInstance(context).loadPayInfo("", null);
                    callback.onSuccess();
                }

                @Override
                public void onFailed(String message) {
                    callback.onFailed(message);
                }
            }, paramInfo.authtype, paramInfo.authname, paramInfo.authpassword);
        }
    };

    public void loginByWeixin(ParamInfo paramInfo,LoginListener callback){
        this.callback=callback;

        Message message = new Message();
        message.what = 0;
        // weixinHandler casts msg.obj back to ParamInfo; the what value is not read.
        message.obj = paramInfo;
        weixinHandler.sendMessage(message);
    }


    public void loginBySms(String phone,LoginListener callback){
        this.callback=callback;

        Message message = new Message();
        message.what = 0;
        // smsHandler casts msg.obj back to the phone string.
        message.obj = phone;
        smsHandler.sendMessage(message);
    }
}
