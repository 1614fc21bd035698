package com.my.ldnpy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.ui.main.HomeActivity;
import com.my.ldnpy.ui.usercenter.LoginActivity;
import com.my.ldnpy.ui.usercenter.OtherLoginActivity;
import com.my.ldnpy.ui.usercenter.RegisterActivity;
import com.my.ldnpy.ui.usercenter.SettingsActivity;
import com.my.ldnpy.ui.usercenter.UnregisterActivity;
import com.my.ldnpy.ui.usercenter.UserInfoActivity;
import com.my.ldnpy.ui.usercenter.UserInoComppleteActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.AccountApi;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    private static final String EMAIL = "newuser@mail.example";
    private static final String PASSWORD = "secret123";
    private static final String PHONE = "13912345678";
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
    public void newUserRegistersLogsInByPhoneOneClickAndPasswordSeesTheProfileRenamesAndUnregisters() throws Exception {
        HomeActivity home = AppDriver.home();
        AppDriver.click(home, R.id.tab_user);

        // Register by email, then complete the profile with a phone.
        OtherLoginActivity login = openLogin(home);
        AppDriver.click(login, R.id.m_right_tv);
        RegisterActivity register = AppDriver.next(RegisterActivity.class);
        type(register, R.id.input_mail, EMAIL);
        type(register, R.id.input_pd, PASSWORD);
        type(register, R.id.confirm_pd, PASSWORD);
        AppDriver.click(register, R.id.m_choice_iv);
        AppDriver.click(register, R.id.confirm);
        AppDriver.await(register::isFinishing);
        UserInoComppleteActivity complete = AppDriver.next(UserInoComppleteActivity.class);
        type(complete, R.id.input_username, "小明");
        type(complete, R.id.input_phonenm, PHONE);
        AppDriver.click(complete, R.id.confirm);
        AppDriver.await(complete::isFinishing);
        String userId = UserManager.getInstance().userId;
        assertEquals(PHONE, AccountApi.account(userId).telephone);

        logout(home);

        // Log in by phone and SMS code: the bound phone is the same user.
        AppDriver.loginByPhone(home, PHONE);
        assertEquals(userId, UserManager.getInstance().userId);
        assertProfile(home, "小明");

        logout(home);

        // One-click login: with no number on the device it fails and its 登录中 dialog goes; with one, it signs in.
        AppDriver.idle(Duration.ofSeconds(2)); // the tab's redraws still due from before
        AppDriver.click(home, R.id.m_userinfo_ll);
        LoginActivity oneClick = AppDriver.next(LoginActivity.class);
        AppDriver.click(oneClick, R.id.m_choice_iv);
        PhoneNumberAuthHelper.setPhoneNumber(null);
        Thread.sleep(1100); // the one-click button drops a tap within 1 s (wall clock) of the app's last tap
        AppDriver.click(oneClick, R.id.m_one_login_ll);
        AppDriver.idle(Duration.ofSeconds(2));
        assertEquals("一键登录失败请使用其他登录方式", ShadowToast.getTextOfLatestToast());
        assertFalse(AppDriver.dialogTexts().contains("登录中"));
        PhoneNumberAuthHelper.setPhoneNumber(PHONE);
        Thread.sleep(1100);
        AppDriver.click(oneClick, R.id.m_one_login_ll);
        AppDriver.await(() -> UserManager.getInstance().isLogin() && oneClick.isFinishing());
        PhoneNumberAuthHelper.setPhoneNumber(null);
        assertEquals(userId, UserManager.getInstance().userId);
        assertProfile(home, "小明");

        logout(home);

        // Log in by password (the email tab of the other-login screen).
        login = openLogin(home);
        AppDriver.click(login, R.id.m_email_tv);
        type(login, R.id.m_email_et, EMAIL);
        type(login, R.id.m_password_et, PASSWORD);
        AppDriver.click(login, R.id.m_choice_iv);
        AppDriver.shoot(login, "account-password-login");
        AppDriver.click(login, R.id.m_confirm_btn);
        AppDriver.await(() -> UserManager.getInstance().isLogin());
        assertEquals(userId, UserManager.getInstance().userId);

        // Change the name on the profile screen: kept locally and by the backend, and shown on the tab.
        UserInfoActivity info = assertProfile(home, "小明");
        AppDriver.idle(Duration.ofSeconds(2));
        type(info, R.id.username, "小红");
        AppDriver.click(info, R.id.confirm);
        AppDriver.await(() -> "小红".equals(AccountApi.account(userId).username));
        AppDriver.await(() -> "小红".equals(text(home, R.id.m_username_tv)));
        assertEquals("小红", UserManager.getInstance().username);
        AppDriver.shoot(info, "account-profile");

        // Unregister from settings: the account is gone and the app is signed out.
        AppDriver.click(home, R.id.m_set_ll);
        SettingsActivity settings = AppDriver.next(SettingsActivity.class);
        AppDriver.click(settings, R.id.unregister_layout);
        UnregisterActivity unregister = AppDriver.next(UnregisterActivity.class);
        AppDriver.click(unregister, R.id.confirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_tv_rigth).performClick();
        AppDriver.await(unregister::isFinishing);
        assertFalse(UserManager.getInstance().isLogin());
        assertNull(AccountApi.account(userId));
    }

    @Test
    public void wrongPasswordAndEmptyPhoneGetTheAppsAnswers() throws Exception {
        HomeActivity home = AppDriver.home();
        AppDriver.click(home, R.id.tab_user);
        OtherLoginActivity login = openLogin(home);

        AppDriver.click(login, R.id.m_code_tv);
        assertEquals("请输入手机号!", ShadowToast.getTextOfLatestToast());
        AppDriver.click(login, R.id.m_confirm_btn);
        assertEquals("请输入手机号!", ShadowToast.getTextOfLatestToast());

        // An unknown account, then a known one with a wrong password.
        AppDriver.click(login, R.id.m_email_tv);
        type(login, R.id.m_email_et, EMAIL);
        type(login, R.id.m_password_et, PASSWORD);
        AppDriver.click(login, R.id.m_choice_iv);
        AppDriver.click(login, R.id.m_confirm_btn);
        AppDriver.await(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        AccountApi.register(EMAIL, PASSWORD);
        type(login, R.id.m_password_et, "wrong-" + PASSWORD);
        AppDriver.click(login, R.id.m_confirm_btn);
        AppDriver.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongSmsCodeIsRefusedRegisteringTwiceIsRefusedAndANewAccountShowsOnTheTab() throws Exception {
        HomeActivity home = AppDriver.home();
        AppDriver.click(home, R.id.tab_user);
        OtherLoginActivity login = openLogin(home);
        type(login, R.id.m_phone_et, PHONE);
        AppDriver.click(login, R.id.m_code_tv);
        AppDriver.await(() -> AccountApi.smsTo(PHONE) != null);
        String code = AccountApi.smsTo(PHONE);
        type(login, R.id.m_code_et, code.equals("1000") ? "1001" : "1000");
        AppDriver.click(login, R.id.m_choice_iv);
        AppDriver.click(login, R.id.m_confirm_btn);
        assertEquals("验证码不正确!", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isLogin());
        // The right code, with the phone then changed to another, is refused too.
        AppDriver.settle();
        type(login, R.id.m_code_et, code);
        type(login, R.id.m_phone_et, "13912340000");
        ShadowToast.reset();
        AppDriver.click(login, R.id.m_confirm_btn);
        assertEquals("验证码不正确!", ShadowToast.getTextOfLatestToast());
        AppDriver.settle();
        assertFalse(UserManager.getInstance().isLogin());

        AppDriver.click(login, R.id.m_right_tv);
        RegisterActivity register = AppDriver.next(RegisterActivity.class);
        type(register, R.id.input_mail, EMAIL);
        type(register, R.id.input_pd, PASSWORD);
        type(register, R.id.confirm_pd, PASSWORD + "x");
        AppDriver.click(register, R.id.m_choice_iv);
        AppDriver.click(register, R.id.confirm);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        AccountApi.register(EMAIL, PASSWORD);
        type(register, R.id.confirm_pd, PASSWORD);
        AppDriver.click(register, R.id.confirm);
        AppDriver.await(() -> "该账号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());

        // Another email registers; skipping the profile leaves the tab showing the new account.
        type(register, R.id.input_mail, "other-" + EMAIL);
        AppDriver.click(register, R.id.confirm);
        AppDriver.await(register::isFinishing);
        AppDriver.click(AppDriver.next(UserInoComppleteActivity.class), R.id.skip);
        AppDriver.await(() -> ("other-" + EMAIL).equals(text(home, R.id.m_username_tv)));
    }

    private static OtherLoginActivity openLogin(HomeActivity home) {
        AppDriver.click(home, R.id.m_userinfo_ll);
        AppDriver.click(AppDriver.next(LoginActivity.class), R.id.mobile);
        return AppDriver.next(OtherLoginActivity.class);
    }

    /** The account tab's header shows the user's name; so does the profile screen, with the phone. Returns that screen. */
    private static UserInfoActivity assertProfile(HomeActivity home, String name) {
        AppDriver.await(() -> name.equals(text(home, R.id.m_username_tv)) && name.equals(UserManager.getInstance().username));
        AppDriver.click(home, R.id.m_userinfo_ll);
        UserInfoActivity info = AppDriver.next(UserInfoActivity.class);
        assertEquals(name, text(info, R.id.username));
        assertEquals(PHONE, text(info, R.id.phonenm));
        return info;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void logout(HomeActivity home) {
        AppDriver.click(home, R.id.m_set_ll);
        SettingsActivity settings = AppDriver.next(SettingsActivity.class);
        AppDriver.click(settings, R.id.out_login);
        AppDriver.await(() -> !UserManager.getInstance().isLogin() && "点击登录".equals(text(home, R.id.m_username_tv)));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
