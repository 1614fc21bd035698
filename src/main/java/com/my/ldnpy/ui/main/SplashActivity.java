package com.my.ldnpy.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ldnpy.MyApplication;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.core.util.AgreementLinks;
import com.my.ldnpy.core.util.PhoneUtils;

import core.util.common.PrefsUtils;

/**
 * The launcher. Until the privacy terms are agreed it shows StatementActivity; agreeing starts the
 * app's core and opens Home, refusing closes the app.
 */
public class SplashActivity extends BaseActivity {
    /**
     * True only while registered on the bus, so onDestroy unregisters only then.
     */
    private boolean waitingForAgreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Already agreed: straight to Home without the statement.
        if (AgreementLinks.agreePermission) {
            enter();
        } else {
            waitingForAgreement = true;
            RxBus.get().register(this);
            startActivity(new Intent(this, StatementActivity.class));
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RxEvent event) {
        if ("agree_xieyi".equals(event.action)) {
            // Agreement is stored with the current version code.
            PrefsUtils.put(this, "version", PhoneUtils.getVersionCode());
            PrefsUtils.put(this, "agree_permission", true);
            // The static flag is set too, so this process sees the agreement.
            AgreementLinks.agreePermission = true;
            enter();
        } else if ("refuse_xieyi".equals(event.action)) {
            // Refusing closes the splash.
            finish();
        }
    }

    private void enter() {
        // The core starts only once the terms are agreed.
        MyApplication.getInstance().initCore();
        // Home opens after one second. The splash then finishes so Back doesn't return to it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (waitingForAgreement) {
            RxBus.get().unregister(this);
        }
    }
}
