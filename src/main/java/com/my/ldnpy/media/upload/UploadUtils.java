/*
 * Holds a static handler that takes a download item and its new URL.
 */
package com.my.ldnpy.media.upload;

public final class UploadUtils {
    public static void handleUploadResult(com.my.ldnpy.music.download.DownloadTask item, String newUrl) {
    }
}
