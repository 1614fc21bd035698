/*
 * Handles the two buttons of a dialog for a locked music task. Button 0 spends the task's price in
 * coins through CoinHelper and passes an UnlockPayCallback for this listener. Button 1 turns off
 * autoplay, sets music mode 2 and opens StoreMusicActivity with request code 1000. Any other index
 * does nothing.
 */
package com.my.ldnpy.ui.tts;

import android.content.Intent;

import com.my.ldnpy.core.helper.CoinHelper;
import com.my.ldnpy.dialog.DialogUtils;
import com.my.ldnpy.music.download.DownloadTask;
import com.my.ldnpy.ui.bgmusic.StoreMusicActivity;

class LockDialogListener implements DialogUtils.OnButtonClickListener {
    /**
     * UnlockPayCallback reads both fields once the payment succeeds.
     */
    final TTsSettingsActivity activity;
    final DownloadTask task;


    LockDialogListener(TTsSettingsActivity act, DownloadTask task){
        this.activity = act;
        this.task = task;
    }

    @Override
    public void onButtonClick(int index) {
        if (index == 0) {
            CoinHelper.getInstance(activity).purchase(null,
                    task.price,
                    "解锁音乐",
                    CoinHelper.CODE_5,
                    new UnlockPayCallback(this));
        }else if (index == 1) {
            activity.autoPlay = false;
            activity.setMusicMode(2);
            Intent intent = new Intent(activity, StoreMusicActivity.class);
            activity.startActivityForResult(intent, 1000);
        }
    }
}
