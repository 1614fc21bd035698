package com.my.ldnpy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.my.ldnpy.account.login.WithdrawClient;
import com.my.ldnpy.bl.bizinterface.model.SignInfos;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.ui.exportshare.PayCenterActivity;
import com.my.ldnpy.ui.main.HomeActivity;
import com.my.ldnpy.ui.usercenter.BillsActivity;
import com.my.ldnpy.ui.usercenter.EarnCashActivity;
import com.my.ldnpy.ui.usercenter.InvitedActivity;
import com.my.ldnpy.ui.usercenter.QrCodeActivity2;
import com.my.ldnpy.ui.usercenter.TaskCenterActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.BillsApi;

/**
 * Native graphics make views draw real pixels, so the screenshots and the QR poster's bitmap can
 * be read back and decoded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BillsTest {
    /**
     * A fresh backend per test, so no user, binding, bill or sign-in carries over from one test
     * into the next.
     */
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void signedInUserSeesBillsCashInvitesQrAndSignsInOncePerDay() throws Exception {
        HomeActivity home = AppDriver.signedInHome();
        String me = UserManager.getInstance().userId;
        String friend = invite(me, "13700000001");
        // The friend's bill of 143 is the base of the commission the earn-cash page checks: 143 ×
        // 20 % = 28.6.
        BillsApi.record(friend, "12", "143", "开通超级会员");

        // Task center (from the pay center's earn-coins entry): sign in once; the same day again is refused.
        AppDriver.click(AppDriver.launch(PayCenterActivity.class), R.id.m_earn_coin_ll);
        TaskCenterActivity tasks = AppDriver.next(TaskCenterActivity.class);
        GridView week = tasks.findViewById(R.id.m_sign_gv);
        // The week's seven days must be loaded before signing in, or signedToday would find no
        // rows.
        await(() -> week.getCount() == 7);
        AppDriver.click(tasks, R.id.m_sign_tv);
        await(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(signedToday(week));
        AppDriver.shoot(tasks, "bills-task-center");
        AppDriver.click(tasks, R.id.m_sign_tv);
        await(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));

        // Bills: the sign-in's reward is listed, and the account tab's refresh shows its coins.
        AppDriver.click(home, R.id.tab_user);
        AppDriver.click(home, R.id.m_refresh_tv);
        // The 10 coins are the sign-in's reward, so this waits for the refresh that follows
        // signing in.
        await(() -> ((TextView) home.findViewById(R.id.m_userinfo_tv)).getText().toString().endsWith("金币数：10"));
        AppDriver.click(home, R.id.m_bills_ll);
        BillsActivity bills = AppDriver.next(BillsActivity.class);
        ListView list = bills.findViewById(R.id.m_bills_lv);
        await(() -> list.getVisibility() == View.VISIBLE);
        assertTrue(AppDriver.shoot(bills, "bills-list").contains("奖励金币"));

        // Earn cash: the friend's 143 yuan earns 20% commission; withdrawing within it is recorded,
        // beyond it is refused; the page's own withdraw button answers for a balance under 200.
        AppDriver.click(home, R.id.m_earns_ll);
        EarnCashActivity cash = AppDriver.next(EarnCashActivity.class);
        TextView withdrawable = cash.findViewById(R.id.m_withdrawn_tv);
        await(() -> withdrawable.getText().toString().equals("可提现：28.6元"));
        assertEquals("1人", ((TextView) cash.findViewById(R.id.m_invites_tv)).getText().toString());
        // 28.6 is under 200, so the page's own button only opens a dialog and never withdraws.
        AppDriver.click(cash, R.id.m_cash_tv);
        assertEquals("满200才能提现，继续分享赚佣金吧", dialogText(R.id.content_tv));
        AppDriver.shoot(cash, "bills-earn-cash");
        ShadowDialog.getLatestDialog().dismiss();
        // 15 of 28.6 leaves 13.6, so the next request for 14 is over the balance.
        assertEquals("ok", withdraw(cash, "15"));
        assertEquals("可提现余额不足", withdraw(cash, "14"));

        // Invited users: the friend is on the first tab.
        AppDriver.click(cash, R.id.m_invite_tv);
        InvitedActivity invited = AppDriver.next(InvitedActivity.class);
        await(() -> AppDriver.shoot(invited, "bills-invited").contains(friend));

        // Poster: a QR code that decodes to the invite link.
        AppDriver.click(cash, R.id.m_share_tv);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_poster).performClick();
        QrCodeActivity2 poster = AppDriver.next(QrCodeActivity2.class);
        ImageView qr = poster.findViewById(R.id.m_qr_iv);
        await(() -> qr.getDrawable() != null);
        AppDriver.shoot(poster, "bills-qr-poster");
        assertEquals("pages/index/index?userid=" + me, decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
    }

    @Test
    public void secondLevelInviteeEarnsTheSecondRateAndIsListedOnTheSecondTab() throws Exception {
        HomeActivity home = AppDriver.signedInHome();
        String me = UserManager.getInstance().userId;
        String friend = invite(me, "13700000002");
        String friendsFriend = invite(friend, "13700000003");
        // A second-level invitee's 50 earns 5 (10 %), the only commission in this test.
        BillsApi.record(friendsFriend, "3", "50", "充值");
        // a friend's second binding and a binding to oneself are refused
        assertEquals("已绑定过邀请人", post("1052", friend, "{\"bindUserid\":\"" + friendsFriend + "\"}").getString("descinfo"));
        assertEquals("不能绑定自己的邀请码", post("1052", me, "{\"bindUserid\":\"" + me + "\"}").getString("descinfo"));

        AppDriver.click(home, R.id.tab_user);
        AppDriver.click(home, R.id.m_earns_ll);
        EarnCashActivity cash = AppDriver.next(EarnCashActivity.class);
        TextView withdrawable = cash.findViewById(R.id.m_withdrawn_tv);
        await(() -> withdrawable.getText().toString().equals("可提现：5元"));
        // The count is 1 although two users sit below, since the friend's friend is not counted
        // here.
        assertEquals("1人", ((TextView) cash.findViewById(R.id.m_invites_tv)).getText().toString());

        AppDriver.click(cash, R.id.m_invite_tv);
        InvitedActivity invited = AppDriver.next(InvitedActivity.class);
        await(() -> rows(invited, 0) == 1);
        assertEquals(1, rows(invited, 1));
        ((ViewPager) invited.findViewById(R.id.vp)).setCurrentItem(1);
        // Lets the pager show the second page before the screenshot is taken.
        AppDriver.idle(Duration.ofMillis(100));
        assertTrue(AppDriver.shoot(invited, "bills-invited-second").contains(friendsFriend));
    }

    @Test
    public void withdrawalsNeedAPositiveAmountWithinWhatIsLeft() throws Exception {
        HomeActivity home = AppDriver.signedInHome();
        String me = UserManager.getInstance().userId;
        // 50 at 20 % gives 10 to withdraw, all of which the third request takes.
        BillsApi.record(invite(me, "13700000004"), "13", "50", "开通会员");
        // Zero and non-numbers are refused with their own message before the balance is checked.
        assertEquals("提现金额有误", withdraw(home, "0"));
        assertEquals("提现金额有误", withdraw(home, "abc"));
        assertEquals("ok", withdraw(home, "10"));
        assertEquals("可提现余额不足", withdraw(home, "0.01"));
        JSONObject summary = post("1053", me, "");
        // totalCash keeps what was withdrawn (10), while cash is what remains (0).
        assertEquals("10", summary.getString("totalCash"));
        assertEquals("0", summary.getString("cash"));
    }

    @Test
    public void billsWithoutHistoryShowTheEmptyHint() throws Exception {
        HomeActivity home = AppDriver.signedInHome();
        AppDriver.click(home, R.id.tab_user);
        AppDriver.click(home, R.id.m_bills_ll);
        BillsActivity bills = AppDriver.next(BillsActivity.class);
        View empty = bills.findViewById(R.id.empty_layout);
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, bills.findViewById(R.id.loading_layout).getVisibility());
        assertEquals("暂无账单", ((TextView) bills.findViewById(R.id.hint)).getText().toString());
    }

    /** The rows the invited page's tab shows. */
    private static int rows(InvitedActivity invited, int tab) {
        // This is the tag FragmentPagerAdapter gives its pages, so only pages it has already
        // created are found; an uncreated page is null and fails here.
        Fragment page = invited.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + tab);
        RecyclerView.Adapter<?> adapter = ((RecyclerView) page.getView().findViewById(R.id.recycler_view)).getAdapter();
        // Before its data arrives a page may have no adapter yet, which counts as no rows.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static boolean signedToday(GridView week) {
        for (int i = 0; i < week.getCount(); i++) {
            if ("1".equals(((SignInfos) week.getItemAtPosition(i)).status)) {
                return true;
            }
        }
        return false;
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Asks the app's withdrawal client for the amount; "ok" or the refusal's message. */
    private static String withdraw(Activity activity, String amount) throws Exception {
        // Room for exactly one answer, since a request reports success or failure once.
        BlockingQueue<String> answer = new ArrayBlockingQueue<>(1);
        new WithdrawClient(activity).submitWithdraw(new WithdrawClient.WithdrawCallback() {
            @Override
            public void onSuccess(String json) {
                answer.add("ok");
            }

            @Override
            public void onFailed(String errorMessage) {
                answer.add(errorMessage);
            }
        }, "pay@example.com", "张三", "13800000000", amount);
        // A missing answer gives null after 10 s, which fails the caller's assertEquals instead of
        // hanging the test.
        String result = answer.poll(10, TimeUnit.SECONDS);
        // Lets the main thread run whatever the answer queued before the next step.
        AppDriver.idle(Duration.ZERO);
        return result;
    }

    /** A new user (signed up by SMS on the backend) who binds the inviter's code; returns its id. */
    private String invite(String inviter, String phone) throws Exception {
        // The request's JSON goes in as post's token argument; an empty user id is sent because
        // the user does not exist yet.
        String userid = post("1003", "", "{\"authtype\":\"SMS\",\"authname\":\"" + phone + "\"}").getString("userid");
        // Status "0" is the accepted binding; any refusal stops the test here.
        assertEquals("0", post("1052", userid, "{\"bindUserid\":\"" + inviter + "\"}").getString("status"));
        return userid;
    }

    private JSONObject post(String sign, String userId, String token) throws Exception {
        JSONObject body = new JSONObject().put("requestId", 4).put("id", "").put("sign", sign).put("token", token)
                .put("params", new JSONObject()).put("session", new JSONObject().put("userId", userId));
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url()).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws here for an error status, so a failing backend call fails the
        // test rather than returning a body.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // The bitmap is read row by row with a stride of its width, as RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // Throws when no QR code is found, which fails the poster check.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** Lets the app's request threads answer and the main thread show it, until the condition holds. */
    private interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * At most 400 rounds of 50 ms idling plus 50 ms of real sleep, about 40 s in all; the sleep
     * gives the request threads real time to answer.
     */
    private static void await(Condition condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            AppDriver.idle(Duration.ofMillis(50));
            if (condition.holds()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
