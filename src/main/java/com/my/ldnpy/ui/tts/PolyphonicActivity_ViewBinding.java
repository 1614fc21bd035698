/*
 * Connects PolyphonicActivity to its layout. The constructor looks up the title and input
 * TextViews by id and stores them in the activity's fields. It also routes clicks on the back and
 * confirm views to target.onClick through DebouncingOnClickListener. unbind detaches both
 * listeners and nulls every reference, and a second call throws.
 */
package com.my.ldnpy.ui.tts;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ldnpy.R;

public class PolyphonicActivity_ViewBinding implements Unbinder {
  private PolyphonicActivity target;

  private View backView;

  private View confirmView;

  /**
   * Every view looked up here is required, so a layout missing any of these ids fails at bind
   * time.
   */
  public PolyphonicActivity_ViewBinding(final PolyphonicActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mInputTv = Utils.findRequiredViewAsType(source, R.id.m_input_tv, "field 'mInputTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_confirm_tv, "method 'onClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    PolyphonicActivity target = this.target;
    // target doubles as the "already unbound" flag: it is nulled first, so a repeated unbind fails
    // fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mInputTv = null;

    backView.setOnClickListener(null);
    backView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
