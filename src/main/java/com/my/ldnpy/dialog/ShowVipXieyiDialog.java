/*
 * Shows the membership agreement dialog: the cancel icon closes it, the agreement text opens a
 * help page with the membership URL, and the confirm button reports acceptance through the
 * callback given to setListener, then closes.
 */
package com.my.ldnpy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.AgreementCallback;
import com.my.ldnpy.core.util.AgreementLinks;
import com.my.ldnpy.ui.usercenter.HelpActivity;

public class ShowVipXieyiDialog extends Dialog {

    Context context;


    @OnClick({  R.id.m_cancle_iv, R.id.m_xieyi_tv, R.id.m_sure_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {

             case R.id.m_cancle_iv:
                dismiss();
                break;
            case R.id.m_xieyi_tv:
                // The stored context must be an Activity, or this cast fails with
                // ClassCastException.
                HelpActivity.start((Activity) context,"会员协议", AgreementLinks.getMembershipUrl());
                break;

            // setListener must be called before this button is tapped, since listener is read here
            // without a null check.
            case R.id.m_sure_tv:
                // notify the caller that the agreement was accepted
                listener.onAgree();
                dismiss();
                break;
        }
    }

    public ShowVipXieyiDialog(Context context) {
        super(context,R.style.DialogStyle);
        this.context=context;


    }



    AgreementCallback listener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_xieyi);
        ButterKnife.bind(this);



    }

    public void setListener(AgreementCallback listener) {
        this.listener = listener;
    }
}
