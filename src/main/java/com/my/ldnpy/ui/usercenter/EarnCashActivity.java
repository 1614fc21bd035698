/*
 * Shows the invite-and-earn screen: commission rates, tips, invite counters and two tabs of
 * BillsFragment pages, with dialogs for sharing, copying a promotion link and checking withdrawal.
 * onCreate binds the views and calls initView, which also starts loadInviteInfo; that result sets
 * withdrawableCash, which showWithdrawDialog reads later. Sharing opens a bottom dialog whose
 * three buttons send a WeChat mini program card, open the poster page or get a promotion link. The
 * link comes from a day-old-or-newer cache or from a two-step fetch (mini app id, then link) whose
 * result reaches showShareLinkDialog through the handler.
 */
package com.my.ldnpy.ui.usercenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flyco.tablayout.SlidingTabLayout;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.bizinterface.model.InviteInfo;
import com.my.ldnpy.dialog.CustomDialog;
import com.my.ldnpy.account.login.ShareLinkFetcher;
import com.my.ldnpy.account.login.WithdrawClient;
import com.my.ldnpy.config.settings.ConfigManager;
import com.my.ldnpy.core.callback.ErrorHandler;
import com.my.ldnpy.core.callback.ResultCallback;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.JsonUtils2;
import com.my.ldnpy.ui.adapter.TabPagerAdapter;
import com.my.ldnpy.ui.fragment.BillsFragment;
import com.my.ldnpy.ui.main.BaseActivity;
import com.my.widget.GradientView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

import core.util.common.PrefsUtils;
import core.util.common.text.StringChecker;

public class EarnCashActivity extends BaseActivity {

    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    @BindView(R.id.m_one_commission_rate_tv)
    TextView mOneCommissionRateTv;
    @BindView(R.id.m_two_commission_rate_tv)
    TextView mTwoCommissionRateTv;
    @BindView(R.id.m_tips_tv)
    TextView mTipsTv;
    @BindView(R.id.m_invites_tv)
    TextView mInvitesTv;
    @BindView(R.id.m_income_tv)
    TextView mIncomeTv;
    @BindView(R.id.m_extracted_tv)
    TextView mExtractedTv;
    @BindView(R.id.m_withdrawn_tv)
    TextView mWithdrawnTv;
    @BindView(R.id.m_invite_tv)
    GradientView mInviteTv;
    @BindView(R.id.m_slide_tab)
    SlidingTabLayout tabLayout;
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    private String shareUrl;
    ArrayList<Fragment> fragments = new ArrayList<>();
    TabPagerAdapter adapter;
    private final String[] tabTitles = {"赚钱攻略", "打款晒单"};
    private String withdrawableCash ="0";
    /**
     * Message 1000 carries the link string posted by requestShareLink's success callback.
     * Returning false still lets the handler's own handleMessage run after this callback.
     */
    Handler handler =  new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what ==1000){
                String arr = (String) msg.obj;
                showShareLinkDialog(arr);
            }

            return false;
        }
    });

    /**
     * 将字符串的结尾设置成其他字体样式
     */
    private void setLastCharSize(TextView textTv, String text) {
        // The span covers only the last character, so text must not be empty: on "" the start
        // would be -1.
        SpannableStringBuilder spanStr = new SpannableStringBuilder(text);
        // true makes 24 a size in dip, not pixels.
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(24, true);
        spanStr.setSpan(absoluteSizeSpan, text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textTv.setMovementMethod(LinkMovementMethod.getInstance());
        textTv.setText(spanStr);
    }

    /**
     * 将字符串的结尾设置成其他字体颜色和字体大小
     */
    private void setColoredSuffix(String text,TextView textTv) {
        // Callers pass a number followed by a one-character unit such as "人" or "元", so only that
        // unit gets the colour and the 18 dip size; text must not be empty.
        SpannableStringBuilder spanStr = new SpannableStringBuilder(text);
        // 设置字体颜色
        spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_txt)), text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置字号
        spanStr.setSpan(new AbsoluteSizeSpan(18, true), text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textTv.setMovementMethod(LinkMovementMethod.getInstance());
        textTv.setText(spanStr);
    }
    /**
     * First step of getting a promotion link: the mini app id returned here is passed to
     * requestShareLink for the link itself. The one-argument failure is ignored, so the user then
     * sees nothing.
     */
    private void fetchShareLink() {
        ShareLinkFetcher client = new ShareLinkFetcher(this);
        client.fetchMiniAppId(new ResultCallback() {
            @Override
            public void onSuccess(String s) {
                requestShareLink(s);
            }

            @Override
            public void onFailed(String code, String message) {
                ErrorHandler.handle(this, code, message);
            }

            @Override
            public void onFailed(String message) {

            }
        });
    }

    private void initView() {
        initStatusBar(findViewById(R.id.m_root_ll));

        // The arguments 0 and 1 give the two pages in the same order as tabTitles, which
        // setViewPager pairs with them by position.
        fragments.add(BillsFragment.newInstance(0));
        fragments.add(BillsFragment.newInstance(1));
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        mViewPager.setAdapter(adapter);
        tabLayout.setViewPager(mViewPager, tabTitles);
        String proxyReward = ConfigManager.getInstance(this).getProxyReward();
        // The setting must hold at least two ";"-separated parts: part 0 feeds the first-level
        // rate, part 1 the second-level rate. With fewer parts arr[1] throws.
        String[] arr = proxyReward.split(";");

        // The second-level rate is formatted once and reused both in its own text view and inside
        // the third answer of the tips text.
        String commissionRate = String.format(getString(R.string.commission_rate), CommonUtils.calculateRate(arr[1], "100", 0));
        setLastCharSize(mOneCommissionRateTv, String.format(getString(R.string.commission_rate), CommonUtils.calculateRate(arr[0], "100", 0)));
        setLastCharSize(mTwoCommissionRateTv, commissionRate);
        String tips = "1、如何提现?\n可在“用户中心->智能客服”联系客服提现。\n\n2、为什么我邀请的人充值后，我没有佣金？\n(1)被邀请人需要是没有使用过本产品的新用户。\n(2)被邀请人已经被其他用户邀请过了，不是你邀请的新用户。\n(3)需要通过本页面进行转发或生成专属海报推广才有效\n\n3.怎样才能赚更多的佣金？\n尽早邀请新用户锁定下级（即我的下下级），后续下下级用户所有消费都有" + commissionRate + "的佣金。\n";
        SpannableStringBuilder spanString = new SpannableStringBuilder(tips);
        // All span bounds are fixed character positions counted in the literal tips text, so
        // editing any question or answer before position 147 shifts the bold and grey ranges. Bold
        // marks the three questions; grey marks the answers between them.
        spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 28, 51, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 132, 147, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.second_txt)), 7, 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.second_txt)), 51, 132, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.second_txt)), 147, tips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTipsTv.setMovementMethod(LinkMovementMethod.getInstance());
        mTipsTv.setText(spanString);
        loadInviteInfo();
    }
    /**
     * Builds the thumbnail bytes for the WeChat card: the mipmap is decoded and re-encoded as JPEG
     * at quality 40 to keep the byte array small.
     */
    private byte[] loadThumbData() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_weixin_thumb_data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        return baos.toByteArray();
    }
    private void requestShareLink(String minappId) {
        ShareLinkFetcher client = new ShareLinkFetcher(this);
        // The callback may run off the main thread, so the link is handed to the handler instead
        // of opening a dialog here; onDestroy then drops it if the screen is gone.
        client.fetchShareUrl(minappId,new ResultCallback() {
            @Override
            public void onSuccess(String s) {
                Message msg = new Message();
                msg.what = 1000;
                msg.obj =s;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed(String code, String message) {
                ErrorHandler.handle(this, code, message);
            }

            @Override
            public void onFailed(String message) {

            }
        });
    }
    private void shareViaLine(CustomDialog customDialog, View clickView) {
        // cached as "timestamp;link", fetched again once it is a day old
        String url = (String) PrefsUtils.get(this, "BizWXGetUrlRequest", "");
        if (StringChecker.isEmpty(url)) {
            fetchShareLink();
        } else {
            String[] timeMinappId = url.split(";");
            // The interval is compared with 86,400,000 (24 × 3600 × 1000, a day in milliseconds).
            // Example: saved at 1,000 and now 86,401,000 gives exactly 86,400,000, which counts as
            // expired and starts a new fetch.
            long interval = Long.parseLong(CommonUtils.subtract(CommonUtils.now(), timeMinappId[0], 0));
            if (interval >= 24 * 3600 * 1000) {
                fetchShareLink();
            } else {
                showShareLinkDialog(timeMinappId[1]);
            }
        }
        // The share dialog closes at once on each path; when a fetch runs, the link dialog appears
        // later from the handler.
        customDialog.dismiss();
    }

    private void showWithdrawDialog() {
        CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder<>(this);
        dialogBuilder.setLayout(R.layout.dialog_tips);
        dialogBuilder.setGravity(Gravity.CENTER);
        dialogBuilder.setAnimStyle(R.style.ScaleAnimStyle);
        dialogBuilder.setOnClickListener(R.id.ok_tv, (customDialog, clickView) -> customDialog.dismiss());
        dialogBuilder.setCancelable(false);
        TextView contentTv = (TextView) dialogBuilder.findView(R.id.content_tv);
        // withdrawableCash must be a numeric string; its default "0" reaches the last branch below
        // when no invite data has loaded.
        BigDecimal bigDecimal = new BigDecimal(withdrawableCash);
        // The fraction is kept: "34.6" is under 200, "0.5" above 0.
        double cash = bigDecimal.doubleValue();
        String text2 ;
        // The thresholds are above 0 and under 200 for "not yet withdrawable", 200 and up for "contact
        // support", and 0 or less for "no commission".
        if (cash > 0 && cash < 200){
            text2 = "满200才能提现，继续分享赚佣金吧";
        }else if (cash>=200){
            text2 = "可在“用户中心->智能客服”联系客服提现";
        }else{
            text2 = "暂无佣金可提现，快去分享赚佣金吧";
        }
        contentTv.setText(text2);
        dialogBuilder.show();
    }
    private void showShareLinkDialog(String tuiCode) {
        CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder<>(this);
        dialogBuilder.setLayout(R.layout.dialog_tips);
        dialogBuilder.setGravity(Gravity.CENTER);
        dialogBuilder.setAnimStyle(R.style.ScaleAnimStyle);
        // The button is relabelled below as copy; pressing it copies the link and closes the
        // dialog. As the dialog is not cancelable, this button is the only way out.
        dialogBuilder.setOnClickListener(R.id.ok_tv, (customDialog, clickView) -> {
                    copyShareLink(tuiCode, customDialog, clickView);
                });
        dialogBuilder.setCancelable(false);
        TextView contentTv = (TextView) dialogBuilder.findView(R.id.content_tv);
        TextView okTv = (TextView) dialogBuilder.findView(R.id.ok_tv);
        contentTv.setText("成功获取您的专属推广链接（链接有效期时间29天），复制链接分享好友！");
        okTv.setText("复制");
        dialogBuilder.show();
    }
    private void showShareDialog() {
        // A user who is not logged in is sent to the login screen and sees no share dialog.
        if (!UserManager.getInstance().isLogin()){
            startActivity(new Intent(this,LoginActivity.class));
            return;
        }
        String share = ConfigManager.getInstance(this).getMiniProgramStartPath();
        // shareUrl is stored in a field because shareToWeixinMiniProgram reads it later; that
        // method is reached only through this dialog, so it is set by the time it is used.
        shareUrl = share +"?userid=" +UserManager.getInstance().userId;
        CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder<>(this);
        dialogBuilder.setLayout(R.layout.dialog_share2);
        dialogBuilder.setGravity(Gravity.BOTTOM);
        dialogBuilder.setAnimStyle(R.style.BottomAnimStyle);
        dialogBuilder.setOnClickListener(R.id.share_weixin, (customDialog, clickView) -> shareToWeixinMiniProgram(customDialog, clickView));
        dialogBuilder.setOnClickListener(R.id.share_poster, (customDialog, clickView) -> {
                            openPosterPage(customDialog, clickView);
                        }
                );
        dialogBuilder.setOnClickListener(R.id.share_line, (customDialog, clickView) -> {
                    shareViaLine(customDialog, clickView);
                });
        dialogBuilder.setCancelable(true);
        dialogBuilder.show();
    }
    private void openPosterPage(CustomDialog customDialog, View clickView) {
        Intent intent = new Intent(this, QrCodeActivity2.class);
        startActivity(intent);
        customDialog.dismiss();
    }
    private void shareToWeixinMiniProgram(CustomDialog customDialog, View clickView) {
        // The card opens the mini program named by getShareVipSmallId at path shareUrl, carrying
        // the user id built in showShareDialog.
        final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "https://weixin.qq.com/";
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        miniProgramObj.userName = ConfigManager.getInstance(this).getShareVipSmallId();
        miniProgramObj.path = shareUrl;

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = getString(R.string.app_name);
        msg.description = "";
        msg.thumbData = loadThumbData();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // WXSceneSession sends the card to a chat rather than to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        customDialog.dismiss();
    }
    private void copyShareLink(String code, CustomDialog customDialog, View clickView) {
        CommonUtils.copyText(this, code);
        customDialog.dismiss();
    }
    private void loadInviteInfo() {
        // Fills the counters and withdrawableCash from the server's invite data; the one failure
        // callback does nothing, so the counters keep their layout text.
        WithdrawClient client = new WithdrawClient(this);
        client.loadRecords(new WithdrawClient.WithdrawCallback() {
            @Override
            public void onSuccess(String s) {
                // An empty response leaves all the counters and withdrawableCash untouched, so
                // withdrawableCash stays "0".
                // The answer arrives on the request's thread; the views are set on the main thread.
                if (!StringChecker.isEmpty(s)) runOnUiThread(() -> {
                    InviteInfo inviteInfo = JsonUtils2.fromJson(s, InviteInfo.class);
                    setColoredSuffix(inviteInfo.inviteNum + "人", mInvitesTv);
                    setColoredSuffix(inviteInfo.totalCash + "元", mIncomeTv);
                    // Withdrawn amount is totalCash minus cash, the withdrawable part; for
                    // totalCash "50" and cash "20" this shows "30元".
                    setColoredSuffix(CommonUtils.subtract(inviteInfo.totalCash, inviteInfo.cash, 0) + "元", mExtractedTv);
                    // This value is stored for showWithdrawDialog, which picks its tip from the
                    // amount, fraction and all.
                    withdrawableCash =inviteInfo.cash;
                    mWithdrawnTv.setText(String.format(getString(R.string.can_be_withdrawn), withdrawableCash));
                    // The invite count is kept in preferences under "number_of_invitees" as well
                    // as shown.
                    PrefsUtils.put(EarnCashActivity.this, "number_of_invitees", inviteInfo.inviteNum);
                });
            }

            @Override
            public void onFailed(String message) {
            }
        });
    }
    @OnClick({R.id.m_share_tv, R.id.m_invite_tv, R.id.m_cash_tv, R.id.m_back_iv})
    public void onClick(final View v) {
        // Share opens the share dialog, invite opens the invitee list, cash shows the withdrawal
        // tip, back closes this screen.
        switch (v.getId()) {
            case R.id.m_share_tv:
                showShareDialog();
                break;
            case R.id.m_invite_tv:
                Intent intent = new Intent(this, InvitedActivity.class);
                startActivity(intent);
                break;
            case R.id.m_cash_tv:
                showWithdrawDialog();
                break;
            case R.id.m_back_iv:
                finish();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, and binding must come before initView,
        // which uses the bound views.
        setContentView(R.layout.activity_earn_cash);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending link message so no dialog is built after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
