/*
 * Bottom-docked dialog that offers links to the user terms and the privacy policy and reports
 * consent through a callback. onCreate inflates the layout and stretches the window across the
 * screen at the bottom with a slide animation. It sends the clicks of all four views to the one
 * onClick switch. Opening a link leaves the dialog showing. Of the four views, only close and
 * agree dismiss it, and agree calls the callback first, so setAgreement must be called before
 * agree can be tapped.
 */
package com.my.ldnpy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.AgreementCallback;
import com.my.ldnpy.core.util.AgreementLinks;
import com.my.ldnpy.ui.usercenter.HelpActivity;

public class AgreementDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for the Activity cast in onClick, so the dialog has to be built from an Activity for
     * the link views to work.
     */
    Context context;
    ImageView closeView;
    TextView userStatementView;
    TextView privacyView;
    TextView agreeView;
    AgreementCallback agreement;

    public AgreementDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_close_iv:
                dismiss();
                break;
            case R.id.m_user_statement_tv:
                // Each link opens HelpActivity with a fixed title and the URL from AgreementLinks,
                // and the dialog stays open behind it.
                HelpActivity.start((Activity) context, "用户服务条款", AgreementLinks.getUserAgreementUrl());
                break;
            case R.id.m_privacy_tv:
                HelpActivity.start((Activity) context, context.getString(R.string.app_name) + "隐私政策", AgreementLinks.getPrivacyUrl());
                break;
            case R.id.m_agree_tv:
                // The callback runs before dismiss, so it runs while the dialog is still showing.
                agreement.onAgree();
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agree_login);
        Window window = getWindow();
        if (window != null) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the window is as wide as the screen
            // and as tall as its content.
            window.setLayout(-1, -2);
            window.setWindowAnimations(R.style.BottomAnimStyle);
            window.setGravity(Gravity.BOTTOM);
        }

        closeView = findViewById(R.id.m_close_iv);
        userStatementView = findViewById(R.id.m_user_statement_tv);
        privacyView = findViewById(R.id.m_privacy_tv);
        agreeView = findViewById(R.id.m_agree_tv);

        closeView.setOnClickListener(this);
        userStatementView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        agreeView.setOnClickListener(this);
    }

    public void setAgreement(AgreementCallback agreement) {
        this.agreement = agreement;
    }
}
