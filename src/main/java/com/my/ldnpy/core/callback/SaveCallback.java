package com.my.ldnpy.core.callback;

/**
 * Told when the user confirms a save dialog.
 */
public interface SaveCallback {
    /**
     * There is no cancel counterpart; only a confirmation is reported.
     */
    void onConfirm();
}
