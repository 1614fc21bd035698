/*
 * Wires a LocalMusicActivity to its layout. The constructor looks up five views into the
 * activity's fields and routes clicks on the back and search views to its onClick; unbind reverses
 * all of it. The constructor runs first, and unbind may run only once.
 */
package com.my.ldnpy.ui.bgmusic;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ldnpy.R;

public class LocalMusicActivity_ViewBinding implements Unbinder {
  private LocalMusicActivity target;

  /**
   * This view is held only so unbind can detach its click listener, since the activity keeps no
   * field for it.
   */
  private View backView;

  private View searchView;

  public LocalMusicActivity_ViewBinding(final LocalMusicActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mInputEt = Utils.findRequiredViewAsType(source, R.id.m_input_et, "field 'mInputEt'", EditText.class);
    target.mLocalLv = Utils.findRequiredViewAsType(source, R.id.m_local_lv, "field 'mLocalLv'", ListView.class);
    target.mEmptyLl = Utils.findRequiredViewAsType(source, R.id.m_empty_ll, "field 'mEmptyLl'", LinearLayout.class);
    target.mLoadingLl = Utils.findRequiredViewAsType(source, R.id.m_loading_ll, "field 'mLoadingLl'", LinearLayout.class);
    // A missing view throws here, with the quoted description in the message, instead of failing
    // later on a null field.
    view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
    backView = view;
    // The debouncing listener drops rapid repeat clicks before forwarding to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.m_search_ll, "method 'onClick'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LocalMusicActivity target = this.target;
    // Clearing target first makes a second unbind fail here instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mInputEt = null;
    target.mLocalLv = null;
    target.mEmptyLl = null;
    target.mLoadingLl = null;

    backView.setOnClickListener(null);
    backView = null;
    searchView.setOnClickListener(null);
    searchView = null;
  }
}
