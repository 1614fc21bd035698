/*
 * Shows a full-width membership prompt with three tappable views, all handled by one onClick. The
 * VIP image opens ChargeActivity with an "index" extra of 1, the icon with id m_cancle_iv opens
 * AnchorActivity, and the close icon only dismisses. Each branch dismisses the dialog, and each
 * one that starts an activity does so after the activity is started.
 */
package com.my.ldnpy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.my.ldnpy.R;
import com.my.ldnpy.ui.tts.AnchorActivity;
import com.my.ldnpy.ui.usercenter.ChargeActivity;

public class VipDialog extends Dialog implements View.OnClickListener {
    Context context;
    ImageView vipIv;
    View closeView;
    View cancelView;

    public VipDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // A view id outside these three cases leaves the dialog open, since the switch has no
        // default.
        int id = v.getId();
        switch (id) {
            case R.id.m_vip_iv:
                Intent intent = new Intent(context, ChargeActivity.class);
                // Tells ChargeActivity which entry to open; the value 1 is fixed here.
                intent.putExtra("index", 1);
                context.startActivity(intent);
                dismiss();
                break;
            case R.id.m_close_iv:
                dismiss();
                break;
            // Despite its id, this view starts AnchorActivity as well as closing the dialog.
            case R.id.m_cancle_iv:
                Intent intent2 = new Intent(context, AnchorActivity.class);
                context.startActivity(intent2);
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_svip);
        // Only the width is forced to the full screen; the height follows the dialog_svip layout.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        vipIv = findViewById(R.id.m_vip_iv);
        closeView = findViewById(R.id.m_close_iv);
        cancelView = findViewById(R.id.m_cancle_iv);

        // Listeners are set after findViewById, so all three ids must exist in dialog_svip or this
        // line throws a NullPointerException.
        vipIv.setOnClickListener(this);
        closeView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }
}
