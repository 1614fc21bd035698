/*
 * Dialog that collects a free-text requirement, adds it to the RealInfo note and opens
 * RealPayActivity with type "audition". onCreate sizes the window and sends the close and confirm
 * clicks to onClick. setRealInfo must be called before confirm is tapped. onClick changes that
 * same object's fields in place and then passes it as an intent extra.
 */
package com.my.ldnpy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.RealInfo;
import com.my.ldnpy.ui.real.RealPayActivity;

import com.my.ldnpy.core.util.RecordAdapter;
import com.my.lrcview.DisplayUtil;
import com.my.ldnpy.core.util.ToastUtils;
import core.util.common.text.StringChecker;

public class TrialRequirementDialog extends Dialog implements View.OnClickListener {

    Context context;
    ImageView closeView;
    TextView sureView;
    EditText inputEdit;

    RealInfo realInfo;
    String requirement;

    public TrialRequirementDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_close_iv:
                dismiss();
                break;
            case R.id.m_sure_tv:
                requirement = inputEdit.getText().toString();
                // Empty input only shows a toast, and the dialog stays open.
                if (StringChecker.isEmpty(requirement)) {
                    ToastUtils.show(context, "请输入改进意见");
                } else {
                    Intent intent = new Intent();
                    // These writes go to the object given to setRealInfo, so the caller sees the
                    // cleared trade number and status "1" too.
                    realInfo.originTradeNo = "";
                    realInfo.status = "1";
                    // A note with more than four parts already carries a requirement, so append to it
                    if (realInfo.note.split("\\|").length > 4) {
                        realInfo.note = realInfo.note + ";" + requirement;
                    } else {
                        // Worked example: the note "a|b|c|d" splits into 4 parts, so the tag is
                        // added after a pipe, giving 5 parts. A second confirm then takes the
                        // branch above and adds ";" and the new text.
                        realInfo.note += "|需求：" + requirement;
                    }
                    intent.setClass(context, RealPayActivity.class);
                    intent.putExtra("type", "audition");
                    intent.putExtra("realInfo", realInfo);
                    context.startActivity(intent);
                    dismiss();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_try);
        // The window is the screen width minus 40dp, converted to pixels, and its height wraps the
        // content.
        getWindow().setLayout(RecordAdapter.getScreenWidth(context) - DisplayUtil.dip2px(context, 40), ViewGroup.LayoutParams.WRAP_CONTENT);

        closeView = findViewById(R.id.m_close_iv);
        sureView = findViewById(R.id.m_sure_tv);
        inputEdit = findViewById(R.id.m_input_et);

        sureView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    public void setRealInfo(RealInfo realInfo) {
        this.realInfo = realInfo;
    }
}
