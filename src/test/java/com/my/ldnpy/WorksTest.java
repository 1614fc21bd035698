package com.my.ldnpy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.bl.rxbus.PlayerEvent;
import com.my.ldnpy.bl.rxbus.PlayerService;
import com.my.ldnpy.core.history.WorkHistory;
import com.my.ldnpy.dialog.PlayLoopDialog;
import com.my.ldnpy.tts.data.RecordAdapter;
import androidx.fragment.app.Fragment;

import com.my.ldnpy.ui.bgmusic.SelectMusicActivity;
import com.my.ldnpy.ui.fragment.OnlineFragment;
import com.my.ldnpy.ui.main.HomeActivity;
import com.my.ldnpy.ui.play.MusicPlayerActivity;
import com.my.ldnpy.ui.tts.TTSActivity;
import com.my.ldnpy.ui.tts.TTsSettingsActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorksTest {
    private BackendServer backend;
    private ServiceController<PlayerService> service;

    @Before
    public void start() throws Exception {
        backend = BackendServer.start();
        // Robolectric's MediaPlayer plays any file as two seconds of audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
        backend.stop();
    }

    @Test
    public void twoWorksAreListedPlayedByModeRenamedDeletedAndRemembered() throws Exception {
        HomeActivity home = AppDriver.signedInHome();
        int older = RecordAdapter.getInstance(home).getAllRecords().size();
        TTSActivity tts = dubScreenWithoutMusic(home);
        dub(tts, "第一个作品", "作品一");
        dub(tts, "第二个作品", "作品二");

        AppDriver.click(home, R.id.tab_media);
        startService();
        ListView list = home.findViewById(R.id.m_record_lv);
        assertEquals(older + 2, list.getAdapter().getCount());
        AppDriver.shoot(home, "works-list");
        AppDriver.click(home, R.id.m_real_tv);
        assertEquals(View.VISIBLE, home.findViewById(R.id.m_real_fl).getVisibility());
        AppDriver.shoot(home, "works-orders");
        AppDriver.click(home, R.id.m_work_tv);
        AudioWork second = (AudioWork) list.getAdapter().getItem(0);
        AudioWork first = (AudioWork) list.getAdapter().getItem(1);
        assertEquals("作品二", second.title);

        // Play in the list (sequence mode): the service plays it, its position reaches the list,
        // and at its end the next work plays.
        TextView mode = home.findViewById(R.id.m_mode_tv);
        mode.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.m_sequ_ll).performClick();
        assertEquals("顺序播放", mode.getText().toString());
        list.getAdapter().getView(0, null, list).findViewById(R.id.m_play_ll).performClick();
        TextView state = home.findViewById(R.id.m_play_state_tv);
        AppDriver.await(() -> state.getText().toString().startsWith("正在播放：作品二")
                && !state.getText().toString().contains("00:00/"));
        AppDriver.await(() -> state.getText().toString().startsWith("正在播放：作品一"));

        // Loop mode on an unpaid work: at its end the pay prompt shows instead of a replay.
        mode.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.m_loop_ll).performClick();
        AppDriver.await(() -> ShadowDialog.getLatestDialog() instanceof PlayLoopDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // The player screen: the work plays, its position shows, and it goes into the history.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        MusicPlayerActivity player = AppDriver.next(MusicPlayerActivity.class);
        AppDriver.click(player, R.id.m_play_btn);
        TextView played = player.findViewById(R.id.played_dur);
        AppDriver.await(() -> !played.getText().toString().equals("00:00"));
        // The lyrics show the work's text.
        assertTrue(AppDriver.shoot(player, "works-player").contains("第一个作品"));
        assertEquals(first.id, WorkHistory.getInstance(player).getWorks().get(0).id);
        player.onBackPressed();
        AppDriver.next(HomeActivity.class);

        // Rename the second work, delete the first (its row and its files).
        list.getAdapter().getView(0, null, list).findViewById(R.id.m_more_ll).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("新名字");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(Duration.ZERO);
        assertEquals("新名字", RecordAdapter.getInstance(home).getAllRecords().get(0).title);

        list.getAdapter().getView(1, null, list).findViewById(R.id.m_more_ll).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppDriver.idle(Duration.ZERO);
        List<AudioWork> left = RecordAdapter.getInstance(home).getAllRecords();
        assertEquals(older + 1, left.size());
        assertEquals("新名字", left.get(0).title);
        assertFalse(new File(first.rawPcmFileName).exists());
        assertEquals(older + 1, list.getAdapter().getCount());
    }

    @Test
    public void singleModeStopsAfterTheWorkLoopReplaysItForAVipAndAMissingFileClosesThePlayer() throws Exception {
        HomeActivity home = AppDriver.signedInHome();
        // (after the sign-in's own requests have answered)
        AppDriver.pauseForFastClick();
        AppDriver.idle(Duration.ofSeconds(1));
        AppDriver.becomeVip(home);
        dub(dubScreenWithoutMusic(home), "循环播放的作品", "循环");
        AppDriver.click(home, R.id.tab_media);
        startService();
        ListView list = home.findViewById(R.id.m_record_lv);
        TextView state = home.findViewById(R.id.m_play_state_tv);
        Starts starts = new Starts();
        RxBus.get().register(starts);

        // Single (the default): one play, then the list stops.
        list.getAdapter().getView(0, null, list).findViewById(R.id.m_play_ll).performClick();
        AppDriver.await(() -> starts.count == 1 && state.getText().toString().startsWith("正在播放：循环"));
        AppDriver.await(() -> state.getText().length() == 0);
        assertEquals(1, starts.count);

        // Loop, for a VIP: it plays again without asking to pay.
        TextView mode = home.findViewById(R.id.m_mode_tv);
        mode.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.m_loop_ll).performClick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.m_play_ll).performClick();
        AppDriver.await(() -> starts.count == 3);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PlayLoopDialog);
        RxBus.get().unregister(starts);

        // A work whose file is gone: the player says so and closes.
        AudioWork work = (AudioWork) list.getAdapter().getItem(0);
        assertTrue(new File(work.rawPcmFileName).delete());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        MusicPlayerActivity player = AppDriver.next(MusicPlayerActivity.class);
        assertTrue(player.isFinishing());
        assertEquals("合成文件丢失，请重新合成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWorkSavedByAnOlderVersionIsListedAfterTheUpgrade() throws Exception {
        // The database as version 2 of the app left it, with one work.
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                com.my.ldnpy.core.util.StoragePaths.getStorageRoot() + "TextToSpeech1.0.db", null);
        old.execSQL("CREATE TABLE TTSData (ID INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, text TEXT, textLength INTEGER,"
                + " title TEXT, desc TEXT, rawPcmFileName TEXT, mixPcmFileName TEXT, lrcFileName TEXT, voiceName TEXT,"
                + " bgMusicName TEXT, time TEXT, duration REAL, ossMp3Url TEXT, ossLrcUrl TEXT, shareUrl TEXT,"
                + " mp3Purchased INTEGER, lrcPurchased INTEGER)");
        old.execSQL("INSERT INTO TTSData (title, text, time) VALUES ('旧作品', '旧的文字', '2020-01-01 10:00:00')");
        old.setVersion(2);
        old.close();

        HomeActivity home = AppDriver.home();
        AppDriver.click(home, R.id.tab_media);
        ListView list = home.findViewById(R.id.m_record_lv);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("旧作品", ((AudioWork) list.getAdapter().getItem(0)).title);
    }

    /** Counts the plays the service starts. */
    public static class Starts {
        int count;

        @Subscribe(tags = @Tag("music"), thread = EventThread.MAIN_THREAD)
        public void onPlayer(PlayerEvent event) {
            if (event.action.equals("play_start")) {
                count++;
            }
        }
    }

    /** The dub screen from the home tab, with the picker's "不使用背景音乐" (music needs a super VIP). */
    private static TTSActivity dubScreenWithoutMusic(HomeActivity home) {
        AppDriver.click(home, R.id.tab_home);
        AppDriver.click(home, R.id.m_make_tv);
        TTSActivity tts = AppDriver.next(TTSActivity.class);
        AppDriver.click(tts, R.id.select_music);
        SelectMusicActivity select = AppDriver.next(SelectMusicActivity.class);
        AppDriver.idle(Duration.ofSeconds(1));
        for (Fragment page : select.getSupportFragmentManager().getFragments()) {
            if (page instanceof OnlineFragment) {
                page.getView().findViewById(R.id.m_no_music_tv).performClick();
            }
        }
        AppDriver.idle(Duration.ZERO);
        return tts;
    }

    /** The system creating the service the list started. */
    private void startService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(intent);
        service = Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1);
        AppDriver.idle(Duration.ZERO);
    }

    /** Dubs the text (no music) and saves it as a work under the name. */
    private static void dub(TTSActivity tts, String text, String title) throws InterruptedException {
        // A work is keyed by its start time (wall clock) to the second (RecordAdapter updates
        // "where time = ?"): like a user, the test makes no two works within one second.
        Thread.sleep(1000);
        ((EditText) tts.findViewById(R.id.content)).setText(text);
        AppDriver.click(tts, R.id.m_compose_tv);
        AppDriver.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && TTsSettingsActivity.class.getName().equals(next.getComponent().getClassName());
        });
        TTsSettingsActivity settings = AppDriver.next(TTsSettingsActivity.class);
        ((EditText) settings.findViewById(R.id.m_name_et)).setText(title);
        int before = RecordAdapter.getInstance(tts).getAllRecords().size();
        AppDriver.click(settings, R.id.m_save_tv);
        AppDriver.await(() -> RecordAdapter.getInstance(tts).getAllRecords().size() > before);
    }
}
