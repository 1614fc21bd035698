/*
 * Common activity base that inflates the subclass's layout, binds views with ButterKnife, styles
 * the status bar and locks portrait orientation, then calls the subclass hook initPlayer. The
 * handler, view and context-provider interfaces are carried out by delegating to HandlerUtils and
 * ImmersionHelper, with this activity as the target. Subclasses supply getLayoutId and initPlayer
 * and may override shouldLockPortrait to allow rotation.
 */
package com.my.ldnpy.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gyf.immersionbar.ImmersionBar;
import com.my.ldnpy.R;
import com.my.ldnpy.dialog.LoadingDialogHelper;
import com.my.ldnpy.HandlerCompat.HandlerUtils;
import com.my.ldnpy.HandlerCompat.BillsView;
import com.my.ldnpy.HandlerCompat.ContextProvider;
import com.my.ldnpy.HandlerCompat.ImmersionHelper;
import com.my.ldnpy.HandlerCompat.MainHandler;
import com.my.ldnpy.HandlerCompat.util.logger.Logger;

public abstract class BaseActivity2 extends AppCompatActivity implements MainHandler , BillsView, ContextProvider, LoadingDialogHelper.LoadingCallback {
    private Unbinder unbinder=null;
    protected abstract int getLayoutId();

    protected abstract void initPlayer();

    private void initComponents() {
        initPlayer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife binds the views, and initComponents runs last
        // so initPlayer can rely on bound views.
        setContentView(getLayoutId());
        unbinder= ButterKnife.bind(this);
        // On API 21 and above, this gives a white status bar with the light-status-bar flag set,
        // so its icons are drawn dark.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.white));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (shouldLockPortrait()) {
            // API 26 is skipped here, and the override below also refuses the call on that level
            // while portrait is locked.
            if (Build.VERSION.SDK_INT != 26) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        initComponents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bindings are released after the superclass teardown; unbinder is always set because
        // onCreate binds before anything else.
        unbinder.unbind();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // VERSION_CODES.O is API 26. On that level, with portrait locked, the request is logged
        // and dropped, so the orientation stays unchanged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && shouldLockPortrait()) {
            Logger.warn("avoid calling setRequestedOrientation when Oreo.");
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    protected void fitStatusBar(View statusBar) {
        applyStatusBar(statusBar, true);
    }

    /**
     * Passing true gives dark status-bar text and dark navigation icons for a light background;
     * fitStatusBar always passes true.
     */
    protected void applyStatusBar(View statusBarHolder, boolean lightBackground) {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(statusBarHolder);
        immersionBar.statusBarDarkFont(lightBackground);
        immersionBar.navigationBarDarkIcon(lightBackground);
        immersionBar.init();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void dismissKeyboard() {
        HandlerUtils.hideKeyboard(this);
    }

    @Override
    public boolean postDelayed(Runnable run, long delayMillis) {
        // Each posting method forwards to HandlerUtils with this activity and returns its result
        // unchanged.
        return HandlerUtils.postDelayed(this, run, delayMillis);
    }

    @Override
    public boolean post(Runnable run) {
        return HandlerUtils.post(this, run);
    }

    /**
     * Returns true by default, which locks portrait in onCreate and activates the API 26 guard in
     * setRequestedOrientation.
     */
    protected boolean shouldLockPortrait() {
        return true;
    }

    @Override
    public boolean postAtTime(Runnable run, long uptimeMillis) {
        return HandlerUtils.postAtTime(this, run, uptimeMillis);
    }

    @Override
    public void showToast(CharSequence msg) {
        ImmersionHelper.showToast(this, msg);
    }
}
