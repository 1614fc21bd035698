package com.my.ldnpy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.login.audio.AudioConcatTask2;
import com.my.ldnpy.login.audio.AudioConverter;
import com.my.ldnpy.tts.data.RecordAdapter;
import com.my.ldnpy.ui.exportshare.ExportActivity;
import com.my.ldnpy.ui.main.HomeActivity;
import com.my.ldnpy.ui.tts.RemoveHeadTailActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Editing a work's audio: the head and tail cut (RemoveHeadTailActivity on ffmpeg), its range
 * checks and VIP gate, and the join of two clips with a volume on the first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditAudioTest {
    private BackendServer backend;

    @Before
    public void start() throws Exception {
        backend = BackendServer.start();
        // Robolectric's MediaPlayer plays any file as two seconds of audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void aSavedWorkIsCutByTheChosenHeadAndTailAndExported() throws Exception {
        HomeActivity home = AppDriver.signedInHome();
        AppDriver.becomeVip(home);
        AudioWork work = AppDriver.savedWork(home, "今天天气很好，我们一起去公园散步吧，晚上再回家吃饭。", "剪辑作品");
        // The saved mix is raw PCM, 16 kHz mono 16-bit: 32000 bytes a second.
        double whole = new File(work.mixPcmFileName).length() / 32000.0;

        AppDriver.click(AppDriver.openNewestWork(home), R.id.m_remove_tv);
        RemoveHeadTailActivity edit = AppDriver.next(RemoveHeadTailActivity.class);
        AppDriver.click(edit, R.id.m_switch_iv);
        ((EditText) edit.findViewById(R.id.m_head_et)).setText("500");
        ((EditText) edit.findViewById(R.id.m_end_et)).setText("700");
        AppDriver.shoot(edit, "edit-cut");
        AppDriver.click(edit, R.id.export);
        AppDriver.await(() -> nextIs(ExportActivity.class));

        ExportActivity export = AppDriver.next(ExportActivity.class);
        AppDriver.click(export, R.id.export_phone);
        AppDriver.await(() -> shadowOf(export).getResultIntent() != null);
        AudioWork cut = (AudioWork) shadowOf(export).getResultIntent().getSerializableExtra("data");
        File saved = new File(Environment.getExternalStorageDirectory(), "ldnpy/works/" + cut.mp3worksName);
        AppDriver.await(saved::exists);
        assertTrue(cut.mp3worksName.startsWith("剪辑作品_"));
        assertEquals(whole - 1.2, AppDriver.seconds(saved.getPath()), 0.15);
    }

    @Test
    public void aBadRangeIsRefusedAndANonVipCannotExportTheCut() throws Exception {
        HomeActivity home = AppDriver.signedInHome();
        AppDriver.savedWork(home, "今天天气很好。", "短作品");
        AppDriver.click(AppDriver.openNewestWork(home), R.id.m_remove_tv);
        RemoveHeadTailActivity edit = AppDriver.next(RemoveHeadTailActivity.class);
        AppDriver.click(edit, R.id.m_switch_iv);
        EditText head = edit.findViewById(R.id.m_head_et);
        EditText end = edit.findViewById(R.id.m_end_et);
        File out = new File(StoragePaths.getOutputDir());
        int made = count(out);

        head.setText("600000");
        end.setText("0");
        AppDriver.click(edit, R.id.m_play_tv);
        assertEquals("去除开始时间大于总时长！", toast());
        // The listen button toggles: after a refused cut the next tap stops, the one after cuts.
        head.setText("");
        AppDriver.click(edit, R.id.m_play_tv);
        AppDriver.click(edit, R.id.m_play_tv);
        assertEquals("请输入有效去头部分时间！", toast());
        head.setText("99999999999");
        AppDriver.click(edit, R.id.m_play_tv);
        AppDriver.click(edit, R.id.m_play_tv);
        assertEquals("请输入有效时间！", toast());
        long half = ((long) RecordAdapter.getInstance(edit).getAllRecords().get(0).duration) / 2 + 100;
        head.setText(String.valueOf(half));
        end.setText(String.valueOf(half));
        AppDriver.click(edit, R.id.m_play_tv);
        AppDriver.click(edit, R.id.m_play_tv);
        assertEquals("去除首尾时间大于总时长！", toast());
        assertEquals(made, count(out));

        // Without VIP (and under 500 free characters left this month) the cut is not exported:
        // the app offers VIP instead.
        head.setText("500");
        end.setText("0");
        AppDriver.click(edit, R.id.export);
        assertTrue(AppDriver.dialogTexts().contains("开通VIP,即可使用此功能!"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void twoClipsJoinIntoOneAsLongAsBothWithTheFirstAtTheGivenVolume() throws Exception {
        File dir = new File(StoragePaths.getOutputDir());
        String a = tone(dir, "a.mp3", 1.5);
        String b = tone(dir, "b.mp3", 2.0);
        String joined = new File(dir, "joined.mp3").getPath();
        int[] rc = {-1};
        new AudioConcatTask2(a, b, "0.25", joined, new AudioConverter.Callback() {
            public void onProgress(int progress) {
            }

            public void onResult(int result, String message) {
                rc[0] = result;
            }
        });
        AppDriver.await(() -> rc[0] != -1);
        assertEquals(0, rc[0]);
        assertEquals(3.5, AppDriver.seconds(joined), 0.15);
        // 0.25 of the amplitude is 12 dB down on the first clip; the second keeps its level.
        assertEquals(-12, meanVolume(joined, 0, 1.4) - meanVolume(joined, 1.6, 1.8), 1.5);
    }

    private static boolean nextIs(Class<?> type) {
        android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next != null && type.getName().equals(next.getComponent().getClassName());
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
    }

    private static int count(File dir) {
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }

    private static String tone(File dir, String name, double seconds) throws Exception {
        dir.mkdirs();
        String path = new File(dir, name).getPath();
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=" + seconds, "-c:a", "libmp3lame", path);
        return path;
    }

    private static double meanVolume(String path, double from, double length) throws Exception {
        String out = run("ffmpeg", "-ss", String.valueOf(from), "-t", String.valueOf(length), "-i", path, "-af", "volumedetect", "-f", "null", "-");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("mean_volume: (-?[0-9.]+) dB").matcher(out);
        assertTrue(out, m.find());
        return Double.parseDouble(m.group(1));
    }

    private static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.waitFor());
        return out;
    }
}
