/*
 * Fills the dialog's two text fields and attaches a debounced click handler to the read button
 * when ButterKnife.bind runs; unbind reverses this.
 */
package com.my.ldnpy.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ldnpy.R;

public class TipDilalog_ViewBinding implements Unbinder {
  private TipDilalog target;

  private View readView;

  public TipDilalog_ViewBinding(final TipDilalog target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view is not a TextView, naming the field in
    // the message.
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mTipTv = Utils.findRequiredViewAsType(source, R.id.m_tip_tv, "field 'mTipTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.m_read_tv, "method 'onViewClicked'");
    readView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A local copy lets the fields be cleared after this.target is nulled, and a second call
    // throws.
    TipDilalog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mTipTv = null;

    readView.setOnClickListener(null);
    readView = null;
  }
}
