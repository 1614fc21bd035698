package me.wcy.lrcview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the lrcview library (me.wcy.lrcview), which is not served: reads an LRC file
 * ("[mm:ss.xx]line" lines; a file without time tags counts as one line at 0) and shows the line
 * for the time last given to updateTime. A tap reports the shown line's time to the listener.
 */
public class LrcView extends TextView {
    private static final Pattern TAG = Pattern.compile("\\[(\\d{2}):(\\d{2})\\.(\\d{2,3})\\]");
    private final List<Long> times = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private int current = -1;
    private OnPlayClickListener listener;

    public interface OnPlayClickListener {
        boolean onPlayClick(long time);
    }

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Any tap reports the shown line's time, unlike the library, which calls onPlayClick only
        // from its play button after the user drags the lyrics.
        setOnClickListener(v -> {
            if (listener != null && current >= 0) {
                listener.onPlayClick(times.get(current));
            }
        });
    }

    public void loadLrc(File file) {
        times.clear();
        lines.clear();
        current = -1;
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                Matcher m = TAG.matcher(line);
                String text = TAG.matcher(line).replaceAll("").trim();
                boolean tagged = false;
                while (m.find()) {
                    tagged = true;
                    String frac = m.group(3);
                    long ms = (Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 1000
                            + Long.parseLong(frac) * (frac.length() == 2 ? 10 : 1);
                    add(ms, text);
                }
                if (!tagged && !text.isEmpty()) {
                    add(0, text);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateTime(0);
    }

    private void add(long time, String text) {
        int i = 0;
        while (i < times.size() && times.get(i) <= time) {
            i++;
        }
        times.add(i, time);
        lines.add(i, text);
    }

    public void updateTime(long time) {
        int index = lines.isEmpty() ? -1 : 0;
        for (int i = 0; i < times.size(); i++) {
            if (times.get(i) <= time) {
                index = i;
            }
        }
        current = index;
        setText(index < 0 ? "" : lines.get(index));
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        this.listener = listener;
    }

    public boolean hasLrc() {
        return !lines.isEmpty();
    }
}
