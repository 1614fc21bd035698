/*
 * Shows the about screen with the app version, a company name, and rows that open the contact,
 * EvaActivity and personal screens or four web pages in HelpActivity. initViews binds every row
 * and the logo to this single click listener, and onClick dispatches on the view id. Tapping the
 * logo three times within one second shows the build channel in a toast; recordClick tracks those
 * taps in clickTimes.
 */
package com.my.ldnpy.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.my.ldnpy.R;
import com.my.ldnpy.core.util.AgreementLinks;
import com.my.ldnpy.core.util.PhoneUtils;
import com.my.ldnpy.ui.main.BaseActivity;
import com.my.ldnpy.ui.personal.PersonalActivity;

import com.my.ldnpy.core.util.ToastUtils;
import core.util.common.log.LogUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    TextView titleText;
    ImageView backImage;

    LinearLayout versionLayout;
    LinearLayout contactLayout;
    LinearLayout evaLayout;
    LinearLayout shareSdkLayout;
    LinearLayout privacyLayout;
    LinearLayout personalLayout;
    LinearLayout userStatementLayout;

    TextView versionText;
    TextView companyText;
    TextView icpText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }

    void initViews() {
        initStatusBar(findViewById(R.id.m_root_ll));

        backImage = (ImageView) findViewById(R.id.m_back_iv);
        titleText = (TextView) findViewById(R.id.m_title_tv);
        versionText = (TextView) findViewById(R.id.m_version_num_tv);
        versionLayout = (LinearLayout) findViewById(R.id.m_version_ll);
        contactLayout = (LinearLayout) findViewById(R.id.m_contact_ll);
        evaLayout = (LinearLayout) findViewById(R.id.m_eva_ll);
        shareSdkLayout = (LinearLayout) findViewById(R.id.m_share_sdk_ll);
        privacyLayout = (LinearLayout) findViewById(R.id.m_privacy_ll);
        companyText = (TextView) findViewById(R.id.m_company_tv);
        userStatementLayout = (LinearLayout) findViewById(R.id.m_user_statement_ll);
        personalLayout = findViewById(R.id.m_personal_ll);
        icpText = findViewById(R.id.icp_tv);
        findViewById(R.id.logo).setOnClickListener(this);
        titleText.setText("关于");
        // getVersionName does not throw: it returns either the prefixed name or a fallback text.
        versionText.setText(getVersionName());
        LogUtils.log("about", "df==" + PhoneUtils.getChannel());
        // Calling equals on the literal sends a null channel to the else branch, so any channel
        // other than "huawei" gets company_name2.
        if ("huawei".equals(PhoneUtils.getChannel())) {
            companyText.setText(getString(R.string.company_name));
        } else {
            companyText.setText(getString(R.string.company_name2));
        }
        backImage.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        evaLayout.setOnClickListener(this);
        shareSdkLayout.setOnClickListener(this);
        icpText.setOnClickListener(this);
        personalLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        userStatementLayout.setOnClickListener(this);
    }

    /**
     * Joins the about_ver_prefix text, a space and the installed versionName. If the package info
     * lookup fails, the error is printed and the about_ver_get_fail text is returned instead.
     */
    public String getVersionName() {
        try {
            String pkName = this.getPackageName();
            String versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
            return getString(R.string.about_ver_prefix) + " " + versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return getString(R.string.about_ver_get_fail);
        }
    }

    @Override
    public void onClick(View v) {
        // A new Intent is built on each click, but only the contact, EvaActivity and personal
        // cases use it. The web pages go through HelpActivity.start with a title and a URL.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.m_back_iv:
                this.finish();
                break;
            case R.id.m_version_ll:
                // The toast text is fixed; no version check happens here.
                ToastUtils.show(this, "已是最新版!");
                break;
            case R.id.m_contact_ll:
                intent.setClass(this, ContactActivity.class);
                startActivity(intent);
                break;
            case R.id.m_eva_ll:
                intent.setClass(this, EvaActivity.class);
                startActivity(intent);
                break;
            case R.id.m_personal_ll:
                intent.setClass(this, PersonalActivity.class);
                startActivity(intent);
                break;
            case R.id.m_share_sdk_ll:
                HelpActivity.start(this, "第三方SDK共享清单",
                        "https://www.app.example/privacy/shareinfo.html");
                break;
            case R.id.m_privacy_ll:
                HelpActivity.start(this, getString(R.string.app_name) + "隐私政策",
                        AgreementLinks.getPrivacyUrl());
                break;
            case R.id.m_user_statement_ll:
                HelpActivity.start(this, "用户服务条款",
                        AgreementLinks.getUserAgreementUrl());
                break;
            case R.id.icp_tv:
                HelpActivity.start(this, "ICP备案", "https://beian.miit.gov.cn/#");
                break;
            case R.id.logo:
                recordClick(3, 1000);
                break;
            default:
                break;
        }
    }

    /**
     * Holds the latest logo tap times in uptime milliseconds, oldest first; the array's length
     * sets how many taps must fall within the interval.
     */
    long[] clickTimes = new long[3];

    // Shows the channel name once the logo is tapped enough times within the interval.
    private void recordClick(int nClicks, long interval) {
        // Shifting left drops the oldest time and frees the last slot for this tap.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);

        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        // The newest entry is the current tap, so this asks whether the oldest kept tap lies
        // within interval of now. Taps at 5000, 5400 and 5800 ms pass, since 5000 >= 4800. Taps at
        // 5000, 5600 and 6200 fail, since 5000 < 5200.
        if (clickTimes[0] >= SystemClock.uptimeMillis() - interval) {
            // Clearing the times stops a fourth quick tap from firing the toast again at once. The
            // new array has length nClicks, which sets the tap window from then on.
            clickTimes = new long[nClicks];
            Toast.makeText(this, PhoneUtils.getChannel(), Toast.LENGTH_SHORT).show();
        }
    }

}
