/*
 * Lets the user pick a voice speed on a ScaleView and saves it. On open, the stored speed string
 * is parsed and shown. Each slider move only updates speedValue. Nothing is saved until the ok
 * button writes the speed, posts a "speed" event under the "refresh" RxBus tag and closes the
 * screen. Callers open it through start, which asks for a result with request code 1045.
 */
package com.my.ldnpy.ui.tts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hwangjr.rxbus.RxBus;
import com.my.ldnpy.R;
import com.my.ldnpy.bl.rxbus.RxEvent;
import com.my.ldnpy.core.util.MusicSelectionHelper;
import com.my.ldnpy.ui.main.BaseActivity;
import com.my.widget.ScaleView;

public class SpeedActivity
    extends BaseActivity
    implements View.OnClickListener, ScaleView.OnProgressListener {

    private ScaleView speedView;
    private float speedValue = 0.5f;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_speed);
        resetStatusBar();
        speedView = (ScaleView) findViewById(R.id.speed);
        speedView.setProgressListener(this);
        findViewById(R.id.ok).setOnClickListener(this);
        String voiceSpeed = MusicSelectionHelper.getInstance(this).getVoiceSpeed();
        // A stored value that is not a number makes parseFloat throw NumberFormatException, which
        // ends onCreate.
        speedValue = Float.parseFloat(voiceSpeed);
        // The cast drops any fraction, so a stored "1.5" shows as 1.
        speedView.setProgress((int)speedValue);
    }

    /**
     *
     * 启动页面
     *
     **/
    public static void start(Activity context){
        try {
            Intent intent = new Intent(context, SpeedActivity.class);
            // A failed launch is printed and swallowed, so the caller gets no result.
            context.startActivityForResult(intent, 1045);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(float value){
        speedValue = value;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            // Only the integer part is saved: a slider value of 2.7 is stored as 2.
            MusicSelectionHelper.getInstance(this).setVoiceSpeed((int) speedValue);
            RxBus.get().post("refresh", new RxEvent("speed"));
            finish();
        }
    }
}
