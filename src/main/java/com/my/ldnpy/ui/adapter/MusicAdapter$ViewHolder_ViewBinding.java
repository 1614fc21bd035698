/*
 * Wires the view fields of a MusicAdapter row holder to the child views of an inflated row, and
 * later clears them again. The constructor fills all seven fields in one pass, and unbind can
 * succeed only once, dropping the same seven references.
 */
package com.my.ldnpy.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.ldnpy.R;

public class MusicAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MusicAdapter.ViewHolder target;

  /**
   * Each lookup searches source by id and casts the view to the given class; the quoted field name
   * only labels the error raised when a required view is absent.
   */
  public MusicAdapter$ViewHolder_ViewBinding(MusicAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.m_name_tv, "field 'mNameTv'", TextView.class);
    target.mSizeTv = Utils.findRequiredViewAsType(source, R.id.m_size_tv, "field 'mSizeTv'", TextView.class);
    target.mPlayLl = Utils.findRequiredViewAsType(source, R.id.m_play_ll, "field 'mPlayLl'", LinearLayout.class);
    target.mPlayIv = Utils.findRequiredViewAsType(source, R.id.m_play_iv, "field 'mPlayIv'", ImageView.class);
    target.mStatusIv = Utils.findRequiredViewAsType(source, R.id.m_status_iv, "field 'mStatusIv'", ImageView.class);
    target.mStatusTv = Utils.findRequiredViewAsType(source, R.id.m_status_tv, "field 'mStatusTv'", TextView.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Taking and clearing target before the field resets makes any second unbind hit the null
    // check and throw.
    MusicAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameTv = null;
    target.mSizeTv = null;
    target.mPlayLl = null;
    target.mPlayIv = null;
    target.mStatusIv = null;
    target.mStatusTv = null;
    target.root = null;
  }
}
