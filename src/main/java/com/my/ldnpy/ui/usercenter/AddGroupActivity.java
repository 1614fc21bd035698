package com.my.ldnpy.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.ToastUtils;
import com.my.ldnpy.ui.main.BaseActivity;

/**
 * Customer service: the users' QQ group to join, with its number to copy.
 */
public class AddGroupActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One constant, so the number shown and the number copied are always the same.
     */
    static final String GROUP_NUMBER = "123456789";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        ((TextView) findViewById(R.id.title)).setText("加入用户群");
        ((TextView) findViewById(R.id.m_group_tv)).setText("用户QQ群：" + GROUP_NUMBER);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.m_copy_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.m_copy_btn:
                // Only the number is copied; the user joins the group in QQ.
                CommonUtils.copyText(this, GROUP_NUMBER);
                ToastUtils.show(this, "群号已复制，请打开QQ搜索加入");
                break;
        }
    }
}
