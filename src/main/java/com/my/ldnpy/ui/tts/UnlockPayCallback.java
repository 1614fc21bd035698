/*
 * Completes a coin unlock started by LockDialogListener; onStart does nothing. onSuccess first
 * sets the task's price to 0. It then records the unlock by source: store tasks go to UserManager
 * followed by a pay info reload, local tasks go to LocalMusicManager, and other sources go to
 * neither. For every source it then refreshes DownloadManager, reports a "Music_Coin_Consume"
 * event with the task name and saves that name through MusicSelectionHelper.
 */
package com.my.ldnpy.ui.tts;

import com.my.ldnpy.core.helper.PayCallback;
import com.my.ldnpy.core.local.LocalMusicManager;
import com.my.ldnpy.coin.pay.PayInfoManager;
import com.my.ldnpy.config.settings.ErrorReporter;
import com.my.ldnpy.core.user.UserManager;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.music.download.DownloadManager;
import com.my.ldnpy.music.download.DownloadTask;

class UnlockPayCallback implements PayCallback {

    final LockDialogListener outer;

    UnlockPayCallback(LockDialogListener o) {
        outer = o;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess() {
        outer.task.price = 0;
        if (outer.task.source == DownloadTask.Source.Store) {
            UserManager.getInstance().addUnlockedMusic(outer.task.id);
            PayInfoManager.getInstance(outer.activity).loadPayInfo("", null);
        }else if(outer.task.source == DownloadTask.Source.Local){
            LocalMusicManager.getInstance(outer.activity).unlock(outer.task);
        }

        DownloadManager.getInstance(outer.activity).refresh();
        ErrorReporter.report(outer.activity, "Music_Coin_Consume", outer.task.name);
        MusicSelectionHelper.getInstance(outer.activity).saveUnlockedMusic(outer.task.name);
    }
}
