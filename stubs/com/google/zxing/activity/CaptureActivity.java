package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the zxing scanner screen (not served): there is no camera here, so it answers at
 * once with the text under "result" that {@link #nextResult} holds (what the camera would read),
 * or cancels when there is none.
 */
public class CaptureActivity extends Activity {
    public static volatile String nextResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = nextResult;
        nextResult = null;
        if (result == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("result", result));
        }
        finish();
    }
}
