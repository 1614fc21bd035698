/*
 * Callback reporting an outcome with a message and detail, plus fractional progress.
 */
package com.my.ldnpy.export.share;

public interface MusicSelectionHelper {
    void onResult(boolean success, String message, String detail);

    void onProgress(float progress);
}
