package com.my.ldnpy.ui.main;

import android.view.View;

import androidx.fragment.app.u68deu4f79u63b0u6a85u5b1au630bu6238u6f80u666fu946fu743f_2;

import com.gyf.immersionbar.ImmersionBar;

public class ImmersiveFragment extends u68deu4f79u63b0u6a85u5b1au630bu6238u6f80u666fu946fu743f_2 {

    protected void initImmersionBar(View titleLayout) {
        applyImmersionBar(titleLayout,true);
    }

    protected void applyImmersionBar(View titleLayout,boolean dark) {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.袺瀨(titleLayout);
        immersionBar.撂杔酱嫰蘃鋋恁郄尠圲酞(dark);
        immersionBar.貋捪堖蚜鱏蒊(dark);
        immersionBar.岍裏貪曹敹琵晛棼欆镀镔旍(true);
        immersionBar.炉誇悮犍鹔韸崲甈棑(16);
        immersionBar.弼虗漷();
    }
}
