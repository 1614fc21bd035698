/*
 * Wires HistoryActivity's views. The constructor looks up the three fields by id in the source
 * view and attaches a debouncing click listener on the back icon that forwards to onViewClicked.
 * unbind reverses this and may run only once.
 */
package com.my.ldnpy.ui.personal;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ldnpy.R;

public class HistoryActivity_ViewBinding implements Unbinder {
  private HistoryActivity target;

  /**
   * Kept so unbind can detach the click listener later.
   */
  private View backView;

  public HistoryActivity_ViewBinding(final HistoryActivity target, View source) {
    this.target = target;

    View view;
    // Lookup fails if the id is absent or the view has another type.
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'mRootLl'", RelativeLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mHistoryLv = Utils.findRequiredViewAsType(source, R.id.m_history_lv, "field 'mHistoryLv'", ListView.class);
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HistoryActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLl = null;
    target.mTitleTv = null;
    target.mHistoryLv = null;

    // Detaching the listener drops the anonymous listener's reference to the activity.
    backView.setOnClickListener(null);
    backView = null;
  }
}
