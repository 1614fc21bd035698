/*
 * Displays a fixed, scrollable block of referral reward rules in a themed dialog that closes from
 * its close icon.
 */
package com.my.ldnpy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.lrcview.DisplayUtil;

import com.my.ldnpy.core.util.RecordAdapter;

public class RuleDialog extends Dialog implements View.OnClickListener{

    Context context;

    TextView tipText;

    ImageView closeButton;

    public RuleDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Runs on first show: it sets the layout, then sizes the window to the screen width less the
     * pixels DisplayUtil.dip2px gives for 80, with the height following the content. Only the
     * close icon gets the click listener, so it is the only view that reaches onClick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rule);
        getWindow().setLayout(RecordAdapter.getScreenWidth(context) - DisplayUtil.dip2px(context, 80), ViewGroup.LayoutParams.WRAP_CONTENT);
        tipText = findViewById(R.id.m_tip_tv);
        closeButton= findViewById(R.id.m_close_iv);
        closeButton.setOnClickListener(this);

        // Lets the text scroll inside its view when the rules are taller than it.
        tipText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Html.fromHtml turns br tags into line breaks and font tags into colored spans for the
        // rates. The worked examples match those rates: 45 at 30% gives 13.5, and 10 gives 3 at
        // 30% and 1 at 10%.
        tipText.setText(Html.fromHtml("1、分享悦声软件给好友，好友在当日注册登陆后，可在用户中心-填写邀请码绑定您的邀请码，绑定成功后，好友在完成充值，你将获得充值金额的"+
                "<font color='#F5455F'>30%</font>"
                +"现金奖励。" + "<br/>2、您邀请的好友将作为您的一级代理，一级代理推广注册的新用户作为您的二级代理，二级代理完成充值，你将获得充值金额的"+"<font color='#F5455F'>10%</font>" + "现金奖励。<br/>"
                +"举例说明：<br/>"+"  （1）水果店老板王先生通过二维码邀请了孙女士注册使用悦声软件."+"<br/>"+"  （2）孙女士注册登陆后填选邀请码绑定王先生作为推荐人，双方均获得"+"<font color='#F5455F'>20金币</font>"+"奖励。<br/>"
                +"  （3）孙女士使用悦声软件进行配音，开通了一个月VIP会员消费45元，作为邀请人王先生因此获得奖励45*0.3=13.5元<br/>"
                +"  （4）孙女士通过分享悦声网页至朋友圈，邀请到了好友张女士注册使用悦声，双方获得20金币奖励<br/>"
                +"  （5）张女士使用悦声软件充值了10元的金币用于配音制作，作为直接邀请人的孙女士获得现金奖励3元，作为间接邀请人的水果店老板王先生获得现金奖励1元。<br/>"
                +" 3、您可以邀请好友数上不封顶，邀请好友充值越多，您获得奖励越多，奖励金额不封顶。<br/>"
                +" 4、一个用户对应唯一一个邀请码，同一台设备的邀请码不能相互关联。一旦发现虚假操作，将收回奖励。<br/>"+" 5、若对此活动有任何疑问，可联系官方客服。本活动的最终解释权归本软件官方所有。"));
    }
}
