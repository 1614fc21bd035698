package com.my.ldnpy.ui.main;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Base of the app's screens: a light status bar laid out above the given title view.
 */
public class BaseActivity extends AppCompatActivity {

    protected void initStatusBar(View titleView) {
        ImmersionBar.with(this).titleBar(titleView).statusBarDarkFont(true).init();
    }
}
