/*
 * Connects ChargeActivity to its layout. The constructor fills mRootLl, mViewPager and tab from
 * views looked up by id, and sends clicks on m_back_iv to onViewClicked through a debouncing
 * listener. unbind undoes this once by nulling the fields and the listener; calling it again
 * throws IllegalStateException.
 */
package com.my.ldnpy.ui.usercenter;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ldnpy.R;
import com.my.widget.NavigationTabStrip;

public class ChargeActivity_ViewBinding implements Unbinder {
  private ChargeActivity target;

  /**
   * Kept so that unbind can detach the click listener the constructor installed.
   */
  private View backView;

  public ChargeActivity_ViewBinding(final ChargeActivity target, View source) {
    this.target = target;

    View view;
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.tab = Utils.findRequiredViewAsType(source, R.id.nts_top, "field 'tab'", NavigationTabStrip.class);
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onViewClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    ChargeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled first so that any repeated unbind fails the check above.
    this.target = null;

    target.mRootLl = null;
    target.mViewPager = null;
    target.tab = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
