/*
 * Runs on the UI thread after a sync task succeeds and picks the export path: a paid export is
 * marked purchased, saved, dispatched, reported with its export type ordinal and handed to the
 * listener. Otherwise the manager charges coins for the export using the stored URL.
 */
package com.my.ldnpy.export.share;

import com.my.ldnpy.tts.data.RecordAdapter;
import com.my.ldnpy.config.settings.ErrorReporter;
import com.my.ldnpy.core.helper.CoinHelper;

class ExportRunnable implements Runnable {
    final UiThreadCallback callback;

    ExportRunnable(UiThreadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.manager.isPaid) {
            // The purchase flag is saved before the export is dispatched.
            callback.manager.work.mp3Purchased = true;
            RecordAdapter.getInstance(callback.manager.context).updateRecord(callback.manager.work);
            callback.manager.dispatchExport(callback.listener);
            ErrorReporter.report(callback.manager.context, "Export_MP3_File_Coin_Consume", String.format("%d", callback.manager.exportType.ordinal()));
            callback.listener.onWorkReady(callback.manager.work);
        } else {
            callback.manager.consumeCoinsAndExport(callback.listener, callback.url, CoinHelper.TYPE_EXPORT);
        }
    }
}
