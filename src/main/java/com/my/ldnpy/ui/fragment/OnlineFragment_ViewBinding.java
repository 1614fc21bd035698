/*
 * Connects an OnlineFragment to its layout. The label RecyclerView and music ListView are looked
 * up by id and assigned to the fragment. The no-music text view is both stored and given a
 * debounced click listener that forwards to the fragment's onClick. Each lookup throws if the id
 * is absent or the view type differs. unbind may run once: it clears the three fields, detaches
 * the listener and forgets the fragment.
 */
package com.my.ldnpy.ui.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ldnpy.R;

public class OnlineFragment_ViewBinding implements Unbinder {
  private OnlineFragment target;

  private View noMusicTvView;

  public OnlineFragment_ViewBinding(final OnlineFragment target, View source) {
    this.target = target;

    target.mLabelRv = Utils.findRequiredViewAsType(source, R.id.m_label_rv, "field 'mLabelRv'", RecyclerView.class);
    target.mMusicLv = Utils.findRequiredViewAsType(source, R.id.m_music_lv, "field 'mMusicLv'", ListView.class);
    View view;
    // The description names both the field and the method because this one view fills both roles,
    // and it appears in the error if the lookup fails.
    view = Utils.findRequiredView(source, R.id.m_no_music_tv, "field 'mNoMusicTv' and method 'onClick'");
    target.mNoMusicTv = Utils.castView(view, R.id.m_no_music_tv, "field 'mNoMusicTv'", TextView.class);
    noMusicTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    OnlineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLabelRv = null;
    target.mMusicLv = null;
    target.mNoMusicTv = null;

    noMusicTvView.setOnClickListener(null);
    noMusicTvView = null;
  }
}
