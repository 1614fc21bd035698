/*
 * Connects a LocalMusicFragment to its inflated layout. The constructor looks up each required
 * view by id and stores the input field, list, empty-state layout and two text views in the
 * fragment. It gives four views debounced click listeners that all call the fragment's one
 * onClick(View). unbind may run once after construction: it nulls the fragment's view fields,
 * detaches the listeners and drops every reference held here.
 */
package com.my.ldnpy.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ldnpy.R;

public class LocalMusicFragment_ViewBinding implements Unbinder {
  private LocalMusicFragment target;

  private View leftTvView;

  private View rightTvView;

  /**
   * The delete and search layouts have no field on the fragment, so these references are the only
   * way unbind can reach them to remove their listeners.
   */
  private View deleteLlView;

  private View searchLlView;

  public LocalMusicFragment_ViewBinding(final LocalMusicFragment target, View source) {
    this.target = target;

    // Each lookup throws if source lacks the id or the view has another type, and the quoted text
    // names the member in that error.
    target.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
    target.mMusicLv = Utils.findRequiredViewAsType(source, R.id.m_music_lv, "field 'mMusicLv'", ListView.class);
    target.mEmptyLl = Utils.findRequiredViewAsType(source, R.id.m_empty_ll, "field 'mEmptyLl'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.m_left_tv, "field 'mLeftTv' and method 'onClick'");
    target.mLeftTv = Utils.castView(view, R.id.m_left_tv, "field 'mLeftTv'", TextView.class);
    leftTvView = view;
    // Every clickable view goes to the same target.onClick, which has to tell them apart by
    // v.getId().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_right_tv, "field 'mRightTv' and method 'onClick'");
    target.mRightTv = Utils.castView(view, R.id.m_right_tv, "field 'mRightTv'", TextView.class);
    rightTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_delete_ll, "method 'onClick'");
    deleteLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_search_ll, "method 'onClick'");
    searchLlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LocalMusicFragment target = this.target;
    // A second call fails here rather than dereferencing view fields that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputEt = null;
    target.mMusicLv = null;
    target.mEmptyLl = null;
    target.mLeftTv = null;
    target.mRightTv = null;

    leftTvView.setOnClickListener(null);
    leftTvView = null;
    rightTvView.setOnClickListener(null);
    rightTvView = null;
    deleteLlView.setOnClickListener(null);
    deleteLlView = null;
    searchLlView.setOnClickListener(null);
    searchLlView = null;
  }
}
