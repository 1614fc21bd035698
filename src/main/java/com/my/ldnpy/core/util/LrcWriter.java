package com.my.ldnpy.core.util;

import java.util.List;
import java.util.Locale;

/**
 * Writes the lyrics (LRC) of a synthesized text: the text cut into lines at its punctuation,
 * each line timed by its share of the characters over the audio's duration.
 */
public class LrcWriter {

    public static boolean writeLrcFile(String path, String text, double durationMs) {
        List<String> lines = TextCleaner.splitToList(text.replace(",", "，"), 30);
        int total = 0;
        for (String line : lines) {
            total += line.length();
        }
        StringBuilder lrc = new StringBuilder();
        int done = 0;
        for (String line : lines) {
            long ms = total == 0 ? 0 : (long) (durationMs * done / total);
            lrc.append(String.format(Locale.US, "[%02d:%02d.%02d]%s\n", ms / 60000, ms / 1000 % 60, ms % 1000 / 10, line.trim()));
            done += line.length();
        }
        FileUtils.createDir(path);
        return FileUtils.writeFile(path, lrc.toString(), false);
    }
}
