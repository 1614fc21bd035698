package com.my.ldnpy;

import com.my.ldnpy.bl.bizinterface.model.AudioWork;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.tts.data.RecordAdapter;

import java.io.File;

/** TEMPORARY (h3): a saved work as TTsSettingsActivity stores it, while the dub screen is in progress. */
class H3Work {
    static AudioWork saved(com.my.ldnpy.ui.main.HomeActivity home, String text, String title) throws Exception {
        String base = StoragePaths.getAudioDir() + System.currentTimeMillis();
        new File(base).getParentFile().mkdirs();
        run("espeak-ng", "-v", "cmn", "-w", base + ".wav", text);
        run("ffmpeg", "-y", "-i", base + ".wav", "-f", "s16le", "-ar", "16000", "-ac", "1", base + "raw.pcm");
        run("ffmpeg", "-y", "-f", "s16le", "-ar", "16000", "-ac", "1", "-i", base + "raw.pcm", base + ".mp3");
        AudioWork w = new AudioWork();
        w.title = title;
        w.text = text;
        w.textLength = text.length();
        w.voiceName = "思佳";
        w.time = String.valueOf(System.currentTimeMillis());
        w.rawPcmFileName = base + "raw.pcm";
        w.mixPcmFileName = base + ".mp3";
        w.lrcFileName = base + ".lrc";
        w.duration = new File(base + "raw.pcm").length() / 32;
        common.util.lrc.LrcWriter.writeLrcFile(w.lrcFileName, text, w.duration);
        com.my.ldnpy.bl.tts.AnchorManager.instance().getAnchors();
        RecordAdapter.getInstance(home).insertRecord(w);
        return RecordAdapter.getInstance(home).getAllRecords().get(0);
    }

    private static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        p.waitFor();
    }
}
