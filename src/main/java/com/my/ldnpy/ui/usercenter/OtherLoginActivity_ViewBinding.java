/*
 * Connects OtherLoginActivity to its layout. The constructor looks up each view in source and
 * stores fourteen of them in the activity's fields. It puts a ButterKnife debouncing click
 * listener on twelve views, all forwarding to the activity's single onClick. The binder keeps its
 * own reference to each clickable view, so unbind can later detach the listeners and clear both
 * the activity's fields and its own. The constructor needs the layout already present in source,
 * and unbind may run only once.
 */
package com.my.ldnpy.ui.usercenter;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ldnpy.R;

public class OtherLoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind sets it to null and uses that as its "already
   * cleared" marker.
   */
  private OtherLoginActivity target;

  /**
   * Kept only so unbind can remove the listener; the same holds for each View field below.
   */
  private View rightTvView;

  private View smsTvView;

  private View emailTvView;

  private View codeTvView;

  private View forgetTvView;

  private View choiceIvView;

  private View backIvView;

  private View confirmBtnView;

  private View privacyView;

  private View statementView;

  private View wxView;

  private View qqView;

  public OtherLoginActivity_ViewBinding(OtherLoginActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error quoting the description string if the id is
    // missing from source or the view is not a TextView. A layout change therefore shows up at
    // bind time rather than as a null later.
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    View view;
    // Views that are both a field and a click target are found once, cast separately, then given a
    // listener. The description names both the field and the method so a failure message points at
    // each.
    view = Utils.findRequiredView(source, R.id.m_right_tv, "field 'mRightTv' and method 'onClick'");
    target.mRightTv = Utils.castView(view, R.id.m_right_tv, "field 'mRightTv'", TextView.class);
    rightTvView = view;
    // The debouncing listener ignores a click that arrives while an earlier one is still pending.
    // It then passes the view to target.onClick, where the id tells which control was pressed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_sms_tv, "field 'mSmsTv' and method 'onClick'");
    target.mSmsTv = Utils.castView(view, R.id.m_sms_tv, "field 'mSmsTv'", TextView.class);
    smsTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_email_tv, "field 'mEmailTv' and method 'onClick'");
    target.mEmailTv = Utils.castView(view, R.id.m_email_tv, "field 'mEmailTv'", TextView.class);
    emailTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Containers and input fields get no listener, so they are stored only on the target and need
    // no matching View field here.
    target.mSmsLl = Utils.findRequiredViewAsType(source, R.id.m_sms_ll, "field 'mSmsLl'", LinearLayout.class);
    target.mPhoneEt = Utils.findRequiredViewAsType(source, R.id.m_phone_et, "field 'mPhoneEt'", EditText.class);
    target.mCodeEt = Utils.findRequiredViewAsType(source, R.id.m_code_et, "field 'mCodeEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.m_code_tv, "field 'mCodeTv' and method 'onClick'");
    target.mCodeTv = Utils.castView(view, R.id.m_code_tv, "field 'mCodeTv'", TextView.class);
    codeTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEmailLl = Utils.findRequiredViewAsType(source, R.id.m_email_ll, "field 'mEmailLl'", LinearLayout.class);
    target.mEmailEt = Utils.findRequiredViewAsType(source, R.id.m_email_et, "field 'mEmailEt'", EditText.class);
    target.mPwdEt = Utils.findRequiredViewAsType(source, R.id.m_password_et, "field 'mPwdEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.m_forget_tv, "field 'mForgetTv' and method 'onClick'");
    target.mForgetTv = Utils.castView(view, R.id.m_forget_tv, "field 'mForgetTv'", TextView.class);
    forgetTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_choice_iv, "field 'mChoiceIv' and method 'onClick'");
    target.mChoiceIv = Utils.castView(view, R.id.m_choice_iv, "field 'mChoiceIv'", ImageView.class);
    choiceIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mInviteEt = Utils.findRequiredViewAsType(source, R.id.m_invite_et, "field 'mInviteEt'", EditText.class);
    // From here on, views are bound only for clicks. The activity has no field for them, so unbind
    // has nothing to null on the target for these six.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    backIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_confirm_btn, "method 'onClick'");
    confirmBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy, "method 'onClick'");
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_statement, "method 'onClick'");
    statementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.wx, "method 'onClick'");
    wxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.qq, "method 'onClick'");
    qqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    OtherLoginActivity target = this.target;
    // A second unbind call finds target null and throws instead of touching the views again.
    if (target == null)  {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before anything else, so the marker is already set when the remaining steps run.
    this.target = null;

    // Clears every field the constructor set on the activity, in the same order, so the activity
    // holds no views after unbinding.
    target.mTitleTv = null;
    target.mRightTv = null;
    target.mSmsTv = null;
    target.mEmailTv = null;
    target.mSmsLl = null;
    target.mPhoneEt = null;
    target.mCodeEt = null;
    target.mCodeTv = null;
    target.mEmailLl = null;
    target.mEmailEt = null;
    target.mPwdEt = null;
    target.mForgetTv = null;
    target.mChoiceIv = null;
    target.mInviteEt = null;

    // Removing each listener drops the listener's captured reference to the activity; the binder's
    // own reference to the view is cleared right after.
    this.rightTvView.setOnClickListener(null);
    this.rightTvView = null;
    this.smsTvView.setOnClickListener(null);
    this.smsTvView = null;
    this.emailTvView.setOnClickListener(null);
    this.emailTvView = null;
    this.codeTvView.setOnClickListener(null);
    this.codeTvView = null;
    this.forgetTvView.setOnClickListener(null);
    this.forgetTvView = null;
    this.choiceIvView.setOnClickListener(null);
    this.choiceIvView = null;
    this.backIvView.setOnClickListener(null);
    this.backIvView = null;
    this.confirmBtnView.setOnClickListener(null);
    this.confirmBtnView = null;
    this.privacyView.setOnClickListener(null);
    this.privacyView = null;
    this.statementView.setOnClickListener(null);
    this.statementView = null;
    this.wxView.setOnClickListener(null);
    this.wxView = null;
    this.qqView.setOnClickListener(null);
    this.qqView = null;
  }
}
