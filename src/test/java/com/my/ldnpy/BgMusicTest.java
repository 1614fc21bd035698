package com.my.ldnpy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.bl.bizinterface.model.BgMusicItem;
import com.my.ldnpy.core.helper.AdHelper;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.music.download.DownloadManager;
import com.my.ldnpy.music.download.DownloadTask;
import com.my.ldnpy.tts.data.RecordAdapter;
import com.my.ldnpy.ui.exportshare.PayCenterActivity;
import com.my.ldnpy.ui.bgmusic.LocalMusicActivity;
import com.my.ldnpy.ui.bgmusic.SelectMusicActivity;
import com.my.ldnpy.ui.bgmusic.StoreMusicActivity;
import com.my.ldnpy.ui.fragment.LocalMusicFragment;
import com.my.ldnpy.ui.fragment.OnlineFragment;
import com.my.ldnpy.ui.main.HomeActivity;
import com.my.ldnpy.ui.tts.TTSActivity;
import com.my.ldnpy.ui.tts.TTsSettingsActivity;
import com.my.ldnpy.ui.usercenter.TaskCenterActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.BackendServer;
import backend.PayApi;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BgMusicTest {
    private BackendServer backend;

    @Before
    public void start() throws Exception {
        backend = BackendServer.start();
        // Robolectric's MediaPlayer plays any file as two seconds of audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void onlineTrackAndLocalFileBecomeTheMusicMixedUnderTheSpeechAndOffLeavesSpeechAlone() throws Exception {
        TTSActivity tts = dubScreen(svipHome());

        // Online: the store's categories come from 1018; the track downloads, then is used.
        AppDriver.click(tts, R.id.select_music);
        SelectMusicActivity select = AppDriver.next(SelectMusicActivity.class);
        AppDriver.await(() -> page(select, OnlineFragment.class) != null);
        ListView online = page(select, OnlineFragment.class).getView().findViewById(R.id.m_music_lv);
        AppDriver.await(() -> row(online, "阳光早晨") >= 0);
        AppDriver.shoot(select, "bgmusic-online");
        BgMusicItem track = (BgMusicItem) online.getAdapter().getItem(row(online, "阳光早晨"));
        // A preview plays it from the server: its row shows pause.
        online.getAdapter().getView(row(online, "阳光早晨"), null, online).findViewById(R.id.m_play_iv).performClick();
        AppDriver.idle(Duration.ofMillis(100));
        android.widget.ImageView play = online.getAdapter().getView(row(online, "阳光早晨"), null, online).findViewById(R.id.m_play_iv);
        assertEquals(R.mipmap.icon_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        online.getAdapter().getView(row(online, "阳光早晨"), null, online).performClick();
        AppDriver.await(() -> {
            DownloadTask task = DownloadManager.getInstance(tts).getTask(track.url, track.name);
            return task != null && task.state == DownloadTask.State.Finished;
        });
        online.getAdapter().getView(row(online, "阳光早晨"), null, online).performClick();
        useInSongDialog();
        assertTrue(select.isFinishing());
        assertEquals("阳光早晨", ((TextView) tts.findViewById(R.id.tts_music_name)).getText().toString());
        // A track priced in coins (山间清风, 2, under 舒缓) is locked at saving: "解锁" without coins
        // opens the pay center, whose earn-coins row (shown by the settings) opens the task
        // center; "更换音乐" opens the music store (for result), whose pick comes back to the
        // settings screen.
        pickCalm(tts);
        TTsSettingsActivity locked = composed(tts, "今天天气很好");
        AppDriver.click(locked, R.id.m_save_tv);
        assertTrue(AppDriver.dialogTexts().contains("背景音乐《山间清风》需要2金币解锁"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_tv_rigth).performClick();
        AppDriver.idle(Duration.ZERO);
        PayCenterActivity center = AppDriver.next(PayCenterActivity.class);
        assertTrue(((TextView) center.findViewById(R.id.m_tip_tv)).getText().toString().contains("2金币"));
        assertEquals(View.VISIBLE, center.findViewById(R.id.m_earn_coin_ll).getVisibility());
        AppDriver.click(center, R.id.m_earn_coin_ll);
        AppDriver.next(TaskCenterActivity.class);
        AppDriver.click(locked, R.id.m_save_tv);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_tv_left).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(locked).getNextStartedActivityForResult();
        assertEquals(1000, opened.requestCode);
        StoreMusicActivity store = Robolectric.buildActivity(StoreMusicActivity.class, opened.intent).setup().get();
        ExpandableListView groups = store.findViewById(R.id.exp_list);
        AppDriver.await(() -> groups.getExpandableListAdapter() != null);
        groups.expandGroup(0);
        View storeTrack = groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups);
        groups.performItemClick(storeTrack, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        assertEquals(1001, shadowOf(store).getResultCode());
        shadowOf(locked).receiveResult(opened.intent, 1001, null);
        assertTrue(((TextView) locked.findViewById(R.id.tts_info)).getText().toString().contains("背景音乐：阳光早晨"));
        short[] withOnline = mixOf(tts, "今天天气很好");

        // Local: a file in the device's music folder, found by the scan (the user lets the app
        // read the storage) and imported.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        File tune = new File(music, "小夜曲.mp3");
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=6", "-ac", "1", "-ar", "16000", tune.getPath());
        AppDriver.click(tts, R.id.select_music);
        // Built here (not by AppDriver.next) to pause and resume it around the scan screen.
        ActivityController<SelectMusicActivity> picker = Robolectric.buildActivity(SelectMusicActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        SelectMusicActivity select2 = picker.get();
        AppDriver.click(select2, R.id.m_native_tv);
        LocalMusicFragment localPage = page(select2, LocalMusicFragment.class);
        localPage.getView().findViewById(R.id.m_right_tv).performClick();
        LocalMusicActivity local = AppDriver.next(LocalMusicActivity.class);
        ListView found = local.findViewById(R.id.m_local_lv);
        AppDriver.await(() -> found.getAdapter().getCount() > 0);
        AppDriver.shoot(local, "bgmusic-local-scan");
        found.getAdapter().getView(0, null, found).performClick();
        assertTrue(local.isFinishing());
        picker.pause().resume();
        ListView chosen = localPage.getView().findViewById(R.id.m_music_lv);
        AppDriver.idle(Duration.ZERO);
        chosen.getAdapter().getView(0, null, chosen).performClick();
        useInSongDialog();
        assertEquals("小夜曲", ((TextView) tts.findViewById(R.id.tts_music_name)).getText().toString());
        short[] withLocal = mixOf(tts, "今天天气很好");

        // Off: "不使用背景音乐".
        AppDriver.click(tts, R.id.select_music);
        SelectMusicActivity select3 = AppDriver.next(SelectMusicActivity.class);
        page(select3, OnlineFragment.class).getView().findViewById(R.id.m_no_music_tv).performClick();
        AppDriver.idle(Duration.ZERO);
        assertFalse(MusicSelectionHelper.getInstance(tts).isBackgroundMusic());
        short[] speech = mixOf(tts, "今天天气很好");

        // After the speech ends the mix plays on for a faded half second: music with music on,
        // silence with it off.
        AudioWork last = RecordAdapter.getInstance(tts).getAllRecords().get(0);
        int speechEnd = (int) new File(last.rawPcmFileName).length() / 2;
        assertTrue(level(speech, speechEnd) < 0.001);
        assertTrue(level(withOnline, speechEnd) > 0.005);
        assertTrue(level(withLocal, speechEnd) > 0.005);
        assertFalse(java.util.Arrays.equals(withOnline, withLocal));
    }

    @Test
    public void aChosenPricedTrackStaysLockedAfterARestartUntilItsPriceIsPaidOnce() throws Exception {
        pickCalm(dubScreen(svipHome()));
        // Started again, the chosen track is still refused at saving.
        HomeActivity home = AppDriver.home();
        TTsSettingsActivity settings = composed(dubScreen(home), "今天天气很好");
        AppDriver.click(settings, R.id.m_save_tv);
        assertTrue(AppDriver.dialogTexts().contains("背景音乐《山间清风》需要2金币解锁"));
        // With 2 coins (granted, loaded by the account tab's refresh) "解锁" pays them.
        PayApi.grantCoins(UserManager.getInstance().userId, 2);
        AppDriver.click(home, R.id.tab_user);
        AppDriver.click(home, R.id.m_refresh_tv);
        AppDriver.await(() -> MusicSelectionHelper.getInstance(home).getCoins() == 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_tv_rigth).performClick();
        AppDriver.await(() -> MusicSelectionHelper.getInstance(home).isUnlockedMusic("山间清风"));
        AppDriver.settle();
        assertEquals(0, MusicSelectionHelper.getInstance(home).getCoins());
        assertEquals(java.util.List.of("m202"), UserManager.getInstance().unlockedMusic);
        assertEquals("山间清风", saved(settings).bgMusicName);
        // Started again, the downloaded track is ready to use, and picked again it costs nothing.
        TTSActivity tts = dubScreen(AppDriver.home());
        assertEquals("使用", pickCalm(tts));
        assertEquals("山间清风", saved(composed(tts, "今天天气很好")).bgMusicName);
        AppDriver.settle();
        assertEquals(0, MusicSelectionHelper.getInstance(tts).getCoins());
    }

    /** Dubbing over music takes a super VIP: granted by the backend once the sign-in's own requests have answered, loaded by the account tab's refresh. */
    private static HomeActivity svipHome() {
        HomeActivity home = AppDriver.signedInHome();
        AppDriver.pauseForFastClick();
        AppDriver.idle(Duration.ofSeconds(1));
        PayApi.grantVip(UserManager.getInstance().userId, true, 30);
        AppDriver.click(home, R.id.tab_user);
        AppDriver.click(home, R.id.m_refresh_tv);
        AppDriver.await(() -> AdHelper.getInstance(home).isSVip());
        return home;
    }

    private static TTSActivity dubScreen(HomeActivity home) {
        AppDriver.click(home, R.id.tab_home);
        AppDriver.click(home, R.id.m_make_tv);
        return AppDriver.next(TTSActivity.class);
    }

    /** Picks the track 山间清风 (2 coins, under 舒缓) in the online list: downloads it unless its row shows 使用, then uses it; returns what the row showed. */
    private static String pickCalm(TTSActivity tts) {
        AppDriver.click(tts, R.id.select_music);
        SelectMusicActivity picker = AppDriver.next(SelectMusicActivity.class);
        AppDriver.await(() -> page(picker, OnlineFragment.class) != null);
        View calmPage = page(picker, OnlineFragment.class).getView();
        AppDriver.await(() -> ((RecyclerView) calmPage.findViewById(R.id.m_label_rv)).findViewHolderForAdapterPosition(1) != null);
        ((RecyclerView) calmPage.findViewById(R.id.m_label_rv)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.m_lable_tv).performClick();
        ListView calm = calmPage.findViewById(R.id.m_music_lv);
        String shown = status(calm, "山间清风");
        if (!"使用".equals(shown)) {
            calm.getAdapter().getView(row(calm, "山间清风"), null, calm).performClick();
            AppDriver.await(() -> DownloadManager.getInstance(tts).getTasks().stream()
                    .anyMatch(t -> "山间清风".equals(t.name) && t.state == DownloadTask.State.Finished));
        }
        calm.getAdapter().getView(row(calm, "山间清风"), null, calm).performClick();
        useInSongDialog();
        return shown;
    }

    /** The RMS level (0 to 1) of the mix from 2000 samples (the encoder's lag) after the speech. */
    private static double level(short[] mix, int speechEnd) {
        double sum = 0;
        int n = 0;
        for (int i = speechEnd + 2000; i < mix.length; i++, n++) {
            sum += (double) mix[i] * mix[i];
        }
        assertTrue(n > 0);
        return Math.sqrt(sum / n) / 32768;
    }

    private static short[] samples(byte[] pcm) {
        short[] out = new short[pcm.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
        }
        return out;
    }

    @Test
    public void aStoreTrackWhoseDownloadFailsShowsFailedAndATapDownloadsItAgain() throws Exception {
        HomeActivity home = AppDriver.home();
        AppDriver.click(home, R.id.m_make_tv);
        TTSActivity tts = AppDriver.next(TTSActivity.class);
        AppDriver.click(tts, R.id.select_music);
        SelectMusicActivity select = AppDriver.next(SelectMusicActivity.class);
        AppDriver.await(() -> page(select, OnlineFragment.class) != null);
        ListView online = page(select, OnlineFragment.class).getView().findViewById(R.id.m_music_lv);
        AppDriver.await(() -> row(online, "节日锣鼓") >= 0);
        BgMusicItem track = (BgMusicItem) online.getAdapter().getItem(row(online, "节日锣鼓"));

        // The server has lost the file: the download fails.
        File served = new File(System.getProperty("ldnpy.backend.data", "stubs/backend/data"), "music/m102.mp3");
        File kept = new File(served.getPath() + ".kept");
        assertTrue(served.renameTo(kept));
        try {
            online.getAdapter().getView(row(online, "节日锣鼓"), null, online).performClick();
            AppDriver.await(() -> stateOf(tts, track) == DownloadTask.State.Failed);
            assertEquals("失败", status(online, "节日锣鼓"));
        } finally {
            assertTrue(kept.renameTo(served));
        }

        // Back on the server: a tap on the failed row downloads it, and it can be used.
        online.getAdapter().getView(row(online, "节日锣鼓"), null, online).performClick();
        AppDriver.await(() -> stateOf(tts, track) == DownloadTask.State.Finished);
        assertEquals("使用", status(online, "节日锣鼓"));
    }

    private static DownloadTask.State stateOf(Activity activity, BgMusicItem track) {
        DownloadTask task = DownloadManager.getInstance(activity).getTask(track.url, track.name);
        return task == null ? null : task.state;
    }

    private static String status(ListView list, String name) {
        return ((TextView) list.getAdapter().getView(row(list, name), null, list).findViewById(R.id.m_status_tv)).getText().toString();
    }

    private static <F extends Fragment> F page(FragmentActivity activity, Class<F> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static int row(ListView list, String name) {
        if (list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof BgMusicItem && name.equals(((BgMusicItem) item).name)) {
                return i;
            }
        }
        return -1;
    }

    /** The song dialog the pickers show once the track is ready: "使用". */
    private static void useInSongDialog() {
        AppDriver.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.m_use_tv) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.m_use_tv).performClick();
        AppDriver.idle(Duration.ofSeconds(1));
    }

    /** Dubs the text with the current music setting and saves it; returns the saved mix's samples. */
    private static short[] mixOf(TTSActivity tts, String text) throws Exception {
        String mix = saved(composed(tts, text)).mixPcmFileName;
        if (!mix.endsWith("pcm")) {
            ffmpeg("-i", mix, "-f", "s16le", "-ac", "1", "-ar", "16000", mix + ".pcm");
            mix = mix + ".pcm";
        }
        return samples(Files.readAllBytes(new File(mix).toPath()));
    }

    /** Dubs the text with the current music setting: the save screen. */
    private static TTsSettingsActivity composed(TTSActivity tts, String text) {
        ((EditText) tts.findViewById(R.id.content)).setText(text);
        AppDriver.click(tts, R.id.m_compose_tv);
        return awaitNext(TTsSettingsActivity.class);
    }

    /** Saves the work on the save screen (no lock asked); returns it. */
    private static AudioWork saved(TTsSettingsActivity settings) {
        int before = RecordAdapter.getInstance(settings).getAllRecords().size();
        AppDriver.click(settings, R.id.m_save_tv);
        assertFalse(AppDriver.dialogTexts().contains("金币解锁"));
        AppDriver.await(() -> RecordAdapter.getInstance(settings).getAllRecords().size() > before);
        return RecordAdapter.getInstance(settings).getAllRecords().get(0);
    }

    private static <T extends Activity> T awaitNext(Class<T> type) {
        AppDriver.await(() -> {
            android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && type.getName().equals(next.getComponent().getClassName());
        });
        return AppDriver.next(type);
    }

    private static void ffmpeg(String... args) throws Exception {
        String[] cmd = new String[args.length + 2];
        cmd[0] = "ffmpeg";
        cmd[1] = "-y";
        System.arraycopy(args, 0, cmd, 2, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectInput(new File("/dev/null")).start();
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
    }
}
