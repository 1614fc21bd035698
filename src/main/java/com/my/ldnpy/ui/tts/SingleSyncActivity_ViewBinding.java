/*
 * Connects SingleSyncActivity to its layout. The constructor stores the title, start, end, size
 * and play TextViews and the input EditText in the activity's fields. Clicks on start, end, play,
 * back and sure all go through DebouncingOnClickListener to the single target.onClick, which tells
 * them apart by view. The five clickable views are also kept here so that unbind can remove their
 * listeners. unbind then nulls the activity's fields, and calling it a second time throws.
 */
package com.my.ldnpy.ui.tts;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ldnpy.R;

public class SingleSyncActivity_ViewBinding implements Unbinder {
  private SingleSyncActivity target;

  private View startView;

  private View endView;

  private View sureView;

  private View backView;

  private View playView;

  public SingleSyncActivity_ViewBinding(final SingleSyncActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    // Start, end and play are looked up once as plain views and then cast. The same View both
    // fills the typed field and gets the click listener.
    view = Utils.findRequiredView(source, R.id.m_start_tv, "field 'mStartTv' and method 'onClick'");
    target.mStartTv = Utils.castView(view, R.id.m_start_tv, "field 'mStartTv'", TextView.class);
    startView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_end_tv, "field 'mEndTv' and method 'onClick'");
    target.mEndTv = Utils.castView(view, R.id.m_end_tv, "field 'mEndTv'", TextView.class);
    endView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mSizeTv = Utils.findRequiredViewAsType(source, R.id.m_size_tv, "field 'mSizeTv'", TextView.class);
    target.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.m_play_tv, "field 'mPlayTv' and method 'onClick'");
    target.mPlayTv = Utils.castView(view, R.id.m_play_tv, "field 'mPlayTv'", TextView.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Back and sure only get listeners and have no field in the activity.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_sure_tv, "method 'onClick'");
    sureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SingleSyncActivity target = this.target;
    // Clearing target first means a second unbind call throws instead of touching already-nulled
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mStartTv = null;
    target.mEndTv = null;
    target.mSizeTv = null;
    target.mInputEt = null;
    target.mPlayTv = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the activity.
    startView.setOnClickListener(null);
    startView = null;
    endView.setOnClickListener(null);
    endView = null;
    playView.setOnClickListener(null);
    playView = null;
    backView.setOnClickListener(null);
    backView = null;
    sureView.setOnClickListener(null);
    sureView = null;
  }
}
