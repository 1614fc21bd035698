package com.my.ldnpy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.my.ldnpy.config.settings.ConfigManager;
import com.my.ldnpy.core.helper.AdHelper;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.ui.fragment.SvipFragment;
import com.my.ldnpy.ui.fragment.VipPayFragment;
import com.my.ldnpy.ui.bgmusic.SelectMusicActivity;
import com.my.ldnpy.ui.main.HomeActivity;
import com.my.ldnpy.ui.tts.AnchorActivity;
import com.my.ldnpy.ui.tts.TTSActivity;
import com.my.ldnpy.ui.usercenter.CharacterActivity;
import com.my.ldnpy.ui.usercenter.ChargeActivity;
import com.my.ldnpy.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.DubApi;
import backend.PayApi;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayTest {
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
    public void vipAndCharacterPacksShowPricesTakeTheCouponAndStayUnpaid() throws Exception {
        HomeActivity home = AppDriver.signedInHome();
        String me = UserManager.getInstance().userId;

        // Character packs: listening with the gold anchor, whose characters this user has none of,
        // offers to buy them.
        AppDriver.click(home, R.id.m_make_tv);
        TTSActivity tts = AppDriver.next(TTSActivity.class);
        ((EditText) tts.findViewById(R.id.content)).setText("金牌主播试听");
        // The sbc_ voices are listed once the settings that the dub screen loads (1076) enable them.
        AppDriver.await(() -> ConfigManager.getInstance(home).isSbcEnable());
        AppDriver.click(tts, R.id.select_anchor);
        AnchorActivity anchors = AppDriver.next(AnchorActivity.class);
        ListView list = anchors.findViewById(R.id.m_anchor_lv);
        AppDriver.await(() -> list.getChildCount() > 1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("金牌播音".equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                tap(row.findViewById(R.id.m_root_ll));
                break;
            }
        }
        AppDriver.click(tts, R.id.select_music);
        AppDriver.click(AppDriver.next(SelectMusicActivity.class), R.id.m_no_music_tv);
        Thread.sleep(1100);
        AppDriver.click(tts, R.id.m_play_tv);
        AppDriver.await(() -> AppDriver.dialogTexts().contains("购买"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_tv_rigth));
        CharacterActivity chars = AppDriver.next(CharacterActivity.class);
        RecyclerView packs = chars.findViewById(R.id.recycler_view);
        AppDriver.await(() -> packs.getAdapter().getItemCount() == 3);
        AppDriver.idle(Duration.ofMillis(100));
        String charTexts = AppDriver.shoot(chars, "pay-characters");
        assertTrue(charTexts, charTexts.contains("总计：￥9.9") && charTexts.contains("39") && charTexts.contains("69"));
        tap(packs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout));
        assertEquals("总计：￥39", total(chars.getWindow().getDecorView()));
        AppDriver.click(chars, R.id.m_wxpay_ll);
        AppDriver.click(chars, R.id.m_pay_tv);
        assertEquals("39", new JSONObject(awaitOrder("1122").params).getString("fee"));
        assertEquals("支付失败", wechatAnswers(cancelled()));
        AppDriver.click(chars, R.id.m_alipay_ll);
        ShadowToast.reset();
        AppDriver.click(chars, R.id.m_pay_tv);
        assertEquals("39", new JSONObject(awaitOrder("2122").params).getString("fee"));
        AppDriver.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        chars.finish();
        tts.finish();

        // VIP page: VIP and SVIP products with their prices. (It looks for a taken coupon only
        // with the all-files permission.)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ChargeActivity charge = openVipPage(home);
        View vip = page(charge, VipPayFragment.class).getView();
        String vipTexts = AppDriver.shoot(charge, "pay-vip");
        assertTrue(vipTexts, vipTexts.contains("总计：￥198"));
        assertTrue(vipTexts, vipTexts.contains("98") && vipTexts.contains("25"));
        // The SVIP tab: its longest product is chosen.
        assertEquals("总计：￥168", total(page(charge, SvipFragment.class).getView()));
        awaitCoupon(charge);

        // Leaving offers the server's coupon on the yearly VIP (98 - 10); paying by WeChat.
        charge.onBackPressed();
        AppDriver.idle(Duration.ofMillis(500));
        Dialog coupon = ShadowDialog.getLatestDialog();
        String couponTexts = AppDriver.dialogTexts();
        assertTrue(couponTexts, couponTexts.contains("年VIP仅") && couponTexts.contains("88") && couponTexts.contains("会员立减券"));
        tap(coupon.findViewById(R.id.m_wechat_ll));
        tap(coupon.findViewById(R.id.m_buy_tv));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.m_sure_tv));
        PayApi.Order wx = awaitOrder("1152");
        assertEquals("88", new JSONObject(wx.params).getString("fee"));
        assertEquals("98", new JSONObject(wx.params).getString("originPrice"));
        assertEquals("总计：￥88.0", total(vip));
        AppDriver.shoot(charge, "pay-vip-coupon");
        // WeChat answers the payment unpaid (the user backed out).
        assertEquals("支付失败", wechatAnswers(cancelled()));

        // Alipay on the same page: the coupon price goes to Alipay, which answers unpaid.
        tap(vip.findViewById(R.id.m_alipay_ll));
        tap(vip.findViewById(R.id.m_pay_tv));
        PayApi.Order ali = awaitOrder("2152");
        assertEquals("88", new JSONObject(ali.params).getString("fee"));
        assertEquals("98", new JSONObject(ali.params).getString("originPrice"));
        assertEquals(new JSONObject(wx.params).getString("productName"), new JSONObject(ali.params).getString("productName"));
        AppDriver.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        // Every order is left unpaid, and nothing was granted.
        assertEquals(4, PayApi.orders().size());
        for (PayApi.Order order : PayApi.orders().values()) {
            assertFalse(order.paid);
            assertEquals(me, order.userId);
        }
        assertFalse(AdHelper.getInstance(home).isVip());
        assertFalse(AdHelper.getInstance(home).isSVip());
    }

    @Test
    public void theTipAfterListeningCountsTheCharactersGrantedAndUsed() throws Exception {
        // Robolectric's MediaPlayer plays any file as a second of audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        HomeActivity home = AppDriver.signedInHome();
        DubApi.grantCharacters(UserManager.getInstance().userId, 1000);
        AppDriver.click(home, R.id.tab_home);
        AppDriver.click(home, R.id.m_make_tv);
        TTSActivity tts = AppDriver.next(TTSActivity.class);
        ((EditText) tts.findViewById(R.id.content)).setText("今天天气很好");
        AppDriver.click(tts, R.id.select_music);
        AppDriver.click(AppDriver.next(SelectMusicActivity.class), R.id.m_no_music_tv);
        Thread.sleep(1100);
        AppDriver.click(tts, R.id.m_play_tv);
        // 3000 a month and 1000 granted, less the 6 just listened to; then less 4 more.
        AppDriver.await(() -> AppDriver.dialogTexts().contains("试听完毕，本月剩余合成字符：3994"));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) tts.findViewById(R.id.content)).setText("明天下雨");
        Thread.sleep(1100);
        AppDriver.click(tts, R.id.m_play_tv);
        AppDriver.await(() -> AppDriver.dialogTexts().contains("试听完毕，本月剩余合成字符：3990"));
    }

    @Test
    public void aKeptCouponLowersOnlyProductsFrom90UntilItExpires() throws Exception {
        HomeActivity home = AppDriver.signedInHome();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        long now = System.currentTimeMillis() / 1000;
        keepCoupon(now - 60, now + 3600);

        ChargeActivity charge = openVipPage(home);
        View vip = page(charge, VipPayFragment.class).getView();
        // The default (lifetime, 198) is lowered by the coupon's 10; 25 is below 90 and keeps its price.
        AppDriver.await(() -> "总计：￥188.0".equals(total(vip)));
        GridView grid = vip.findViewById(R.id.m_vip_gv);
        pick(grid, 0);
        assertEquals("总计：￥25", total(vip));
        pick(grid, 1);
        assertEquals("总计：￥88.0", total(vip));
        tap(vip.findViewById(R.id.m_pay_tv));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.m_sure_tv));
        JSONObject order = new JSONObject(awaitOrder("2152").params);
        assertEquals("88", order.getString("fee"));
        assertEquals("98", order.getString("originPrice"));
        charge.finish();

        // A coupon whose end time has passed is dropped: full prices again.
        keepCoupon(now - 7200, now - 60);
        ChargeActivity again = openVipPage(home);
        AppDriver.idle(Duration.ofSeconds(2));
        assertFalse(new File(StoragePaths.getCouponCachePath()).exists());
        assertEquals("总计：￥198", total(page(again, VipPayFragment.class).getView()));
    }

    @Test
    public void vipLapsesAtItsEndTimeAndOnlyNonVipsAreOfferedTheCoupon() throws Exception {
        HomeActivity home = AppDriver.signedInHome();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // VIP for six seconds, loaded by the account tab's refresh.
        long end = System.currentTimeMillis() + 6000;
        PayApi.grantVip(UserManager.getInstance().userId, false, 6.0 / 86400);
        AppDriver.click(home, R.id.tab_user);
        AppDriver.click(home, R.id.m_refresh_tv);
        AppDriver.await(() -> AdHelper.getInstance(home).isVip());
        ChargeActivity charge = openVipPage(home);
        AppDriver.idle(Duration.ofSeconds(2));
        charge.onBackPressed();
        assertTrue(charge.isFinishing());

        // Without a refresh, the stored VIP no longer counts once its end time has passed.
        Thread.sleep(Math.max(0, end + 1500 - System.currentTimeMillis()));
        assertFalse(AdHelper.getInstance(home).isVip());
        ChargeActivity later = openVipPage(home);
        awaitCoupon(later);
        later.onBackPressed();
        AppDriver.idle(Duration.ofMillis(500));
        assertFalse(later.isFinishing());
        assertTrue(AppDriver.dialogTexts().contains("会员立减券"));
    }

    @Test
    public void signedOutUserIsAskedToLogInAndNoOrderIsMade() throws Exception {
        HomeActivity home = AppDriver.home();
        ChargeActivity charge = openVipPage(home);
        tap(page(charge, VipPayFragment.class).getView().findViewById(R.id.m_pay_tv));
        assertTrue(AppDriver.dialogTexts().contains("您尚未登录，请先登录!"));
        AppDriver.idle(Duration.ofSeconds(1));
        assertTrue(PayApi.orders().isEmpty());
    }

    /** The server's coupon (1080) arrives on its own thread. */
    private static void awaitCoupon(ChargeActivity charge) throws ReflectiveOperationException {
        java.lang.reflect.Field offered = ChargeActivity.class.getDeclaredField("coupon");
        offered.setAccessible(true);
        AppDriver.await(() -> {
            try {
                return offered.get(charge) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    private static ChargeActivity openVipPage(HomeActivity home) {
        AppDriver.click(home, R.id.tab_user);
        AppDriver.click(home, R.id.m_vip_rl);
        ChargeActivity charge = AppDriver.next(ChargeActivity.class);
        AppDriver.await(() -> page(charge, SvipFragment.class) != null);
        return charge;
    }

    /** A coupon taken earlier, kept on the device as the coupon dialog keeps it. */
    private static void keepCoupon(long start, long end) throws Exception {
        JSONObject coupon = new JSONObject().put("price", "10").put("desc", "会员立减券")
                .put("start_time", String.valueOf(start)).put("end_time", String.valueOf(end)).put("endtime", "2099-12-31 23:59:59");
        FileUtils.writeFile(StoragePaths.getCouponCachePath(), com.my.ldnpy.core.util.UserManager.encrypt(coupon.toString(), "ldnpy_coupon"), false);
    }

    private static void pick(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        AppDriver.idle(Duration.ZERO);
    }

    /** WeChat's answer when the user backs out of paying. */
    private static PayResp cancelled() {
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        return resp;
    }

    /** WeChat's answer to the app's pay request, delivered as WeChat does; returns the app's toast. */
    private static String wechatAnswers(PayResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?errcode=" + resp.errCode;
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class.getName())
                .putExtras(bundle)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 638058496)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 638058496, "com.tencent.mm"))
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        ShadowToast.reset();
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        assertTrue(entry.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    /** The "总计" (total to pay) line under the view. */
    private static String total(View view) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith("总计")) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                String found = total(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(View view) {
        view.performClick();
        AppDriver.idle(Duration.ZERO);
    }

    private static PayApi.Order awaitOrder(String sign) {
        List<PayApi.Order> found = new ArrayList<>();
        AppDriver.await(() -> {
            for (PayApi.Order order : PayApi.orders().values()) {
                if (order.sign.equals(sign)) {
                    found.add(order);
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(ChargeActivity charge, Class<T> type) {
        for (Fragment f : charge.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return (T) f;
            }
        }
        return null;
    }
}
