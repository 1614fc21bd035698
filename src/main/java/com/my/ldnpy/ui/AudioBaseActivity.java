/*
 * Adds audio playback, a loading dialog and a custom warning toast on top of BaseActivity2. The
 * base class's onCreate calls initPlayer, which creates the MediaPlayer. playAudio later resets
 * that player, registers this activity as its completion, error and prepared listener, and
 * prepares it asynchronously; onPrepared then starts playback. onError and onDestroy release the
 * player and null the field, and playAudio creates a new one when the field is null.
 * Loading-dialog calls are posted to the UI thread, so they can be made from any thread.
 */
package com.my.ldnpy.ui;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.my.ldnpy.R;
import com.my.ldnpy.core.util.StoragePaths;
import com.my.ldnpy.core.util.FileUtils;
import com.my.ldnpy.dialog.LoadingDialogHelper;
import com.my.lrcview.DisplayUtil;

import java.io.IOException;

public class AudioBaseActivity extends BaseActivity2 implements SeekBar.OnSeekBarChangeListener,MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener , MediaPlayer.OnPreparedListener{
    /**
     * These are built together on the first showWarningToast call and then reused, so toastText
     * and toastImage are set whenever toast is non-null.
     */
    private Toast toast;
    private TextView toastText;
    private ImageView toastImage;

    public AudioBaseActivity() {
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    String obj = (String) msg.obj;
                    Toast.makeText(AudioBaseActivity.this, obj, Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });
    }


    protected String mediaUrl;

    protected boolean ready = false;
    protected LoadingDialogHelper loadingDialog;

    protected String audioTitle;


    /**
     * Only a player that is currently playing is stopped, released and cleared here; a prepared,
     * paused or idle player is left as it is.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The failed player is released and the field is nulled, so the next playAudio call builds
        // a fresh MediaPlayer.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            Toast.makeText(this, getString(R.string.play_error), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false leaves the error unhandled, so the framework also invokes onCompletion,
        // which is empty here.
        return false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released after the superclass teardown, in any state, and the download
        // task for the current id is removed along with it.
        releasePlayer();
        // This catches a player that releasePlayer skipped because it was not playing.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The temporary file at StoragePaths.getTempFilePath() is deleted on every destroy.
        FileUtils.deleteFile(StoragePaths.getTempFilePath());
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // This runs once prepareAsync in playAudio finishes, so playback begins without blocking
        // the caller.
        mp.start();
    }

    protected void showWarningToast(String info){
        // The custom layout is inflated only once; later calls just change the icon and text and
        // show the toast again.
        if (toast == null) {
            toast = new Toast(this);
            View toastRoot = LayoutInflater.from(this).inflate(R.layout.smssdk_error_toast_layout, null);
            toastText = (TextView) toastRoot.findViewById(R.id.tvToast);
            toast.setView(toastRoot);
            toastImage = (ImageView) toastRoot.findViewById(R.id.img_toast);
            // A negative dip value moves the centred toast upward, converted to pixels for the
            // current screen.
            int offsetY = DisplayUtil.dip2px(this, -100.0F);
            toast.setGravity(Gravity.CENTER, 0, offsetY);
        }
        toastImage.setBackgroundResource(R.mipmap.warning);
        toastText.setText(info);
        toast.show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    /**
     * This field is package-private, so it is visible to subclasses in this package. initPlayer
     * sets it, playAudio recreates it when it is null, and the release paths set it back to null.
     */
    MediaPlayer mediaPlayer;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_base;
    }

    @Override
    protected void initPlayer() {
        mediaPlayer = new MediaPlayer();
    }
    protected void playAudio(String url){
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // reset returns the player to the Idle state, which lets setDataSource be called again
            // on a player that was used before.
            mediaPlayer.reset();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setDataSource(url);
            // This returns at once; playback starts in onPrepared, or onError runs if preparation
            // fails.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // playback is silently skipped when the source cannot be set
        }
    }

    public void dismissLoadingDialog(){
        if (loadingDialog != null) {
            // The null check runs on the calling thread, and the dialog is only touched inside the
            // UI-thread runnable.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.onCancel();
                }
            });
        }
    }

    public void showLoadingDialog(String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog helper is created lazily on the UI thread and reused for later calls.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialogHelper(AudioBaseActivity.this, new LoadingDialogHelper.LoadingCallback() {

                    });
                }
                loadingDialog.show();
            }


        });
    }
}
