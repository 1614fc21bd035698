/*
 * Shows the user's profile page, with name, avatar, user id, coin count and VIP or SVIP expiry,
 * and opens the related screens when its rows are tapped. onCreateView registers the fragment on
 * the RxBus and builds the views through initViews, which draws the first state through
 * updateVipState. Bus events on the "refresh" tag become delayed messages on messageHandler. Their
 * what codes redraw the id text, sync and redraw the VIP state, or show and hide a login dialog.
 * The avatar is downloaded on a background task and handed back through the same handler, while
 * the refresh button drives a ten-second countdown Runnable on it; onDestroyView unregisters the
 * fragment and drops every pending message and callback.
 */
package com.my.ldnpy.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.mingyang.jni.curl.utils.CryptographicUtils;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.coin.pay.PayInfoManager;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.util.CommonUtils;
import com.my.ldnpy.core.util.PhoneUtils;
import com.my.ldnpy.core.util.PreferenceUtils;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.core.helper.CoinHelper;
import com.my.ldnpy.dialog.LoadingDialog;
import com.my.ldnpy.dialog.CouponDialog;
import com.my.ldnpy.ui.main.ImmersiveFragment;
import com.my.ldnpy.ui.usercenter.AboutActivity;
import com.my.ldnpy.ui.usercenter.AddGroupActivity;
import com.my.ldnpy.ui.usercenter.BillsActivity;
import com.my.ldnpy.ui.usercenter.CharacterActivity;
import com.my.ldnpy.ui.usercenter.ChargeActivity;
import com.my.ldnpy.ui.usercenter.EarnCashActivity;
import com.my.ldnpy.ui.usercenter.FeedBackActivity;
import com.my.ldnpy.ui.usercenter.SettingsActivity;
import com.my.ldnpy.ui.usercenter.UserInfoActivity;
import com.my.widget.GradientView;
import com.my.widget.RoundImageView;

import core.util.common.text.StringChecker;

public class UserCenterFragment extends ImmersiveFragment implements View.OnClickListener {

    LinearLayout userInfoLayout, chargeLayout, couponLayout, billsLayout, kefuLayout, setLayout, aboutLayout;
    RelativeLayout vipLayout, earnsLayout;
    RoundImageView headImage;
    TextView usernameText, userIdText, vipTimeText, sizeTipText, tipText, buyText;
    GradientView refreshView;

    ImageView vipTagImage;

    /**
     * Decides whether the charge row opens ChargeActivity or CharacterActivity; both logged-in
     * branches of updateVipState set it to true.
     */
    boolean isMember = true;
    /**
     * balance is read from getTextSizeLeft for VIP and SVIP users, and both fields are clamped so
     * no negative value remains after a member redraw.
     */
    int balance = 0, pendingBalance = 0;

    /**
     * Created lazily by message 4 and set back to null once dismissed, so the next login shows a
     * new dialog.
     */
    LoadingDialog loadingDialog;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Codes: 0 sets the avatar bitmap, 1 redraws the id and coin text, 2 syncs and redraws
            // the VIP state, and 4, 5 and 6 show or hide the login dialog; any other what value
            // does nothing.
            switch (message.what) {
                case 0:
                    headImage.setImageBitmap((Bitmap) message.obj);
                    break;
                case 1:
                    updateUserIdText();
                    break;
                case 2:
                    CommonUtils.syncUserInfo();
                    updateVipState();
                    break;
                case 4://登录中
                    // An existing dialog is reused, so repeated "logining" events call showLoading
                    // on one dialog rather than stacking new ones.
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(getActivity(), "登录中...");
                        loadingDialog.setCanceledOnTouchOutside(false);
                    }
                    loadingDialog.showLoading();
                    break;
                case 5://登陆完成
                    // A dialog that exists but is not showing is kept rather than nulled, so a
                    // later message 4 reuses it.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    updateVipState();
                    break;
                case 6://隐藏
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    break;
            }
        }
    };

    /**
     * Stops a second countdown from starting while one runs; countdownTask clears it when the
     * count passes zero.
     */
    boolean refreshing = false;

    /**
     * 将用户ID + 金币总数显示在界面上
     */
    private void updateUserIdText() {
        // Returns early once the fragment is detached, because CoinHelper needs a Context.
        if (getContext() == null) {
            return;
        }
        if (UserManager.getInstance().isLogin()) {
            userIdText.setVisibility(View.VISIBLE);
            // The coin count is shown only when positive, so a user with 0 coins sees just the id.
            // When logged out, the text is left untouched.
            if (CoinHelper.getInstance(getContext()).getCoins() > 0) {
                userIdText.setText(String.format("用户ID：%s   金币数：%d", UserManager.getInstance().userId, CoinHelper.getInstance(getContext()).getCoins()));
            } else {
                userIdText.setText(String.format("用户ID：%s", UserManager.getInstance().userId));
            }
        }
    }

    /**
     * Binds every view, routes each tappable row to this fragment's onClick, then draws the first
     * state.
     */
    private void initViews(View root) {
        userInfoLayout = root.findViewById(R.id.m_userinfo_ll);
        headImage = root.findViewById(R.id.m_head_iv);
        usernameText = root.findViewById(R.id.m_username_tv);
        userIdText = root.findViewById(R.id.m_userinfo_tv);
        vipTimeText = root.findViewById(R.id.m_viptime_tv);
        refreshView = root.findViewById(R.id.m_refresh_tv);
        chargeLayout = root.findViewById(R.id.m_charge_ll);
        vipTagImage = root.findViewById(R.id.m_vip_tag_iv);
        sizeTipText = root.findViewById(R.id.m_size_tip_tv);
        tipText = root.findViewById(R.id.m_tip_tv);
        buyText = root.findViewById(R.id.m_buy_tv);

        vipLayout = root.findViewById(R.id.m_vip_rl);
        couponLayout = root.findViewById(R.id.m_coupon_rl);
        billsLayout = root.findViewById(R.id.m_bills_ll);
        earnsLayout = root.findViewById(R.id.m_earns_ll);

        kefuLayout = root.findViewById(R.id.m_kefu_ll);
        setLayout = root.findViewById(R.id.m_set_ll);
        aboutLayout = root.findViewById(R.id.m_about_ll);

        userInfoLayout.setOnClickListener(this);
        chargeLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        billsLayout.setOnClickListener(this);
        earnsLayout.setOnClickListener(this);
        kefuLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        root.findViewById(R.id.report_ll).setOnClickListener(this);

        updateVipState();
    }

    /**
     * Redraws the header from UserManager and the VIP fields in MusicSelectionHelper. Logged in,
     * it picks a name, starts the avatar download, then branches on the VIP flags; logged out, it
     * resets to the login prompt.
     */
    private void updateVipState() {
        if (UserManager.getInstance().isLogin()) {//已登录
            refreshView.setVisibility(View.VISIBLE);
            // A username stored as the literal text "null" counts as missing and falls back to the
            // nickname; if both are empty, the previous text stays.
            if (StringChecker.isNotEmpty(UserManager.getInstance().username) && !UserManager.getInstance().username.equals("null")) {
                usernameText.setText(UserManager.getInstance().username);
            } else {
                if (StringChecker.isNotEmpty(UserManager.getInstance().nickname)) {
                    usernameText.setText(UserManager.getInstance().nickname);
                }
            }

            // Prefers the device id stored on the user and falls back to the one read from the
            // device.
            CryptographicUtils utils = new CryptographicUtils();
            if (StringChecker.isEmpty(UserManager.getInstance().deviceId)) {
                utils.setDeviceId(CommonUtils.getDeviceId(getContext()));
            } else {
                utils.setDeviceId(UserManager.getInstance().deviceId);
            }

            updateUserIdText();
            String avatar = UserManager.getInstance().avatarUrl;
            // An empty URL or the literal "null" skips the download, so the current image stays.
            if (avatar != null && !avatar.isEmpty() && !avatar.equals("null")) {
                loadAvatar();
            }

            String vipTime = MusicSelectionHelper.getInstance(getContext()).getVipEndTime();
            String vipFlag = MusicSelectionHelper.getInstance(getContext()).getVipStatus();
            String svipFlag = MusicSelectionHelper.getInstance(getContext()).getSVipStatus();

            // With both flags empty the user is ordinary and no expiry line is shown.
            if (StringChecker.isEmpty(vipFlag) && StringChecker.isEmpty(svipFlag)) {//普通用户
                tipText.setText("会员尊享高级特权");
                vipTimeText.setVisibility(View.GONE);
                isMember = true;

            } else {
                balance = MusicSelectionHelper.getInstance(getContext()).getTextSizeLeft();
                MusicSelectionHelper.getInstance(getActivity()).getVipTextSize();

                if (balance < 0) {
                    balance = 0;
                }
                if (pendingBalance < 0) {
                    pendingBalance = 0;
                }

                buyText.setText("去开通");
                isMember = true;
                // An SVIP flag of "1" takes this branch; anything else falls to the VIP branch.
                if (svipFlag.equals("1")) {//SVIP用户
                    vipTagImage.setVisibility(View.VISIBLE);
                    sizeTipText.setVisibility(View.GONE);
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText("会员尊享高级特权");

                    vipTimeText.setVisibility(View.VISIBLE);
                    String svipTime = MusicSelectionHelper.getInstance(getContext()).getSVipEndTime();
                    // The current year comes from formatting the current epoch seconds with the
                    // "yyyy" pattern and parsing the result.
                    String curTime = PhoneUtils.formatTime(System.currentTimeMillis() / 1000 + "", "yyyy");
                    int current = Integer.parseInt(curTime);
                    // The expiry string needs at least ten characters: the first four are parsed
                    // as a year and the first ten are shown as the date. If the year is 31 or more
                    // ahead of the current one, a lifetime label is shown; if it is 30 ahead, the
                    // date is shown.
                    if (!StringChecker.isEmpty(svipTime) && svipTime.length() > 9) {
                        if (Integer.parseInt(svipTime.substring(0, 4)) - current > 30) {
                            vipTimeText.setText("终身超级会员");
                        } else {
                            vipTimeText.setText("SVIP" + svipTime.substring(0, 10) + "到期");
                        }
                    }
                    checkSvipFlag();
                } else {//非SVIP用户
                    vipTagImage.setVisibility(View.VISIBLE);

                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText("会员尊享高级特权");

                    // A VIP flag of "-1" hides the expiry line, "0" shows the expired notice, and
                    // any other value shows the date with the same thirty-year lifetime rule.
                    if ("-1".equals(vipFlag)) {
                        vipTimeText.setVisibility(View.GONE);
                    } else if (vipFlag.equals("0")) {
                        vipTimeText.setVisibility(View.VISIBLE);
                        vipTimeText.setText("VIP会员已过期，请及时续费");

                    } else {
                        vipTimeText.setVisibility(View.VISIBLE);
                        if (!StringChecker.isEmpty(vipTime) && vipTime.length() > 9) {
                            String curTime = PhoneUtils.formatTime(System.currentTimeMillis() / 1000 + "", "yyyy");
                            int current = Integer.parseInt(curTime);
                            if (Integer.parseInt(vipTime.substring(0, 4)) - current > 30) {
                                vipTimeText.setText("VIP终身会员");
                            } else {
                                vipTimeText.setText("VIP" + vipTime.substring(0, 10) + "到期");
                            }
                        }
                        checkSvipFlag();
                    }
                }
            }

        } else {//未登录
            // Logged out: hides refresh, id and expiry, shows the login prompt and restores the
            // default avatar.
            refreshView.setVisibility(View.GONE);
            usernameText.setText("点击登录");
            userIdText.setVisibility(View.GONE);
            vipTimeText.setVisibility(View.GONE);
            updateUserIdText();
            CryptographicUtils utils = new CryptographicUtils();
            utils.setDeviceId(CommonUtils.getDeviceId(getContext()));
            headImage.setImageResource(R.drawable.avatar_default);
        }
    }

    private void checkSvipFlag() {
        boolean enabled = PreferenceUtils.enabled;
    }

    @Override
    public void onClick(View v) {
        // Every click first posts "stop_play_record" on the "refresh" tag. This fragment
        // subscribes to that tag too, but onRefresh ignores that action.
        RxBus.get().post("refresh", new RxEvent("stop_play_record"));
        // Shared by the cases that call setClass; the other cases build their own intent or show a
        // dialog.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.m_userinfo_ll:
                if (UserManager.getInstance().isLogin()) {
                    startActivity(new Intent(getContext(), UserInfoActivity.class));
                } else {
                    CommonUtils.startLogin(getContext());
                }
                break;
            case R.id.m_charge_ll://充值
                if (isMember) {
                    intent.setClass(getContext(), ChargeActivity.class);
                    intent.putExtra("index", 0);
                } else {
                    intent.setClass(getContext(), CharacterActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.m_vip_rl://vip
                intent.setClass(getContext(), ChargeActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
                break;
            case R.id.m_coupon_rl:
                new CouponDialog(getContext()).show();
                break;
            case R.id.m_bills_ll://充值记录
                BillsActivity.start(getContext());
                break;
            case R.id.m_earns_ll://赚金币
                intent.setClass(getContext(), EarnCashActivity.class);
                startActivity(intent);
                break;
            case R.id.m_refresh_tv://刷新
                // Works only when logged in and no countdown is running, so repeated taps during
                // the ten seconds do nothing.
                if (UserManager.getInstance().isLogin() && !refreshing) {
                    refreshing = true;
                    refreshView.setText("10s");
                    // "10s" is shown at once and the first tick comes one second later, while
                    // loadPayInfo is called right away.
                    messageHandler.postDelayed(countdownTask, 1000);
                    PayInfoManager.getInstance(getContext()).loadPayInfo("", null);
                }
                break;
            case R.id.m_kefu_ll:
                intent.setClass(getContext(), AddGroupActivity.class);
                startActivity(intent);
                break;
            case R.id.report_ll://意见反馈
                startActivity(new Intent(getContext(), FeedBackActivity.class));
                break;
            case R.id.m_set_ll:
                startActivity(new Intent(getContext(), SettingsActivity.class));
                break;
            case R.id.m_about_ll:
                startActivity(new Intent(getContext(), AboutActivity.class));
                break;

        }
    }

    /**
     * Trace: it starts at 10, and ticks show 9s down to 0s. The next tick takes it to -1, restores
     * the label, sets it back to 10 and clears refreshing, about eleven seconds after the tap.
     */
    int countdown = 10;
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (--countdown >= 0) {
                //实时更新剩余的秒数
                refreshView.setText(countdown + "s");
                // Reposts itself on the same handler, so onDestroyView's removal stops the chain.
                messageHandler.postDelayed(this, 1000); // 每秒更新一次
            } else {//刷新完成
                refreshView.setText("刷新会员");
                countdown = 10;
                refreshing = false;
            }
        }
    };

    /**
     * Called on the main thread for each "refresh" event and turns the action into handler codes
     * with short delays instead of redrawing at once.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onRefresh(RxEvent event) {
        String tag = event.action;
        if (tag.equals("userinfo") || tag.equals("init_sdcard")) {
            // Both messages have the same delay and are queued in this order, so the dialog is
            // dismissed and the state redrawn before the sync-and-redraw of message 2.
            messageHandler.sendEmptyMessageDelayed(5, 1000);
            messageHandler.sendEmptyMessageDelayed(2, 1000);
        } else if (tag.equals("coin")) {
            messageHandler.sendEmptyMessageDelayed(1, 1000);
        } else if (tag.equals("ad")) {
            messageHandler.sendEmptyMessageDelayed(3, 1000);
        } else if (tag.equals("logining")) {
            // A shorter delay than the completion messages, so the loading dialog appears before a
            // following "login_complete" dismisses it.
            messageHandler.sendEmptyMessageDelayed(4, 200);
        } else if (tag.equals("login_complete")) {
            messageHandler.sendEmptyMessageDelayed(5, 1000);
        } else if (tag.equals("hide_login")) {
            messageHandler.sendEmptyMessageDelayed(6, 1000);
        }
    }

    /**
     * Downloads the avatar off the main thread and sends the bitmap as message 0; a null bitmap
     * sends nothing, so the old image stays. The task's result is not used.
     */
    public void loadAvatar() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // 在这里执行网络请求或其他耗时的操作
                Bitmap bitmap = CommonUtils.downloadBitmap(UserManager.getInstance().avatarUrl);
                if (bitmap != null) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = bitmap;
                    messageHandler.sendMessage(msg);
                }
                return null;
            }
        }.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent; the container is not used here.
        View root = inflater.inflate(R.layout.user_center, null);

        //注册
        RxBus.get().register(this);
        initViews(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
        // Drops all queued messages and callbacks, including countdown ticks, so no delayed redraw
        // touches views after they are destroyed.
        messageHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacks(countdownTask);
    }

}
