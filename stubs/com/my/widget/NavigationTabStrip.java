package com.my.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the maker's widget library (com.my.widget): NavigationTabStrip, a row of titles
 * tied to a ViewPager; a tap selects the page and the page shown marks its title.
 */
public class NavigationTabStrip extends LinearLayout {
    public enum StripType {
        LINE, POINT
    }

    private String[] titles = new String[0];
    private Typeface typeface = Typeface.DEFAULT;
    private StripType stripType = StripType.LINE;
    private ViewPager viewPager;

    public NavigationTabStrip(Context context) {
        this(context, null);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTitles(String... titles) {
        this.titles = titles;
        build();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        build();
    }

    public void setStripType(StripType stripType) {
        this.stripType = stripType;
        build();
    }

    public void setViewPager(ViewPager pager, int index) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        build();
        select(index);
    }

    private void build() {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setTypeface(typeface);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(16);
            tab.setMinHeight((int) (40 * getResources().getDisplayMetrics().density));
            tab.setOnClickListener(v -> {
                if (viewPager != null) viewPager.setCurrentItem(index);
                select(index);
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    private void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean on = i == index;
            tab.setTextColor(on ? 0xFFFF6A4D : 0xFF666666);
            tab.setText(titles[i] + (on && stripType == StripType.POINT ? " •" : ""));
            tab.setTypeface(typeface, on ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
