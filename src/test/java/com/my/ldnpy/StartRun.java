package com.my.ldnpy;

import static org.junit.Assert.assertTrue;

import com.my.ldnpy.ui.main.HomeActivity;
import com.my.ldnpy.ui.main.SplashActivity;
import com.my.ldnpy.ui.main.StatementActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The program's start as Start runs it: the launcher with MyApplication, the privacy statement,
 * agreeing, then Home; each screen is written under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    @Test
    public void run() throws Exception {
        // Started here rather than in a @Before. The finally block stops it even when a step
        // fails.
        BackendServer backend = BackendServer.start();
        try {
            SplashActivity splash = AppDriver.launch(SplashActivity.class);
            AppDriver.shoot(splash, "1-splash");
            StatementActivity statement = AppDriver.next(StatementActivity.class);
            AppDriver.shoot(statement, "2-statement");
            AppDriver.click(statement, R.id.m_sure_tv);
            // A second of idle gives the work that follows the agree click time to run before Home
            // is expected.
            AppDriver.idle(Duration.ofSeconds(1));
            HomeActivity home = AppDriver.next(HomeActivity.class);
            // Home's screen must contain the expected tab text.
            assertTrue(AppDriver.shoot(home, "3-home").contains("配音"));
        } finally {
            backend.stop();
        }
    }
}
