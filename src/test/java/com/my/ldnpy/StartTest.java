package com.my.ldnpy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.my.ldnpy.core.util.AgreementLinks;
import com.my.ldnpy.ui.main.HomeActivity;
import com.my.ldnpy.ui.main.SplashActivity;
import com.my.ldnpy.ui.main.StatementActivity;
import com.my.ldnpy.ui.personal.PersonalInfoCache;
import com.my.ldnpy.ui.usercenter.HelpActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import core.util.common.PrefsUtils;

/**
 * No native graphics here; these tests take no screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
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
    public void agreeingStartsCoreAndOpensHomeAndIsRemembered() {
        SplashActivity splash = AppDriver.launch(SplashActivity.class);
        StatementActivity statement = AppDriver.next(StatementActivity.class);
        AppDriver.click(statement, R.id.m_sure_tv);
        AppDriver.idle(Duration.ofSeconds(1));
        HomeActivity home = AppDriver.next(HomeActivity.class);
        assertTrue(splash.isFinishing());
        assertTrue(home.findViewById(R.id.tab_home).isSelected());
        // Agreeing is stored under "agree_permission", which is what the second launch below
        // relies on.
        assertEquals(true, PrefsUtils.get(home, "agree_permission", false));
        // initCore ran: the OAID was collected into the personal info cache.
        assertFalse(PersonalInfoCache.getInstance().getPersonalInfos(PersonalInfoCache.oaidKey).isEmpty());

        // A second launch goes straight to Home after a second, with no statement screen.
        AppDriver.launch(SplashActivity.class);
        AppDriver.idle(Duration.ofSeconds(1));
        AppDriver.next(HomeActivity.class);
    }

    @Test
    public void refusingClosesTheAppWithoutHome() {
        SplashActivity splash = AppDriver.launch(SplashActivity.class);
        StatementActivity statement = AppDriver.next(StatementActivity.class);
        AppDriver.click(statement, R.id.m_cancle_tv);
        // Two seconds let the refusal close both screens. No activity may be started afterwards.
        AppDriver.idle(Duration.ofSeconds(2));
        assertTrue(statement.isFinishing());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The agreement flag in AgreementLinks stays false after a refusal.
        assertEquals(false, AgreementLinks.agreePermission);
    }

    @Test
    public void privacyLinkOpensThePageTheBackendServes() throws Exception {
        AppDriver.launch(SplashActivity.class);
        StatementActivity statement = AppDriver.next(StatementActivity.class);
        TextView links = statement.findViewById(R.id.m_xieyi_tv);
        Spanned text = (Spanned) links.getText();
        // The first clickable span in the statement text is the privacy link. Calling onClick
        // directly needs no touch coordinates.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(links);
        Intent help = shadowOf(statement).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // The page is fetched from the "url" extra, so its content must come from the backend.
        String page = new String(new URL(help.getStringExtra("url")).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("隐私政策"));
    }
}
