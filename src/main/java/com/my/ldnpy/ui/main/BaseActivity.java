package com.my.ldnpy.ui.main;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.my.ldnpy.dialog.LoadingDialog;

/**
 * Base of the app's screens: a light status bar laid out above the given title view.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Places the title view below the status bar and makes the status bar text dark.
     */
    protected void initStatusBar(View titleView) {
        ImmersionBar.with(this).titleBar(titleView).statusBarDarkFont(true).init();
    }

    /** A full-screen page: the content runs under the status bar, whose text is dark. */
    protected void resetStatusBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }

    /**
     * At most one loading dialog exists at a time.
     */
    private LoadingDialog loadingDialog;

    /** Shows a loading dialog with the message, replacing one already shown. */
    public void showLoading(String msg) {
        dismissLoading();
        loadingDialog = new LoadingDialog(this, msg);
        loadingDialog.showLoading();
    }

    /**
     * Does nothing when no dialog is shown.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissLoading();
            loadingDialog = null;
        }
    }
}
