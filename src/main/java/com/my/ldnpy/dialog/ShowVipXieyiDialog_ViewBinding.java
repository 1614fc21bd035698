/*
 * Wires the three clickable views of the membership dialog to its onViewClicked method when
 * ButterKnife.bind runs, and keeps each view so unbind can detach the listeners. Each lookup fails
 * fast when the id is absent from the inflated layout.
 */
package com.my.ldnpy.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ldnpy.R;

public class ShowVipXieyiDialog_ViewBinding implements Unbinder {
  private ShowVipXieyiDialog target;

  private View cancelView;

  private View xieyiView;

  private View sureView;

  public ShowVipXieyiDialog_ViewBinding(final ShowVipXieyiDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.m_cancle_iv, "method 'onViewClicked'");
    cancelView = view;
    // The debouncing listener ignores a repeat click delivered before the main thread re-enables
    // clicks, so a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_xieyi_tv, "method 'onViewClicked'");
    xieyiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_sure_tv, "method 'onViewClicked'");
    sureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind finds target already null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    xieyiView.setOnClickListener(null);
    xieyiView = null;
    sureView.setOnClickListener(null);
    sureView = null;
  }
}
