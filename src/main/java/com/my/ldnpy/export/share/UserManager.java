package com.my.ldnpy.export.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.my.ldnpy.export.AudioMerger;
import com.my.ldnpy.export.AudioMerger.ErrorHandler;

import common.util.common.ToastUtils;

/**
 * Single shared instance that submits feedback and configuration requests through BaseSyncTask.
 */
public class UserManager extends BaseSyncTask {
    private static UserManager instance;

    private UserManager(Context context) {
        // The Handler is created and dropped without a reference, so no message can reach it; it
        // must be built on a thread with a Looper.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    String errorMessage = (String) msg.obj;
                    ToastUtils.show(UserManager.this.context, errorMessage);
                }
            }
        };
        this.context = context;
    }

    /**
     * Double-checked creation; only the first caller's context is kept, and later contexts are
     * ignored.
     */
    public static UserManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager(context);
                }
            }
        }
        return instance;
    }

    public void sendOpinion(Context activity, String text, String email, Callback callback) {
        submitRequest("opinion", text, email, new ResultCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            // Errors are dropped, so the callback hears only about success.
            @Override
            public void onError(String errorMessage) {

            }

        }, activity);
    }

    public void sendRealVoice(Context activity, String text, String email, Callback callback) {
        submitRequest("realVoice", text, email, new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(String errorMessage) {

                    }

                }

                , activity);
    }


    /**
     * Failures without a code are ignored; failures with a code go to ErrorHandler, and the
     * caller's callback is told only on success.
     */
    public void sendConf(Context activity, String config, String ip,
                         AudioMerger.StringCallback callback) {
        submitConfRequest("Conf", config, ip, new AudioMerger.StringCallback() {
            @Override
            public void onSuccess(String message) {
                callback.onSuccess(message);
            }

            @Override
            public void onFailed(String errorMessage) {
            }

            @Override
            public void onFailed(String errorMessage, String errorCode) {
                ErrorHandler.handleError(this, errorMessage, errorCode);
            }

        }, activity);
    }


}
