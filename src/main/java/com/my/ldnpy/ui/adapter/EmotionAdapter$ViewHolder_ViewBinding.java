/*
 * Connects the views inside one emotion list row to the fields of EmotionAdapter.ViewHolder by
 * looking each one up by id in the row view, and clears them again on unbind. The constructor
 * fails if any of the six ids is missing or has a different view type, and unbind may run only
 * once.
 */
package com.my.ldnpy.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.my.ldnpy.R;
import com.my.widget.ProgressWheel;

public class EmotionAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, so null here means the bindings were already
   * released.
   */
  private EmotionAdapter.ViewHolder holder;

  public EmotionAdapter$ViewHolder_ViewBinding(EmotionAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    // Each lookup puts the field name in its error message, so a missing or mistyped view reports
    // which field failed.
    holder.mEmotionTv = Utils.findRequiredViewAsType(source, R.id.m_emotion_tv, "field 'mEmotionTv'", TextView.class);
    holder.progressWheel = Utils.findRequiredViewAsType(source, R.id.progress_wheel, "field 'progressWheel'", ProgressWheel.class);
    holder.mPlayIv = Utils.findRequiredViewAsType(source, R.id.m_play_iv, "field 'mPlayIv'", ImageView.class);
    holder.mPlayRl = Utils.findRequiredViewAsType(source, R.id.m_play_rl, "field 'mPlayRl'", RelativeLayout.class);
    holder.mMakeTv = Utils.findRequiredViewAsType(source, R.id.m_make_tv, "field 'mMakeTv'", TextView.class);
    holder.mRootLl = Utils.findRequiredViewAsType(source, R.id.m_root_ll, "field 'mRootLl'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    EmotionAdapter.ViewHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The holder is cleared before the fields so that a second unbind call hits the check above
    // and throws instead of clearing again.
    this.holder = null;

    holder.mEmotionTv = null;
    holder.progressWheel = null;
    holder.mPlayIv = null;
    holder.mPlayRl = null;
    holder.mMakeTv = null;
    holder.mRootLl = null;
  }
}
