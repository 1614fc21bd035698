package com.my.ldnpy.core.util;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Shrinks and dims the pages beside the current one, so neighbouring cards show smaller.
 */
public class PagerTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        // Position 0 gives scale 1; position 0.5 gives 0.925; position 1 or more stays at 0.85.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Alpha runs from 1 at the centre to 0.5 at the minimum scale; scale 0.925 gives 0.75.
        page.setAlpha(0.5f + (scale - MIN_SCALE) / (1 - MIN_SCALE) * 0.5f);
    }
}
