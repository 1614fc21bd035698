/*
 * Shows a consent screen with privacy and user-agreement text, turning fixed ranges of that text
 * into tappable colored links that open HelpActivity with the matching URL. The two ClickableSpan
 * fields are shared, and the privacy span is attached both in the short disclaimer and at the end
 * of the permissions list. The user's choice closes the screen and is reported only by posting an
 * RxEvent on the RxBus tag "refresh", so whatever listens there decides what agreeing or refusing
 * leads to.
 */
package com.my.ldnpy.ui.main;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.R;
import com.my.ldnpy.core.util.AgreementLinks;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.ui.usercenter.HelpActivity;

public class StatementActivity extends BaseActivity implements View.OnClickListener {

    TextView nameView, xieyiView, cancelView, sureView,contentView;

    /**
     * Held as a field so one instance can be set on two different builders; each tap opens the
     * privacy page, titled with the app name.
     */
    ClickableSpan privacyPolicySpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            HelpActivity.start(StatementActivity.this, getString(R.string.app_name)+"隐私政策", AgreementLinks.getPrivacyUrl());
        }
    };
    ClickableSpan userAgreementSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            HelpActivity.start(StatementActivity.this, "用户服务条款", AgreementLinks.getUserAgreementUrl());
        }
    };

    @Override
    @SuppressLint("MissingInflatedId")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement);

        initStatusBar(findViewById(R.id.tv_title));

        nameView = findViewById(R.id.m_name_tv);
        xieyiView = findViewById(R.id.m_xieyi_tv);
        cancelView = findViewById(R.id.m_cancle_tv);
        sureView = findViewById(R.id.m_sure_tv);
        contentView = findViewById(R.id.m_content_tv);

        nameView.setText("感谢您使用" + getString(R.string.app_name));

        String disclaimer = new String("您可通过阅读完整的《隐私政策》及《用户协议》了解详情。");
        SpannableStringBuilder spannableString = new SpannableStringBuilder(disclaimer);
        ForegroundColorSpan purpleSpan = new ForegroundColorSpan(Color.parseColor("#FF3661"));
        // Offsets count characters in disclaimer: 《 sits at index 9 and 》 at 14, so the
        // end-exclusive range 9 to 15 covers 《隐私政策》 with its brackets; rewording the sentence
        // means recounting these numbers.
        spannableString.setSpan(privacyPolicySpan, 9, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(purpleSpan, 9, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan span= new ForegroundColorSpan(Color.parseColor("#FF3661"));
        // Likewise 16 to 22 covers 《用户协议》; a second color span object is used because setting the
        // same span again on this builder would move it rather than add another range.
        spannableString.setSpan(userAgreementSpan, 16, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(span, 16, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        xieyiView.setMovementMethod(LinkMovementMethod.getInstance());

        xieyiView.setText(spannableString);

        String content = new String("     1.存储-用于缓存发音人、作品、示例等数据，获取本地音频相关信息用于添加作品背景音乐。\n" +

                "    2.设备信息-用于获取IP地址、Wi-Fi、MAC地址、国际移动设备识别码(IMEI)、国际移动用户识别码(IMSI)、唯一设备识别码（Android ID/IDFA/OPENUDID/GUID/ICCID）、设备序列号（MEID）、产品序列号（SN码）、SIM卡信息等设备识别符以判断用户身份、用于帮助app统计线上崩溃和机型信息。\n" +

                "    3.相机-用于作品导出到电脑/U盘，及拍照朗读等功能。\n" +

                "    4.获取手机软件安装列表-使用第三方登录或进行作品分享，支付时，需识别是否安装相应软件，以调起该软件进行登录授权、分享、支付。\n" +

                "    5.其它权限请查看隐私政策详情。");

        SpannableStringBuilder spannableString2 = new SpannableStringBuilder(content);
        ForegroundColorSpan purpleSpan2 = new ForegroundColorSpan(Color.parseColor("#FF3661"));
        // The range counts back from the end: content ends with 隐私政策详情。, so length-7 to length-3
        // selects just 隐私政策 and leaves 详情。 uncolored.
        spannableString2.setSpan(privacyPolicySpan, content.length()-7, content.length()-3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString2.setSpan(purpleSpan2, content.length()-7, content.length()-3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        contentView.setText(spannableString2);

        sureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * Back counts as refusing: it posts the same refuse_xieyi event as the cancel button before
     * closing.
     */
    @Override
    public void onBackPressed() {
        RxBus.get().post("refresh", new RxEvent("refuse_xieyi"));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_cancle_tv:
                RxBus.get().post("refresh", new RxEvent("refuse_xieyi"));
                finish();
                break;
            case R.id.m_sure_tv:
                RxBus.get().post("refresh", new RxEvent("agree_xieyi"));
                finish();
                break;
        }
    }
}
