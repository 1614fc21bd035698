package com.my.ldnpy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.bl.tts.SynthesizerManage;
import com.my.ldnpy.config.settings.ConfigManager;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.dialog.PolyphonicDialog;
import com.my.ldnpy.dialog.SaveFileDialog;
import com.my.ldnpy.media.manager.MediaPlayerManager;
import com.my.ldnpy.dialog.VipDialog;
import com.my.ldnpy.tts.data.RecordAdapter;
import com.my.ldnpy.ui.bgmusic.SelectMusicActivity;
import com.my.ldnpy.ui.main.HomeActivity;
import com.my.ldnpy.ui.tts.AnchorActivity;
import com.my.ldnpy.ui.tts.PolyphonicActivity;
import com.my.ldnpy.ui.tts.SpeedActivity;
import com.my.ldnpy.ui.tts.TTSActivity;
import com.my.ldnpy.ui.tts.TTsSettingsActivity;
import com.my.ldnpy.ui.usercenter.LoginActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.DubApi;
import backend.TextScanApi;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DubTest {
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
        // The device's shared storage is there (Robolectric's default says removed).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDriver.servedLengths();
    }

    @After
    public void stopBackend() {
        SynthesizerManage.instance(RuntimeEnvironment.getApplication()).cancel();
        backend.stop();
    }

    @Test
    public void typedTextIsVoicedPlayedSavedAndListedOnTheHomeTab() throws Exception {
        HomeActivity home = AppDriver.signedInHome();
        AppDriver.click(home, R.id.m_make_tv);
        TTSActivity tts = AppDriver.next(TTSActivity.class);
        ((EditText) tts.findViewById(R.id.content)).setText("你好，欢迎使用配音助手。");

        // Voice: the second anchor of the first type.
        AppDriver.click(tts, R.id.select_anchor);
        AnchorActivity anchors = AppDriver.next(AnchorActivity.class);
        ListView list = anchors.findViewById(R.id.m_anchor_lv);
        await(() -> list.getChildCount() > 1);
        AppDriver.shoot(anchors, "dub-anchors");
        // A voice's preview, and the emotion samples of the 情感 type, play the files the backend
        // serves: 思佳's 开心 and 悲伤 each a file of its own, unlike each other and her plain preview.
        list.getChildAt(1).findViewById(R.id.play_layout).performClick();
        AppDriver.playsServed("dub/voice/al_aqiang.mp3");
        RecyclerView types = anchors.findViewById(R.id.m_label_rv);
        types.getChildAt(5).findViewById(R.id.m_lable_tv).performClick();
        AppDriver.idle(Duration.ZERO);
        ListView emotions = list.getChildAt(0).findViewById(R.id.m_emotion_lv);
        emotions.getChildAt(0).findViewById(R.id.m_play_rl).performClick();
        AppDriver.playsServed("dub/voice/al_sijia_happy.mp3");
        AppDriver.idle(Duration.ZERO);
        emotions.getChildAt(1).findViewById(R.id.m_play_rl).performClick();
        AppDriver.playsServed("dub/voice/al_sijia_sad.mp3");
        File served = new File(System.getProperty("ldnpy.backend.data", "stubs/backend/data"), "dub/voice");
        List<byte[]> samples = Arrays.asList(Files.readAllBytes(new File(served, "al_sijia.mp3").toPath()),
                Files.readAllBytes(new File(served, "al_sijia_happy.mp3").toPath()), Files.readAllBytes(new File(served, "al_sijia_sad.mp3").toPath()));
        assertDiffer(samples);
        types.getChildAt(0).findViewById(R.id.m_lable_tv).performClick();
        AppDriver.idle(Duration.ZERO);
        View row = list.getChildAt(1);
        String voice = ((TextView) row.findViewById(R.id.name)).getText().toString();
        row.findViewById(R.id.m_root_ll).performClick();
        AppDriver.idle(Duration.ZERO);
        assertEquals(voice, text(tts, R.id.anchor_name));

        // Speed 80 shows as 1.24X.
        AppDriver.click(tts, R.id.change_speed);
        SpeedActivity speed = AppDriver.next(SpeedActivity.class);
        ((SeekBar) speed.findViewById(R.id.speed)).setProgress(80);
        AppDriver.click(speed, R.id.ok);
        assertEquals("1.24X", text(tts, R.id.speed));

        // No background music (music needs SVIP to be voiced with).
        AppDriver.click(tts, R.id.select_music);
        SelectMusicActivity music = AppDriver.next(SelectMusicActivity.class);
        AppDriver.click(music, R.id.m_no_music_tv);
        assertEquals("无", text(tts, R.id.tts_music_name));

        // Listen: synthesis runs on the backend and the first segment plays (the screen refuses a
        // play click within 1 s of the last click, hence the pause).
        Thread.sleep(1100);
        AppDriver.click(tts, R.id.m_play_tv);
        // (the segment is played from the download's thread, which then tells the screen)
        await(() -> MediaPlayerManager.getInstance().isPlaying() && text(tts, R.id.m_play_tv).equals("点击暂停"));
        AppDriver.shoot(tts, "dub-tts-playing");
        await(() -> text(tts, R.id.m_play_tv).equals("点击试听"));

        // Save: the made speech goes to the settings screen, which mixes, plays and saves it.
        AppDriver.click(tts, R.id.m_compose_tv);
        await(() -> nextStarted(TTsSettingsActivity.class));
        TTsSettingsActivity settings = AppDriver.next(TTsSettingsActivity.class);
        assertTrue(text(settings, R.id.tts_info).contains(voice));
        AppDriver.click(settings, R.id.m_play_tv);
        await(() -> MediaPlayerManager.getInstance().isPlaying());
        assertEquals("点击暂停", text(settings, R.id.m_play_tv));
        AppDriver.shoot(settings, "dub-settings");
        await(() -> text(settings, R.id.m_play_tv).equals("点击试听"));
        ((EditText) settings.findViewById(R.id.m_name_et)).setText("我的第一个配音");
        AppDriver.click(settings, R.id.m_save_tv);
        await(settings::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        List<AudioWork> works = RecordAdapter.getInstance(home).getAllRecords();
        AudioWork work = works.get(0);
        assertEquals("我的第一个配音", work.title);
        assertEquals(voice, work.voiceName);
        assertTrue(new File(work.mixPcmFileName).length() > 1000);
        assertTrue(work.duration > 500);

        // Listed first in the home tab's works group.
        AppDriver.click(home, R.id.tab_home);
        ExpandableListView homeList = home.findViewById(R.id.exp_list);
        await(() -> homeList.getCount() > 1);
        View first = homeList.getExpandableListAdapter().getChildView(0, 0, false, null, homeList);
        assertEquals("我的第一个配音", text(first, R.id.work_name));
        assertTrue(AppDriver.shoot(home, "dub-home-works").contains("我的第一个配音"));
    }

    @Test
    public void eachWorkIsVoicedFromItsOwnTextAndVoiceWithAPauseWhereItIsMarked() throws Exception {
        HomeActivity home = AppDriver.signedInHome();
        AudioWork longer = AppDriver.savedWork(home, "大家好，欢迎光临本店，今天全场八折，欢迎品尝，欢迎选购，谢谢惠顾。", "长");
        AudioWork paused = AppDriver.savedWork(home, "海浪拍打沙滩[1秒]海鸥飞过。", "停顿");
        MusicSelectionHelper.getInstance(home).setVoicePersonId("al_aqiang");
        MusicSelectionHelper.getInstance(home).setVoicePersonName("阿强");
        AudioWork otherVoice = AppDriver.savedWork(home, "海浪拍打沙滩[1秒]海鸥飞过。", "阿强");
        MusicSelectionHelper.getInstance(home).setVoicePersonId("al_xiaoyun");
        MusicSelectionHelper.getInstance(home).setVoicePersonName("小云");
        AudioWork xiaoyun = AppDriver.savedWork(home, "海浪拍打沙滩[1秒]海鸥飞过。", "小云");
        DubApi.grantGoldCharacters(UserManager.getInstance().userId, 100);
        MusicSelectionHelper.getInstance(home).setVoicePersonId("sbc_jinpai");
        MusicSelectionHelper.getInstance(home).setVoicePersonName("金牌播音");
        AudioWork gold = AppDriver.savedWork(home, "海浪拍打沙滩[1秒]海鸥飞过。", "金牌播音");

        // Each work has its own speech: the longer text speaks longer, each voice sounds as itself.
        byte[] speech = Files.readAllBytes(Paths.get(paused.rawPcmFileName));
        assertTrue(new File(longer.rawPcmFileName).length() > speech.length + 2 * 32000);
        List<byte[]> voices = Arrays.asList(speech, Files.readAllBytes(Paths.get(otherVoice.rawPcmFileName)),
                Files.readAllBytes(Paths.get(xiaoyun.rawPcmFileName)), Files.readAllBytes(Paths.get(gold.rawPcmFileName)));
        assertDiffer(voices);
        for (byte[] voice : voices) {
            assertEquals(speech.length, voice.length, 32000);
        }

        // The pause mark is about a second of silence between the two phrases.
        ByteBuffer pcm = ByteBuffer.wrap(speech).order(ByteOrder.LITTLE_ENDIAN);
        int quiet = 0, longest = 0, end = 0;
        for (int i = 0; pcm.remaining() > 1; i++) {
            quiet = Math.abs(pcm.getShort()) < 300 ? quiet + 1 : 0;
            if (quiet > longest) {
                longest = quiet;
                end = i;
            }
        }
        assertTrue(String.valueOf(longest), longest > 0.8 * 16000 && longest < 1.4 * 16000);
        assertTrue(end - longest > 8000 && end < pcm.capacity() / 2 - 8000);

        // An emotion picked in the voice list's 情感 type is heard, also after a listen with the
        // voice before it: the same text with 开心 (after 思佳's plain voice), with 悲伤 (after 开心)
        // and with her plain voice (after 悲伤) is three speeches of about its length, each asked for once.
        MusicSelectionHelper.getInstance(home).setBackgroundMusicName(""); // no music: it needs an SVIP
        AppDriver.click(home, R.id.tab_home);
        AppDriver.click(home, R.id.m_make_tv);
        TTSActivity tts = AppDriver.next(TTSActivity.class);
        String text = "今天天气很好，我们一起去公园散步吧。";
        ((EditText) tts.findViewById(R.id.content)).setText(text);
        pickSijia(tts, -1);
        List<byte[]> moods = new java.util.ArrayList<>();
        for (int emotion : new int[] {0, 1, -1}) {
            listen(tts);
            pickSijia(tts, emotion);
            long picked = System.currentTimeMillis();
            if (emotion == 0) {
                listen(tts); // the save then keeps the speech listened to
            }
            moods.add(Files.readAllBytes(Paths.get(AppDriver.savedWork(tts, text, "情感" + emotion).rawPcmFileName)));
            File[] made = new File(System.getProperty("ldnpy.backend.data", "stubs/backend/data"), "dub/tts").listFiles();
            assertEquals(1, Arrays.stream(made).filter(file -> file.lastModified() >= picked).count());
        }
        assertDiffer(moods);
        int plain = moods.get(2).length;
        assertTrue(String.valueOf(plain), plain > 3 * 32000);
        for (byte[] mood : moods) {
            assertEquals(plain, mood.length, plain / 4); // sad speaks slower
        }
    }

    /** On the dub screen, picks 思佳 in the voice list's 情感 type: her emotion sample of this index, or her plain voice (-1). */
    private static void pickSijia(TTSActivity tts, int emotion) throws Exception {
        AppDriver.click(tts, R.id.select_anchor);
        AnchorActivity anchors = AppDriver.next(AnchorActivity.class);
        ListView list = anchors.findViewById(R.id.m_anchor_lv);
        await(() -> list.getChildCount() > 1);
        ((RecyclerView) anchors.findViewById(R.id.m_label_rv)).getChildAt(5).findViewById(R.id.m_lable_tv).performClick();
        AppDriver.idle(Duration.ZERO);
        View row = list.getChildAt(0);
        View pick = emotion < 0 ? row : ((ListView) row.findViewById(R.id.m_emotion_lv)).getChildAt(emotion);
        pick.findViewById(R.id.m_root_ll).performClick();
        AppDriver.idle(Duration.ZERO);
        assertTrue(anchors.isFinishing());
        assertEquals("思佳", text(tts, R.id.anchor_name));
    }

    /** No two of these are the same bytes. */
    private static void assertDiffer(List<byte[]> sounds) {
        for (int i = 0; i < sounds.size(); i++) {
            for (int j = i + 1; j < sounds.size(); j++) {
                assertFalse(i + " and " + j + " sound alike", Arrays.equals(sounds.get(i), sounds.get(j)));
            }
        }
    }

    @Test
    public void twoTextsAreSavedOneAfterTheOtherOnOneDubScreenWithNoDialogLeft() throws Exception {
        HomeActivity home = AppDriver.signedInHome();
        MusicSelectionHelper.getInstance(home).setBackgroundMusicName(""); // no music: it needs an SVIP
        AppDriver.click(home, R.id.m_make_tv);
        TTSActivity tts = AppDriver.next(TTSActivity.class);
        assertEquals("快递", AppDriver.savedWork(tts, "小区门口的快递柜满了，请大家及时取件。", "快递").title);
        AppDriver.settle();
        assertEquals("", AppDriver.dialogTexts());
        Thread.sleep(1000); // a work's key is its start time to the second
        assertEquals("停车", AppDriver.savedWork(tts, "地下车库今晚清洗，请把车停到地面。", "停车").title);
        AppDriver.settle();
        assertEquals("", AppDriver.dialogTexts());
    }

    @Test
    public void aVipsTextOfOver5000CharactersIsVoicedThroughTheServersSplit() throws Exception {
        HomeActivity home = AppDriver.signedInHome();
        AppDriver.becomeVip(home);
        // the 3000 characters a month that every user has do not cover it: a character pack
        DubApi.grantCharacters(UserManager.getInstance().userId, 3000);
        StringBuilder text = new StringBuilder();
        int parts = 0;
        while (text.length() < 5100) {
            text.append("第").append(++parts).append("段到了。").append("，".repeat(150));
        }
        AudioWork work = AppDriver.savedWork(home, text.toString(), "长文");
        // Every part is voiced (about a second each), not just the server's first segment.
        double seconds = new File(work.rawPcmFileName).length() / 32000.0;
        assertTrue(String.valueOf(seconds), seconds > 0.8 * parts);
    }

    @Test
    public void emptyTextIsRefusedAndMusicWithoutSvipIsOffered() throws Exception {
        HomeActivity home = AppDriver.signedInHome();
        // The free background music is chosen (the app's default; an earlier test may have set none).
        MusicSelectionHelper.getInstance(home).setBackgroundMusicName("免费音乐");
        MusicSelectionHelper.getInstance(home).setBackgroundMusicEnabled(true);
        AppDriver.click(home, R.id.m_make_tv);
        TTSActivity tts = AppDriver.next(TTSActivity.class);
        ((EditText) tts.findViewById(R.id.content)).setText("   ");
        Thread.sleep(1100);
        AppDriver.click(tts, R.id.m_play_tv);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        // Background music is on by default and needs SVIP, which this user lacks: listening
        // offers the text alone, saving asks for SVIP.
        ((EditText) tts.findViewById(R.id.content)).setText("背景音乐测试");
        Thread.sleep(1100);
        AppDriver.click(tts, R.id.m_play_tv);
        shown(SaveFileDialog.class).dismiss();
        AppDriver.click(tts, R.id.m_compose_tv);
        shown(VipDialog.class);
    }

    @Test
    public void textWithAListedWordIsRefusedForACheckedVoice() throws Exception {
        HomeActivity home = AppDriver.signedInHome();
        AppDriver.click(home, R.id.m_make_tv);
        TTSActivity tts = AppDriver.next(TTSActivity.class);
        // The default voice is an al_ one, which the settings have checked; the scan's word list
        // labels 赌博 "contraband", one of the block labels (the word is in both halves of the text).
        ((EditText) tts.findViewById(R.id.content)).setText("我们不要去赌博。你们也别去赌博。");
        await(() -> ConfigManager.getInstance(tts).getTextCheckFlag() != 0); // the settings that the dub screen loads (1076)
        int scans = TextScanApi.scansAnswered();
        playTextAlone(tts);
        assertEquals("文本含有敏感内容，请修改后再试", refusal());
        assertEquals(scans + 1, TextScanApi.scansAnswered());

        // The same text again is refused without asking the scan.
        playTextAlone(tts);
        assertEquals("文本含有敏感内容，请修改后再试", refusal());
        assertEquals(scans + 1, TextScanApi.scansAnswered());

        // A clean text passes the scan and is voiced.
        ((EditText) tts.findViewById(R.id.content)).setText("今天天气很好，我们一起去公园散步吧。");
        playTextAlone(tts);
        await(() -> MediaPlayerManager.getInstance().isPlaying());
        assertEquals(scans + 2, TextScanApi.scansAnswered());
    }

    @Test
    public void theVoiceSearchTakesTheTypedTextAsItIs() throws Exception {
        AppDriver.click(AppDriver.home(), R.id.m_make_tv);
        AppDriver.click(AppDriver.next(TTSActivity.class), R.id.select_anchor);
        AnchorActivity anchors = AppDriver.next(AnchorActivity.class);
        ListView list = anchors.findViewById(R.id.m_anchor_lv);
        await(() -> list.getChildCount() > 1);
        ((EditText) anchors.findViewById(R.id.input_et)).setText("思(");
        AppDriver.idle(Duration.ZERO);
        assertEquals(0, list.getAdapter().getCount());
        ((EditText) anchors.findViewById(R.id.input_et)).setText("思");
        AppDriver.idle(Duration.ZERO);
        assertEquals("思佳", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void chosenReadingMarksOnlyThePolyphonicCharacter() throws Exception {
        HomeActivity home = AppDriver.home();
        AppDriver.click(home, R.id.m_make_tv);
        TTSActivity tts = AppDriver.next(TTSActivity.class);
        ((EditText) tts.findViewById(R.id.content)).setText("去银行");
        AppDriver.click(tts, R.id.polyphonic_tv);
        PolyphonicActivity poly = AppDriver.next(PolyphonicActivity.class);
        TextView input = poly.findViewById(R.id.m_input_tv);
        Spanned marked = (Spanned) input.getText();
        marked.getSpans(0, marked.length(), ClickableSpan.class)[0].onClick(input);
        ListView readings = shown(PolyphonicDialog.class).findViewById(R.id.m_muilt_lv);
        for (int i = 0; i < readings.getCount(); i++) {
            if ("hang2".equals(readings.getItemAtPosition(i))) {
                readings.performItemClick(null, i, i);
            }
        }
        assertEquals("去银[行=hang2]", input.getText().toString());
        AppDriver.click(poly, R.id.m_confirm_tv);
        assertEquals("去银[行=hang2]", text(tts, R.id.content));
    }

    @Test
    public void signedOutUserIsSentToLogin() throws Exception {
        HomeActivity home = AppDriver.home();
        AppDriver.click(home, R.id.m_make_tv);
        TTSActivity tts = AppDriver.next(TTSActivity.class);
        ((EditText) tts.findViewById(R.id.content)).setText("你好");
        Thread.sleep(1100);
        AppDriver.click(tts, R.id.m_play_tv);
        assertTrue(nextStarted(LoginActivity.class));
    }

    private static boolean nextStarted(Class<? extends Activity> type) {
        android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return intent != null && type.getName().equals(intent.getComponent().getClassName());
    }

    /** The showing dialog of this type (fails if there is none). */
    private static Dialog shown(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown: " + ShadowDialog.getShownDialogs());
    }

    /** Taps play and waits until the speech has been heard to its end. */
    private static void listen(TTSActivity tts) throws Exception {
        Thread.sleep(1100);
        AppDriver.click(tts, R.id.m_play_tv);
        await(() -> text(tts, R.id.m_play_tv).equals("点击暂停"));
        await(() -> text(tts, R.id.m_play_tv).equals("点击试听"));
    }

    /** Taps play and takes the offer to voice the text without the music (which needs SVIP). */
    private static void playTextAlone(TTSActivity tts) throws Exception {
        Thread.sleep(1100);
        AppDriver.click(tts, R.id.m_play_tv);
        shown(SaveFileDialog.class).findViewById(R.id.m_sure_tv).performClick();
    }

    /** The text of the showing tip dialog, which is then closed. */
    private static String refusal() {
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        String message = ((TextView) tip.findViewById(R.id.dialog_common_content)).getText().toString();
        tip.dismiss();
        return message;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private interface Condition {
        boolean met() throws Exception;
    }

    /** Lets the app's threads and the main looper run until the condition holds (30 s at most). */
    private static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast() + ", dialog: " + ShadowDialog.getLatestDialog());
            }
            Thread.sleep(50);
            AppDriver.idle(Duration.ofMillis(100));
        }
    }
}
