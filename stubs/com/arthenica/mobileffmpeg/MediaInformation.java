package com.arthenica.mobileffmpeg;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Stand-in for mobile-ffmpeg's MediaInformation (not served): a file's format name, duration
 * (ms) and metadata tags as ffprobe reports them.
 */
public class MediaInformation {
    private final String format;
    private final Long duration;
    private final Map<String, String> metadata = new TreeMap<>();

    MediaInformation(JSONObject json) {
        format = json.optString("format_name", null);
        String d = json.optString("duration", null);
        duration = d == null ? null : (long) (Double.parseDouble(d) * 1000);
        JSONObject tags = json.optJSONObject("tags");
        if (tags != null) {
            for (Iterator<String> it = tags.keys(); it.hasNext(); ) {
                String k = it.next();
                metadata.put(k, tags.optString(k));
            }
        }
    }

    public String getFormat() {
        return format;
    }

    public Long getDuration() {
        return duration;
    }

    public String getMetadata(String key) {
        return metadata.get(key);
    }

    public Set<Map.Entry<String, String>> getMetadataEntries() {
        return metadata.entrySet();
    }
}
