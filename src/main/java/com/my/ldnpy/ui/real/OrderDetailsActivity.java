/*
 * Shows one voice-over order passed in through the launching Intent as a RealInfo and lets the
 * user act on it according to its numeric status. initViews binds the views, fills in the anchor's
 * price and picture and any locally stored record, then calls showOrderDetails, which calls
 * updateStatusView and through it updateStepIndicators. Button clicks either submit a change
 * through OrderListApi, open the pay or export screens, or drive the shared MediaPlayerManager
 * singleton. The single handler carries work back to the views: it refreshes order state after an
 * export, locks the note fields after a save, and runs the playback progress loop. Playback
 * callbacks start and stop that loop, and onDestroy clears all pending messages before releasing
 * the player.
 */
package com.my.ldnpy.ui.real;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aliyun.player.bean.ErrorInfo;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.AnchorDetails;
import com.my.ldnpy.bl.bizinterface.model.RealInfo;
import com.my.ldnpy.bl.tts.RealAnchorManager;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.tts.data.RecordAdapter;
import com.my.ldnpy.media.manager.MediaPlayerManager;
import com.my.ldnpy.account.login.OrderListApi;
import com.my.ldnpy.core.util.ImagePreview;
import com.my.ldnpy.core.util.PhoneUtils;
import com.my.ldnpy.dialog.ConfirmDialog2;
import com.my.ldnpy.dialog.TrialRequirementDialog;
import com.my.ldnpy.ui.exportshare.ExportActivity;
import com.my.ldnpy.ui.main.BaseActivity;

import com.my.ldnpy.core.util.ToastUtils;
import com.my.ldnpy.core.util.CommonUtils;

import core.util.common.text.StringChecker;

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayerManager.PlaybackCallback {
    /**
     * Order being shown. It is set once from the Intent, then mutated in place (status, note,
     * fees) and passed on to the pay and export screens.
     */
    RealInfo realInfo;
    /**
     * auditionPlaying and resultPlaying pick which progress bar the tick updates, and starting one
     * clip clears the other flag. editing tracks whether the note fields are unlocked.
     * videoExpanded and txtExpanded remember the state of their toggles.
     */
    boolean auditionPlaying, resultPlaying, videoExpanded, editing, txtExpanded;
    //title
    RelativeLayout titleLayout;
    ImageView backIcon, waitIcon, auditingIcon, auditedIcon, peiyiningIcon, peiyinedIcon, overIcon;
    TextView titleText, waitText, auditingText, auditedText, peiyiningText, peiyinedText, overText;
    View waitLine, auditingLine, auditingSpace, auditedLine, auditedSpace, peiyiningLine, peiyinedLine;
    //center
    TextView peiyinNameText, nameText, statusText, peiyinTimeText, totalPriceText, videoPriceText, tryPriceText, couponPriceText, priceText;
    TextView orderIdText, discountText, txtText, musicText, mobileText, changeText;
    TextView tryPlayDur, tryTotalDur, playDur, totalDur;
    EditText speedEdit, volumeEdit, feelEdit, otherEdit, needEdit;
    LinearLayout priceInfoLayout, txtLayout, videoLayout, needLayout, shareLayout, payLayout, discountLayout;
    LinearLayout tryLayout, playLayout;
    ImageView headIcon, videoIcon, playTryIcon, playIcon;
    SeekBar tryBar, playBar;
    //footer
    TextView exportText, tryText, payText, tipText;


    /**
     * Parsed copy of realInfo.status, refreshed on every updateStatusView call. onClick reads it
     * to choose between paying, exporting and opening ExportActivity.
     */
    int statusCode;
    /**
     * False when RealAnchorManager has no anchor for the order's anchorid. Payment is then refused
     * with a toast.
     */
    boolean anchorValid;//主播是否在职
    /**
     * All view updates triggered by network or player events go through this handler, so they are
     * posted as messages rather than run inline. Returning false also lets the Handler's own
     * handleMessage run, which does nothing here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Message 2 is the 200 ms playback progress tick. refreshPlayProgress re-posts it
                // for as long as the player is not released.
                case 2: {//更新播放进度
                    refreshPlayProgress();
                    break;
                }
                // Posted after a successful export request has set status to "6", so the status
                // banner, steps and buttons are redrawn.
                case 3000: // 更新界面状态
                    updateStatusView();
                    break;
                // Posted after a successful note save (request state "4"). It puts the button back
                // to its edit label and locks the four note fields again.
                case 4000:// 修改成功
                    changeText.setText("修改");
                    speedEdit.setEnabled(false);
                    volumeEdit.setEnabled(false);
                    feelEdit.setEnabled(false);
                    otherEdit.setEnabled(false);
                    break;
                // Message 2000 only re-posts itself every second. The chain ends when onCompletion
                // or onDestroy removes all messages.
                case 2000: {//每秒重新排队
                    scheduleProgressTick();
                    break;
                }
            }
            return false;
        }
    });

    /**
     * Queues the next 2000 message one second ahead, which keeps that self-repeating chain going.
     */
    private void scheduleProgressTick() {
        handler.sendEmptyMessageDelayed(2000, 1000);
    }

    /**
     * Money values in whole units, filled in by updatePriceInfo. totalFee = anchorFee + videoPrice
     * + 10, and paidAmount = totalFee - giftCardAmount. Status 3 copies them into realInfo before
     * opening the pay screen.
     */
    int totalFee;
    int giftCardAmount;
    int paidAmount;
    int anchorFee;
    int videoPrice;

    /**
     * Copies realInfo into the views, parses the note into its fields, then hands off to
     * updateStatusView for the status-dependent parts.
     */
    private void showOrderDetails() {
        nameText.setText("配音人：" + realInfo.anchorname);
        peiyinNameText.setText(PhoneUtils.formatText(realInfo.text));
        // An empty anchorPic, which initViews sets when the anchor is missing, shows the bundled
        // default avatar instead of loading a URL.
        if (StringChecker.isEmpty(realInfo.anchorPic)) {
            headIcon.setImageResource(R.drawable.avatar_default);
        } else {
            ImagePreview.with(this).load(realInfo.anchorPic).into(headIcon);
        }
        orderIdText.setText(realInfo.originTradeNo);
        txtText.setText(realInfo.text);
        // The video row appears only when the order has a video URL, and that URL is loaded into
        // videoIcon as an image.
        if (StringChecker.isEmpty(realInfo.videourl)) {
            videoLayout.setVisibility(View.GONE);
        } else {
            videoLayout.setVisibility(View.VISIBLE);
            ImagePreview.with(this).load(realInfo.videourl).into(videoIcon);
        }
        if (StringChecker.isEmpty(realInfo.bgmname)) {
            musicText.setText("暂无");
        } else {
            musicText.setText(realInfo.bgmname);
        }
        mobileText.setText(realInfo.telephone);
        // An empty note is replaced by four bare prefixes, so the parsing below always finds at
        // least four segments. Each one strips to "", and setTextOrNone then shows the
        // placeholder.
        if (StringChecker.isEmpty(realInfo.note)) {
            realInfo.note = "语速：|音量：|感情：|其他：";
        }
        // The pipe is escaped because split takes a regex. Java's split drops trailing empty
        // segments, so the note needs at least four non-trailing-empty segments or indexing
        // notes[3] throws.
        String notes[] = realInfo.note.split("\\|");
        // substring(3) removes the three-character label that onClick writes in front of each
        // value. A segment without its label is shown as is. For example, "语速：1.2" becomes "1.2".
        setTextOrNone(speedEdit, notes[0].startsWith("语速：") ? notes[0].substring(3, notes[0].length()) : notes[0]);
        setTextOrNone(volumeEdit, notes[1].startsWith("音量：") ? notes[1].substring(3, notes[1].length()) : notes[1]);
        setTextOrNone(feelEdit, notes[2].startsWith("感情：") ? notes[2].substring(3, notes[2].length()) : notes[2]);
        setTextOrNone(otherEdit, notes[3].startsWith("其他：") ? notes[3].substring(3, notes[3].length()) : notes[3]);
        // A fifth segment means the order carries an extra requirement. The need field appears
        // only then, and onClick uses that visibility to decide whether to write the fifth segment
        // back.
        if (notes.length > 4) {
            needLayout.setVisibility(View.VISIBLE);
            setTextOrNone(needEdit, notes[4].startsWith("需求：") ? notes[4].substring(3, notes[4].length()) : notes[4]);
        } else {
            needLayout.setVisibility(View.GONE);
        }
        updateStatusView();
    }

    /**
     * Sends info with the given state through OrderListApi behind a modal progress dialog. State
     * "2" is the export request and any other state is a note save. Its success path decides which
     * handler message redraws the screen.
     */
    private void submitStatusUpdate(RealInfo info, String state) {
        ProgressDialog pd = ProgressDialog.show(this, null, "请求确认中...");
        OrderListApi request = new OrderListApi(OrderDetailsActivity.this);
        request.request(state, info, new ResultCallback() {
            @Override
            public void onSuccess(String text) {
                // Only the export path changes the local order. Status becomes "6" before message
                // 3000 so updateStatusView redraws the completed state. A note save only needs the
                // fields locked again.
                if (state.equals("2")) {// 导出配音
                    realInfo.status = "6";
                    handler.sendEmptyMessage(3000);
                } else {
                    handler.sendEmptyMessage(4000);
                }
                pd.dismiss();
            }

            @Override
            public void onFailed(String msg) {
                pd.dismiss();
                // The failure toast is posted through the handler so it reaches the UI the same
                // way the success updates do.
                handler.post(() -> ToastUtils.show(OrderDetailsActivity.this, msg));
            }

            @Override
            public void onFailed(String code, String msg) {
                // Inside this anonymous class, this is the ResultCallback, not the activity.
                ErrorHandler.handle(this, code, msg);
            }
        });
    }

    /**
     * Binds every view, wires the listeners, then builds realInfo from the Intent, the anchor
     * registry and the local record store before calling showOrderDetails. The view lookups must
     * come first because showOrderDetails writes into them.
     */
    private void initViews() {
        initStatusBar(findViewById(R.id.m_root_ll));
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        backIcon = (ImageView) findViewById(R.id.m_back_iv);
        titleText = (TextView) findViewById(R.id.m_title_tv);
        waitIcon = (ImageView) findViewById(R.id.m_wait_iv);
        waitLine = findViewById(R.id.wait_line);
        auditingIcon = (ImageView) findViewById(R.id.m_auditing_iv);
        auditingLine = findViewById(R.id.auditing_line);
        auditedIcon = (ImageView) findViewById(R.id.m_audited_iv);
        auditedLine = findViewById(R.id.audited_line);
        peiyiningIcon = (ImageView) findViewById(R.id.m_peiyining_iv);
        peiyiningLine = findViewById(R.id.peiyining_line);
        peiyinedIcon = (ImageView) findViewById(R.id.m_peiyined_iv);
        peiyinedLine = findViewById(R.id.peiyined_line);
        overIcon = (ImageView) findViewById(R.id.m_over_iv);
        waitText = (TextView) findViewById(R.id.m_wait_tv);
        auditingText = (TextView) findViewById(R.id.m_auditing_tv);
        auditedText = (TextView) findViewById(R.id.m_audited_tv);
        peiyiningText = (TextView) findViewById(R.id.m_peiyining_tv);
        peiyinedText = (TextView) findViewById(R.id.m_peiyined_tv);
        overText = (TextView) findViewById(R.id.m_over_tv);
        auditingSpace = findViewById(R.id.auditing_space);
        auditedSpace = findViewById(R.id.audited_space);

        peiyinNameText = (TextView) findViewById(R.id.m_peiyin_name_tv);
        nameText = (TextView) findViewById(R.id.m_name_tv);
        headIcon = (ImageView) findViewById(R.id.m_head_iv);
        statusText = (TextView) findViewById(R.id.m_status_tv);
        peiyinTimeText = (TextView) findViewById(R.id.m_peiyin_time_tv);
        priceInfoLayout = (LinearLayout) findViewById(R.id.m_price_info_ll);
        totalPriceText = (TextView) findViewById(R.id.m_total_price_tv);
        videoPriceText = (TextView) findViewById(R.id.m_video_price_tv);
        tryPriceText = (TextView) findViewById(R.id.m_try_price_tv);
        couponPriceText = (TextView) findViewById(R.id.m_coupon_price_tv);
        priceText = (TextView) findViewById(R.id.m_price_tv);
        LinearLayout orderIdLayout = (LinearLayout) findViewById(R.id.m_order_id_ll);
        orderIdText = (TextView) findViewById(R.id.m_order_id_tv);
        discountLayout = (LinearLayout) findViewById(R.id.m_discount_ll);
        discountText = (TextView) findViewById(R.id.m_discount_tv);
        txtLayout = (LinearLayout) findViewById(R.id.m_txt_ll);
        ImageView txtIcon = (ImageView) findViewById(R.id.m_txt_iv);
        txtText = (TextView) findViewById(R.id.m_txt_tv);
        videoLayout = (LinearLayout) findViewById(R.id.m_video_ll);
        LinearLayout showVideoLayout = (LinearLayout) findViewById(R.id.m_show_video_ll);
        ImageView showVideoIcon = (ImageView) findViewById(R.id.m_show_video_iv);
        videoIcon = (ImageView) findViewById(R.id.m_video_iv);
        musicText = (TextView) findViewById(R.id.m_music_tv);
        mobileText = (TextView) findViewById(R.id.m_mobile_tv);
        changeText = (TextView) findViewById(R.id.m_change_tv);
        speedEdit = (EditText) findViewById(R.id.m_speed_et);
        volumeEdit = (EditText) findViewById(R.id.m_volume_et);
        feelEdit = (EditText) findViewById(R.id.m_feel_et);
        otherEdit = (EditText) findViewById(R.id.m_other_et);
        needLayout = (LinearLayout) findViewById(R.id.m_need_ll);
        needEdit = (EditText) findViewById(R.id.m_need_et);
        tryLayout = (LinearLayout) findViewById(R.id.m_try_ll);
        playTryIcon = (ImageView) findViewById(R.id.m_play_try_iv);
        tryBar = (SeekBar) findViewById(R.id.m_try_bar);
        tryPlayDur = (TextView) findViewById(R.id.m_try_play_dur);
        tryTotalDur = (TextView) findViewById(R.id.m_try_total_dur);
        playLayout = (LinearLayout) findViewById(R.id.m_play_ll);
        playIcon = (ImageView) findViewById(R.id.m_play_iv);
        playBar = (SeekBar) findViewById(R.id.m_play_bar);
        playDur = (TextView) findViewById(R.id.m_play_dur);
        totalDur = (TextView) findViewById(R.id.m_total_dur);
        shareLayout = (LinearLayout) findViewById(R.id.m_share_ll);
        exportText = (TextView) findViewById(R.id.m_export_tv);
        payLayout = (LinearLayout) findViewById(R.id.m_pay_ll);
        tryText = (TextView) findViewById(R.id.m_try_tv);
        payText = (TextView) findViewById(R.id.m_pay_tv);
        tipText = (TextView) findViewById(R.id.m_tip_tv);

        titleLayout.setBackgroundResource(R.color.white);
        backIcon.setImageResource(R.mipmap.icon_arrow_left_black);
        titleText.setTextColor(ContextCompat.getColor(this, R.color.title_txt));
        titleText.setText("订单详情");
        backIcon.setOnClickListener(this);
        txtLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        tryText.setOnClickListener(this);
        payText.setOnClickListener(this);
        exportText.setOnClickListener(this);
        playTryIcon.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        changeText.setOnClickListener(this);
        tryBar.setOnSeekBarChangeListener(this);
        playBar.setOnSeekBarChangeListener(this);

        // The caller must put a RealInfo under the key "realInfo". Every later step dereferences
        // it.
        realInfo = (RealInfo) getIntent().getSerializableExtra("realInfo");
        // originTradeNo is what showOrderDetails displays as the order number. It is copied here
        // from out_trade_no, which the export request still sends.
        realInfo.originTradeNo = realInfo.out_trade_no;
        // The price table and picture come from the current anchor registry rather than from the
        // order. A missing anchor marks the order as not payable.
        AnchorDetails.AnchorsBean anchor = RealAnchorManager.instance().getAnchorById(realInfo.anchorid);
        if (anchor == null) {
            anchorValid = false;
            // A fixed fallback price string, so updatePriceInfo can still compute a fee when the
            // anchor is gone. The empty picture makes showOrderDetails use the default avatar.
            realInfo.anchorprice = "100,40|200,80|300,120|400,160|500,200|600,240";
            realInfo.anchorPic = "";
        } else {
            anchorValid = true;
            realInfo.anchorprice = anchor.getAnchor().getPrice();
            realInfo.anchorPic = anchor.getAnchor().getIcon();
        }

        // A non-zero ID means a locally stored record exists for this order. Only then are its
        // share URL, title and file name merged in. Otherwise realInfo keeps its own values.
        RealInfo info = RecordAdapter.getInstance(OrderDetailsActivity.this).fetchRealInfo(realInfo.id);
        if (info.ID != 0) {
            realInfo.ID = info.ID;
            realInfo.shareUrl = info.shareUrl;
            realInfo.title = info.title;
            realInfo.mp3worksName = info.mp3worksName;
        }

        showOrderDetails();
    }

    /**
     * Shows the placeholder "暂无" for an empty value. getTextOrEmpty maps that placeholder back to
     * "" when the note is saved.
     */
    private void setTextOrNone(EditText et, String text) {
        if (StringChecker.isEmpty(text)) {
            et.setText("暂无");
        } else {
            et.setText(text);
        }
    }

    /**
     * Draws the progress line of order steps. Steps up to the current status are coloured
     * cumulatively: status 2 colours wait and auditing, status 3 adds audited, and so on up to
     * status 6, which colours every step including over.
     */
    private void updateStepIndicators() {
        // Orders without an audition ("0") skip the auditing and audited steps, so those icons,
        // labels, lines and spacers are hidden. The later cases also leave them uncoloured.
        if (realInfo.isaudition.equals("0")) {
            auditingIcon.setVisibility(View.GONE);
            auditingText.setVisibility(View.GONE);
            auditedSpace.setVisibility(View.GONE);
            auditingLine.setVisibility(View.GONE);
            auditedIcon.setVisibility(View.GONE);
            auditingSpace.setVisibility(View.GONE);
            auditedText.setVisibility(View.GONE);
            auditedLine.setVisibility(View.GONE);
        }
        switch (statusCode) {
            case 0:
            case 1: {//待支付
                waitIcon.setImageResource(R.drawable.circle_red);
                break;
            }
            case 2: {//审核中
                waitIcon.setImageResource(R.drawable.circle_red);
                waitLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                auditingIcon.setImageResource(R.drawable.circle_red);
                break;
            }
            case 3: {//审核完成,等待支付
                waitIcon.setImageResource(R.drawable.circle_red);
                waitLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                auditingIcon.setImageResource(R.drawable.circle_red);
                auditingLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                auditedIcon.setImageResource(R.drawable.circle_red);
                break;
            }
            case 4: {//配音中
                waitIcon.setImageResource(R.drawable.circle_red);
                waitLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                if (realInfo.isaudition.equals("1")) {
                    auditingIcon.setImageResource(R.drawable.circle_red);
                    auditingLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                    auditedIcon.setImageResource(R.drawable.circle_red);
                    auditedLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                }
                peiyiningIcon.setImageResource(R.drawable.circle_red);
                break;
            }
            case 5: {//配音完成
                waitIcon.setImageResource(R.drawable.circle_red);
                waitLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                if (realInfo.isaudition.equals("1")) {
                    auditingIcon.setImageResource(R.drawable.circle_red);
                    auditingLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                    auditedIcon.setImageResource(R.drawable.circle_red);
                    auditedLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                }
                peiyiningIcon.setImageResource(R.drawable.circle_red);
                peiyiningLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                peiyinedIcon.setImageResource(R.drawable.circle_red);
                break;
            }
            case 6: {//完成
                waitIcon.setImageResource(R.drawable.circle_red);
                waitLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                if (realInfo.isaudition.equals("1")) {
                    auditingIcon.setImageResource(R.drawable.circle_red);
                    auditingLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                    auditedIcon.setImageResource(R.drawable.circle_red);
                    auditedLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                }
                peiyiningIcon.setImageResource(R.drawable.circle_red);
                peiyiningLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                peiyinedIcon.setImageResource(R.drawable.circle_red);
                peiyinedLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                overIcon.setImageResource(R.drawable.circle_red);
            }
        }
    }

    /**
     * Normalises isaudition and status, stores the parsed status, redraws the step line, then
     * shows the banner text, buttons and playback rows for that status. It only turns views on, so
     * a redraw from status 5 to 6 after export keeps what status 5 showed and adds the completed
     * parts.
     */
    private void updateStatusView() {
        // Must run before the equals calls below and in updateStepIndicators, which would throw on
        // null.
        if (realInfo.isaudition == null) {//未设置时默认为 "1"
            realInfo.isaudition = "1";
        }
        // Status 3 means the audition is done and payment is due. Without an audition that state
        // cannot apply, so the order is treated as unpaid (status 1) instead.
        if (realInfo.isaudition.equals("0") && realInfo.status.equals("3")) {//不试音，又设置状态为3。则退回为支付模式
            realInfo.status = "1";
        }
        // status must be a numeric string. A non-numeric value makes parseInt throw.
        statusCode = Integer.parseInt(realInfo.status);
        updateStepIndicators();
        switch (statusCode) {
            case 0:
            case 1: {//待支付
                statusText.setText("待支付");
                payLayout.setVisibility(View.VISIBLE);
                tryText.setVisibility(View.GONE);
                tipText.setVisibility(View.VISIBLE);
                changeText.setVisibility(View.VISIBLE);
                payText.setText("支付");
                // Orders without an audition pay the stored fee directly, and that amount is shown
                // in the discount row.
                if (realInfo.isaudition.equals("0")) {
                    discountText.setText("￥" + realInfo.fee);
                }
                break;
            }
            case 2: {//审核中
                statusText.setText("试音中");
                peiyinTimeText.setVisibility(View.VISIBLE);
                auditingText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                break;
            }
            case 3: {//审核完成,等待支付
                statusText.setText("试音完成");
                changeText.setVisibility(View.VISIBLE);
                auditingText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                auditedText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                // From status 3 onward the price breakdown is computed. The pay branch for status
                // 3 relies on totalFee, paidAmount and giftCardAmount having been set here.
                updatePriceInfo();
                tryLayout.setVisibility(View.VISIBLE);
                // Only the file length is shown at this point. The progress bar's maximum is set
                // later in onPrepared, once playback starts.
                long time = MediaPlayerManager.getInstance().getFileDuration(realInfo.auditionurl);
                tryTotalDur.setText(CommonUtils.formatDuration((int) time));
                discountLayout.setVisibility(View.GONE);
                payLayout.setVisibility(View.VISIBLE);
                tryText.setVisibility(View.VISIBLE);
                break;
            }
            case 4: {//配音中
                statusText.setText("配音中");
                if (realInfo.isaudition.equals("0")) {
                    tryLayout.setVisibility(View.GONE);
                } else {
                    tryLayout.setVisibility(View.VISIBLE);
                    long time = MediaPlayerManager.getInstance().getFileDuration(realInfo.auditionurl);
                    tryTotalDur.setText(CommonUtils.formatDuration((int) time));
                }
                auditingText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                auditedText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                peiyiningText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                discountLayout.setVisibility(View.GONE);
                updatePriceInfo();
                break;
            }
            case 5: {//配音完成
                statusText.setText("配音完成");
                playLayout.setVisibility(View.VISIBLE);
                if (realInfo.isaudition.equals("0")) {
                    tryLayout.setVisibility(View.GONE);
                } else {
                    tryLayout.setVisibility(View.VISIBLE);
                    long timeU = MediaPlayerManager.getInstance().getFileDuration(realInfo.auditionurl);
                    tryTotalDur.setText(CommonUtils.formatDuration((int) timeU));
                }
                auditingText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                auditedText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                peiyiningText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                peiyinedText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                // Statuses 5 and 6 have a finished result, so the result player row and the share
                // and export row are shown.
                long time = MediaPlayerManager.getInstance().getFileDuration(realInfo.resulturl);
                totalDur.setText(CommonUtils.formatDuration((int) time));
                discountLayout.setVisibility(View.GONE);
                shareLayout.setVisibility(View.VISIBLE);
                updatePriceInfo();
                break;
            }
            case 6: {//完成
                statusText.setText("已完成");
                updatePriceInfo();
                playLayout.setVisibility(View.VISIBLE);
                auditingText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                auditedText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                peiyiningText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                peiyinedText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                overText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                if (realInfo.isaudition.equals("0")) {
                    tryLayout.setVisibility(View.GONE);
                } else {
                    tryLayout.setVisibility(View.VISIBLE);
                    long timeU = MediaPlayerManager.getInstance().getFileDuration(realInfo.auditionurl);
                    tryTotalDur.setText(CommonUtils.formatDuration((int) timeU));
                }
                long time = MediaPlayerManager.getInstance().getFileDuration(realInfo.resulturl);
                totalDur.setText(CommonUtils.formatDuration((int) time));
                shareLayout.setVisibility(View.VISIBLE);
                discountLayout.setVisibility(View.GONE);
                // At status 6 the export button opens ExportActivity. At status 5 the same button
                // instead submits the export request.
                exportText.setText("导出配音");
                break;
            }
        }


    }

    @Override
    public void onClick(View v) {
        // Created before the switch so the pay dialog's listener can capture it and fill it in on
        // confirm.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.m_back_iv: {
                finish();
                break;
            }
            case R.id.m_change_tv: {
                // The same button toggles between unlocking the note fields and saving them.
                // needEdit is never unlocked here, but its shown text is still written back.
                if (editing) {
                    editing = false;
                    videoIcon.setVisibility(View.GONE);

                    if (needLayout.getVisibility() == View.VISIBLE) {
                        // Rebuilds the note in the labelled, pipe-separated form that
                        // showOrderDetails parses. For example, speed 1.2 with the rest empty
                        // gives "语速：1.2|音量：|感情：|其他：".
                        realInfo.note = "语速：" + getTextOrEmpty(speedEdit) + "|音量：" + getTextOrEmpty(volumeEdit) + "|感情：" + getTextOrEmpty(feelEdit) + "|其他：" + getTextOrEmpty(otherEdit) + "|需求：" + getTextOrEmpty(needEdit);
                    } else {
                        realInfo.note = "语速：" + getTextOrEmpty(speedEdit) + "|音量：" + getTextOrEmpty(volumeEdit) + "|感情：" + getTextOrEmpty(feelEdit) + "|其他：" + getTextOrEmpty(otherEdit);
                    }

                    // State "4" is a note save. The fields stay editable until message 4000
                    // arrives on success.
                    submitStatusUpdate(realInfo, "4");
                    break;
                }
                editing = true;
                changeText.setText("确定");
                speedEdit.setEnabled(true);
                volumeEdit.setEnabled(true);
                feelEdit.setEnabled(true);
                otherEdit.setEnabled(true);
                break;
            }
            case R.id.m_export_tv: {
                // At status 5, a fresh RealInfo carrying only the trade number and status "6" is
                // sent as state "2". On success, submitStatusUpdate moves the local order to
                // status 6.
                if (statusCode == 5) {
                    RealInfo info = new RealInfo();
                    info.out_trade_no = realInfo.out_trade_no;
                    info.status = "6";
                    submitStatusUpdate(info, "2");
                    break;
                }
                ExportActivity.startForReal(this, "real", realInfo);
                break;
            }
            case R.id.m_pay_tv: {//立即支付
                // The check runs before the dialog, so an order whose anchor is missing never
                // reaches the pay screen.
                if (!anchorValid) {
                    ToastUtils.show(this, "主播已离职，请重新选择一个主播");
                    return;
                }
                ConfirmDialog2 dialog = new ConfirmDialog2(this, "温馨提示", "请仔细核对您的配音文本！尤其是地址、电话和产品名称，一经确认不予修改", "确定", "取消");
                dialog.setListener(new ConfirmDialog2.ConfirmListener() {
                    @Override
                    public void onConfirm() {

                        // Statuses 0 and 1 open the pay screen as a direct payment ("pay") when
                        // there is no audition, or as an audition payment otherwise. Status 3
                        // first copies the computed totals into realInfo.
                        switch (statusCode) {
                            case 1:
                            case 0: {//待支付
                                intent.setClass(OrderDetailsActivity.this, RealPayActivity.class);
                                if (realInfo.isaudition.equals("0")) {
                                    intent.putExtra("type", "pay");
                                } else {
                                    intent.putExtra("type", "audition");
                                }
                                intent.putExtra("realInfo", realInfo);
                                startActivity(intent);
                                break;
                            }
                            case 3: {//审核完成等待付款
                                realInfo.fee = totalFee + "";
                                realInfo.paid = paidAmount + "";
                                realInfo.giftcard = giftCardAmount + "";
                                intent.setClass(OrderDetailsActivity.this, RealPayActivity.class);
                                intent.putExtra("type", "pay");
                                intent.putExtra("realInfo", realInfo);
                                startActivity(intent);
                                break;
                            }
                        }
                        // The activity closes on any confirm, including statuses that open
                        // nothing.
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            }
            case R.id.m_play_iv: {
                // The result clip pauses rather than releases. Starting it calls startPlayer again
                // and clears the audition flag, so only one progress bar is driven.
                if (resultPlaying) {
                    resultPlaying = false;
                    playIcon.setImageResource(R.drawable.anchor_play);
                    MediaPlayerManager.getInstance().pause();
                } else {
                    resultPlaying = true;
                    auditionPlaying = false;
                    playTryIcon.setImageResource(R.drawable.anchor_play);
                    playIcon.setImageResource(R.drawable.anchor_pause);
                    MediaPlayerManager.getInstance().startPlayer(realInfo.resulturl.trim(), this);
                }
                break;
            }
            case R.id.m_play_try_iv: {
                // Stopping the audition clip releases the shared player rather than pausing it.
                // That also ends the progress loop, which checks isReleased.
                if (auditionPlaying) {
                    auditionPlaying = false;
                    playTryIcon.setImageResource(R.drawable.anchor_play);
                    MediaPlayerManager.getInstance().release();
                } else {
                    auditionPlaying = true;
                    resultPlaying = false;
                    playTryIcon.setImageResource(R.drawable.anchor_pause);
                    playIcon.setImageResource(R.drawable.anchor_play);
                    MediaPlayerManager.getInstance().startPlayer(realInfo.auditionurl.trim(), this);
                }
                break;
            }
            case R.id.m_show_video_ll: {
                if (videoExpanded) {
                    videoExpanded = false;
                    videoIcon.setVisibility(View.GONE);
                } else {
                    videoExpanded = true;
                    videoIcon.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.m_try_tv: {
                TrialRequirementDialog dialog = new TrialRequirementDialog(OrderDetailsActivity.this);
                dialog.setRealInfo(realInfo);
                dialog.show();
                break;
            }
            case R.id.m_txt_ll: {
                // Tapping the text row shows or hides the full order text.
                if (txtExpanded) {
                    txtExpanded = false;
                    txtText.setVisibility(View.GONE);
                } else {
                    txtExpanded = true;
                    txtText.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    /**
     * The placeholder "暂无" is read back as an empty value, so a field showing it is saved with
     * nothing after its label.
     */
    private String getTextOrEmpty(EditText et) {
        return et.getText().toString().equals("暂无") ? "" : et.getText().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Pending progress and refresh messages are removed first, so none of them touches views
        // after destruction. The singleton player is released only if it is still live.
        handler.removeCallbacksAndMessages(null);
        if (!MediaPlayerManager.getInstance().isReleased()) {
            MediaPlayerManager.getInstance().release();
        }
        super.onDestroy();
    }

    /**
     * Copies the current player position into whichever row is playing, then re-posts itself 200
     * ms later. Once the player is released the chain stops, because nothing is re-posted.
     */
    private void refreshPlayProgress() {
        if (!MediaPlayerManager.getInstance().isReleased()) {
            if (auditionPlaying) {
                tryPlayDur.setText(CommonUtils.formatDuration(MediaPlayerManager.getInstance().getCurrentPosition()));
                tryBar.setProgress(MediaPlayerManager.getInstance().getCurrentPosition());
            }
            if (resultPlaying) {
                playDur.setText(CommonUtils.formatDuration(MediaPlayerManager.getInstance().getCurrentPosition()));
                playBar.setProgress(MediaPlayerManager.getInstance().getCurrentPosition());
            }
            Message msg = handler.obtainMessage(2);
            handler.sendMessageDelayed(msg, 200);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The player is paused and then moved to the bar's position. This works because onPrepared
     * sets the bar maximum to the clip duration, so progress is in the player's position units.
     * Playback is not resumed here.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!MediaPlayerManager.getInstance().isReleased()) {
            MediaPlayerManager.getInstance().pause();
            int p = seekBar.getProgress();
            MediaPlayerManager.getInstance().seek(p);
        }
    }

    /**
     * Computes and shows the price breakdown. Example: anchorFee 80, with a video (100) and a gift
     * card of 20, gives totalFee 80 + 100 + 10 = 190 and paidAmount 170.
     */
    private void updatePriceInfo() {
        priceInfoLayout.setVisibility(View.VISIBLE);
        // The base fee comes from the anchor's price string and the order's text length. When the
        // anchor is missing, that is the fallback string set in initViews.
        anchorFee = CommonUtils.calcPrice(realInfo.anchorprice, realInfo.textlength);
        totalPriceText.setText("￥" + anchorFee);
        if (StringChecker.isEmpty(realInfo.videourl)) {
            videoPriceText.setText("￥0");
            videoPrice = 0;
        } else {
            videoPrice = 100;
            videoPriceText.setText("￥100");
        }
        if (StringChecker.isEmpty(realInfo.giftcard)) {
            giftCardAmount = 0;
            discountText.setText("￥0");
        } else {
            // giftcard must be numeric or parseInt throws. A value of zero or less leaves
            // discountText unchanged, but it is still subtracted below.
            giftCardAmount = Integer.parseInt(realInfo.giftcard);
            if (giftCardAmount > 0) {
                discountText.setText("-￥" + giftCardAmount);
            }
        }
        totalFee = anchorFee + videoPrice + 10;//固定附加10元
        paidAmount = totalFee - giftCardAmount;
        priceText.setText("￥" + paidAmount);
    }

    /**
     * Called once the player has a clip ready. It resets the active row to zero, sets its bar
     * maximum to the clip duration, and starts both the 200 ms progress loop and the one-second
     * 2000 chain.
     */
    @Override
    public void onPrepared() {
        if (auditionPlaying) {
            tryPlayDur.setText("00:00");
            tryTotalDur.setText(CommonUtils.formatDuration(MediaPlayerManager.getInstance().getDuration().longValue()));
            // toIntExact throws if the duration does not fit in an int, since SeekBar ranges are
            // ints.
            tryBar.setMax(Math.toIntExact(MediaPlayerManager.getInstance().getDuration()));
        }
        if (resultPlaying) {
            playDur.setText("00:00");
            totalDur.setText(CommonUtils.formatDuration(MediaPlayerManager.getInstance().getDuration().longValue()));
            playBar.setMax(Math.toIntExact(MediaPlayerManager.getInstance().getDuration()));
        }
        Message msg = handler.obtainMessage(2);
        handler.sendMessageDelayed(msg, 200);

        handler.sendEmptyMessageDelayed(2000, 1000);
    }

    /**
     * At the end of a clip the player is released and every pending handler message is dropped.
     * That stops both loops, and the active row is reset to its idle icon and zero position.
     */
    @Override
    public boolean onCompletion() {
        MediaPlayerManager.getInstance().release();
        handler.removeCallbacksAndMessages(null);
        if (auditionPlaying) {
            auditionPlaying = false;
            tryPlayDur.setText("00:00");
            playTryIcon.setImageResource(R.drawable.anchor_play);
            tryBar.setProgress(0);
        }
        if (resultPlaying) {
            resultPlaying = false;
            playDur.setText("00:00");
            playIcon.setImageResource(R.drawable.anchor_play);
            playBar.setProgress(0);
        }
        return true;
    }

    @Override
    public void onPositionChanged(long position) {
        // Position updates are handed to the interface's default method. Progress is shown by the
        // handler loop instead.
        MediaPlayerManager.PlaybackCallback.super.onPositionChanged(position);
    }

    @Override
    public void onError(ErrorInfo info) {
        // Playback errors go to the interface's default handling, and the play flags and icons are
        // left as they are.
        MediaPlayerManager.PlaybackCallback.super.onError(info);
    }
}
