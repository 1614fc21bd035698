/*
 * Shows a payment prompt whose title and tip come from setData, with a close icon and a pay button
 * that opens ChargeActivity. setData must run before the dialog is first shown, because onCreate
 * copies the stored text into the views only once.
 */
package com.my.ldnpy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.lrcview.DisplayUtil;
import com.my.ldnpy.core.util.RecordAdapter;
import com.my.ldnpy.ui.usercenter.ChargeActivity;

public class VipPayDialog extends Dialog implements View.OnClickListener{

    Context context;
    String titleText,tipMessage;
    /**
     * Passed unchanged to ChargeActivity as the "index" extra.
     */
    int index;
    TextView titleView,tipView,payButton;
    ImageView closeButton;
    public VipPayDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.m_close_iv:
                dismiss();
                break;
            // Starts the charge screen before dismissing and carries the index given to setData,
            // or 0 if setData was never called.
            case R.id.m_pay_tv:
                Intent intent=new Intent(context,ChargeActivity.class);
                intent.putExtra("index",index);
                context.startActivity(intent);
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_vip);
        // The window width is the screen width less the pixels DisplayUtil.dip2px gives for 80,
        // and the height wraps the content.
        getWindow().setLayout(RecordAdapter.getScreenWidth(context) - DisplayUtil.dip2px(context, 80), ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView = findViewById(R.id.m_title_tv);
        closeButton= findViewById(R.id.m_close_iv);
        tipView= findViewById(R.id.m_tip_tv);
        payButton= findViewById(R.id.m_pay_tv);
        LinearLayout linearLayout=findViewById(R.id.m_root_ll);
        titleView.setText(titleText);
        tipView.setText(tipMessage);
        closeButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    public void setData(String title,String tip,int index){
        this.titleText=title;
        this.tipMessage=tip;
        this.index=index;
    }
}
