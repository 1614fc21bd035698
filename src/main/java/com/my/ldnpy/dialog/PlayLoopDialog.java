/*
 * Shows a prompt that the audio work is unpaid and lets the user either close it or pay for it.
 * Pay starts a coin purchase for logged-in users; otherwise it closes this dialog and opens a
 * confirmation that leads to login or to the charge screen. The caller must supply the model,
 * position and callback before pay is tapped, because the purchase flow reads all three. After a
 * successful purchase the work is flagged as paid, saved through the record adapter, passed to the
 * callback, and the dialog closes.
 */
package com.my.ldnpy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.ldnpy.PlayEvent;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.tts.data.RecordAdapter;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.helper.CoinHelper;
import com.my.ldnpy.core.helper.PayCallback;
import com.my.ldnpy.config.settings.ErrorReporter;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.dialog.ConfirmDialog2.ConfirmListener;
import com.my.ldnpy.ui.usercenter.ChargeActivity;

import core.util.common.text.StringChecker;

public class PlayLoopDialog extends Dialog implements View.OnClickListener {
    TextView cancelButton;
    TextView payButton;
    TextView tipView;
    Context context;
    /**
     * Index passed to the purchase call and reported as the statistics value. It stays 0 if
     * setPosition is never called.
     */
    int position;

    PlayLoopDialog.ConfirmCallback callback;
    String message;
    LinearLayout rootLayout;
    /**
     * Work being paid for. Its title or text is shown in the purchase, and its paid flag is set on
     * success.
     */
    AudioWork model;

    public PlayLoopDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_play_loop);
        tipView = findViewById(R.id.m_tip_tv);
        cancelButton = findViewById(R.id.m_cancle_tv);
        payButton = findViewById(R.id.m_pay_tv);
        rootLayout = findViewById(R.id.m_root_ll);
        // The tip text is fixed here, replacing whatever text the layout defines.
        message =  "该作品未付费，开通会员或付费后可循环播放和导出使用。";
        tipView.setText(message);
        // The root layout shares the cancel branch, so tapping it also dismisses the dialog.
        rootLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setModel(AudioWork model) {
        this.model = model;
    }

    public void setCallback(PlayLoopDialog.ConfirmCallback callback) {
        this.callback = callback;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_root_ll:
            case R.id.m_close_iv:
            case R.id.m_cancle_tv:
                this.dismiss();
                break;
            case R.id.m_pay_tv:
                // A logged-in user goes straight to the coin purchase. This dialog stays open
                // until the purchase reports onStart.
                if (UserManager.getInstance().isLogin()) {
                    showExportConfirm();//弹出购买确认框
                } else {
                    // Without login, this dialog closes first, so only the login prompt remains on
                    // screen.
                    dismiss();
                    ConfirmDialog2 dialoge = new ConfirmDialog2(context, context.getString(R.string.coin_not_enough), "请登陆后购买金币", "登陆", "取消");
                    dialoge.setListener(new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // Login is checked again when the prompt is confirmed. If the user is
                            // logged in by then, the charge screen opens with index 0; otherwise
                            // the login flow starts.
                            if (UserManager.getInstance().isLogin()) {
                                final Intent intent = new Intent(context, ChargeActivity.class);
                                intent.putExtra("index", 0);
                                context.startActivity(intent);
                            } else {
                                // goLogin takes an Activity. When this dialog was built with a
                                // non-Activity context, the activity held by PlayEvent is used
                                // instead.
                                if (context instanceof Activity) {
                                    CommonUtils.goLogin((Activity) context);
                                } else {
                                    Activity activity = PlayEvent.getInstance().getActivity();
                                    CommonUtils.goLogin(activity);
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dialoge.show();
                }
                break;
        }
    }


    private void showExportConfirm() {
        String showText = model.title;
        // The title is used only when it is non-null, non-empty and not blank. For example, a
        // title of "  " falls back to the work's text.
        if (showText != null && StringChecker.isNotEmpty(showText) && !StringChecker.isBlank(model.title)) {
            showText = model.title;
        } else {
            showText = model.text;
        }

        // The purchase is made as an export type. onStart closes the dialog once the purchase
        // begins, and onSuccess does the follow-up work.
        CoinHelper.getInstance(context).purchase(model, position, showText, CoinHelper.TYPE_EXPORT, new PayCallback() {
            @Override
            public void onSuccess() {
                // The flag is set before updateRecord, so the saved record and the callback both
                // see the work as paid.
                model.mp3Purchased = true;
                RecordAdapter.getInstance(context).updateRecord(model);
                callback.onConfirm(model);
                //发送购买统计
                ErrorReporter.report(context, "Export_MP3_File_Coin_Consume", String.format("%d", position));

                dismiss();
            }

            @Override
            public void onStart() {
                dismiss();
            }
        });
    }


    /**
     * Receives the purchased work after a successful coin payment.
     */
    public interface ConfirmCallback {
        void onConfirm(AudioWork model);//支付的计费
    }

}
