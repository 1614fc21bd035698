package com.my.ldnpy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.my.ldnpy.media.manager.MediaPlayerManager;
import com.my.ldnpy.ui.adapter.RealAnchorAdapter;
import com.my.ldnpy.ui.adapter.RealInfoAdapter;
import com.my.ldnpy.ui.main.HomeActivity;
import com.my.ldnpy.ui.real.MakeActivity;
import com.my.ldnpy.ui.real.OrderDetailsActivity;
import com.my.ldnpy.ui.real.RealAnchorDetailActivity;
import com.my.ldnpy.ui.real.RealNeedsAcitivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import backend.AccountApi;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RealOrderTest {
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void signedInUserOrdersFromAnAnchorAndSeesTheOrderUnpaid() throws Exception {
        HomeActivity home = AppDriver.signedInHome();
        AppDriver.click(home, R.id.tab_real);
        ListView anchors = await(home, RealAnchorAdapter.class, 2);
        AppDriver.shoot(home, "real-anchors");

        // details of the first anchor; its first sample plays
        anchors.performItemClick(anchors.getChildAt(0), 0, 0);
        RealAnchorDetailActivity detail = AppDriver.next(RealAnchorDetailActivity.class);
        ListView samples = detail.findViewById(R.id.m_sample_lv);
        assertEquals(2, samples.getCount());
        samples.getChildAt(0).findViewById(R.id.m_play_iv).performClick();
        AppDriver.await(() -> MediaPlayerManager.getInstance().isPlaying());
        AppDriver.shoot(detail, "real-anchor-detail");

        // the order's text: an empty one is refused
        AppDriver.click(detail, R.id.m_make_btn);
        MakeActivity make = AppDriver.next(MakeActivity.class);
        AppDriver.click(make, R.id.m_next_tv);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) make.findViewById(R.id.m_content_et)).setText("本店新开业，全场八折，欢迎光临。");
        AppDriver.click(make, R.id.m_next_tv);

        // the needs form, with the phone confirmed by the code the server sent
        RealNeedsAcitivity needs = AppDriver.next(RealNeedsAcitivity.class);
        fillPhoneAndCode(needs, "13800001111");
        ((EditText) needs.findViewById(R.id.m_speed_et)).setText("稍快");
        AppDriver.shoot(needs, "real-needs");
        AppDriver.click(needs, R.id.m_commit_tv);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // a second tap before the answer places no second order
        confirm.findViewById(R.id.m_sure_tv).performClick();
        confirm.findViewById(R.id.m_sure_tv).performClick();
        AppDriver.await(() -> "下单成功".equals(ShadowToast.getTextOfLatestToast()));
        AppDriver.settle();
        assertTrue(needs.isFinishing());
        assertTrue(make.isFinishing());

        // the order list (last tab) shows it unpaid; its details too
        ViewPager pager = home.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        ListView orders = await(home, RealInfoAdapter.class, 1);
        assertTrue(AppDriver.shoot(home, "real-orders").contains("待支付"));
        orders.performItemClick(orders.getChildAt(0), 0, 0);
        OrderDetailsActivity order = AppDriver.next(OrderDetailsActivity.class);
        assertEquals("待支付", ((TextView) order.findViewById(R.id.m_status_tv)).getText().toString());
        assertEquals(View.VISIBLE, order.findViewById(R.id.m_pay_ll).getVisibility());
        assertTrue(AppDriver.shoot(order, "real-order-details").contains("阿明"));
    }

    @Test
    public void anAnchorTypeTabListsOnlyItsAnchors() throws Exception {
        HomeActivity home = AppDriver.signedInHome();
        AppDriver.click(home, R.id.tab_real);
        await(home, RealAnchorAdapter.class, 2);
        // tabs: all anchors, 男声, 女声, my orders
        ViewPager pager = home.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        View women = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
        AppDriver.await(() -> find(women, RealAnchorAdapter.class, 1) != null);
        ListView list = find(women, RealAnchorAdapter.class, 1);
        assertEquals("小雪", ((RealAnchorAdapter) list.getAdapter()).getView(0, null, list)
                .<TextView>findViewById(R.id.m_name_tv).getText().toString());
    }

    @Test
    public void theNeedsFormRefusesAMissingPhoneAndAWrongCode() throws Exception {
        HomeActivity home = AppDriver.signedInHome();
        AppDriver.click(home, R.id.tab_real);
        ListView anchors = await(home, RealAnchorAdapter.class, 2);
        anchors.performItemClick(anchors.getChildAt(1), 1, 1);
        AppDriver.click(AppDriver.next(RealAnchorDetailActivity.class), R.id.m_make_btn);
        MakeActivity make = AppDriver.next(MakeActivity.class);
        ((EditText) make.findViewById(R.id.m_content_et)).setText("欢迎光临");
        AppDriver.click(make, R.id.m_next_tv);
        RealNeedsAcitivity needs = AppDriver.next(RealNeedsAcitivity.class);

        AppDriver.click(needs, R.id.m_commit_tv);
        assertEquals("请输入手机号!", ShadowToast.getTextOfLatestToast());
        ((EditText) needs.findViewById(R.id.m_mobile_et)).setText("12345");
        AppDriver.click(needs, R.id.m_code_tv);
        assertEquals("手机号格式不正确!", ShadowToast.getTextOfLatestToast());

        fillPhoneAndCode(needs, "13800002222");
        EditText code = needs.findViewById(R.id.m_code_et);
        code.setText(code.getText().toString().equals("0000") ? "1111" : "0000");
        AppDriver.click(needs, R.id.m_commit_tv);
        assertEquals("验证码不正确!", ShadowToast.getTextOfLatestToast());
        assertFalse(needs.isFinishing());
    }

    @Test
    public void signedOutTheOrderTabAsksNothingAndStaysEmpty() throws Exception {
        HomeActivity home = AppDriver.home();
        AppDriver.click(home, R.id.tab_real);
        await(home, RealAnchorAdapter.class, 2);
        ViewPager pager = home.findViewById(R.id.viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppDriver.idle(Duration.ofSeconds(1));
        assertTrue(AppDriver.shoot(home, "real-orders-signed-out").contains("暂无订单"));
    }

    private static void fillPhoneAndCode(RealNeedsAcitivity needs, String phone) throws Exception {
        ((EditText) needs.findViewById(R.id.m_mobile_et)).setText(phone);
        String before = AccountApi.smsTo(phone);
        Thread.sleep(900); // the code request is dropped within 800 ms of another
        AppDriver.click(needs, R.id.m_code_tv);
        AppDriver.await(() -> AccountApi.smsTo(phone) != null && !AccountApi.smsTo(phone).equals(before)
                && "验证码已发送!".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) needs.findViewById(R.id.m_code_et)).setText(AccountApi.smsTo(phone));
    }

    /** Waits for a shown list with this adapter and that many rows, laid out. */
    private static ListView await(Activity activity, Class<? extends ListAdapter> adapter, int rows) throws Exception {
        ListView[] found = new ListView[1];
        AppDriver.await(() -> {
            found[0] = find(activity.getWindow().getDecorView(), adapter, rows);
            return found[0] != null && found[0].getChildCount() == rows;
        });
        return found[0];
    }

    private static ListView find(View view, Class<? extends ListAdapter> adapter, int rows) {
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            return null;
        }
        if (view instanceof ListView && adapter.isInstance(((ListView) view).getAdapter())
                && ((ListView) view).getCount() == rows) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = find(((ViewGroup) view).getChildAt(i), adapter, rows);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
