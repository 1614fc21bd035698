package com.my.ldnpy.core.util;

import com.my.ldnpy.core.audio.AudioMerger;
import com.my.ldnpy.core.audio.DelayParams;

import java.io.File;

/**
 * Text and file preparation for the synthesizer.
 */
public class AudioUtils {

    /**
     * Drops what a voice can't speak: emoji and other characters outside the basic plane, and
     * control characters.
     */
    public static String cleanText(String content) {
        // A null content throws.
        StringBuilder sb = new StringBuilder(content.length());
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            // Both halves of a surrogate pair are dropped, so the whole emoji goes. '\n' is kept,
            // while '\r' and '\t' are dropped.
            if (Character.isSurrogate(c) || (Character.isISOControl(c) && c != '\n')) {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** Makes the base dir and its short pause file delay.mp3 when missing. */
    public static void initAudio() {
        String delay = StoragePaths.getBaseDir() + "delay.mp3";
        if (!new File(delay).exists()) {
            // The file is made once and reused on later starts.
            AudioMerger.generateSilence(delay, DelayParams.create("0.5", "1", 1));
        }
    }
}
