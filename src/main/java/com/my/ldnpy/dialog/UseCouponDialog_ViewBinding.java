/*
 * Binds the views of a UseCouponDialog in ButterKnife style. The constructor looks up each
 * required view by id in the inflated source layout and writes it into the dialog's fields. It
 * routes clicks from six views to the dialog's single onClick(View), each through a
 * DebouncingOnClickListener. unbind() undoes all of this once: it clears the fields and listeners,
 * and a second call throws.
 */
package com.my.ldnpy.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.iwgang.countdownview.CountdownView;

import com.my.ldnpy.R;

public class UseCouponDialog_ViewBinding implements Unbinder {
  private UseCouponDialog target;

  /**
   * The clickable views are kept here only so unbind() can detach their listeners later.
   */
  private View xieyiView;
  private View agreeView;
  private View wechatLayout;
  private View alipayLayout;
  private View buyView;
  private View closeView;


  public UseCouponDialog_ViewBinding(UseCouponDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at bind time if the id is absent from the layout or the view is
    // not of the given class; the quoted text names the field in that error.
    target.mCouponTimeTv = Utils.findRequiredViewAsType(source, R.id.m_coupon_time_tv, "field 'mCouponTimeTv'", CountdownView.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
    target.mEndtimeTv = Utils.findRequiredViewAsType(source, R.id.m_endtime_tv, "field 'mEndtimeTv'", TextView.class);
    target.mPriceTv = Utils.findRequiredViewAsType(source, R.id.m_price_tv, "field 'mPriceTv'", TextView.class);
    target.mDiscountTv = Utils.findRequiredViewAsType(source, R.id.m_discount_tv, "field 'mDiscountTv'", TextView.class);
    target.mDiscountPriceTv = Utils.findRequiredViewAsType(source, R.id.m_discount_price_tv, "field 'mDiscountPriceTv'", TextView.class);
    target.mOldPriceTv = Utils.findRequiredViewAsType(source, R.id.m_old_price_tv, "field 'mOldPriceTv'", TextView.class);
    target.mWechatIv = Utils.findRequiredViewAsType(source, R.id.m_wechat_iv, "field 'mWechatIv'", ImageView.class);
    target.mAlipayIv = Utils.findRequiredViewAsType(source, R.id.m_alipay_iv, "field 'mAlipayIv'", ImageView.class);
    // Agreement text: looked up first and then cast, because the one view is both stored in a
    // field and given a click listener, as the description string says.
    View xieyi = Utils.findRequiredView(source, R.id.m_xieyi_tv, "field 'mXieyiTv' and method 'onClick'");
    target.mXieyiTv = Utils.castView(xieyi, R.id.m_xieyi_tv, "field 'mXieyiTv'", TextView.class);
    xieyiView = xieyi;
    // ButterKnife's debouncing listener ignores rapid repeat taps, so one tap reaches
    // target.onClick once; the dialog tells sources apart by v.getId().
    xieyiView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    View agree = Utils.findRequiredView(source, R.id.m_agree_iv, "field 'mAgreeIv' and method 'onClick'");
    target.mAgreeIv = Utils.castView(agree, R.id.m_agree_iv, "field 'mAgreeIv'", ImageView.class);
    agreeView = agree;
    agreeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    // The payment rows, buy button and close icon get click routing only; the dialog holds no
    // field for them.
    wechatLayout=Utils.findRequiredView(source, R.id.m_wechat_ll, "method 'onClick'");
    wechatLayout.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    alipayLayout=Utils.findRequiredView(source, R.id.m_alipay_ll, "method 'onClick'");
    alipayLayout.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    buyView=Utils.findRequiredView(source, R.id.m_buy_tv, "method 'onClick'");
    buyView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    closeView=Utils.findRequiredView(source, R.id.m_close_iv, "method 'onClick'");
    closeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

  }

  @Override
  public void unbind() {
    // Copied to a local because this.target is cleared before the fields are reset.
    UseCouponDialog target = this.target;
    // Guards against double unbind, which would otherwise set null fields on a target that is no
    // longer bound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the views that were stored into the dialog are cleared here; the click-only views are
    // handled below.
    target.mCouponTimeTv = null;
    target.mNameTv = null;
    target.mEndtimeTv = null;
    target.mPriceTv = null;
    target.mDiscountTv = null;
    target.mDiscountPriceTv = null;
    target.mOldPriceTv = null;
    target.mWechatIv = null;
    target.mAlipayIv = null;
    target.mXieyiTv = null;
    target.mAgreeIv = null;

    // Removing each listener drops the anonymous listener's hold on the dialog before the view
    // references are released.
    xieyiView.setOnClickListener(null);
    xieyiView = null;
    agreeView.setOnClickListener(null);
    agreeView = null;
    wechatLayout.setOnClickListener(null);
    wechatLayout = null;
    alipayLayout.setOnClickListener(null);
    alipayLayout = null;
    buyView.setOnClickListener(null);
    buyView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
