package com.my.ldnpy.ui.play;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.ldnpy.R;
import com.my.widget.CircleImageView;

import me.wcy.lrcview.LrcView;

/**
 * Binds the player screen's views and its four buttons (remove head/tail, play, done, export) for
 * MusicPlayerActivity, as ButterKnife's generated binding would.
 */
public class MusicPlayerActivity_ViewBinding implements Unbinder {
  private MusicPlayerActivity target;

  /**
   * Kept so unbind can take the click listeners off the same four views again.
   */
  private View[] clickViews;

  public MusicPlayerActivity_ViewBinding(final MusicPlayerActivity target, View source) {
    this.target = target;

    // Each id must be in the layout with the given type; the quoted string names the field in the
    // error ButterKnife raises when it is missing or of another type.
    target.mRightTv = Utils.findRequiredViewAsType(source, R.id.m_right_tv, "field 'mRightTv'", TextView.class);
    target.mBackIv = Utils.findRequiredViewAsType(source, R.id.m_back_iv, "field 'mBackIv'", ImageView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.m_title_tv, "field 'mTitleTv'", TextView.class);
    target.mLrcView = Utils.findRequiredViewAsType(source, R.id.m_lrc_view, "field 'mLrcView'", LrcView.class);
    target.playedDur = Utils.findRequiredViewAsType(source, R.id.played_dur, "field 'playedDur'", TextView.class);
    target.totalDur = Utils.findRequiredViewAsType(source, R.id.total_dur, "field 'totalDur'", TextView.class);
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", SeekBar.class);
    target.mPlayBtn = Utils.findRequiredViewAsType(source, R.id.m_play_btn, "field 'mPlayBtn'", ImageView.class);
    target.mAnchorNameTv = Utils.findRequiredViewAsType(source, R.id.m_anchor_name_tv, "field 'mAnchorNameTv'", TextView.class);
    target.mAnchorIv = Utils.findRequiredViewAsType(source, R.id.m_anchor_iv, "field 'mAnchorIv'", CircleImageView.class);
    target.mExportTV = Utils.findRequiredViewAsType(source, R.id.m_export_tv, "field 'mExportTV'", TextView.class);

    // The order here is the order of clickViews. mPlayBtn is bound as a field above and also gets
    // a listener; mBackIv is bound but not listed, so it gets no listener from this binding.
    int[] ids = {R.id.m_remove_tv, R.id.m_play_btn, R.id.m_right_tv, R.id.m_export_tv};
    clickViews = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      View view = Utils.findRequiredView(source, ids[i], "method 'onClick'");
      clickViews[i] = view;
      // ButterKnife's debouncing listener drops a click that comes before the previous one has
      // been handled, so quick repeated taps reach onClick once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          // All four buttons share one onClick, which tells them apart by v.getId().
          target.onClick(v);
        }
      });
    }
  }

  @Override
  public void unbind() {
    MusicPlayerActivity target = this.target;
    // A binding can be cleared only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRightTv = null;
    target.mBackIv = null;
    target.mTitleTv = null;
    target.mLrcView = null;
    target.playedDur = null;
    target.totalDur = null;
    target.seekbar = null;
    target.mPlayBtn = null;
    target.mAnchorNameTv = null;
    target.mAnchorIv = null;
    target.mExportTV = null;

    // Removing the listeners drops the views' hold on the anonymous listeners, which hold the
    // activity.
    for (View view : clickViews) {
      view.setOnClickListener(null);
    }
    clickViews = null;
  }
}
