/*
 * Shows a screen offering three export options and an exit button for one audio work received
 * through the launching intent. onCreate reads the work from the "key_tts_data" extra and stores
 * it on the ExportHelper singleton before building the views, so the work is already set when any
 * button is tapped. Each option button then only passes its ExportType to that same singleton.
 */
package com.my.ldnpy.ui.exportshare;

import android.os.Bundle;
import android.view.View;

import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.export.share.BaseSyncTask;
import com.my.ldnpy.export.share.ExportHelper;
import com.my.ldnpy.ui.main.BaseActivity;

/**
 * 导出
 * 文件分享、链接分享、卡密分享
 */

public class ExportLrcActivity extends BaseActivity implements View.OnClickListener {

    private AudioWork ttsData;

    private void initViews() {
        setContentView(R.layout.activity_export_lrc);
        resetStatusBar();
        findViewById(R.id.exitBtn).setOnClickListener(this);
        findViewById(R.id.sendfile_btn).setOnClickListener(this);
        findViewById(R.id.sendlink_btn).setOnClickListener(this);
        findViewById(R.id.sendcard_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendfile_btn:
                exportByType(BaseSyncTask.ExportType.ExportFileType);
                break;
            case R.id.sendlink_btn:
                exportByType(BaseSyncTask.ExportType.ExportLinkType);
                break;
            case R.id.sendcard_btn:
                exportByType(BaseSyncTask.ExportType.ExportCardType);
                break;
            case R.id.exitBtn:
                finish();
                // Called right after finish so it applies to this closing transition: exportclose
                // animates the screen coming back to the front, and 0 gives this screen no exit
                // animation.
                overridePendingTransition(R.anim.exportclose, 0);
                break;
        }
    }

    private void exportByType(BaseSyncTask.ExportType type) {
        ExportHelper.getInstance(this).setExportType(type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ttsData = (AudioWork) getIntent().getSerializableExtra("key_tts_data");
        ExportHelper.getInstance(this).setAudioWork(ttsData);
        initViews();
    }
}
