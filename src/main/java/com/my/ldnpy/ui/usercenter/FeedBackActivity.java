package com.my.ldnpy.ui.usercenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.my.ldnpy.R;
import com.my.ldnpy.core.callback.ChargeCallback;
import com.my.ldnpy.core.util.ToastUtils;
import com.my.ldnpy.export.share.BaseSyncTask;
import com.my.ldnpy.export.share.MusicSelectionHelper;
import com.my.ldnpy.export.share.UploadManager;
import com.my.ldnpy.export.share.UserManager;
import com.my.ldnpy.ui.adapter.PicAdapter;
import com.my.ldnpy.ui.main.BaseActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import core.util.common.text.StringChecker;

/**
 * Feedback: the user's opinion, a contact and up to three chosen pictures; the pictures are
 * uploaded (1020) and the opinion sent with their URLs (export.share.UserManager.sendOpinion, 1088).
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private static final int PICK_PICTURE = 1;
    /**
     * Checked only when add is tapped, before the picker opens.
     */
    private static final int MAX_PICTURES = 3;
    private EditText contentInput;
    private EditText contactInput;
    /**
     * Paths of the cached copies, in the order shown and uploaded; the adapter is built on this
     * list and is notified after each change.
     */
    private final List<String> pictures = new ArrayList<>();
    private PicAdapter picAdapter;
    /**
     * Used to bring the sendOpinion result back to the main thread.
     */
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
                // position is an index into pictures, as given by the adapter.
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
        // The opinion is required and the contact is optional; both are trimmed.
        String content = contentInput.getText().toString().trim();
        if (StringChecker.isEmpty(content)) {
            ToastUtils.show(this, "请输入您的意见或建议");
            return;
        }
        showLoading("提交中...");
        // Uploading starts with no URLs; the loading dialog stays up until the send succeeds or an
        // upload fails.
        uploadPictures(content, new ArrayList<String>());
    }

    /** Uploads the pictures one after another, then sends the opinion with their URLs. */
    private void uploadPictures(final String content, final List<String> urls) {
        // urls.size() counts finished uploads and is also the index of the next picture. With 3
        // pictures, 0, 1 and 2 go up in turn, then the opinion is sent with "u0,u1,u2".
        if (urls.size() < pictures.size()) {
            String path = pictures.get(urls.size());
            // The extension after the last '.', e.g. "png" giving MIME "image/png"; cached copies
            // are always named with one.
            String ext = path.substring(path.lastIndexOf('.') + 1);
            UploadManager.getInstance(this).upload(path, "feedback", UUID.randomUUID().toString(), ext, "image/" + ext, new MusicSelectionHelper() {
                @Override
                public void onResult(boolean success, String message, String url) {
                    // A failed upload stops the chain: its message is shown and no opinion is
                    // sent.
                    if (!success) {
                        dismissLoading();
                        ToastUtils.show(FeedBackActivity.this, message);
                        return;
                    }
                    urls.add(url);
                    uploadPictures(content, urls);
                }

                @Override
                public void onProgress(float progress) {
                }
            });
            return;
        }
        // With no pictures the URL list joins to an empty string.
        UserManager.getInstance(this).sendOpinion(this, content, contactInput.getText().toString().trim(), TextUtils.join(",", urls), new BaseSyncTask.Callback() {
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
            // The chosen picture is copied into the cache, from where it is uploaded on submit.
            Uri uri = data.getData();
            String type = getContentResolver().getType(uri);
            File copy = new File(getCacheDir(), "feedback_" + System.currentTimeMillis() + "_" + pictures.size()
                    + "." + (type == null ? "jpg" : type.substring(type.indexOf('/') + 1)));
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                Files.copy(in, copy.toPath());
            } catch (Exception e) {
                // A failed copy is not added to the list.
                ToastUtils.show(this, "图片读取失败");
                return;
            }
            pictures.add(copy.getPath());
            picAdapter.notifyDataSetChanged();
        }
    }
}
