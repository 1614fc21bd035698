/*
 * Binds the time and content text views of a history row into HistoryAdapter.ViewHolder by id and
 * clears them on unbind; a missing id fails in the constructor.
 */
package com.my.ldnpy.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.ldnpy.R;

public class HistoryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HistoryAdapter.ViewHolder holder;

  public HistoryAdapter$ViewHolder_ViewBinding(HistoryAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    holder.mTimeTv = Utils.findRequiredViewAsType(source, R.id.m_time_tv, "field 'mTimeTv'", TextView.class);
    holder.mContentTv = Utils.findRequiredViewAsType(source, R.id.m_content_tv, "field 'mContentTv'", TextView.class);
  }

  @Override
  public void unbind() {
    HistoryAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulling the holder first makes any second unbind call throw instead of repeating the clear.
    this.holder = null;

    holder.mTimeTv = null;
    holder.mContentTv = null;
  }
}
