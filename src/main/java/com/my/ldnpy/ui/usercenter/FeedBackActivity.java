package com.my.ldnpy.ui.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.ldnpy.core.util.ToastUtils;
import com.my.ldnpy.export.share.BaseSyncTask;
import com.my.ldnpy.export.share.UserManager;
import com.my.ldnpy.ui.adapter.PicAdapter;
import com.my.ldnpy.ui.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import core.util.common.text.StringChecker;

/**
 * Feedback: the user's opinion, a contact and up to three chosen pictures; sent as an opinion
 * (export.share.UserManager.sendOpinion, request 1088).
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private static final int PICK_PICTURE = 1;
    private static final int MAX_PICTURES = 3;
    private EditText contentInput;
    private EditText contactInput;
    private final List<String> pictures = new ArrayList<>();
    private PicAdapter picAdapter;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ((TextView) findViewById(R.id.title)).setText("意见反馈");
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.m_add_pic_tv).setOnClickListener(this);
        findViewById(R.id.m_submit_btn).setOnClickListener(this);
        contentInput = findViewById(R.id.m_content_et);
        contactInput = findViewById(R.id.m_contact_et);

        picAdapter = new PicAdapter(this);
        picAdapter.setPaths(pictures);
        picAdapter.setListener(new ChargeCallback() {
            @Override
            public void onClick(int position) {
                pictures.remove(position);
                picAdapter.notifyDataSetChanged();
            }
        });
        ((GridView) findViewById(R.id.m_pic_gv)).setAdapter(picAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.m_add_pic_tv:
                if (pictures.size() >= MAX_PICTURES) {
                    ToastUtils.show(this, "最多添加" + MAX_PICTURES + "张图片");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                try {
                    startActivityForResult(intent, PICK_PICTURE);
                } catch (Exception e) {
                    ToastUtils.show(this, "无法打开相册");
                }
                break;
            case R.id.m_submit_btn:
                submit();
                break;
        }
    }

    private void submit() {
        String content = contentInput.getText().toString().trim();
        if (StringChecker.isEmpty(content)) {
            ToastUtils.show(this, "请输入您的意见或建议");
            return;
        }
        showLoading("提交中...");
        UserManager.getInstance(this).sendOpinion(this, content, contactInput.getText().toString().trim(), new BaseSyncTask.Callback() {
            @Override
            public void onSuccess() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        ToastUtils.show(FeedBackActivity.this, "感谢您的反馈!");
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            pictures.add(data.getData().toString());
            picAdapter.notifyDataSetChanged();
        }
    }
}
