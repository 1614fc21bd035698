package com.my.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.my.widget.wheelview.adapters.WheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's widget library (com.my.widget): a vertical picker wheel. It shows the
 * visible items around the current one, centred; a vertical drag moves the current item one step
 * per item height, telling the changing listeners of each step and the scrolling listeners of the
 * drag's start and end.
 */
public class WheelView extends LinearLayout {
    private WheelTextAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    private float lastY;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public void setViewAdapter(WheelTextAdapter adapter) {
        this.adapter = adapter;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            rebuild();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int half = visibleItems / 2;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View item = adapter.getItem(i, null, this);
            if (item == null) {
                item = new View(getContext());
                item.setMinimumHeight(itemHeight());
            }
            item.setAlpha(i == currentItem ? 1f : 0.5f);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight()));
        }
    }

    private int itemHeight() {
        return (int) (40 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int steps = (int) ((lastY - event.getY()) / itemHeight());
                if (steps != 0) {
                    lastY -= steps * itemHeight();
                    setCurrentItem(currentItem + steps);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (OnWheelScrollListener listener : scrollingListeners) {
                    listener.onScrollingFinished(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
