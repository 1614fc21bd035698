package com.my.ldnpy.login.audio;

import java.util.UUID;

/**
 * Values for the AIGC label written into exported audio.
 */
public class AigcIdProvider {
    /**
     * A fresh production id: 32 hex digits.
     */
    public static String generateProduceId() {
        // A 36-character UUID minus its 4 dashes leaves 32 hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * True when there is no value of its own to write, so the label is built instead.
     */
    public static boolean isHashed(String value) {
        // A value that is blank after trimming, such as "  ", counts as no value.
        return value == null || value.trim().isEmpty();
    }
}
