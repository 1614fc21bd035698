package com.my.ldnpy.ui.real;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.RealInfo;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.core.util.ToastUtils;
import com.my.ldnpy.ui.main.BaseActivity;

import core.util.common.text.StringChecker;

/**
 * The text of a human-voice order: the user types what the chosen anchor should read, then goes
 * on to the needs form. Closes when the order has been placed.
 */
public class MakeActivity extends BaseActivity implements View.OnClickListener {
    EditText contentEdit;
    RealInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make);
        initStatusBar(findViewById(R.id.m_root_ll));
        // Registered here and unregistered in onDestroy; in between, a "refresh" event with action
        // "finish" closes this screen once the order has been placed further on.
        RxBus.get().register(this);
        // The extra must be present: the anchor name is read from it at once and it is passed on
        // to the needs form.
        info = (RealInfo) getIntent().getSerializableExtra("realInfo");
        ((TextView) findViewById(R.id.m_title_tv)).setText("配音文本");
        ((TextView) findViewById(R.id.m_name_tv)).setText("配音主播：" + info.anchorname);
        contentEdit = findViewById(R.id.m_content_et);
        findViewById(R.id.m_back_iv).setOnClickListener(this);
        findViewById(R.id.m_next_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_next_tv:
                String content = contentEdit.getText().toString();
                // Whitespace-only text is refused, but the text passed on is the untrimmed
                // original.
                if (StringChecker.isEmpty(content.trim())) {
                    ToastUtils.show(this, "请输入内容");
                    return;
                }
                Intent intent = new Intent(this, RealNeedsAcitivity.class);
                intent.putExtra("content", content);
                intent.putExtra("realInfo", info);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    /**
     * Delivered on the main thread, so finish is called there; other actions on the "refresh" tag
     * are ignored.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RxEvent event) {
        // action must not be null here.
        if (event.action.equals("finish")) {
            finish();
        }
    }
}
