package common.util.lrc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Writes a work's lyrics file: its text cut into sentences, each stamped "[mm:ss.xx]" with the
 * time it starts, the duration shared out by the sentences' lengths.
 */
public class LrcWriter {
    /**
     * durationMs is the audio's length; false when the file can't be written.
     */
    public static boolean writeLrcFile(String path, String text, double durationMs) {
        // Returns false with no file written.
        if (path == null || text == null) {
            return false;
        }
        List<String> lines = split(text);
        int total = 0;
        for (String line : lines) {
            total += line.length();
        }
        StringBuilder lrc = new StringBuilder();
        long done = 0;
        for (String line : lines) {
            // A line starts at the share of the duration taken by the characters before it. With
            // "ab," and "cde" over 6000 ms, the second starts at 6000 * 3 / 6 = 3000, giving
            // [00:03.00]. total is 0 only when there are no lines.
            long ms = total == 0 ? 0 : (long) (durationMs * done / total);
            // Minutes are not wrapped: 61 minutes prints as [61:...], and from 100 minutes on the
            // field has three digits.
            lrc.append(String.format(Locale.US, "[%02d:%02d.%02d]%s\n", ms / 60000, ms / 1000 % 60, ms / 10 % 100, line));
            done += line.length();
        }
        // An empty text still writes an empty file and returns true.
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write(lrc.toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Sentences end at line breaks and at 。！？；!?; and the comma-like marks ，,、 */
    static List<String> split(String text) {
        List<String> lines = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (char c : text.toCharArray()) {
            // A "\r\n" pair makes two breaks, and the empty piece between them is dropped by add.
            if (c == '\n' || c == '\r') {
                add(lines, cur);
                continue;
            }
            // The mark stays at the end of its sentence. A repeated mark becomes its own line:
            // "好。。" gives "好。" and "。".
            cur.append(c);
            if ("。！？；!?;，,、".indexOf(c) >= 0) {
                add(lines, cur);
            }
        }
        add(lines, cur);
        return lines;
    }

    private static void add(List<String> lines, StringBuilder cur) {
        String s = cur.toString().trim();
        if (!s.isEmpty()) {
            lines.add(s);
        }
        cur.setLength(0);
    }
}
