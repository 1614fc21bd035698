/*
 * Shows export and share targets for an item taken from the launching intent. That item is an
 * AudioWork when "from" is "tts" or "tools", and a RealInfo for any other source. onCreate hands
 * the item to the ExportManager singleton (and to AdHelper for non-VIP works) before building the
 * views, so later taps only pass an export type. Each target tap in onClick goes to exportByType
 * or shareReal, guarded by the shared busy flag so a second request cannot start while one is
 * pending. Listener callbacks return the produced work with result 2000 and clear busy, and RxBus
 * "refresh" events re-sync the manager and the hint text.
 */
package com.my.ldnpy.ui.exportshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.core.helper.AdHelper;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.export.share.BaseSyncTask;
import com.my.ldnpy.export.share.ExportHelper;
import com.my.ldnpy.export.share.ExportManager;
import com.my.ldnpy.bl.bizinterface.model.RealInfo;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.dialog.DialogUtils;
import com.my.ldnpy.ui.main.BaseActivity;
import com.my.ldnpy.ui.usercenter.HelpActivity;

import java.io.File;

public class ExportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tapping it opens the help page; it also shows the VIP or purchase hint from getHintText and
     * is hidden for any source other than "tts".
     */
    TextView payHelpView;
    TextView lrcTab;
    TextView mp3Tab;
    /**
     * The "from" extra, which selects the audio-work or real path everywhere; it must be non-null
     * because it is compared with equals.
     */
    String fromSource;
    /**
     * Filled only when the activity is launched through startForTts; it is null on the real path.
     */
    private AudioWork ttsInfo;
    RealInfo realInfo;
    LinearLayout storageLayout;
    LinearLayout contentLayout;


    /**
     * Set in onClick before an export starts and cleared by the listener callbacks, the lyric
     * branch of exportByType, onPause, and the end of onClick when no ad is ready.
     */
    private boolean busy = false;
    /**
     * 0 is the mp3 tab and 1 the lyric tab; exportByType uses it to choose between a real export
     * and only recording the selection.
     */
    int tabIndex = 0;

    /**
     * Exports the RealInfo given to ExportManager in onCreate; onWorkReady returns the work to the
     * caller, while onFinished just clears busy whatever its flag says.
     */
    private void shareReal(BaseSyncTask.ExportType type) {
        ExportManager.getInstance(this).startExport(realInfo, type, new ExportManager.ExportStatusListener() {
            @Override
            public void onWorkReady(AudioWork work) {
                Intent intent = new Intent();
                intent.putExtra("data", work);
                // Result code 2000 answers the request code 1000 used by both start methods, so
                // the caller's onActivityResult can read the work under "data".
                setResult(2000, intent);
                busy = false;
            }

            @Override
            public void onFinished(boolean b) {
                busy = false;
            }
        });
    }

    /**
     * Gives the chosen tab the theme background and white text and resets the other to no
     * background and red text; for example, switchTab(1) highlights lrcTab and leaves mp3Tab red
     * on blank.
     */
    private void switchTab(int index) {
        tabIndex = index;
        mp3Tab.setBackgroundResource(index == 0 ? R.drawable.rect_theme_15 : 0);
        mp3Tab.setTextColor(ContextCompat.getColor(this, index == 0 ? R.color.white : R.color.base_red));
        lrcTab.setBackgroundResource(index == 1 ? R.drawable.rect_theme_15 : 0);
        lrcTab.setTextColor(ContextCompat.getColor(this, index == 1 ? R.color.white : R.color.base_red));
    }


    /**
     * Carries the work under "key_tts_data"; from should be "tts" or "tools" so that onCreate
     * reads ttsInfo. Launch exceptions are printed and swallowed, so the caller gets no failure
     * signal.
     */
    public static void startForTts(final Activity parent, String from, AudioWork ttsinfo) {
        try {
            Intent intent = new Intent(parent, ExportActivity.class);
            intent.putExtra("key_tts_data", ttsinfo);
            intent.putExtra("from", from);
            parent.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same as startForTts but passes the RealInfo under "real_data"; any from value other than
     * "tts" or "tools" selects the real path.
     */
    public static void startForReal(final Activity parent, String from, RealInfo info) {
        try {
            Intent intent = new Intent(parent, ExportActivity.class);
            intent.putExtra("real_data", info);
            intent.putExtra("from", from);
            parent.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the mp3 tab this starts an ExportManager export; on the lyric tab it only stores the
     * choice.
     */
    private void exportByType(BaseSyncTask.ExportType type) {
        if (tabIndex == 0) {
            // Refuses when neither the mixed nor the raw PCM file exists, except when sourceType
            // is 5, which skips the file check.
            if (!FileUtils.exists(this.ttsInfo.mixPcmFileName) && !FileUtils.exists(this.ttsInfo.rawPcmFileName) && this.ttsInfo.sourceType != 5) {
                DialogUtils.showMessage(this, null, getResources().getString(R.string.file_not_exist));
                return;
            }
            // Only the source and type are passed; the work itself was registered through setWork
            // in onCreate or onRefresh.
            ExportManager.getInstance(this).handleExport(fromSource, type, new ExportManager.ExportStatusListener() {
                @Override
                public void onWorkReady(AudioWork work) {
                    Intent intent = new Intent();
                    intent.putExtra("data", work);
                    setResult(2000, intent);
                    busy = false;
                }

                @Override
                public void onFinished(boolean b) {
                    busy = false;
                }
            });
        } else {
            // No export starts here: the work and type are stored on ExportHelper and busy is
            // cleared at once.
            ExportHelper.getInstance(this).setAudioWork(ttsInfo);
            ExportHelper.getInstance(this).setExportType(type);
            busy = false;
        }
    }


    /**
     * Branches on fromSource, so it must run after onCreate has read the extras.
     */
    private void initViews() {
        setContentView(R.layout.activity_export1);
        resetStatusBar();
        payHelpView = (TextView) findViewById(R.id.payhelp_textview);
        mp3Tab = findViewById(R.id.m_export_mp3_tv);
        lrcTab = findViewById(R.id.m_export_lrc_tv);

        findViewById(R.id.exitBtn).setOnClickListener(this);
        payHelpView.setOnClickListener(this);
        lrcTab.setOnClickListener(this);
        mp3Tab.setOnClickListener(this);

        // Only "tts" shows the hint and the lyric tab; other sources hide both, so tabIndex stays
        // 0 for them.
        if (fromSource.equals("tts")) {
            payHelpView.setText(getHintText());
        } else {
            payHelpView.setVisibility(View.GONE);
            lrcTab.setVisibility(View.GONE);
        }

        findViewById(R.id.export_phone).setOnClickListener(this);
        findViewById(R.id.export_qq).setOnClickListener(this);
        storageLayout = findViewById(R.id.export_u_storage);
        contentLayout = findViewById(R.id.layout);
        storageLayout.setOnClickListener(this);
        findViewById(R.id.export_wx).setOnClickListener(this);
        findViewById(R.id.export_other).setOnClickListener(this);
        findViewById(R.id.sendfile_btn).setOnClickListener(this);
        findViewById(R.id.sendlink_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps within 800 ms of the previous one are dropped before any busy check.
        if (CommonUtils.isFastClick(800))
            return;

        switch (v.getId()) {
            case R.id.exitBtn:
                finish();
                overridePendingTransition(R.anim.exportclose, 0);
                break;
            case R.id.m_export_mp3_tv:
                // The mp3 tab brings back the hint view that getHintText may have hidden and shows
                // the storage target.
                payHelpView.setVisibility(View.VISIBLE);
                switchTab(0);
                storageLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.m_export_lrc_tv:
                // The lyric tab hides the storage target and the content layout.
                switchTab(1);
                payHelpView.setVisibility(View.INVISIBLE);
                storageLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                break;
            case R.id.payhelp_textview:
                HelpActivity.start(this, getString(R.string.pay_help), "http://www.vendor-help.example/app/android/help/zh_hans/payhelp/index-new.html");
                break;

            // Link and file sending call exportByType whatever the source, unlike the targets
            // below.
            case R.id.sendlink_btn:
                if (!busy) {
                    busy = true;
                    exportByType(BaseSyncTask.ExportType.ExportLinkType);
                }
                break;
            case R.id.sendfile_btn:
                if (!busy) {
                    busy = true;
                    exportByType(BaseSyncTask.ExportType.ExportFileType);
                }
                break;
            // Each remaining target uses the Export* type for "tts" or "tools" and the matching
            // Real* type otherwise.
            case R.id.export_qq:
                if (!busy) {
                    busy = true;
                    if (fromSource.equals("tts") || fromSource.equals("tools"))
                        exportByType(BaseSyncTask.ExportType.ExportToQQ);
                    else
                        shareReal(BaseSyncTask.ExportType.RealToQQ);
                }
                break;
            case R.id.export_other:
                if (!busy) {
                    busy = true;
                    if (fromSource.equals("tts") || fromSource.equals("tools"))
                        exportByType(BaseSyncTask.ExportType.ExportToOther);
                    else
                        shareReal(BaseSyncTask.ExportType.RealToOther);
                }
                break;
            case R.id.export_phone:
                if (!busy) {
                    busy = true;
                    if (fromSource.equals("tts") || fromSource.equals("tools"))
                        exportByType(BaseSyncTask.ExportType.ExportCardType);
                    else
                        shareReal(BaseSyncTask.ExportType.RealCardType);
                }
                break;
            case R.id.export_wx:
                if (!busy) {
                    busy = true;
                    if (fromSource.equals("tts") || fromSource.equals("tools"))
                        exportByType(BaseSyncTask.ExportType.ExportToWX);
                    else
                        shareReal(BaseSyncTask.ExportType.RealToWX);
                }
                break;
            case R.id.export_u_storage:
                if (!busy) {
                    busy = true;
                    if (fromSource.equals("tts") || fromSource.equals("tools"))
                        exportByType(BaseSyncTask.ExportType.ExportToUStorage);
                    else
                        shareReal(BaseSyncTask.ExportType.RealToUStorage);
                }
                break;
            default:
                break;
        }

        // With no ad ready, busy is cleared as soon as the request starts, so only an ad-ready
        // state keeps further taps locked until a callback or onPause.
        if (!AdHelper.getInstance(this).isAdReady())
            busy = false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for RxBus events; onDestroy unregisters the same instance.
        RxBus.get().register(this);
        Intent intent = getIntent();
        this.fromSource = intent.getStringExtra("from");
        this.ttsInfo = (AudioWork) intent.getSerializableExtra("key_tts_data");
        this.realInfo = (RealInfo) intent.getSerializableExtra("real_data");
        // The item has to be registered with the singletons here, because the export calls pass
        // only a type.
        if (fromSource.equals("tts") || fromSource.equals("tools")) {
            if (!this.ttsInfo.isVip) {
                AdHelper.getInstance(this).setAudioWork(this.ttsInfo);
            }
            ExportManager.getInstance(this).setWork(this.ttsInfo);
        } else {
            ExportManager.getInstance(this).setRealInfo(realInfo);
        }
        // Creates the export directory up front when it is missing; the result of mkdirs is not
        // checked.
        File dir = new File(StoragePaths.getExportDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the guard when the screen is left, for example for a share target app, so taps
        // work on return even if no callback arrived.
        busy = false;
    }

    /**
     * The "export" action re-registers the work and refreshes the hint. "export2" with sourceType
     * 5 marks the export paid and shows the paid text, and any other "export2" closes the screen.
     * Other actions are ignored.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {
            @Tag("refresh")
    })
    public void onRefresh(RxEvent event) {
        String tag = event.action;
        if (tag.equals("export")) {
            if (!this.ttsInfo.isVip) {
                AdHelper.getInstance(this).setAudioWork(this.ttsInfo);
            }
            ExportManager.getInstance(this).setWork(this.ttsInfo);
            payHelpView.setText(getHintText());
            return;
        }
        if (tag.equals("export2")) {
            if (this.ttsInfo.sourceType == 5) {
                ExportManager.getInstance(this).setWork(this.ttsInfo);
                ExportManager.getInstance(this).setPaid(true);
                payHelpView.setText(getString(R.string.ExportHelpPayedRemind));
                return;
            }
            finish();
        }
    }

    /**
     * Returns the VIP text, else the purchased text, else hides payHelpView and returns an empty
     * string; that hiding is a side effect the mp3 tab tap undoes.
     */
    String getHintText() {
        if (this.ttsInfo.isVip) {
            return getString(R.string.ExportHelpVip);
        } else {
            if (this.ttsInfo.mp3Purchased) {
                return getString(R.string.ExportHelpPayedRemind);
            } else {
                payHelpView.setVisibility(View.GONE);
                return "";
            }
        }
    }
}
