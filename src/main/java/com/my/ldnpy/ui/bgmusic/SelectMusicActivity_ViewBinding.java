/*
 * Connects a SelectMusicActivity to its layout. The constructor fills the activity's root, tab and
 * pager fields, and it sends clicks on the two tabs, the back icon and the tip icon to
 * onViewClicked. unbind clears those fields and listeners, and it throws if called a second time.
 */
package com.my.ldnpy.ui.bgmusic;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ldnpy.R;

public class SelectMusicActivity_ViewBinding implements Unbinder {
  private SelectMusicActivity target;

  /**
   * The four view fields exist only so unbind can remove the click listeners it set.
   */
  private View onlineView;

  private View nativeView;

  private View backView;

  private View tipView;

  public SelectMusicActivity_ViewBinding(final SelectMusicActivity target, View source) {
    this.target = target;

    View view;
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    // Each tab view serves as both a field and a click source, so one lookup feeds both castView,
    // which checks the type, and the listener.
    view = Utils.findRequiredView(source, R.id.m_online_tv, "field 'mOnlineTv' and method 'onViewClicked'");
    target.mOnlineTv = Utils.castView(view, R.id.m_online_tv, "field 'mOnlineTv'", TextView.class);
    onlineView = view;
    // Clicks pass through a debouncing listener, which drops rapid repeats before calling
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_native_tv, "field 'mNativeTv' and method 'onViewClicked'");
    target.mNativeTv = Utils.castView(view, R.id.m_native_tv, "field 'mNativeTv'", TextView.class);
    nativeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_tip_iv, "method 'onViewClicked'");
    tipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    SelectMusicActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the clean-up is what makes a repeat call hit the exception above.
    this.target = null;

    target.mRootLl = null;
    target.mOnlineTv = null;
    target.mNativeTv = null;
    target.mViewPager = null;

    // The listeners capture the activity, so removing them stops these views from holding it after
    // unbind.
    onlineView.setOnClickListener(null);
    onlineView = null;
    nativeView.setOnClickListener(null);
    nativeView = null;
    backView.setOnClickListener(null);
    backView = null;
    tipView.setOnClickListener(null);
    tipView = null;
  }
}
