package com.my.ldnpy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.dialog.UpgradeDialog;
import com.my.ldnpy.ui.main.HomeActivity;
import com.my.ldnpy.ui.personal.HistoryActivity;
import com.my.ldnpy.ui.personal.Personal2Activity;
import com.my.ldnpy.ui.personal.PersonalActivity;
import com.my.ldnpy.ui.usercenter.AboutActivity;
import com.my.ldnpy.ui.usercenter.AddGroupActivity;
import com.my.ldnpy.ui.usercenter.ContactActivity;
import com.my.ldnpy.ui.usercenter.FeedBackActivity;
import com.my.ldnpy.ui.usercenter.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.SettingsApi;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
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
    public void settingsClearsTheCacheAndDownloadsTheNewerVersion() throws Exception {
        HomeActivity home = AppDriver.home();
        // 2048 bytes in the music dir make the cache size read "2K" below.
        Files.write(new File(StoragePaths.getMusicDir(), "downloaded.mp3").toPath(), new byte[2048]);
        AppDriver.click(home, R.id.tab_user);
        AppDriver.click(home, R.id.m_set_ll);
        SettingsActivity settings = AppDriver.next(SettingsActivity.class);
        TextView cache = settings.findViewById(R.id.m_cache_tv);
        assertEquals("2K", cache.getText().toString());
        AppDriver.click(settings, R.id.m_clear_rl);
        // The dialog's right button confirms. Idling with zero time runs the posted work, so the
        // label shows "0B" afterwards.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_tv_rigth).performClick();
        AppDriver.idle(java.time.Duration.ZERO);
        assertEquals("0B", cache.getText().toString());

        AppDriver.click(settings, R.id.m_version_rl);
        // The version check answers asynchronously, and the latest alert dialog may still be null
        // or an earlier one. So the test waits until one is showing.
        AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
        AppDriver.shoot(settings, "settings-upgrade");
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast marks the end of the download. The file must then match, byte for byte, what
        // the backend serves at the same path.
        AppDriver.await(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        byte[] served = new URL(backend.url() + "update/ldnpy-1.1.apk").openStream().readAllBytes();
        assertArrayEquals(served, Files.readAllBytes(UpgradeDialog.apkFile().toPath()));
        // After the download the app asks the system to install: ACTION_VIEW with the APK MIME
        // type and a URI under UpgradeDialog.AUTHORITY.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(UpgradeDialog.AUTHORITY, install.getData().getAuthority());
    }

    @Test
    public void feedbackIsSentAndKeptAndAnEmptyOneIsRefused() throws Exception {
        HomeActivity home = AppDriver.home();
        AppDriver.click(home, R.id.tab_user);
        AppDriver.click(home, R.id.report_ll);
        FeedBackActivity feedback = AppDriver.next(FeedBackActivity.class);
        // An empty submit is refused with a toast before anything is sent.
        AppDriver.click(feedback, R.id.m_submit_btn);
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());

        // The pictures are 8x8 and 9x8 so their PNG bytes differ. That lets the index-by-index
        // check below prove the upload order.
        byte[][] pictures = new byte[2][];
        for (int i = 0; i < 2; i++) {
            File png = new File(feedback.getFilesDir(), "shot" + i + ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(8 + i, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            pictures[i] = Files.readAllBytes(png.toPath());
            AppDriver.click(feedback, R.id.m_add_pic_tv);
            // Answers the picker that the add-picture click started, returning the file's URI as
            // the chosen image.
            shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        }
        ((EditText) feedback.findViewById(R.id.m_content_et)).setText("希望增加更多方言主播");
        ((EditText) feedback.findViewById(R.id.m_contact_et)).setText("me@mail.example");
        AppDriver.shoot(feedback, "settings-feedback");
        AppDriver.click(feedback, R.id.m_submit_btn);
        // The screen finishing is the sign that the submit completed.
        AppDriver.await(feedback::isFinishing);
        assertEquals("感谢您的反馈!", ShadowToast.getTextOfLatestToast());
        // The backend keeps exactly one entry. Its "url" field holds the picture URLs
        // comma-separated, in the order they were added.
        JSONArray kept = SettingsApi.feedbackKept();
        assertEquals(1, kept.length());
        assertEquals("希望增加更多方言主播", kept.getJSONObject(0).getString("advice"));
        assertEquals("me@mail.example", kept.getJSONObject(0).getString("contact"));
        String[] urls = kept.getJSONObject(0).getString("url").split(",");
        assertEquals(2, urls.length);
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(pictures[i], new URL(urls[i]).openStream().readAllBytes());
        }
    }

    @Test
    public void personalInformationListsTheLoginAndDeviceEntriesAndOpensTheirHistory() throws Exception {
        // Signed in, so the login entries have something collected.
        HomeActivity home = AppDriver.signedInHome();
        AppDriver.click(home, R.id.m_about_ll);
        AppDriver.click(AppDriver.next(AboutActivity.class), R.id.m_personal_ll);
        PersonalActivity personal = AppDriver.next(PersonalActivity.class);
        ((ListView) personal.findViewById(R.id.m_personal_lv)).performItemClick(null, 0, 0);
        assertTrue(AppDriver.shoot(AppDriver.next(Personal2Activity.class), "settings-personal-user").contains("userinfo_phone：已收集1次"));

        ((ListView) personal.findViewById(R.id.m_device_lv)).performItemClick(null, 0, 0);
        Personal2Activity device = AppDriver.next(Personal2Activity.class);
        ListView rows = device.findViewById(R.id.m_personal_lv);
        int oaid = 0;
        // The OAID row's position is not fixed, so it is found by its text prefix.
        while (!rows.getAdapter().getItem(oaid).toString().startsWith("OAID：已收集")) {
            oaid++;
        }
        AppDriver.shoot(device, "settings-personal-device");
        rows.performItemClick(null, oaid, oaid);
        HistoryActivity history = AppDriver.next(HistoryActivity.class);
        assertTrue(((ListView) history.findViewById(R.id.m_history_lv)).getAdapter().getCount() > 0);
        assertTrue(AppDriver.shoot(history, "settings-personal-history").contains("收集内容："));
    }

    @Test
    public void aboutContactAndGroupOpen() throws Exception {
        HomeActivity home = AppDriver.home();
        AppDriver.click(home, R.id.tab_user);
        AppDriver.click(home, R.id.m_about_ll);
        AboutActivity about = AppDriver.next(AboutActivity.class);
        assertTrue(AppDriver.shoot(about, "settings-about").contains("版本 1.0"));
        AppDriver.click(about, R.id.m_contact_ll);
        assertTrue(AppDriver.shoot(AppDriver.next(ContactActivity.class), "settings-contact").contains("联系我们"));

        // The group entry is clicked on Home directly; the activities started over it are not
        // finished first.
        AppDriver.click(home, R.id.m_kefu_ll);
        assertTrue(AppDriver.shoot(AppDriver.next(AddGroupActivity.class), "settings-group").contains("用户QQ群"));
    }
}
