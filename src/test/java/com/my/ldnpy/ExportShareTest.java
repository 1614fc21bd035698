package com.my.ldnpy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import com.google.zxing.activity.CaptureActivity;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.dialog.ShareDialog2;
import com.my.ldnpy.tts.data.RecordAdapter;
import com.my.ldnpy.ui.exportshare.ExportActivity;
import com.my.ldnpy.ui.exportshare.ExportUStorageActivity;
import com.my.ldnpy.ui.main.HomeActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.BackendServer;
import backend.ExportApi;
import backend.PayApi;

/**
 * Exporting a work: its MP3 and lyrics saved to the card, copied to a scanned storage, uploaded
 * and published, and shared; and the pay gate on export.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportShareTest {
    private BackendServer backend;

    @Before
    public void start() throws Exception {
        backend = BackendServer.start();
        // Robolectric's MediaPlayer plays any file as two seconds of audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The storage scan opens the capture screen, which needs the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void aWorkIsExportedAsMp3AndLyricsCopiedUploadedAndShared() throws Exception {
        HomeActivity home = AppDriver.signedInHome();
        AppDriver.becomeVip(home);
        AudioWork work = AppDriver.savedWork(home, "今天天气很好，我们一起去公园散步吧。", "导出作品");
        AppDriver.click(AppDriver.openNewestWork(home), R.id.m_export_tv);
        ExportActivity export = AppDriver.next(ExportActivity.class);
        AppDriver.shoot(export, "export");

        // MP3 to the card: the work's audio, as long as the work.
        tap(export, R.id.export_phone);
        File card = new File(Environment.getExternalStorageDirectory(), "ldnpy/works");
        AppDriver.await(() -> new File(card, "导出作品.mp3").exists());
        File mp3 = new File(card, "导出作品.mp3");
        // The work's duration is in milliseconds; the file may differ by 0.2 s.
        assertEquals(work.duration / 1000.0, AppDriver.seconds(mp3.getPath()), 0.2);
        // It carries the AIGC label: made by AI, with a production id and the user.
        String label = aigcLabel(mp3);
        // The user id is checked as a whole field between commas, so a longer id that contains it
        // does not match.
        assertTrue(label, label.startsWith("{Label:1,") && label.contains(",ReserveCode1:" + UserManager.getInstance().userId + ","));
        assertTrue(AppDriver.dialogTexts().contains("存储卡/ldnpy/works/导出作品.mp3"));

        // Lyrics to the card: the work's text with its timings.
        tap(export, R.id.m_export_lrc_tv);
        tap(export, R.id.export_phone);
        File lrc = new File(card, new File(work.lrcFileName).getName());
        AppDriver.await(lrc::exists);
        String lyrics = new String(Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8);
        assertTrue(lyrics, lyrics.startsWith("[00:00.00]今天天气很好"));
        assertTrue(lyrics, lyrics.contains("公园散步吧"));

        // To shared storage: the scan names the folder, and the MP3 is copied there.
        tap(export, R.id.m_export_mp3_tv);
        tap(export, R.id.export_u_storage);
        ExportUStorageActivity storage = AppDriver.next(ExportUStorageActivity.class);
        File shared = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        shared.mkdirs();
        // The capture screen returns this path as its scan result.
        CaptureActivity.nextResult = shared.getPath();
        AppDriver.click(storage, R.id.scan);
        Intent scan = shadowOf(storage).getNextStartedActivityForResult().intent;
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // Robolectric does not run the started screen, so it is built here and its result is
        // handed back to the storage screen.
        shadowOf(storage).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        AppDriver.idle(java.time.Duration.ZERO);
        assertArrayEquals(Files.readAllBytes(mp3.toPath()), Files.readAllBytes(new File(shared, "导出作品.mp3").toPath()));
        assertTrue(storage.isFinishing());

        // As a link: the files are uploaded (the server holds and serves them), the work is
        // published, and the share dialog sends its music card.
        tap(export, R.id.sendlink_btn);
        AppDriver.await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog2 && ShadowDialog.getLatestDialog().isShowing());
        AudioWork uploaded = RecordAdapter.getInstance(export).getAllRecords().get(0);
        // The uploaded URL serves back the same bytes as the exported MP3.
        assertArrayEquals(Files.readAllBytes(mp3.toPath()), new URL(uploaded.ossMp3Url).openStream().readAllBytes());
        assertEquals(1, ExportApi.published().size());
        assertEquals("导出作品", ExportApi.published().get(0).getString("title"));
        assertEquals(uploaded.ossMp3Url, ExportApi.published().get(0).getString("audiourl"));
        // The first published work gets id 1.
        assertTrue(uploaded.shareUrl.endsWith("?id=1"));
        ShadowDialog.getLatestDialog().findViewById(R.id.m_qq_ll).performClick();
        AppDriver.idle(java.time.Duration.ZERO);
        // The newest share sent.
        ShareAction.Shared sent = ShareAction.shared().get(ShareAction.shared().size() - 1);
        assertEquals(SHARE_MEDIA.QQ, sent.platform);
        assertEquals(uploaded.ossMp3Url, sent.media.toUrl());

        // WeChat: the SDK finds no WeChat app, and the app says how to export from WeChat.
        ShadowDialog.getLatestDialog().dismiss();
        tap(export, R.id.export_wx);
        assertTrue(AppDriver.dialogTexts().contains("微信导出失败"));
    }

    @Test
    public void aNonPayingUserIsOfferedVipAndCoinsAtTheVoicePricePayForTheExport() throws Exception {
        HomeActivity home = AppDriver.signedInHome();
        // 16 characters: the voice's price table asks 5 coins for 11 to 20.
        AppDriver.savedWork(home, "今天天气很好，我们一起去公园散步吧。", "付费作品");
        AppDriver.click(AppDriver.openNewestWork(home), R.id.m_export_tv);
        ExportActivity export = AppDriver.next(ExportActivity.class);
        File mp3 = new File(Environment.getExternalStorageDirectory(), "ldnpy/works/付费作品.mp3");
        tap(export, R.id.export_phone);
        // Gives the price lookup time to answer before the dialog is checked.
        AppDriver.idle(java.time.Duration.ofSeconds(2));
        assertTrue(AppDriver.dialogTexts().contains("开通VIP,即可使用此功能!"));
        assertFalse(mp3.exists());
        assertFalse(RecordAdapter.getInstance(export).getAllRecords().get(0).mp3Purchased);

        // The left button declines the offer.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_common_tv_left).performClick();
        PayApi.grantCoins(UserManager.getInstance().userId, 5);
        AppDriver.click(home, R.id.tab_user);
        // Refreshing the user tab loads the coins from the server.
        AppDriver.click(home, R.id.m_refresh_tv);
        AppDriver.await(() -> MusicSelectionHelper.getInstance(home).getCoins() == 5);
        tap(export, R.id.export_phone);
        AppDriver.await(mp3::exists);
        // The export cost exactly the 5 coins granted.
        assertEquals(0, MusicSelectionHelper.getInstance(home).getCoins());
        assertTrue(RecordAdapter.getInstance(export).getAllRecords().get(0).mp3Purchased);
    }

    /** The export screen drops a tap within 800 ms of the one before, as a quick double tap. */
    private static void tap(ExportActivity export, int id) throws InterruptedException {
        // 850 ms keeps clear of the 800 ms limit.
        Thread.sleep(850);
        AppDriver.click(export, id);
    }

    private static String aigcLabel(File mp3) throws Exception {
        // Only the AIGC tag's value is printed: nw=1 drops the section wrapper and nk=1 the key.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format_tags=AIGC", "-of", "default=nw=1:nk=1", mp3.getPath())
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The exit code is not checked; a failure shows up in the text the caller asserts on.
        p.waitFor();
        return out;
    }
}
