/*
 * Fragment base class that applies ImmersionBar status-bar and navigation-bar styling around a
 * given title view.
 */
package com.my.ldnpy.ui.main;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;

public class ImmersiveFragment extends Fragment {

    /**
     * Shorthand for the common case: dark status-bar font and dark navigation-bar icons.
     */
    protected void initImmersionBar(View titleLayout) {
        applyImmersionBar(titleLayout,true);
    }

    protected void applyImmersionBar(View titleLayout,boolean dark) {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(titleLayout);
        immersionBar.statusBarDarkFont(dark);
        immersionBar.navigationBarDarkIcon(dark);
        immersionBar.keyboardEnable(true);
        immersionBar.keyboardMode(16);
        immersionBar.init();
    }
}
