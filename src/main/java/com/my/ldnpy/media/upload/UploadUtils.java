package com.my.ldnpy.media.upload;

public final class UploadUtils {
    /**
     * Called with an item and its new URL; the body currently does nothing.
     */
    public static void handleUploadResult(UploadResult.Item item, String newUrl) {
    }
}
