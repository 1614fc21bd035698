/*
 * Connects a MediaFragment to its layout: it stores the required audio list in mAudioLv and sends
 * debounced clicks on the next button to the fragment's onClick, which matches that id. unbind
 * clears both and throws if called a second time.
 */
package com.my.ldnpy.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ldnpy.R;

public class MediaFragment_ViewBinding implements Unbinder {
  private MediaFragment target;

  private View nextView;

  public MediaFragment_ViewBinding(final MediaFragment target, View source) {
    this.target = target;

    target.mAudioLv = Utils.findRequiredViewAsType(source, R.id.m_audio_lv, "field 'mAudioLv'", ListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.m_next_tv, "method 'onClick'");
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
    MediaFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAudioLv = null;

    // Removing the listener drops the anonymous listener's hold on the fragment.
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
