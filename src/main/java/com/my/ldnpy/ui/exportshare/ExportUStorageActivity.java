/*
 * Lets the user confirm an export to USB storage by scanning a QR code with the camera. Camera
 * permission is requested as soon as the views are built. The scan button opens CaptureActivity
 * with request code 1, and the "result" string it returns is passed to
 * ExportManager.queryExportStatus. The listener's outcome comes back as a message with what 1 and
 * arg1 1 or 0 to resultHandler, which closes the screen on success or shows a long error toast on
 * failure.
 */
package com.my.ldnpy.ui.exportshare;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.activity.CaptureActivity;
import com.my.ldnpy.R;
import com.my.ldnpy.dialog.DialogUtils;
import com.my.ldnpy.export.share.ExportManager;
import com.my.ldnpy.ui.main.BaseActivity;

public class ExportUStorageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in a field initializer while the activity is constructed, so it is bound to the main
     * thread's looper, and the finish or toast runs there whichever thread reports the result.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (msg.arg1 == 1) { // success
                    finish();
                } else { // fail
                    Toast.makeText(ExportUStorageActivity.this, getString(R.string.export_us_error), Toast.LENGTH_LONG).show();
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_u_storage);
        initViews();
    }

    private void initViews() {
        TextView step2 = findViewById(R.id.step2);
        // The step text is joined from two strings, with the hint part wrapped in a font tag so
        // Html.fromHtml renders it in blue.
        step2.setText(Html.fromHtml(getString(R.string.export_us_sp2_content) + "<font color='#3F51B5'>" + getString(R.string.export_us_sp2_hint) + "</font>"));
        // 关闭按钮
        findViewById(R.id.close).setOnClickListener(this);
        // 扫一扫按钮
        findViewById(R.id.scan).setOnClickListener(this);

        if (ContextCompat.checkSelfPermission(ExportUStorageActivity.this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // This request code 1 belongs to permission results and is separate from the scan's
            // activity request code 1; the scan button checks the permission again at tap time
            // instead of relying on this request.
            ActivityCompat.requestPermissions(ExportUStorageActivity.this,
                    new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (1 == requestCode) { // 扫一扫的回调
                String result = data.getStringExtra("result");
                ExportManager.getInstance(this).queryExportStatus(result, new ExportManager.ResultListener() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        Message msg = resultHandler.obtainMessage(1);
                        msg.arg1 = isSuccess ? 1 : 0;
                        msg.sendToTarget();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.scan:
                // checkSelfPermission returns only granted or denied, so the else branch runs only
                // when camera access is granted.
                if (ContextCompat.checkSelfPermission(ExportUStorageActivity.this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    // 权限被拒绝，弹出Dialog
                    DialogUtils.showPermissionDialog(this, String.format("此功能需要使用摄像头识别二维码，您已经禁用摄像头权限，如需使用此功能，请在\"手机设置\"->\"应用\"->\"权限管理\"里面找到%s应用，打开摄像头使用权限！", getString(R.string.app_name)));
                } else {
                    // 跳转到扫一扫页面
                    startActivityForResult(new Intent(this, CaptureActivity.class), 1);
                }
                break;
        }
    }
}
