/*
 * Connects CharacterActivity to its layout. The constructor looks up six views by id and stores
 * them in the activity's fields, then attaches debouncing click listeners to four views, all of
 * which forward to onViewClicked. Those four views are kept in fields so that unbind can detach
 * their listeners. unbind clears the activity's fields and listeners and may succeed only once; a
 * second call throws IllegalStateException.
 */
package com.my.ldnpy.ui.usercenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ldnpy.R;

public class CharacterActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind and also serves as the flag that detects a repeated unbind.
   */
  private CharacterActivity target;

  private View payView;

  private View alipayView;

  private View wxpayView;

  private View backView;

  public CharacterActivity_ViewBinding(final CharacterActivity target, View source) {
    this.target = target;

    View view;
    target.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mPriceTv = Utils.findRequiredViewAsType(source, R.id.m_price_tv, "field 'mPriceTv'", TextView.class);
    target.mCharGv = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mCharGv'", RecyclerView.class);
    target.mChooseWxIv = Utils.findRequiredViewAsType(source, R.id.m_choose_wx_iv, "field 'mChooseWxIv'", ImageView.class);
    target.mChooseAliIv = Utils.findRequiredViewAsType(source, R.id.m_choose_ali_iv, "field 'mChooseAliIv'", ImageView.class);
    // findRequiredView fails when the id is absent from source, so every one of these ids must
    // exist in the layout; the description string names the member in that error.
    view = Utils.findRequiredView(source, R.id.m_pay_tv, "method 'onViewClicked'");
    payView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap on pay
    // reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_alipay_ll, "method 'onViewClicked'");
    alipayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_wxpay_ll, "method 'onViewClicked'");
    wxpayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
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
    CharacterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so that the check above catches any later call.
    this.target = null;

    target.mRootLl = null;
    target.mTitleTv = null;
    target.mPriceTv = null;
    target.mCharGv = null;
    target.mChooseWxIv = null;
    target.mChooseAliIv = null;

    // Each listener holds target, so removing the listeners releases the activity from these
    // views.
    payView.setOnClickListener(null);
    payView = null;
    alipayView.setOnClickListener(null);
    alipayView = null;
    wxpayView.setOnClickListener(null);
    wxpayView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
