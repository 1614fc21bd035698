package com.my.ldnpy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.bl.tts.AnchorManager;
import com.my.ldnpy.bl.tts.BaseSynthesizer;
import com.my.ldnpy.bl.tts.SynthesizerManage;
import com.my.ldnpy.bl.tts.WorkSaveThread;
import com.my.ldnpy.config.settings.ConfigManager;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.ui.tts.TTSActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import sound.util.sound.mix.AudioMixThread;

/**
 * The dub job's engine rules: synthesis through the backend (the work's duration and lyrics, the
 * trial allowance), the mixing of speech with music and the anchor list's download.
 */
@RunWith(RobolectricTestRunner.class)
public class DubEngineTest {
    private BackendServer backend;
    private Context app;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        MusicSelectionHelper.getInstance(app).setVoicePersonId("al_sijia");
        MusicSelectionHelper.getInstance(app).setVoiceSpeed(50);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The synthesizer's callbacks, as the dub screen hears them. */
    static class Heard implements BaseSynthesizer.SynthesizerManageListener {
        int endError = -1;
        String failed;

        public void onSynthesizeCombine(int state) {
        }

        public void onSynthesizeRange(int start, int end) {
        }

        public void onSynthesizeBufferProgress(int bufferPercent) {
        }

        public void onSynthesizePlayProgress(int playPercent) {
        }

        public void onSynthesizeFile(AudioWork param, int totalFrames) {
        }

        public void onSynthesizePause() {
        }

        public void onSynthesizePlaying() {
        }

        public void onSynthesizeEnd(int errorNum, String error) {
            endError = errorNum;
        }

        public void onSynthesizeFailed(String code) {
            failed = code;
        }

        public void onSynthesizeFlameEnd(int errorNum, String error) {
        }
    }

    /** Synthesizes the text as the dub screen (an activity) does, and waits for the answer. */
    private Heard synthesize(String text) {
        BaseSynthesizer synthesizer = SynthesizerManage.instance(Robolectric.buildActivity(Activity.class).setup().get());
        synthesizer.cancel();
        // a new text: the frames of the last one are dropped, as the dub screen does
        FileUtils.deleteDir(StoragePaths.getTempDir());
        Heard heard = new Heard();
        synthesizer.setSynthesizerManageListener(heard);
        AudioWork work = new AudioWork();
        work.text = text;
        synthesizer.start(work);
        AppDriver.await(() -> heard.endError != -1 || heard.failed != null);
        return heard;
    }

    @Test
    public void aSynthesizedWorkGetsTheDurationAndLyricsOfItsAudio() throws Exception {
        Heard heard = synthesize("大家好，欢迎光临本店。\n全场八折，欢迎品尝！");
        BaseSynthesizer synthesizer = SynthesizerManage.instance(app);
        assertEquals(0, heard.endError);
        assertNull(heard.failed);
        assertTrue(new File(synthesizer.getSynthesizerFilePath()).length() > 0);
        // The duration is the combined audio's (a few seconds of speech), not 0 from a missing file.
        assertTrue(String.valueOf(synthesizer.mTtsData.duration), synthesizer.mTtsData.duration > 1000);
        String lrc = new String(Files.readAllBytes(new File(synthesizer.getLrcFilePath()).toPath()), StandardCharsets.UTF_8);
        assertTrue(lrc, lrc.startsWith("[00:00.00]大家好") && lrc.contains("全场八折"));
    }

    @Test
    public void aSignedOutDeviceIsRefusedPastItsTrialCharacters() {
        String text = "欢迎光临本店，今天全场八折。";
        StringBuilder longer = new StringBuilder();
        while (longer.length() + text.length() <= 200) {
            longer.append(text);
        }
        assertEquals(0, synthesize(longer.toString()).endError);
        // 200 more characters pass the 300 a signed-out device may use: the server refuses.
        Heard refused = synthesize(longer.toString());
        assertEquals("100046", refused.failed);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(-1, refused.endError);
        assertFalse(new File(SynthesizerManage.instance(app).getSynthesizerFilePath()).exists());
    }

    @Test
    public void mixingDucksTheMusicUnderTheSpeechAndCancelStopsIt() throws Exception {
        File dir = app.getCacheDir();
        File tts = pcm(new File(dir, "tts.pcm"), 1, (short) 1000);
        File bgm = pcm(new File(dir, "bgm.pcm"), 3, (short) 2000);
        File out = new File(dir, "out.pcm");
        final boolean[] finished = new boolean[1];
        AudioMixThread.MixListener listener = new AudioMixThread.MixListener() {
            public void onFinish() {
                finished[0] = true;
            }

            public void onError() {
            }
        };
        // 1 s of speech, then 1 s more of music; the music drops to 30 % while the speech plays.
        WorkSaveThread mix = new WorkSaveThread(tts.getPath(), bgm.getPath(), 0, 1, 0, 0, 1, out.getPath(),
                1f, 1f, listener, 1000, true, false);
        mix.startMix(listener);
        mix.join();
        assertTrue(finished[0]);
        short[] samples = samples(out);
        assertEquals(2 * 16000, samples.length);
        assertEquals(1000 + 600, samples[0]);
        assertEquals(1000 + 600, samples[10000]);
        assertEquals(2000, samples[31000]);

        // A long mix (200 repeats of the speech) that is cancelled does not finish.
        finished[0] = false;
        WorkSaveThread longMix = new WorkSaveThread(tts.getPath(), bgm.getPath(), 0, 200, 0, 0, 0, out.getPath(),
                1f, 1f, listener, 1000, true, false);
        longMix.startMix(listener);
        longMix.cacel();
        longMix.join();
        assertFalse(finished[0]);
    }

    @Test
    public void withTheAllFilesPermissionTheAnchorListIsDownloadedFromTheSettingsUrl() {
        // A first run loads the settings (the dub screen asks for them) ...
        AppDriver.click(AppDriver.home(), R.id.m_make_tv);
        AppDriver.next(TTSActivity.class);
        AppDriver.await(() -> !ConfigManager.getInstance(app).getAnchorDetailUrl().isEmpty());
        // ... a later one, allowed all files, downloads the (encrypted) anchor list they point at.
        AppDriver.resetSingletons();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        AppDriver.launch(TTSActivity.class);
        AppDriver.await(() -> AnchorManager.instance().getAnchors().size() == 7);
    }

    @Test
    public void aFreshInstallAllowedAllFilesOpensTheDubScreenWithTheDefaultAnchor() {
        // No settings yet, so no url to download the anchor list from: the default anchor shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        AppDriver.click(AppDriver.home(), R.id.m_make_tv);
        TTSActivity tts = AppDriver.next(TTSActivity.class);
        assertEquals("思佳", ((android.widget.TextView) tts.findViewById(R.id.anchor_name)).getText().toString());
    }

    private static File pcm(File file, int seconds, short value) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(seconds * 32000).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            buffer.putShort(value);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(buffer.array());
        }
        return file;
    }

    private static short[] samples(File file) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        short[] samples = new short[buffer.remaining() / 2];
        buffer.asShortBuffer().get(samples);
        return samples;
    }
}
