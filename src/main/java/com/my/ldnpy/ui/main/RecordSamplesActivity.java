/*
 * Screen that lists recorded sample works fetched by SamplesManager, plays a sample's audio when
 * its row is tapped, and lets a sample be exported or lead to a "more samples" dialog. Loading,
 * playback and dialog changes all go through one Handler: the fetch callback and the sample
 * player's state callbacks post messages rather than touching views directly. Two
 * PlaybackControllers share state: samplePlayer plays the chosen item, and bgmPlayer plays a
 * background track that starts with the sample, restarts whenever it stops and is stopped with it.
 * stopPlayback resets both players, the row hint and the selection, and is called before leaving
 * or opening the dialog.
 */
package com.my.ldnpy.ui.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.MyApplication;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.RecordSamples;
import com.my.ldnpy.bl.rxbus.PlayerService;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.bl.tts.SamplesManager;
import com.my.ldnpy.core.helper.AdHelper;
import com.my.ldnpy.core.callback.AgreementCallback;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.config.settings.ErrorReporter;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.PhoneUtils;
import com.my.ldnpy.core.util.RecordAdapter;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.core.util.ToastUtils;
import com.my.ldnpy.dialog.LoadingDialog;
import com.my.ldnpy.ui.adapter.RecordSamplesAdapter;
import com.my.ldnpy.ui.exportshare.ExportActivity;
import com.my.ldnpy.util.player.PlaybackController;
import com.my.ldnpy.util.player.PlaybackController.PlayStateView;

import core.util.common.PrefsUtils;

public class RecordSamplesActivity extends BaseActivity implements View.OnClickListener, PlayStateView, RecordSamplesAdapter.RecordSampleListener {
    ListView listView;
    RecordSamplesAdapter adapter;
    RecordSamples samples;
    /**
     * Row view of the last tapped item, used to hide its hint and clear its ad area later; static,
     * so it is shared by every instance of this screen.
     */
    private static View currentItemView;
    /**
     * Adapter position of the last tapped item; -1 means none, which stopPlayback restores.
     */
    private int selectedPosition = -1;
    private static PlaybackController samplePlayer;
    private static PlaybackController bgmPlayer;
    /**
     * Loading dialog shown on message 3 and dismissed and cleared on message 2, so at most one
     * reference is kept at a time.
     */
    private Dialog loadingDialog2 = null;
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        public void handleMessage(Message paramMessage) {
            switch (paramMessage.what) {
                case 0:
                    // A new adapter is built from samples on every message 0, so this requires
                    // loadSamples to have set samples first.
                    setupAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1: {
                    bgmPlayer.play(StoragePaths.getBaseDir() + "samplebgm.mp3");
                    break;
                }
                case 2:
                    if (loadingDialog2 != null) {
                        loadingDialog2.dismiss();
                        loadingDialog2 = null;
                    }
                    break;
                case 3:
                    loadingDialog2 = new LoadingDialog(RecordSamplesActivity.this, "加载中...");
                    loadingDialog2.setCancelable(true);
                    loadingDialog2.show();
                    break;

            }
        }
    };

    public static void start(Context activity) {
        Intent i = new Intent(activity, RecordSamplesActivity.class);
        activity.startActivity(i);
    }


    /**
     * Passes this as the row listener, so taps on play and export buttons come back to onPlayClick
     * and onExportClick.
     */
    private void setupAdapter() {
        adapter = new RecordSamplesAdapter(samples.getItems(), this, 0);
        listView.setAdapter(adapter);
    }

    private void showMoreSamplesDialog() {
        // Chooses between opening the companion app directly and opening a web page in a browser,
        // and sets the button label to match.
        boolean isInstall = CommonUtils.isAppInstalled(this, "com.my.peiyinapp");
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("").setMessage("").create();
        dialog.setView(LayoutInflater.from(this).inflate(R.layout.dialog_more_samples, null));
        dialog.show();
        // Factor 1.0 makes the dialog as wide as the screen; e.g. a 1080-pixel screen gives width
        // 1080.
        int width = (int) (RecordAdapter.getScreenWidth(this) * 1.0);
        Window dialogWindow = dialog.getWindow();
        // Sizing and content are applied after show(), and setContentView replaces the view set
        // just above, so the buttons are looked up in that new content.
        dialogWindow.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setContentView(R.layout.dialog_more_samples);
        Button cancel = (Button) dialog.getWindow().findViewById(R.id.cancelBtn);
        Button download = (Button) dialog.getWindow().findViewById(R.id.okBtn);
        if (isInstall) {
            download.setText(getString(R.string.open));
        } else {
            download.setText(getString(R.string.detail));
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads isInstall as captured when the dialog was built, so installing the app
                // while the dialog is open does not change the action.
                if (isInstall) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName("com.my.peiyinapp", "com.my.peiyinapp.ui.main.SplashActivity"));
                    startActivity(intent);
                } else {
                    Intent in = new Intent();
                    in.setAction("android.intent.action.VIEW");
                    in.setData(Uri.parse("http://www.sample-app.example"));
                    startActivity(in);
                }
                dialog.dismiss();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopPlayback();
        // Same result code the back button sets, so the caller sees one result whichever way the
        // user leaves.
        setResult(1000, new Intent());
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                setResult(1000, new Intent());
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_samples);
        initStatusBar(findViewById(R.id.head));
        ((TextView) findViewById(R.id.title)).setText(R.string.product_samples);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopPlayback();
                Intent intent = new Intent();
                setResult(1000, intent);//通过intent对象返回结果
                finish();
            }
        });

        listView = findViewById(R.id.text_samples_list);
        TextView textView = new TextView(this);
        textView.setText("更多成品录音");
        textView.setGravity(Gravity.CENTER);
        // setHeight takes pixels, so the footer is 160 pixels tall whatever the screen density.
        textView.setTextColor(15);
        textView.setHeight(160);
        textView.setTextColor(getResources().getColor(R.color.base_red));
        // The footer stops any playing sample first so audio does not continue behind the dialog.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayback();
                showMoreSamplesDialog();
            }
        });
        listView.addFooterView(textView);
        final RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        samplePlayer = new PlaybackController();
        bgmPlayer = new PlaybackController();
        bgmPlayer.setVolume(0.8f);
        // Background music restarts whenever it stops
        bgmPlayer.setPlayStateListener(new PlayStateView() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onPlayStart() {

            }

            @Override
            public void onPlayStop() {
                // Queues message 1 instead of calling play here, so the restart runs on the main
                // thread and stopPlayback can cancel it by removing that message.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onPlayProgress() {

            }
        });
        // This activity receives the sample player's state: loading shows the dialog, start
        // launches the background track, stop ends it.
        samplePlayer.setPlayStateListener(this);
        // Fetches asynchronously; until onSuccess arrives the list has only its footer.
        loadSamples();
    }

    @Override
    public void onDestroy() {
        stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Boolean isRefuse = (Boolean) PrefsUtils.get(RecordSamplesActivity.this, "refuse_sdcard", false);
        // Clears the stored refusal once the permission is present, as onExportClick does.
        if (isRefuse && PhoneUtils.hasPermission(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            PrefsUtils.put(RecordSamplesActivity.this, "refuse_sdcard", false);
        }

    }

    /**
     * Starts the background track alongside the sample and posts message 2 to close the loading
     * dialog opened by onLoading.
     */
    @Override
    public void onPlayStart() {
        bgmPlayer.play(StoragePaths.getBaseDir() + "samplebgm.mp3");
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onPlayClick(View view, int position) {
        // Reports each tap with the item title before any playback change; position must be a
        // valid index into samples' items.
        String itemName = samples.getItems().get(position).getTitle();
        ErrorReporter.report(MyApplication.getInstance(), "RecordSamplesClick", "Sample name: " + itemName);
        // When no ad is ready, the previous row's ad container is emptied so stale ad views are
        // not left in it.
        if (!AdHelper.getInstance(this).isAdReady()) {
            if (null != currentItemView) {
                FrameLayout adContent = (FrameLayout) currentItemView.findViewById(R.id.ad_content);
                adContent.removeAllViews();
            }
        }

        // Tapping the selected row toggles it: a playing or preparing sample is stopped with its
        // background track, otherwise the same item is played again.
        if (selectedPosition == position) {
            if (samplePlayer.isPlaying() || samplePlayer.isPreparing()) {
                samplePlayer.stop();
                bgmPlayer.stop();
                view.findViewById(R.id.hint).setVisibility(View.GONE);
            } else {
                // Before any sample starts, a "stop_play" event is posted on the "refresh" tag and
                // PlayerService is stopped, so other playback in the app ends.
                RxBus.get().post("refresh", new RxEvent("stop_play"));
                Intent audioService = new Intent(this, PlayerService.class);
                stopService(audioService);
                RecordSamples.ItemsBean item = samples.getItems().get(position);
                samplePlayer.play(item.getMp3url());
                view.findViewById(R.id.hint).setVisibility(View.VISIBLE);
            }
        } else {
            // A different row: if something is playing, it is stopped and the previous row's hint
            // hidden, then the new item plays.
            if (samplePlayer.isPlaying() || samplePlayer.isPreparing()) {
                samplePlayer.stop();
                bgmPlayer.stop();
                currentItemView.findViewById(R.id.hint).setVisibility(View.GONE);

            }
            RxBus.get().post("refresh", new RxEvent("stop_play"));
            Intent audioService = new Intent(this, PlayerService.class);
            stopService(audioService);
            RecordSamples.ItemsBean item = samples.getItems().get(position);
            samplePlayer.play(item.getMp3url());
            view.findViewById(R.id.hint).setVisibility(View.VISIBLE);
        }

        // Saved after either branch so the next tap can tell a toggle from a switch.
        selectedPosition = position;
        currentItemView = view;
    }


    @Override
    public void onPlayProgress() {

    }

    @Override
    public void onPlayStop() {
        // Only stops the background track once a row has been tapped, the only way a sample can
        // start.
        if (currentItemView != null) {
            bgmPlayer.stop();
        }
    }

    @Override
    public void onLoading() {
        // Posted rather than shown directly, since the dialog must be created on the main thread.
        handler.sendEmptyMessage(3);
    }

    void loadSamples() {
        SamplesManager.instance().getRecordSamplesByType(new SamplesManager.RecordSamplesListener() {
            @Override
            public void onSuccess(RecordSamples xmlElement) {
                // samples is replaced before message 0 is sent so setupAdapter reads the new list;
                // a failed fetch leaves the list empty and nothing is shown.
                samples = xmlElement;
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFail() {

            }
        }, "1");
    }

    @Override
    public void onExportClick(RecordSamples.ItemsBean item) {
        // Without storage access, export goes no further: a first attempt asks for agreement and
        // then the system permission, while a stored refusal only shows a tip.
        if (!PhoneUtils.hasPermission(this, android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            Boolean isRefuse = (Boolean) PrefsUtils.get(RecordSamplesActivity.this, "refuse_sdcard", false);
            if (!isRefuse) {
                CommonUtils.requestStoragePermission(this, new AgreementCallback() {
                    @Override
                    public void onAgree() {
                        ToastUtils.requestPermission(RecordSamplesActivity.this, android.Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                                "refuse_sdcard", new AgreementCallback() {
                                    @Override
                                    public void onAgree() {
                                        CommonUtils.openManageStorageSettings(RecordSamplesActivity.this);
                                    }
                                });
                    }
                });
            } else {
                CommonUtils.showPermissionTip(this, "读取手机存储权限");
            }
            return;
        }
        // Reaching here means the permission is held, so any stored refusal is cleared.
        PrefsUtils.put(RecordSamplesActivity.this, "refuse_sdcard", false);
        AudioWork work = new AudioWork();
        work.title = item.getTitle();
        work.sourceType = 5;
        work.mp3Url = item.getMp3url();
        // Parses the item's id and adds 40000; e.g. id "12" gives 40012. A non-numeric id or fee
        // makes Integer.parseInt throw NumberFormatException.
        work.id = Integer.parseInt(item.getId()) + 40000;
        work.fee = Integer.parseInt(item.getFee());
        work.mp3worksName = item.getTitle() + ".mp3";
        // Any fee above zero marks the work as VIP; zero leaves isVip unchanged.
        if (work.fee > 0) {
            work.isVip = true;
        }
        ExportActivity.startForTts(this, "tts", work);
    }

    public void stopPlayback() {
        // Removing pending message 1 keeps a queued background restart from starting the track
        // again after both players are stopped.
        handler.removeMessages(1);
        if (samplePlayer != null) samplePlayer.stop();
        if (bgmPlayer != null) bgmPlayer.stop();
        if (currentItemView != null) {
            // INVISIBLE keeps the hint's space in the row layout, unlike the GONE used in
            // onPlayClick.
            currentItemView.findViewById(R.id.hint).setVisibility(View.INVISIBLE);
        }
        // Resetting the selection makes the next tap on any row start playback rather than toggle
        // it off.
        selectedPosition = -1;
    }
}
