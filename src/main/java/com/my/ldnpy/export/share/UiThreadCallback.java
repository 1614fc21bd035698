/*
 * Moves a sync task's success onto the UI thread of the manager's context, which must be an
 * Activity, by posting an ExportRunnable that carries the stored listener and URL.
 */
package com.my.ldnpy.export.share;

import android.app.Activity;

class UiThreadCallback implements BaseSyncTask.Callback {
    final ExportManager.ExportStatusListener listener;
    final ExportManager manager;
    final String url;

    UiThreadCallback(ExportManager manager, ExportManager.ExportStatusListener listener, String url) {
        this.manager = manager;
        this.listener = listener;
        this.url = url;
    }

    @Override
    public void onSuccess() {
        ((Activity) manager.context).runOnUiThread(new ExportRunnable(this));
    }
}
