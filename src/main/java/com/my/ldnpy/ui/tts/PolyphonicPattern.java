package com.my.ldnpy.ui.tts;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the words whose reading differs from their characters' usual one, as listed in the
 * multi-reading word dictionary that ships with jpinyin (data/mutil_pinyin.dict, "word=pin,yin").
 */
public final class PolyphonicPattern {
    private static Pattern pattern;

    private PolyphonicPattern() {
    }

    public static Matcher matcher(CharSequence text) {
        return getPattern().matcher(text);
    }

    /**
     * Built once, on first use; synchronized so two threads cannot both build it.
     */
    private static synchronized Pattern getPattern() {
        if (pattern == null) {
            List<String> words = new ArrayList<>();
            try (InputStream in = com.github.stuxuhai.jpinyin.PinyinHelper.class.getResourceAsStream("/data/mutil_pinyin.dict")) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    int eq = line.indexOf('=');
                    // A key needs at least two characters before '=', so single-character entries
                    // are skipped.
                    if (eq > 1) {
                        // Pattern.quote wraps each word in \Q...\E so any regex characters in it
                        // match literally. The wrapper adds the same four characters to every
                        // entry, so the length sort below still orders by word length.
                        words.add(Pattern.quote(line.substring(0, eq).trim()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Longer words first, so a word is not cut short by a shorter one it starts with.
            words.sort((a, b) -> b.length() - a.length());
            // "(?!)" can never match, so when the dictionary cannot be read, matchers simply find
            // nothing.
            pattern = Pattern.compile(words.isEmpty() ? "(?!)" : String.join("|", words));
        }
        return pattern;
    }
}
