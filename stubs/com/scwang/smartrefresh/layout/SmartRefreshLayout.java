package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served): a frame around the
 * content view. A refresh (autoRefresh, as a pull would) tells the listener and stays in the
 * refreshing state until finishRefresh's delay has passed; no header is drawn.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener refreshListener;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            refreshing = false;
        }
    };

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        // This is only stored. Unlike SmartRefreshLayout, where it turns pull-up load-more on or
        // off, nothing here reads it.
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        removeCallbacks(finish);
        postDelayed(finish, Math.max(delayed, 0));
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (refreshing) {
            return false;
        }
        refreshing = true;
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        return true;
    }

    public boolean isRefreshing() {
        return refreshing;
    }
}
