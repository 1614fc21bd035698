/*
 * Binds WorkSelectFragment's list view field and routes clicks on the next view, through a
 * debouncing listener, to its onClick; unbind clears both and can run only once.
 */
package com.my.ldnpy.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ldnpy.R;

public class WorkSelectFragment_ViewBinding implements Unbinder {
  private WorkSelectFragment target;

  private View nextView;

  public WorkSelectFragment_ViewBinding(final WorkSelectFragment target, View source) {
    this.target = target;

    View view;
    target.mAudioLv = Utils.findRequiredViewAsType(source, R.id.m_audio_lv, "field 'mAudioLv'", ListView.class);
    view = Utils.findRequiredView(source, R.id.m_next_tv, "method 'onClick'");
    // Kept so unbind can detach the click listener.
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    WorkSelectFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw.
    this.target = null;

    target.mAudioLv = null;

    nextView.setOnClickListener(null);
    nextView = null;
  }
}
