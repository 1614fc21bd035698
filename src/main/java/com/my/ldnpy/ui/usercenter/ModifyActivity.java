/*
 * Shows one text field whose hint depends on the integer "key_type" extra. A back button closes
 * the screen, and a skip button opens RegisterActivity.
 */
package com.my.ldnpy.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.my.ldnpy.R;
import com.my.ldnpy.ui.main.BaseActivity;

public class ModifyActivity extends BaseActivity implements View.OnClickListener {

    private EditText inputEt;

    private int type;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.skip:
                // Starts registration on top of this screen without finishing it, so going back
                // returns here.
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, which gives the username hint. Values other than 0, 1 or
        // 2 leave the layout's own hint in place.
        type = getIntent().getIntExtra("key_type", 0);
        initView();
    }

    void initView() {
        setContentView(R.layout.activity_modify_info);
        findViewById(R.id.skip).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        inputEt = findViewById(R.id.input);
        switch (type) {
            case 0:
                inputEt.setHint("请输入您的用户名");
                break;
            case 1:
                inputEt.setHint("请输入您的手机号");
                break;
            case 2:
                inputEt.setHint("请输入您的微信");
                break;
        }
    }
}
