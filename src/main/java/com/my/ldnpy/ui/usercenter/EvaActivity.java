package com.my.ldnpy.ui.usercenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.ldnpy.core.util.ToastUtils;
import com.my.ldnpy.ui.main.BaseActivity;

/**
 * "给个好评": asks for a rating and opens the app's page in the phone's app market.
 */
public class EvaActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eva);
        ((TextView) findViewById(R.id.title)).setText("给个好评");
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.m_market_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.m_market_btn:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    // Opens the store in its own task rather than on top of this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.show(this, "未找到应用市场");
                }
                break;
        }
    }
}
