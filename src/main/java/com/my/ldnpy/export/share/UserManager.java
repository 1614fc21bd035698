/*
 * Shared sender of feedback, voice requests and configuration reports through FeedbackSubmitter,
 * converting between the core ResultCallback and BaseSyncTask's callback types. Each public send
 * method fixes a type string and hands it, with its fields, to submitRequest or submitConfRequest.
 * Those two build a fresh FeedbackSubmitter on the given context for each call.
 */
package com.my.ldnpy.export.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.my.ldnpy.account.login.FeedbackSubmitter;
import com.my.ldnpy.core.callback.ErrorHandler;

import com.my.ldnpy.core.util.ToastUtils;

public class UserManager extends BaseSyncTask {
    private static UserManager instance;

    private UserManager(Context context) {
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
     * Double-checked creation: the first caller's context is kept for the singleton's whole life,
     * and contexts passed later are ignored.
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

    public void sendOpinion(Context activity, String text, String email, String url, Callback callback) {
        // "opinion" is used for both type arguments of submitFeedback; only success is passed on
        // to the caller's callback, and the inner onError does nothing with the message.
        submitRequest("opinion", text, email, url, new BaseSyncTask.ResultCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(String errorMessage) {

            }

        }, activity);
    }

    public void sendRealVoice(Context activity, String text, String email, Callback callback) {
        // Same path as sendOpinion, with type "realVoice" and an empty picture URL list.
        submitRequest("realVoice", text, email, "", new BaseSyncTask.ResultCallback() {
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


    public void sendConf(Context activity, String config, String ip,
                         com.my.ldnpy.core.callback.ResultCallback callback) {
        // The success message is passed through unchanged. A failure with a code goes to
        // ErrorHandler with this adapter as its callback, while the message-only failure is
        // dropped.
        submitConfRequest("Conf", config, ip, new com.my.ldnpy.core.callback.ResultCallback() {
            @Override
            public void onSuccess(String message) {
                callback.onSuccess(message);
            }

            @Override
            public void onFailed(String errorMessage) {
            }

            @Override
            public void onFailed(String errorMessage, String errorCode) {
                ErrorHandler.handle(this, errorMessage, errorCode);
            }

        }, activity);
    }

    /**
     * Sends a text of the given kind with the user's contact and the URLs of its uploaded pictures
     * (comma-separated) as feedback (request 1088); the callback hears success or the server's message.
     */
    void submitRequest(String type, String text, String contact, String url, final BaseSyncTask.ResultCallback callback, Context activity) {
        // Both failure forms reach onError; the two-argument form forwards its second parameter as
        // the message.
        new FeedbackSubmitter(activity).submitFeedback(type, type, text, contact, url, new com.my.ldnpy.core.callback.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess();
            }

            @Override
            public void onFailed(String msg) {
                callback.onError(msg);
            }

            @Override
            public void onFailed(String code, String msg) {
                callback.onError(msg);
            }
        });
    }

    /** Sends a configuration report with the device's address the same way (request 1088). */
    void submitConfRequest(String type, String config, String ip, final com.my.ldnpy.core.callback.ResultCallback callback, Context activity) {
        // Unlike submitRequest, the caller's core callback is passed straight through, and the URL
        // field is left empty.
        new FeedbackSubmitter(activity).submitFeedback(type, type, config, ip, "", callback);
    }
}
